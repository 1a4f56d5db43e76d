/*
 * A SurfaceView that plays a remote stream. startPlayback builds a VideoDecoder and an
 * AacAudioPlayer, opens a stream suited to the play mode and starts both players. The stream calls
 * back through StreamBase.StreamCallback: received packets go to the decoder and played packets go
 * to the audio player, and each is also reported to the PlayerCallback. If the surface is not
 * ready, startPlayback stores its arguments and surfaceCreated replays them. stop tears down in
 * reverse order, and the getters read statistics from the decoder or the UDT stream.
 */
package garvalix;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import garvalix.Common.AacAudioPlayer;
import garvalix.Common.Packet;
import garvalix.Common.VideoDecoder;
import garvalix.broadcast.DirectBroadcastStream;
import garvalix.udtstream.UdtBroadcastStream;

import com.garretix.sdk.common.CommonUtils;

/*
 * 播放视频的surfaceView
 */
public class SurfacePlayer extends SurfaceView implements SurfaceHolder.Callback, StreamBase.StreamCallback {
    public  static boolean           enabled   = true;

    private int width;
    private int height;

    private String                    logTag           = "SurfacePlayer";
    private PlayerCallback            callback         = null;
    private SurfaceHolder             holder           = null;
    private boolean                   surfaceReady     = false;
    private boolean                   autoRecord       = false;
    /**
     * Set when startPlayback has to wait for the surface; surfaceCreated clears it and replays the
     * stored arguments.
     */
    private boolean                   pendingStart     = false;
    /**
     * True from a successful start until stop. While it is true, startPlayback returns false and
     * stop performs its teardown.
     */
    private boolean                   playing          = false;
    private StreamBase                stream           = null;
    private PlayMode                  playMode         = PlayMode.PlayMode_Telecontrol;
    private String                    host             = null;                           // 推流服务器地址IP
    private String                    sessionId        = null;
    private int                       channel          = 0;
    private int                       port             = 0;
    private int                       appVersionCode   = 0;
    private VideoDecoder              decoder          = null;
    private AacAudioPlayer            recorder         = null;
    private Activity                  activity         = null;
    private Context context;


    /**
     * Only this constructor reads the app version code. If the package lookup
     * fails, the error is logged and appVersionCode stays 0.
     */
    public SurfacePlayer(Activity activity) {
        super(activity);

        this.context = activity;
        this.activity = activity;
        this.holder = this.getHolder();
        this.holder.addCallback(this);
        try {
            appVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout-inflation constructor: activity is set only when context is an Activity, and
     * appVersionCode stays 0.
     */
    public SurfacePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        this.holder = this.getHolder();
        this.holder.addCallback(this);
    }

    /**
     * Telecontrol and network-test modes use a UDT stream whose buffer comes from
     * CommonUtils.getDelay, and that stream connects immediately. Direct broadcast builds its
     * stream with a fixed buffer of 1000 and makes no connect call here. Any other mode leaves the
     * stream field unchanged.
     */
    private void connectStream(String host, int port, int channel, String sessionId, PlayMode mode) {

        // 建立stream
        this.playMode = mode;
        Log.v("QC","mode="+mode);
        if (mode == PlayMode.PlayMode_Telecontrol || mode == PlayMode.PlayMode_NetWrokTest) {
            this.stream = new UdtBroadcastStream(this, this.appVersionCode);
            int bufferSizeS = CommonUtils.getDelay(activity);
            this.stream.setBufferSize(bufferSizeS);
            Log.v("QC", "mPlayStream connect "+ host + "/" + port + "/" + sessionId);
            this.stream.connect(host, port, channel, sessionId, activity,mode);

        } else if (mode == PlayMode.PlayMode_DirectBroadcast) {
            this.stream = new DirectBroadcastStream(this, this.appVersionCode);
            this.stream.setBufferSize(1000);
        }
    }

    /**
     * Closes and then drops the stream, so the statistic getters below return their fallback
     * values afterwards.
     */
    private void releaseStream() {
        if (this.stream != null) {
            this.stream.close2();
        }
        this.stream = null;
    }

    private void startDecoding() {
        this.decoder.start();
        this.recorder.start();


    }

    private void stopDecoding() {
        this.decoder.stop();
        this.recorder.stop();


    }

    /**
     * Clears playing first, so a second call does nothing. It then stops both players before
     * closing the stream and releases the decoder last; the decoder and recorder objects stay
     * referenced.
     */
    public void stop() {
        if (this.playing) {
            this.playing = false;

            this.stopDecoding();
            this.releaseStream();
            this.decoder.release2();
        }
    }

    @Override
    public void onError(final int code) {
        // Delivers the status on the activity's UI thread. activity must be set, and the Context
        // constructor sets it only when given an Activity.
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onStatus(code);
                }
            }
        });
    }
    /**
     * Not part of StreamCallback; it passes a size change on to the callback when one is set.
     */
    public void onVideoSizeChanged(int width,int height) {
        if(callback!=null)callback.onSizeChanged(width,height);
    }
    @Override
    public void onDataReceived(Packet packet) {
        if (packet != null) {
            if (playMode != PlayMode.PlayMode_NetWrokTest) {
                this.decoder.push(packet);
            }
            if (this.callback != null) {
                this.callback.onAudioData(packet.getData(), packet.getTimestamp());
            }
        }
    }

    /**
     * Returns true when playback started or was deferred until the surface exists. Returns false
     * when already playing or when the decoder is not ready. A null callback keeps the previous
     * one, which lets the replay from surfaceCreated reuse the caller's callback.
     */
    public boolean startPlayback(PlayMode playMode, String host, int port, int channel, String sessionId, int width, int height, boolean autoRecord, PlayerCallback callback) {
        boolean res = false;

        if (callback != null){
            this.callback = callback;
        }

        if (this.playing) {
            return false;
        }

        this.playMode = playMode;
        this.autoRecord = autoRecord;
        // Network-test mode does not wait for the surface: it records the arguments and sets
        // pendingStart, then starts right away.
        if (this.playMode != PlayMode.PlayMode_NetWrokTest) {
            if (!this.surfaceReady) {
                this.pendingStart = true;    // Surface未ready则设定start pending
                this.host = host;
                this.sessionId = sessionId;
                this.width = width;
                this.height = height;
                this.playMode = playMode;
                this.port = port;
                this.channel = channel;
                return true;
            }
        }else{
            this.pendingStart = true;
            this.host = host;
            this.sessionId = sessionId;
            this.width = width;
            this.height = height;
            this.playMode = playMode;
            this.port = port;
            this.channel = channel;
        }

        if (this.playing) {
        } else {
            this.decoder = new VideoDecoder(this);
            this.recorder = new AacAudioPlayer();


            // If the decoder is not ready, the new decoder and recorder are kept but no stream is
            // opened, playing stays false and false is returned.
            if (this.decoder.isReady()) {
                this.playing = true;
                this.connectStream(host, port, channel, sessionId, playMode);
                this.startDecoding();
                Log.v("QC", "connectVideoService");

                res = true;
            }
            else
                Log.v("QC", "end");

        }

        return res;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("QC", "surfaceCreated");

        // Marks the surface usable. A deferred start is replayed with a null callback so the
        // earlier one stays. In network-test mode the flag is only cleared, because that mode
        // already started without the surface.
        this.surfaceReady = true;
        if (this.pendingStart) {
            this.pendingStart = false;
            if (this.playMode != PlayMode.PlayMode_NetWrokTest)
                this.startPlayback(this.playMode, this.host, this.port, this.channel, this.sessionId, this.width, this.height, this.autoRecord, null);
        }
    }

    @Override
    public void onDataPlayed(Packet packet) {
        if (packet != null) {
            // Direct-broadcast streams trim the audio queue before each push. This line
            // dereferences stream, so packets arriving after releaseStream would fail here.
            if (this.stream.getStreamMode() == StreamBase.StreamMode.STREAM_MODE_DirectBroadcast) {
                this.recorder.trimQueue();
            }
            // Network-test mode skips audio playback, but the packet is still reported through
            // onVideoData.
            if (playMode != PlayMode.PlayMode_NetWrokTest)
                this.recorder.push(packet);
            if (this.callback != null) {
                this.callback.onVideoData(packet.getData(), packet.getTimestamp());
            }
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes and playback keeps running; a later startPlayback will defer again
        // until the next surfaceCreated.
        this.surfaceReady = false;
        if (this.playing) {
            // Need to stop?
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Log.w(this.logTag, "touch event");


        // Returning false leaves the event unconsumed, so Android delivers no further events of
        // that gesture to this view.
        return false;
    }

    public enum PlayMode {
        PlayMode_Telecontrol,
        PlayMode_DirectBroadcast,
        PlayMode_Record,
        PlayMode_NetWrokTest,
    }

    public interface PlayerCallback {
        public void onStatus(int status);

        public void onAudioData(byte[] data, int timestamp);

        public void onVideoData(byte[] data, int timestamp);

        public void onSizeChanged(int width, int height);
    }
    public  int getVideoWidth(){
        // Width and height read 0 and getFps reads -1 until the first startPlayback creates a
        // decoder.
        return this.decoder!=null ? this.decoder.getWidth() : 0;
    }
    public  int getVideoHeight(){
        return this.decoder!=null ? this.decoder.getHeight() :0;
    }
    public  int getFps(){
        return this.decoder!=null ? this.decoder.getFps() :-1;
    }
    public int getKa(){
        // The stream is cast to UdtBroadcastStream only in telecontrol mode; in other modes, or
        // with no stream, 0 is returned.
        if(playMode == PlayMode.PlayMode_Telecontrol ){
            return this.stream!=null ? ((UdtBroadcastStream)this.stream).getKeepAlive():0;
        }else{
            return 0;
        }
    }
    public double getRtt(){
        if(playMode == PlayMode.PlayMode_Telecontrol &&this.stream!=null){
            return ((UdtBroadcastStream)this.stream).getRtt();
        }else{
            return 0;
        }
    }
    public long getOffSet(){
        // Telecontrol and network-test modes read the UDT latency; without a UDT stream the fixed
        // value 100100 is returned.
        if(this.stream!=null && (playMode == PlayMode.PlayMode_Telecontrol || playMode == PlayMode.PlayMode_NetWrokTest)){
            return ((UdtBroadcastStream)this.stream).getLatency();
        }else{
            return 100100;
        }

    }
    public UDTInfo getUDTInfo(){
        // Returns null outside the two UDT modes or before a stream exists, so callers must check
        // for null.
        if((playMode == PlayMode.PlayMode_Telecontrol || playMode == PlayMode.PlayMode_NetWrokTest) && this.stream!=null){
            return ((UdtBroadcastStream)this.stream).getUdtInfo();
        }else{
            return null;
        }
    }

}
