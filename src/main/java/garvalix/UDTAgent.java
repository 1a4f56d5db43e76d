/*
 * Java side of a native UDT receiver. Start launches a thread that connects, sets a clamped
 * receive buffer and runs the native receive loop, while native code calls fireData for each
 * chunk. fireData forwards chunks to the StreamListener. For type 0x09 packets in the first five
 * minutes it also counts gaps where local arrival time outruns the packet timestamps, saving the
 * counts to preferences. Most state is static and shared; callbacks reach the instance held in
 * gAgent. Stop disconnects natively and waits for the thread to end.
 */
package garvalix;

import android.content.Context;
import android.util.Log;

import com.garretix.sdk.common.CommonUtils;
import com.garretix.sdk.common.LogManager;
import com.garretix.sdk.common.PrefsHelper;
import com.garretix.sdk.common.SdkLogWriter;

import java.util.Timer;
import java.util.TimerTask;

public class UDTAgent {

    private UDTInfo mUDTInfo = null;
    private StreamListener mEvent = null;

    private Thread mThread = null;
    private int mConnectTimes;
    private static Context mContext = null;
    private static String mHost = null;
    private static int mPort = 0;
    private static String mSessionId = null;
    private static String tag="";
    private static SdkLogWriter mDataWriter = null;
    private static boolean mIsStore = false;
    private static String mLogName;
    private static int mStoreVideoDuration = 0;
    private boolean mHasWritten;
    public static long mBeginTime = -1;
    private static int mCount=0;

    private native int Connect(String host, String port, String id, int auth);

    private native int RecvLoop();

    private native int SetBufSize(int size);

    private native int ReadKa();

    private native double ReadRTT();

    private native UDTInfo Info();

    private native int SetClear(int auth);

    private native int Disconnect();

    /**
     * Set by the constructor, so static callbacks always reach the most recently created agent.
     */
    static UDTAgent gAgent = null;

    private TimerTask task;
    private Timer timer;

    public UDTAgent() {
        gAgent = this;
    }

    /**
     * Previous local arrival time and previous packet timestamp, both reset to 0 by Start. A
     * stored timestamp of 0 means no earlier packet has been seen.
     */
    public static long mLocalTimeTemp;
    public static int mUdtTimeTemp;

    // 从jni回调过来的
    public static void fireData(int pts, int type, byte[] data) {
        try {

            // Runs first, so the listener gets every chunk, with the length taken from the array.
            // Any exception, including a missing agent or listener, is caught and printed.
            gAgent.mEvent.onData(pts, type, data, data.length);
            long localTime=System.currentTimeMillis();

            if(type==0X09){
                // Start resets mBeginTime to 0, so the first 0x09 packet of a session opens the
                // five-minute window.
                if(-1==mBeginTime||0==mBeginTime){
                    mBeginTime=localTime;
                }
                //正常推流5分钟，采集时间判断是否有卡顿
                if(localTime-mBeginTime<300000){
                    int Utddiff=0;
                    int Localdiff=0;
                    // For example, previous pts 1000 at local time 50000 ms, then pts 1040 at
                    // 50600 ms, gives Utddiff 40 and Localdiff 600. Since 600 - 40 = 560 exceeds
                    // 500, mCount rises. The first packet only seeds both values, so both diffs
                    // stay 0.
                    if(mUdtTimeTemp!=0){
                        Utddiff=pts-mUdtTimeTemp;
                        mUdtTimeTemp=pts;

                        Localdiff=(int)(localTime-mLocalTimeTemp);
                        mLocalTimeTemp=localTime;
                    }else{
                        mUdtTimeTemp=pts;
                        mLocalTimeTemp=localTime;
                    }
                    if(Localdiff-Utddiff>500){
                        mCount++;
                        // The running count is written to every window it still falls in. Under
                        // one minute all three keys get it, under three minutes the three- and
                        // five-minute keys, and otherwise only the five-minute key.
                        if(localTime-mBeginTime<60000){
                            PrefsHelper.putIntPref(mContext, "video_count_one_min", mCount);
                            PrefsHelper.putIntPref(mContext, "video_count_three_mins", mCount);
                            PrefsHelper.putIntPref(mContext, "video_count_five_mins", mCount);
                        }else if(localTime-mBeginTime<180000){
                            PrefsHelper.putIntPref(mContext, "video_count_three_mins", mCount);
                            PrefsHelper.putIntPref(mContext, "video_count_five_mins", mCount);
                        }else{
                            PrefsHelper.putIntPref(mContext, "video_count_five_mins", mCount);

                        }


                    }

                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void fireRawData(byte[] data) {
    }

    private void initTimer(){
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                if (mDataWriter!=null){
                    mDataWriter.requestStop();
                }
            }
        };
        timer.schedule(task,mStoreVideoDuration*1000);
    }


    // 供java层启动使用的
    public int Start(final StreamListener event, final String host, final int port, final int stream, final String id, final int auth, final Context context,final SurfacePlayer.PlayMode playMode) {
        // Only one receive thread per agent: while mThread is set, Start returns -1 without
        // changing any state.
        if (mThread != null)
            return -1;

        mEvent = event;

        mConnectTimes = 0;
        // Resets the static stall statistics so each session counts from zero.
        mBeginTime=0;
        mCount=0;
        mUdtTimeTemp=0;
        mLocalTimeTemp=0;
        mEvent = event;


        mContext=context;
        mHost = host;
        mPort = port;
        mSessionId = id;

        mHasWritten=false;

        // The worker reports errors through the listener on its own thread: 1 when Connect fails
        // and 2 when RecvLoop returns nonzero. Connect receives the port as a decimal string and
        // stream as its last argument.
        mThread = new Thread(new Runnable() {

            public void run() {
                if (Connect(host, "" + port, id, stream) != 0) {
                    // 连接失败
                    mEvent.onError(1);
                    Log.v("QC", "UDT  连接失败");
                    return;
                }
                Log.v("QC", host+"//"+port+"//"+id+"");
                // The stored size is clamped to 256..2048; for example, 100 becomes 256 and 4096
                // becomes 2048. A non-numeric value throws here and ends the thread before the
                // receive loop starts.
                int bufferSize = Integer.parseInt(CommonUtils.getBufferSize(context));
                if(bufferSize < 256)
                    bufferSize = 256;
                if(bufferSize >2048)
                    bufferSize=2048;
                Log.v("QC", "SetBufSize  "+bufferSize);
                SetBufSize(bufferSize);
                // Stop calls Disconnect before joining this thread, so this loop has to return
                // once disconnected; a 0 return ends the thread silently.
                if (RecvLoop() != 0){
                    // 接收循环失败
                    Log.v("QC", "RecvLoop  fail");
                    mEvent.onError(2);
                }
            }
        });
        mThread.start();

        mLogName = LogManager.getInstance().formatNow("MM-dd-HH-mm-ss");
        // Any writer left from an earlier session is asked to stop.
        if (null != mDataWriter) {
            mDataWriter.requestStop();
        }

        return 0;
    }

    public int Stop() {
        // Returns -1 if Start never created a thread.
        if (mThread == null)
            return -1;

        mConnectTimes = 0;

        // Disconnect comes before join so the receive loop can end; join then blocks the caller
        // until it has.
        Disconnect();
        try {
            mThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Thin wrappers over the native readers of keep-alive, round-trip time and connection info,
     * plus the native clear call.
     */
    public int getKa(){
        return ReadKa();
    }
    public double getRtt(){
        return ReadRTT();
    }
    public UDTInfo getUDTInfo(){
        return Info();
    }
    public int setClearUDTFlage(int auth) {
        return SetClear(auth);
    }

    static {
        // Loads the native udt library when the class is initialized; every native method above
        // depends on it.
        System.loadLibrary("udt");
    }
}
