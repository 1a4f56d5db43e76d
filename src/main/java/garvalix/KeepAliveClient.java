/*
 * Keeps a framed socket session with a server. connect creates a SocketConnection whose callbacks
 * start two timers and feed incoming bytes to parseStream. The timers are a 1 s liveness check and
 * a 15 s keep-alive sender. parseStream cuts the bytes into whole frames, and handlePacket routes
 * each by type code to session, keep-alive reply, control, client message or status handling,
 * reporting through Listener and statusListener. Touch, report, device info and keep-alive
 * messages are protobuf bytes written on the AsyncTask thread pool, and only while connected. The
 * reply handler and the check timer share lastKeepAliveTime under lock, along with
 * missedKeepAliveCount.
 */
package garvalix;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;

import com.google.protobuf.InvalidProtocolBufferException;
import com.garretix.sdk.common.CommonUtils;
import com.garretix.sdk.common.PlayStats;
import com.garretix.sdk.protobuf.ClientMessages;
import com.garretix.sdk.protobuf.CommonProto;
import com.garretix.sdk.protobuf.RequestProto;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class KeepAliveClient {


    private String logTag ="QIAgent"; 
    private String host;
    private int port,connectAttempts=0;
    /**
     * Counts onError calls made while a network is present, is passed to onRetry, and returns to 0
     * on each successful connect or reconnect.
     */
    public int connectFailures =0;
    private Timer checkTimer,keepAliveTimer;
    private TimerTask checkTask,keepAliveTask;
    /**
     * Received bytes that do not yet form a whole frame; parseStream appends to it, trims each
     * frame it handles, and sets it to null when the stream cannot be parsed.
     */
    private byte[] buffer;
    private int missedKeepAliveCount = 0;
    private Listener listener;
    private Context context;
    private String deviceId = null;
    private SocketConnection socket;
    /**
     * Gates sendToSocket; connect clears it when it makes a new socket and the success callbacks
     * set it.
     */
    private boolean connected = false;
    private boolean reconnecting = false;
    private String token = "";



    // 服务器存活监测
    private long lastKeepAliveTime = 0;

    private ClientMessages.DeviceStatus.Builder requestBuilder = ClientMessages.DeviceStatus.newBuilder();
    /**
     * One shared builder; sendTouchEvent overwrites its header, server ip, session id and touch
     * event on every call before building.
     */
    private ClientMessages.TouchRequest.Builder packetBuilder = ClientMessages.TouchRequest.newBuilder();
    private Object lock = new Object();
    private CommonProto.PointerCoords.Builder infoBuilder = CommonProto.PointerCoords.newBuilder();


    /**
     * Receives the result code of type 33790 status messages, but only when the message text
     * parses as JSON.
     */
    public ResultCallback statusListener;
    /**
     * Writes one DataPacket on a pool thread. The packet's length field carries the message type,
     * not a byte count, and is passed to send as the frame type.
     */
    private class SendTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            DataPacket dataPacket = (DataPacket) params[0];
            Log.d("ClientMsg", "params " + dataPacket.data + " type :" + dataPacket.length);
            sendToSocket(dataPacket.data,dataPacket.length);
            return null;
        }

    }


    /**
     * The socket thread, the read loop and the timer threads call these, not the UI thread, so
     * implementations must hand UI work over themselves.
     */
    public interface Listener {
        void onReset();
        void onTimeout();
        void onMismatch();
        void onStatus(String status);
        void onMessage(Object text);
        void onRetry(int retryCount);

    }
    /**
     * Only stores the arguments; nothing connects until connect is called.
     */
    public KeepAliveClient(String host, int port,String deviceId ,String token, Context context,Listener listener) {
        super();
        this.context = context;
        this.deviceId = deviceId;
        this.listener = listener;
        this.host = host;
        this.port = port;
        this.token = token;
    }
    /**
     * Drops the data without error when no socket exists or connected is false, e.g. between
     * connect and its success callback.
     */
    private void sendToSocket(byte[] data, int type) {

        if (socket != null && connected) {
            socket.send(data, type);
        }
    }
    /**
     * Puts version into the message id and type into the type field, with flags always 0.
     */
    private RequestProto.RequestHeader buildHeader (int version, int type, int platform) {

        RequestProto.RequestHeader.Builder headerBuilder  = RequestProto.RequestHeader.newBuilder();
        headerBuilder.setMsgId(version);
        headerBuilder.setType(type);
        headerBuilder.setFlags(0);
        return headerBuilder.build();
    }
    /**
     * Builds one type 1004 touch message covering every pointer in the event; nothing is sent when
     * serverIp is null.
     */
    private void sendTouchEvent(int width,int height,String serverIp,String sessionId,boolean isH,MotionEvent event)
    {
        if (serverIp != null) {

            packetBuilder.setHeader(buildHeader( 1, 1004, 0));
            packetBuilder.setServerIp(serverIp);
            packetBuilder.setSessionId(sessionId);
            int pointerCount = event.getPointerCount();
            int androidAction = event.getAction();
            int maskedAction = androidAction & MotionEvent.ACTION_MASK;
            // Pointer index taken from the action bits; for ACTION_DOWN and ACTION_UP those bits
            // are 0, so pointer 0 is the active one.
            int activeID = ((androidAction & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT) & 0xFF;
            CommonProto.TouchEvent.Builder eventBuilder = CommonProto.TouchEvent.newBuilder();
            // Every pointer is sent as MOVE unless it is the one the action concerns, which gets
            // DOWN or UP; a second finger landing gives index 1 DOWN and index 0 MOVE.
            for (int i = 0 ;i != pointerCount;++i) {
               CommonProto.TouchPoint.Builder pointBuilder = CommonProto.TouchPoint.newBuilder();
                pointBuilder.setId(i);
                pointBuilder.setAction(CommonProto.TouchAction.ACTION_MOVE);
                if (activeID == i) {
                    if (maskedAction == MotionEvent.ACTION_POINTER_DOWN || maskedAction == MotionEvent.ACTION_DOWN) {
                        pointBuilder.setAction(CommonProto.TouchAction.ACTION_DOWN);
                    }else if (maskedAction == MotionEvent.ACTION_UP || maskedAction == MotionEvent.ACTION_POINTER_UP) {
                        pointBuilder.setAction(CommonProto.TouchAction.ACTION_UP);
                    }

                }
                // Replaces the index set above with the pointer's stable id, so the server can
                // follow a finger across events even when indices shift.
                pointBuilder.setId(event.getPointerId(i));
                float x = event.getX(i);
                float y = event.getY(i);
                // Positions are scaled by the long and short sides passed in, e.g. x 960 on width
                // 1920 gives 0.5.
                float tx = x/width;
                float ty = y/height;
                // portrait screen: rotate the point into landscape coordinates
                if (!isH) {
                    // With width 1920 and height 1080, a portrait touch at x 270, y 960 gives tx
                    // 960/1920 = 0.5 and ty (1080 - 270)/1080 = 0.75.
                    tx = y/width;
                    ty = (height - x)/height;
                }
                pointBuilder.setX(tx);
                pointBuilder.setY(ty);
                eventBuilder.addPoints(pointBuilder.build());
            }
            packetBuilder.setTouchEvent(eventBuilder.build());
            ClientMessages.TouchRequest packet= packetBuilder.build();
            SendTask task = new SendTask();
            DataPacket dataPacket = new DataPacket();
            dataPacket.data = packet.toByteArray();
            dataPacket.length = 1004;
            // Runs on the shared thread pool, so consecutive touch messages are not guaranteed to
            // be written in order.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataPacket);
        }

    }

    /**
     * A frame is a 4-byte marker, a 4-byte length, a 4-byte type and length - 4 body bytes, so its
     * total size is length + 8. Chunks from the socket are joined to leftover bytes before frames
     * are cut off.
     */
    private void parseStream(byte[] data) {
        if (this.buffer == null) {
            this.buffer = new byte[data.length];
            System.arraycopy(data, 0, this.buffer, 0, data.length);
        } else {
            byte[] tmp = new byte[data.length + this.buffer.length];
            System.arraycopy(this.buffer, 0, tmp, 0, this.buffer.length);
            System.arraycopy(data, 0, tmp, this.buffer.length, data.length);
            this.buffer = tmp;
        }
        // A buffer of 12 bytes or fewer waits for the next chunk.
        while (this.buffer.length > 12) {

            // 检查4个字节的AppId标识
            byte[] checkBytes = new byte[4];
            System.arraycopy(this.buffer, 0, checkBytes, 0, 4);
            String check = new String(checkBytes);
            if (!check.equals(CommonUtils.appId)) {
                // A wrong marker discards everything buffered, including any whole frames behind
                // it, so parsing restarts with the next chunk.
                this.buffer = null;
                break;
            }
            byte[] byts = new byte[4];
            System.arraycopy(this.buffer, 4, byts, 0, 4);
            int recLen = CommonUtils.bytesToInt(byts);
            // A length below 4 cannot even cover the type field, so the buffer is dropped.
            if (recLen < 4) {
                this.buffer = null;
                break;
            }
            // wait until the whole packet has arrived
            if ((long) recLen - 4 + 12 > this.buffer.length) break;
            // For length 14 the frame is 22 bytes: 12 header bytes and a 10-byte body. Those 22
            // bytes are passed on and then removed from the front of the buffer.
            int len = recLen + 12;
            byte[] packet = new byte[len - 4];
            System.arraycopy(this.buffer, 0, packet, 0, packet.length);
            // handlePacket may call disconnect, which closes the socket while this loop still
            // works through any bytes already buffered.
            this.handlePacket(packet);
            byte[] left = new byte[this.buffer.length - packet.length];
            System.arraycopy(this.buffer, packet.length, left, 0, left.length);
            this.buffer = left;
        }
    }

    /**
     * Sends a header-only type 33791 message straight on the calling thread instead of through
     * SendTask.
     */
    private void sendHandshake () {
        ClientMessages.HandshakeRequest.Builder builder = ClientMessages.HandshakeRequest.newBuilder();
        RequestProto.RequestHeader header = buildHeader( 1, 33791, 0);
        builder.setHeader(header);

        DataPacket packet = new DataPacket();
        ClientMessages.HandshakeRequest handShakeRequest = builder.build();
        packet.data = handShakeRequest.toByteArray();
        packet.length = 33791;
        sendToSocket(packet.data, packet.length);

    }
    /**
     * Splits a frame into marker, length, type and body, and acts only when the marker matches and
     * the length equals body size + 4. Unknown types are just logged.
     */
    private void handlePacket(byte[] data) {
        byte[] fileBytes = new byte[data.length - 12];
        byte[] typeBytes = new byte[4];
        byte[] byts = new byte[4];
        byte[] appIdBytes = new byte[4];

        System.arraycopy(data, 0, appIdBytes, 0, 4);
        System.arraycopy(data, 4, byts, 0, 4);
        System.arraycopy(data, 8, typeBytes, 0, 4);
        System.arraycopy(data, 12, fileBytes, 0, data.length - 12);
        String appId = new String(appIdBytes);
        int recLen = CommonUtils.bytesToInt(byts);
        int fileLen = fileBytes.length;
        int type = CommonUtils.bytesToInt(typeBytes);

        if (appId.equals(CommonUtils.appId)) {
            if (recLen - fileLen == 4) {
                if (type == 1023) {
                    try {
                        ClientMessages.SessionResponse sessionResponse = ClientMessages.SessionResponse.parseFrom(fileBytes);
                        CommonProto.SessionStatus status = sessionResponse.getStatus();
                        // The session status number is stored in the shared PlayStats port field
                        // as well as logged.
                        PlayStats.getInstance().port = status.getNumber();
                        int ret2 = sessionResponse.getStatus().getNumber();
                        Log.w(logTag,""+ ret2);
                        // For status 2 or -1 the handshake is sent first, then the listener is
                        // told to reset, timers stop and the socket closes.
                        if (ret2 == 2 || ret2 == -1) {
                            sendHandshake();
                            if (listener != null) {
                                listener.onReset();
                            }
                            stopTimers();
                            disconnect();
                        }

                    } catch (InvalidProtocolBufferException e) {
                    }

                } else if (type == 33769) {
                    Log.v("QC","收到心跳响应");
                    if (PlayStats.getInstance().serverIp != null) {
                        synchronized (lock) {
                            // Recorded only while a server ip is set; the check timer also does
                            // nothing without one.
                            lastKeepAliveTime = System.currentTimeMillis();
                        }
                        missedKeepAliveCount = 0;
                    }
                }
                else if(type == 33773)
                {

                    try {
                        ClientMessages.ControlMessage controlMessage = ClientMessages.ControlMessage.parseFrom(fileBytes);
                        controlMessage.process();

                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                    }

                }else if (type == 1022) {
                    try {
                        ClientMessages.ClientMessage clientMessage = ClientMessages.ClientMessage.parseFrom(fileBytes);

                        String msg = new String(clientMessage.getContent().toByteArray());
                        Log.d("ClientMsg","------------板子返回消息 : " + msg);
                        // A background message notifies the listener, stops timers and closes the
                        // socket. It then still reaches the JSON parse below, where the plain text
                        // throws and is only logged.
                        if ("background".equalsIgnoreCase(msg)) {
                            listener.onMessage("background");
                            stopTimers();
                            disconnect();
                        }

                        try {
                            JSONObject json = new JSONObject(msg);
                            // Only the content string is passed on; a missing content key throws
                            // and is logged.
                            String content = json.getString("content");
                            listener.onMessage(content);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    catch (InvalidProtocolBufferException e)
                    {
                        e.printStackTrace();
                    }
                }
                else if(type == 33790)
                {
                    try
                    {
                        ClientMessages.StatusMessage statusMessage = ClientMessages.StatusMessage.parseFrom(fileBytes);

                        int code = statusMessage.getResult().getCode();
                        String json = new String(statusMessage.getMessage().toByteArray());

                        Log.d("ClientMsg","------------发送状态：" + json + " code : " + code);
                        try{
                            // Parsed only to test the text; invalid JSON skips the statusListener
                            // call.
                            new JSONObject(json);
                            if(statusListener != null)
                            {
                                statusListener.onResult(code);
                            }

                        }catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }catch (InvalidProtocolBufferException e)
                    {
                        e.printStackTrace();
                    }
                }
                else {

                    Log.d( "devtag","type : " + type);

                }
            }

        }
    }
    /**
     * Clears the last reply time under lock, then schedules the check every 1 s after 1 s and
     * keep-alive sending every 15 s after 15 s. New Timer objects are made on each call, so
     * earlier timers keep running unless stopTimers ran first, as connect and the reply handlers
     * do.
     */
    private void startTimers()
    {
        synchronized (lock) {
            lastKeepAliveTime = 0;
        }
        checkTimer= new Timer();
        checkTask = new TimerTask() {
            @Override
            public void run() {
                checkKeepAlive();
                // The foreground activity string is split on dashes. With more than two parts,
                // part 0 is compared with this app's package name: a different package gives
                // onMismatch, otherwise part 1 goes to onStatus.
                String[] tmp =  CommonUtils.getForegroundActivity(context).split("-");
                if (tmp.length > 2) {
                    String pkg = tmp[0];
                    if (pkg != null && !pkg.equals(context.getPackageName())) {
                        if (listener != null) {
                            listener.onMismatch();
                        }
                    }
                    else
                    {
                        String status = tmp[1];
                        if (listener != null) {
                            listener.onStatus(status);
                        }
                    }
                }
            }
        };
        checkTimer.schedule(checkTask,1000,1000);
        keepAliveTimer = new Timer();
        keepAliveTask = new TimerTask() {
            @Override
            public void run() {
                sendKeepAlive(deviceId);
            }
        };
        keepAliveTimer.schedule(keepAliveTask,15000,15000);
    }
    /**
     * Cancels both timers and ignores any failure. A cancelled Timer cannot be scheduled again,
     * which is why startTimers builds new ones.
     */
    private void stopTimers()
    {
        try {
            if (checkTimer != null)
            {
                checkTimer.cancel();
            }

        }catch (Exception e){}
        try
        {
            if (keepAliveTimer != null)
            {
                keepAliveTimer.cancel();
            }

        }catch (Exception e){}

    }

    /**
     * After a reply has been seen, more than 20 s since the last one causes a timeout. Until then
     * each 1 s check counts a miss. After 10 misses the gap is forced to 42000, over the limit, so
     * the timeout fires about 11 s after the checks start. startTimers clears
     * lastKeepAliveTime, so after a reconnect the gap is measured only from replies after it.
     * Timers stop before onTimeout, so it fires once per start.
     */
    private void checkKeepAlive() {

        if (PlayStats.getInstance().serverIp != null) {
            long keepAliveInterval = 0;
            long now = System.currentTimeMillis();
            synchronized (lock) {

                if (lastKeepAliveTime != 0) {
                    keepAliveInterval = now - lastKeepAliveTime;
                } else {

                    if (missedKeepAliveCount >= 10) {
                        keepAliveInterval = 42000;
                        Log.v("QC","21");
                    } else {
                        missedKeepAliveCount++;
                        Log.v("QC","neverReceiveKeepLiveRespCount=" + missedKeepAliveCount);
                    }
                }
            }
            if (keepAliveInterval > 20 * 1000) {

                stopTimers();
                // serverIp is read again after the timers stop, and onTimeout is skipped if it has
                // become null in between.
                if (PlayStats.getInstance().serverIp != null) {
                    if (listener != null) {
                        listener.onTimeout();
                    }

                }
            }
        }
    }

    /**
     * Any exception is swallowed, including the one from a socket that was never created.
     */
    private void closeSocket() {
        try {
            socket.close();
        } catch (Exception e){ }
    }
    /**
     * Stops timers before closing the socket; connected and reconnecting are left as they are.
     */
    public void disconnect() {
        stopTimers();
        closeSocket();
    }
    /**
     * Orders the given size as long side then short side, e.g. 1080 by 1920 becomes w 1920, h
     * 1080. It then uses landscape handling when the screen is wider than tall, and only logs any
     * failure.
     */
    public void dispatchTouch(Activity activity,MotionEvent event,String sessionId,int w,int h)
    {
        int width = w;
        try {
            w = width > h ? width : h;
            h = width <= h ? width : h;

            int height1 = CommonUtils.getScreenHeight(activity);
            int width1 = CommonUtils.getScreenWidth(activity);
            if (width1 > height1) {
                sendTouchEvent(w , h, PlayStats.getInstance().serverIp,sessionId,true,event);
            }
            else
            {
                sendTouchEvent(w , h, PlayStats.getInstance().serverIp,sessionId,false,event);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the keep-alive timer and once right after each connect; nothing is sent without a
     * server ip. Replies come back as type 33769 and refresh lastKeepAliveTime.
     */
    public void sendKeepAlive(String deviceId) {

        Log.v("QC","keepLive");
        String serverIp = PlayStats.getInstance().serverIp;
        if (serverIp != null) {
            ClientMessages.KeepAlive.Builder builder = ClientMessages.KeepAlive.newBuilder();
            RequestProto.RequestHeader header = buildHeader(1, 1001, 1);
            builder.setHeader(header);
            builder.setServerIp(serverIp);
            builder.setDeviceId(deviceId);
            SendTask task = new SendTask();
            DataPacket packet = new DataPacket();
            ClientMessages.KeepAlive alive = builder.build();
            packet.data = alive.toByteArray();
            packet.length = 1001;

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,packet);

        }
    }
    /**
     * Sends a type 1003 message carrying one key event; nothing is sent when serverIp is null.
     */
    public void sendReport(String serverIp, String sessionId)
    {
        if (serverIp != null) {

            ClientMessages.ReportRequest.Builder builder = ClientMessages.ReportRequest.newBuilder();
            builder.setServerIp(serverIp);
            builder.setSessionId(sessionId);
            CommonProto.KeyEvent2.Builder keyBuilder = CommonProto.KeyEvent2.newBuilder();
            // 4 = KEYCODE_BACK
            keyBuilder.setKeyCode(4);

            builder.setKeyEvent(keyBuilder.build());
            builder.setHeader(buildHeader(1,1003,0));

            SendTask task = new SendTask();
            DataPacket packet = new DataPacket();
            packet.data = builder.build().toByteArray();
            packet.length = 1003;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,packet);

        }

    }
    /**
     * Sends a type 1005 message with the server ip, client id and session id; nothing is sent when
     * serverIp is null.
     */
    public void sendDeviceInfo(String serverIp, String clientId,String sessionId, String screenInfo)

    {
        if(serverIp != null) {

            ClientMessages.DeviceInfoRequest.Builder builder = ClientMessages.DeviceInfoRequest.newBuilder();
            builder.setHeader(buildHeader(1, 1005, 0));
            builder.setServerIp(serverIp);
            builder.setClientId(clientId);
            builder.setSessionId(sessionId);
            SendTask task = new SendTask();
            DataPacket packet = new DataPacket();
            packet.data = builder.build().toByteArray();
            packet.length = 1005;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,packet);

        }



    }
    /**
     * Closes any old socket and stops timers first. A new connection starts only while
     * reconnecting is false. That flag is set here, cleared by a successful connect or reconnect
     * callback, and cleared by onError so connect can be called again.
     */
    public void connect(boolean reConnect) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {

        }
        finally {
            stopTimers();
        }
        if (!reconnecting) {
            reconnecting = true;
            // connected stays false until a success callback, so any message sent in between is
            // dropped by sendToSocket.
            missedKeepAliveCount = 0;
            connected = false;
            // SocketConnection runs the connect on its own thread, so these callbacks, and
            // parseStream through onData, all run on that thread.
            socket = new SocketConnection(host, port, context, reConnect, new SocketConnection.Callback() {
                @Override
                public void onConnected() {
                    connected = true;
                    startTimers();
                    Log.v("QC","connectSuccess");
                    if (deviceId != null) {
                        // The first keep-alive goes out at once instead of waiting 15 s for the
                        // timer.
                        sendKeepAlive(deviceId);
                    }
                    connectFailures = 0;
                    reconnecting = false;

                }

                @Override
                public void onData(byte[] data) {
                    parseStream(data);
                }

                @Override
                public void onReconnected() {
                    connected = true;
                    startTimers();
                    Log.v("QC","reConnectSuccess");
                    Log.v("QC","重连成功!");
                    if (deviceId != null) {
                        sendKeepAlive(deviceId);
                    }
                    connectFailures = 0;
                    reconnecting = false;
                }

                @Override
                public void onError() {
                    stopTimers();

                    // Without a network, onTimeout is reported and the failure count stays as it
                    // is. Otherwise the count goes up and onRetry receives it, so the third
                    // failure in a row passes 3.
                    if (CommonUtils.getNetworkType(context).equals(CommonUtils.invalidValue)) {

                        if (listener != null) {
                            listener.onTimeout();
                            reconnecting = false;

                        }


                    } else {

                        connectFailures++;

                        if (listener != null) {

                            listener.onRetry(connectFailures);
                            reconnecting = false;
                        }
                    }
                }
            });
        }

    }
}
