/*
 * Runs one remote streaming session on Android. It registers the SDK, then asks a portal service
 * over HTTP to start, attach to, detach from or close a remote session. It plays the returned
 * stream in a full-screen player and forwards local touches to the remote side. A start or attach
 * call stores the activity, listener and ids in fields, adds a player and an overlay container to
 * the activity, and posts a JSON request. On rtn 0 it picks a random streamer address and agent
 * address, opens a KeepAliveClient control link to the agent, then posts playback through the
 * shared main-thread handler. Calls run in order: initSdk, then a start or attachSession, then
 * closeSession or detachSession, all on one process-wide instance whose mutable fields they share.
 */
package garvalix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import com.garretix.sdk.common.CommonUtils;
import com.garretix.sdk.common.LogManager;
import com.garretix.sdk.common.PlayStats;
import com.garretix.sdk.common.PortalClient;
import com.garretix.sdk.common.PrefsHelper;
import com.garretix.sdk.common.RegisterPayload;
import garvalix.config.EntryListConfig;

/**
 * A lazily created singleton that holds one session's state at a time. Each start or attach call
 * overwrites the ids, activity, listener, views and flags left by the previous one.
 */
public class GarreTixSession {

    /**
     * Created by the first getInstance call and cleared by release. The next getInstance after a
     * release builds a fresh object with default field values.
     */
    private static GarreTixSession instance;

    private LayoutInflater inflater;
    /**
     * The inflated virtual key overlay, placed inside videoContainer. It is only built by
     * addVirtualKey, which loadStreamLater calls when needReinit is true.
     */
    private RelativeLayout keyPanel;
    /**
     * A full-screen layout laid over the player. Its touch listener forwards events to the remote
     * side, and its size bounds the dragging and snapping of keyPanel.
     */
    private RelativeLayout videoContainer;
    private Activity activity;
    /**
     * Replaced by setupVideoViews on every start or attach. Playback callbacks from it drive the
     * delay measurements and the video-ready flag.
     */
    private SurfacePlayer player;
    /**
     * Control link to the chosen agent address. It carries touches, quality changes and stream
     * reports. The start paths disconnect the previous one before replacing it.
     */
    private KeepAliveClient streamConnection;
    /**
     * Port parsed from the part after the first colon of the chosen streamer address. For example,
     * "a.b:9000" gives 9000.
     */
    private int streamPort;
    private String streamHost = null;
    /**
     * Passed to startPlayback as the stream mode: 2 when the address came from streamer_tcp_addr,
     * 1 when it came from streamer_addr.
     */
    private int streamMode = 0;
    /**
     * Set by initSdk. startSession and startSessionByCall refuse to run while it is null, still in
     * progress or not registered.
     */
    private Registrar initializer;
    private String clientId = null;
    /**
     * Taken from the start response's session_id. In the start paths a control-link reset sets it
     * back to null, which makes their timeout and retry handlers stop reconnecting.
     */
    private String sessionId = null;
    private JSONObject startParams;
    private long startTime = 0;
    private String startUrl;
    private String target;
    private RemoteEventListener eventListener;
    /**
     * True once a move on the key panel has passed the 5-pixel threshold during the current
     * gesture. ACTION_UP reads it to choose between a key click and a snap animation.
     */
    private boolean dragged = false;
    /**
     * Both start paths reset this to false. When it is true, loadStreamLater adds the key panel
     * and black borders before connecting the stream.
     */
    private boolean needReinit = false;
    /**
     * Gates touch forwarding in setupVideoViews. It is set in the player callback on the second
     * onAudioData call, once the container has been handed to the listener.
     */
    private boolean videoReady = false;
    /**
     * closeSession and detachSession set this before tearing down. The delayed check in the
     * player's onStatus then treats the stream cut as intended and does not report a disconnect.
     */
    private boolean stopped = false;
    /**
     * Reset to 0 by each start or attach. Its first three counts timestamp the early onAudioData
     * callbacks, and the second count also marks the video ready.
     */
    private int frameCount = 0;
    /**
     * The value -1 means no packet has been seen yet. The first onAudioData call seeds this field
     * and lastReceiveTime so that its own delay works out to about zero.
     */
    private long lastFrameStamp = -1;
    private long lastReceiveTime = -1;
    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs the
     * instance, normally the one calling getInstance first. Every runnable this class posts runs
     * on that thread.
     */
    private Handler handler = new Handler();
    private String appId = "";
    private String clientTag;
    /**
     * Static, so setDebug affects every instance, including one recreated after release.
     */
    public static boolean debug = false;
    /**
     * Raw position of the previous ACTION_MOVE. A value of 0 on either axis is read as "no
     * previous point", so a move at x or y of exactly 0 only resets the baseline.
     */
    private float lastRawX = 0;
    private float lastRawY = 0;

    /**
     * Distance from the touch-down point to the key panel's left and top margins. It keeps the
     * panel under the finger at the same relative spot while dragging.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    private float touchDownX = 0;
    private float touchDownY = 0;

    private long connectTime = 0;

    /**
     * These outcome flags are reset at each start and read by closeSession to choose the end
     * description.
     */
    private boolean appCrashed = false;
    private boolean videoStarted = false;
    /**
     * Starts as true, so a close that happens before any start response arrives records a
     * start_fail end description.
     */
    private boolean startFailed = true;
    private int startErrorCode = 0;


    /**
     * Creates the instance on the first call; the Handler field is built at that moment, on the
     * calling thread's looper.
     */
    public static GarreTixSession getInstance() {
        if (instance == null) {
            instance = new GarreTixSession();

        }
        return instance;
    }

    /**
     * Returns one string chosen uniformly from the JSON array under key, or null when the array is
     * empty. Because JSONException is caught, a missing key or a non-array value also returns
     * null. Callers call this once to test and again to pick, so the two draws are independent.
     * Both draws come from the same non-empty array, so the picked value is non-null as well.
     */
    private String pickRandomString(JSONObject json, String key) {
        String data = null;
        try {
            int len = json.getJSONArray(key).length();
            if (len == 0) {
                data = null;
            } else {
                Random random = new Random();
                // For an array of length 3, nextInt(3) yields 0, 1 or 2, each equally likely.
                int ran = random.nextInt(len);
                data = json.getJSONArray(key).getString(ran);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Builds the start request body. It holds the top-level ids, a client_info object of device
     * properties from RegisterPayload, the quality name, app key, root flag, device id and an
     * optional plugin_info. Any exception stops filling partway. The object is still logged and
     * returned with whatever keys were set before the failure.
     */
    private JSONObject getClientInfoJson(boolean hasResolution,String clientId, String target, QueryParams queryParams, String via,
                                         VideoDefinition definition, String appId, boolean mroot) {
        JSONObject json = new JSONObject();
        try {
            json.put("client_id", clientId);
            json.put("target", target);
            // The version code comes from the package manager. A lookup failure here lands in the
            // outer catch, leaving only client_id and target in the body.
            RegisterPayload info = RegisterPayload.create(activity,activity.getPackageName(),activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode + "");
            JSONObject clientInfo = new JSONObject();
            clientInfo.put("imei", info.imei);
            clientInfo.put("android_id",info.androidId);
            clientInfo.put("mac", info.mac);
            clientInfo.put("platform", info.platform);
            clientInfo.put("app", info.app);
            clientInfo.put("ver", info.ver);
            clientInfo.put("model", info.model);
            clientInfo.put("os", info.os);
            clientInfo.put("osv", info.osVersion);
            clientInfo.put("android_ver", info.androidVersion);
            clientInfo.put("net", info.net);
            // When hasResolution is false, the fixed "720x1280" is sent instead of the device
            // value. In the callers, the same flag also selects the ephemeral start URL.
            if (hasResolution) {
                clientInfo.put("resolution", info.resolution);
            } else {
                clientInfo.put("resolution", "720x1280");
            }
            clientInfo.put("via", via);

            // getSubscriberId throws SecurityException when the phone-state permission is missing.
            // That exception is swallowed so the rest of the body is still built.
            String imsi = null;
            TelephonyManager phoneMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                imsi = phoneMgr.getSubscriberId();
            } catch (SecurityException e) {
            }
            // A null or empty subscriber id becomes "none", so the imsi key carries a placeholder
            // rather than being absent.
            if (imsi == null || imsi.length() <= 0) {
                imsi = "none";
            }
            clientInfo.put("serial", Build.SERIAL);
            clientInfo.put("sdk_ver",  Build.VERSION.SDK);
            clientInfo.put("imsi", imsi);

            // The extra device details are only attached when PlayStats already holds them.
            if(PlayStats.getInstance().getDeviceInfo()!=null){
                clientInfo.put("extra", CommonUtils.deviceInfoToJson(PlayStats.getInstance().getDeviceInfo()));
            }

            json.put("client_info", clientInfo);
            json.put("quality", qualityName(definition));
            json.put("app_key", appId);
            json.put("root", mroot);
            json.put("device_id", PlayStats.getInstance().getDeviceId());
            // plugin_info is only sent when queryParams is given; startSessionByCall passes null,
            // so its request never has this block.
            if (queryParams != null) {
                JSONObject pluginInfo = new JSONObject();
                pluginInfo.put("builtin", queryParams.isEnabled());
                pluginInfo.put("pack_name", queryParams.getUrl());
                pluginInfo.put("service_name", queryParams.getToken());
                pluginInfo.put("params", queryParams.params);
                json.put("plugin_info", pluginInfo);
            }

        } catch (Exception e) {
        }
        // Logs the whole request body, device identifiers included, at verbose level.
        Log.v("QC", json.toString());
        return json;
    }



    /**
     * Writes the static flag, so the setting outlives release and the recreated instance.
     */
    public void setDebug(boolean b) {
        GarreTixSession.debug = b;
    }

    public static void addBlackBorders(Activity activity) {
        // 上
        RelativeLayout top_rl = new RelativeLayout(activity);
        top_rl.setBackgroundColor(Color.BLACK);
        // A height of 1 with full width makes a horizontal line; the vertical strips below swap
        // the two values.
        RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 1);
        tp.topMargin = 20;
        activity.addContentView(top_rl, tp);

        RelativeLayout l_rl = new RelativeLayout(activity);
        l_rl.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(1, RelativeLayout.LayoutParams.FILL_PARENT);
        // Placing a strip at the screen width or height puts it at the far edge of the content
        // area.
        lp.leftMargin = CommonUtils.getScreenWidth(activity);
        activity.addContentView(l_rl, lp);

        // 下
        RelativeLayout b_rl = new RelativeLayout(activity);
        b_rl.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 1);
        bp.topMargin = CommonUtils.getScreenHeight(activity);
        activity.addContentView(b_rl, bp);

        RelativeLayout r_rl = new RelativeLayout(activity);
        r_rl.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(1, RelativeLayout.LayoutParams.FILL_PARENT);
        rp.leftMargin = 20;
        activity.addContentView(r_rl, rp);
    }

    /**
     * Posts connection setup to the handler so the player starts after the current message
     * finishes. In the start paths this runs after connect(false) has been called on the new
     * control link.
     */
    private void loadStreamLater(final RemoteEventListener listener) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Only when needReinit is set does the overlay get rebuilt, so a plain start
                // connects without adding the key panel or borders.
                if (needReinit) {
                    addVirtualKey();
                    addBlackBorders(activity);
                }
                // sessionId is passed as the id argument of connectStream, so the player is
                // started with the session id.
                connectStream(sessionId, listener);
            }
        });
    }

    /**
     * Sends a status report for the given session id. The callback only logs the outcome, so
     * failures here never reach the session listener.
     */
    private void reportStatus(String sessionId) {

        PortalClient.HttpCallback listener = new PortalClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Log.v("QC", "statusReport =  " + response);

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.v("QC", "statusReport err code=  " + errorCode + " message = " + message);
            }
        };
        StatusReporter.getInstance().reportStatus(activity, listener, sessionId);

    }

    /**
     * Starts the player in telecontrol mode against the stored streamer host, port and mode. The
     * clientId parameter receives whatever the caller passes; loadStreamLater passes the session
     * id.
     */
    private void connectStream(String clientId, RemoteEventListener listener) {
        // The 1920 and 1080 and the false flag are fixed arguments; the actual frame size is
        // reported later through onSizeChanged.
        player.startPlayback(SurfacePlayer.PlayMode.PlayMode_Telecontrol, streamHost, streamPort, streamMode, clientId, 1920, 1080, false, createPlayerCallback(listener));
        // This overwrites the connect_stream_time that the start paths write just after posting
        // loadStreamLater. The value left stored is therefore the time playback was requested.
        PrefsHelper.putLongPref(activity, "connect_stream_time", System.currentTimeMillis());
    }

    /**
     * Translates a server rtn code into a two-element array of ErrorCode and message text. It
     * returns null when listener is null. The attach path checks for null before using the result;
     * the start and close paths index the array directly.
     */
    private Object[] mapErrorCode(int errCode, RemoteEventListener listener) {
        Object[] strings = null;
        if (listener != null) {
            strings = new Object[2];
            // Negative codes come from the request layer, 7xx from address and session id parsing,
            // 1xxx from session and device allocation, and 2xxx from app data and installation.
            if (errCode == -4) {
                strings[0] = ErrorCode.QCIErr_INVALID_PARAM;
                strings[1] = "参数错误";
            } else if (errCode == -2) {
                strings[0] = ErrorCode.QCIErr_SERVICE_NETWORK_ERROR;
                strings[1] = "服务器网络错误";
            } else if (errCode == 1001) {
                strings[0] = ErrorCode.QCIErr_NO_IDLE_DEVICE;
                strings[1] = "暂时无空闲设备";
            } else if (errCode == -3) {
                strings[0] = ErrorCode.QCIErr_TIMEOUT;
                strings[1] = "超时";
            } else if (errCode == 701) {
                strings[0] = ErrorCode.QCIErr_STREAM_ADDR_ERROR;
                strings[1] = "stream_addr 非法";
            } else if (errCode == 702) {
                strings[0] = ErrorCode.QCIErr_START_APP_ERROR_SESSIONID;
                strings[1] = "can not parse sessionId";
            } else if (errCode == 1003) {
                strings[0] = ErrorCode.QCIErr_VM_HANGUP;
                strings[1] = "vm hangUp";
            } else if (errCode == 1002) {
                strings[0] = ErrorCode.QCIErr_SESSION_NOT_FOUND;
                strings[1] = "找不到的session";
            } else if (errCode == 2001) {
                strings[0] = ErrorCode.QCIErr_DEVICE_BUSY;
                strings[1] = "设备忙";
            } else if (errCode == 2002) {
                strings[0] = ErrorCode.QCIErr_NFS;
                strings[1] = "NFS";
            } else if (errCode == 2003) {
                strings[0] = ErrorCode.QCIErr_NFS_APP_DATA;
                strings[1] = "2003";
            } else if (errCode == 2004) {
                strings[0] = ErrorCode.QCIErr_NFS_USER_DATA;
                strings[1] = "2004";
            } else if (errCode == 2005) {
                strings[0] = ErrorCode.QCIErr_NFS_TMP_DATA;
                strings[1] = "2005";
            } else if (errCode == -1) {
                strings[0] = ErrorCode.QCIErr_NOT_SPECIFIED;
                strings[1] = "-1";
            } else if (errCode == 1004) {
                strings[0] = ErrorCode.QCIErr_SESSION_EXISTS;
                strings[1] = "1004";
            } else if (errCode == 2006) {
                strings[0] = ErrorCode.QCIErr_PACK_NOT_FOUND;
                strings[1] = "未找到安装包";
            } else if (errCode == 2007) {
                strings[0] = ErrorCode.QCIErr_INSTALL_FAIL;
                strings[1] = "安装失败";
            } else if (errCode == 2008) {
                strings[0] = ErrorCode.QCIErr_RUN_FAIL;
                strings[1] = "运行失败";
            } else if (errCode == 2009) {
                strings[0] = ErrorCode.QCIErr_APP_UPDATING;
                strings[1] = "应用更新中";
            } else if (errCode == -5) {
                strings[0] = ErrorCode.QCIErr_FORBIDDEN;
                strings[1] = "启动权限问题";
            }else if(errCode == 1005){
                strings[0] = ErrorCode.QCIErr_DEVICE_LIMIT;
                strings[1] = "设备上限限制";
            } else {
                strings[0] = ErrorCode.QCIErr_UNKNOWN;
                strings[1] = "unkown errcode:" + errCode;
            }
        }
        return strings;
    }

    /**
     * Builds the player callback for one listener. It covers disconnect detection, size changes,
     * delay measurement and the first-frame milestones that enable touch forwarding.
     */
    private SurfacePlayer.PlayerCallback createPlayerCallback(final RemoteEventListener listener) {
        return new SurfacePlayer.PlayerCallback() {
            @Override
            public void onStatus(final int status) {
                // The end time is stored at once, while the decision whether this was a real
                // disconnect waits 500 ms.
                PrefsHelper.putLongPref(activity, "end_time", System.currentTimeMillis());

                // 加个延迟 ，如果上报了可能是是主动断开
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // This check runs after the delay. If closeSession or detachSession sets
                        // stopped within those 500 ms, the disconnect callback and its report are
                        // skipped.
                        if (listener != null && !stopped) {
                            Log.v("QC", "视频中断");
                            listener.onDisconnect(ErrorCode.QCIErr_DISCONNECT);
                            StatusReporter.getInstance().reportDisconnect(activity, appId, PlayStats.getInstance().getClientId(), sessionId, "disconnect", status);
                        } else {
                            Log.v("QC", "视频正常切断");
                        }
                    }
                }, 500);
                // The connection status report is sent immediately, whichever branch the delayed
                // check later takes.
                StatusReporter.getInstance().reportConnectionStatus(activity);

            }

            // Forwards the stream's frame size so the listener can fit its layout.
            @Override
            public void onSizeChanged(int width, int height) {
                if (listener != null) {
                    listener.onVideoSizeChanged(width, height);
                }
            }

            // Estimates jitter as the gap between consecutive pts values minus the wall-clock
            // milliseconds between their arrivals, taken as an absolute value. For example, pts
            // 1000 received at 10000 ms, then pts 1040 received at 10100 ms, gives 40 minus 100,
            // which is 60 after Math.abs.
            @Override
            public void onAudioData(byte[] buf, int pts) {
                if (player.getOffSet() - pts < 0) {
                }

                // The first packet seeds both references, so its own delay computes as 0 minus a
                // near-zero elapsed time.
                if (lastFrameStamp == -1) {
                    lastFrameStamp = pts;
                    lastReceiveTime = System.currentTimeMillis();
                }
                long delay = (pts - lastFrameStamp) - (System.currentTimeMillis() - lastReceiveTime);
                lastFrameStamp = pts;
                lastReceiveTime = System.currentTimeMillis();
                // Taking the absolute value means early and late arrivals both count as delay.
                delay = Math.abs(delay);
                if (listener != null) {
                    listener.getVideoDelay(delay);
                }

                // Only gaps over 150 are added to PlayStats. The 60 in the example above is
                // reported to the listener but not accumulated.
                if (delay > 150) {
                    PlayStats.getInstance().addDuration(delay);
                }

                // Counts calls, not real frames. The first call records a timestamp, the second
                // marks the video as showing, and the third records one more timestamp; later
                // calls only increment the count.
                ++frameCount;//记录首帧 出图
                if (frameCount == 1) {
                    PrefsHelper.putLongPref(activity, "video_data_one",System.currentTimeMillis());
                } else if (frameCount == 2) {

                    // The listener receives the overlay container here, on the second packet,
                    // rather than when setupVideoViews creates it.
                    if (listener != null) {
                        listener.getView(videoContainer);
                        PrefsHelper.putLongPref(activity, "get_view_time",System.currentTimeMillis());
                    }

                    PlayStats.getInstance().putShowTime(sessionId, System.currentTimeMillis());
                    PrefsHelper.putLongPref(activity, "get_view_time",System.currentTimeMillis());
                    // From this point, touches on the container are forwarded to the remote side.
                    videoReady = true;
                    videoStarted = true;
                    PrefsHelper.putLongPref(activity, "video_data_two",System.currentTimeMillis());

                }else if(frameCount == 3){
                    PrefsHelper.putLongPref(activity, "video_data_three",System.currentTimeMillis());
                }
            }
            // Computes how far the player's offset is ahead of this packet's pts, minus a fixed
            // allowance of 50. For example, an offset of 5000 and a pts of 4900 give 50. The
            // result is not made absolute, so it can be negative.
            @Override
            public void onVideoData(byte[] buf, int pts) {
                long delay = player.getOffSet() - pts;
                delay -= 50;
                // 50pts误差
                if (listener != null) {
                    listener.getAudioDelay(delay);
                }

            }

        };
    }

    /**
     * Maps High to "high" and Standard to "medium". Every other value, null included, maps to
     * "low".
     */
    private String qualityName(VideoDefinition definition) {
        String quality = "";
        if (definition == VideoDefinition.QCIDefinition_High) {
            quality = "high";
        } else if (definition == VideoDefinition.QCIDefinition_Standard) {
            quality = "medium";
        } else {
            quality = "low";
        }
        return quality;
    }

    /**
     * Drag handling for the key panel. ACTION_DOWN records the finger offset, ACTION_MOVE moves
     * the panel within the container, and ACTION_UP either sends a key click or snaps the panel to
     * a position from CommonUtils with a slide animation.
     */
    private View.OnTouchListener createDragListener() {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View view, MotionEvent event) {

                final int x = (int) event.getRawX();
                final int y = (int) event.getRawY();

                // Masking the action removes the pointer index bits, so multi-touch variants of
                // these actions still match.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // 获取到相对于按钮的x
                        RelativeLayout.LayoutParams tParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // For example, a raw x of 300 with a leftMargin of 120 gives an offset of
                        // 180. A later move to x 350 then places the panel at left 170.
                        dragOffsetX = x - tParams.leftMargin;
                        dragOffsetY = y - tParams.topMargin;
                        dragged = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        int left = x - dragOffsetX;
                        int top = y - dragOffsetY;

                        // These four clamps keep the panel inside the container. If the panel is
                        // larger than the container, the last clamp on an axis can produce a
                        // negative margin.
                        if (left < 0) {
                            left = 0;
                        }

                        if (top < 0) {
                            top = 0;
                        }

                        if (left + view.getWidth() > videoContainer.getWidth()) {
                            left = videoContainer.getWidth() - view.getWidth();
                        }

                        if (top + view.getHeight() > videoContainer.getHeight()) {
                            top = videoContainer.getHeight() - view.getHeight();
                        }

                        // 移动后的位置 与 当前的位置相去过大认为是拖动事件，否则是按键事件
                        int dx = ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin - left;
                        int dy = ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin - top;
                        dx = dx < 0 ? -dx : dx;
                        dy = dy < 0 ? -dy : dy;
                        // Both axes must change by 5 pixels or less for the move to be dropped.
                        // For example, dx 3 and dy 7 still moves the panel and sets dragged.
                        if (dy <= 5 && dx <= 5) {
                            break;
                        }
                        // 根据图片的左上角的位置以及触摸的位置算出当前图片摆放的位置
                        params.leftMargin = left;
                        params.topMargin = top;
                        // Because dragged is only set past the threshold, a tap with a small
                        // wobble still counts as a click on ACTION_UP.
                        dragged = true;
                        // 设置好参数之后再赋值回去
                        view.setLayoutParams(params);
                        break;

                    case MotionEvent.ACTION_UP:
                        // With no drag, the gesture is a key press, and the listener gets the
                        // whole key panel view.
                        if (!dragged) {
                            if (eventListener != null) {
                                eventListener.onQIKeyClick(keyPanel);
                            }
                            break;
                        }
                        // The snap target comes from the panel's current position and the
                        // container's bounds.
                        final RelativeLayout.LayoutParams newParams = CommonUtils.getSnapLayoutParams(view, videoContainer);

                        Animation.AnimationListener listener = new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {


                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The animation is cleared before the final margins are applied,
                                // so the slide runs first and the layout then jumps to the snap
                                // position.
                                view.clearAnimation();
                                view.setLayoutParams(newParams);

                            }
                        };
                        // The slide animation is built from the snap target and the current
                        // margins, which are the start point because the move handler already
                        // applied them.
                        Animation animation = CommonUtils.createSlideAnimation(newParams, (RelativeLayout.LayoutParams) view.getLayoutParams(), listener);
                        view.startAnimation(animation);
                        break;
                }

                // Consuming every event keeps touches on the panel from reaching the container's
                // listener, so key-panel gestures are not forwarded to the remote side.
                return true;
            }
        };
    }

    /**
     * Inflates the layout named "virtualkey", looked up by name at run time, and adds it to
     * videoContainer. It needs setupVideoViews to have created the container first, and each call
     * adds another panel.
     */
    private void addVirtualKey() {
        inflater = LayoutInflater.from(activity);

        keyPanel = (RelativeLayout) inflater.inflate(activity.getResources().getLayout(CommonUtils.getLayoutId(activity, "virtualkey")), null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        lp.topMargin = 0;
        // The panel starts at the top edge, 120 pixels from the left, until it is dragged.
        lp.leftMargin = 120;
        keyPanel.setLayoutParams(lp);
        keyPanel.setOnTouchListener(createDragListener());
        videoContainer.addView(keyPanel);
    }

    /**
     * Leaves a remote session without closing it. It marks the session stopped, drops the control
     * link and player, then posts a detach request carrying the session and client ids and timeOut
     * as max_ttl. If either id is null, no request is sent and the listener is not called.
     */
    public void detachSession(String pkg, long timeOut, final RemoteEventListener listener) {
        // stopped is set before the player stops, so the delayed disconnect check in the player
        // callback sees an intended stop.
        stopped = true;
        if (streamConnection != null) {

            streamConnection.disconnect();
        }
        this.appId = pkg;
        PlayStats.getInstance().setDebugInfo(pkg);
        try {
            if (player != null) {
                player.stop();
            }
            player.setVisibility(View.GONE);
        } catch (Exception e) {
        }
        // Each outcome below reports QCIErr_DETACHED. Only the message text differs: success, a
        // nonzero rtn, a JSON parse failure or an HTTP error.
        if (sessionId != null && clientId != null) {

            JSONObject detachParams = new JSONObject();
            try {
                detachParams.put("session_id", sessionId);
                detachParams.put("client_id", clientId);
                // timeOut is sent as given; this class does not interpret its unit.
                detachParams.put("max_ttl", timeOut);
            } catch (Exception e) {
            }
            // When PlayStats has an entry list for the package, its first entry's URL prefix
            // becomes the action host. An empty entry list would make get(0) throw here.
            EntryListConfig entry = PlayStats.getInstance().getHandle(pkg);
            if (entry != null) {
                PortalClient.getInstance().setActionHost(entry.getEntries().get(0).getUrlPrefix());
            }

            String stopUrl=PortalClient.getInstance().getDetachUrl();
            Log.d("trace", "url : " + stopUrl + " detach params : " +detachParams);
            PortalClient.getInstance().postWithChecksumSecondary(stopUrl, "streamhub", detachParams, new PortalClient.HttpCallback() {

                @Override
                public void onSuccess(String response) {
                    Log.v("QC", response);
                    JSONObject json;
                    try {
                        json = new JSONObject(response);
                        // Nonzero rtn values are not mapped through mapErrorCode here; the raw
                        // number goes into the message instead.
                        if (json.getInt("rtn") == 0) {
                            listener.onDetachResult(ErrorCode.QCIErr_DETACHED, "success");
                        } else {
                            listener.onDetachResult(ErrorCode.QCIErr_DETACHED, "rtn :" + json.getInt("rtn"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onDetachResult(ErrorCode.QCIErr_DETACHED, "JSONException");
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.v("QC", message);
                    LogManager.getInstance().writeLog("err_log", CommonUtils.buildErrorJson("info", "detach...error : " + message)
                            .toString() + "\n");
                    listener.onDetachResult(ErrorCode.QCIErr_DETACHED, "code:" + errorCode + " message:" + message);

                }
            });
        }
    }

    /**
     * Registers the SDK. It rejects any null appId, clientTag or context, reporting through the
     * listener only when one is given. Otherwise it replaces the Registrar, starts it, and uploads
     * stored sdcard logs on a new thread.
     */
    public void initSdk(final String appId, String clientTag, Context context, InitListener listener) {


        // On rejection, the HTTP error report also runs only inside the listener check, so a call
        // with no listener fails silently.
        if (appId == null || clientTag == null || context == null) {
            if (listener != null) {

                listener.initResult(ErrorCode.QCIErr_INITFAILED, "参数错误", "");
                StatusReporter.getInstance().reportHttpError(context, appId, -1010, "params_err",
                        0);
            }
            return;

        }
        // A new Registrar on every call means the start methods check the latest one; an earlier
        // registration is discarded.
        initializer = new Registrar();
        this.appId = appId;
        PlayStats.getInstance().setDebugInfo(this.appId);
        // The 0 is passed as the first argument to Registrar.start; the registration outcome
        // arrives through the listener.
        initializer.start(0, appId, clientTag, context, listener);

        // The log upload runs on its own thread, independent of whether registration succeeds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StatusReporter.getInstance().reportSdcardLogs();
            }
        }).start();
    }


    /**
     * Rejoins an existing session by id. It returns silently if sessionId or clientTag is null,
     * and it skips the Registrar checks that the start methods make. On rtn 0 it builds the
     * control link directly inside the HTTP callback, without posting it to the handler.
     */
    public void attachSession(String pkg, final String clientTag, final String sessionId, VideoDefinition definition,
                              String via, final Activity activity, final RemoteEventListener listener) {
        // No listener callback is made for this rejection.
        if (sessionId == null || clientTag == null) {
            return;
        }
        this.appId = pkg;
        PlayStats.getInstance().setDebugInfo(pkg);
        // The action preference is 1 for attach and 0 for startSessionByCall.
        PrefsHelper.putIntPref(activity, "action", 1);
        PlayStats.getInstance().setStartTime(System.currentTimeMillis());
        PrefsHelper.putLongPref(activity, "call_start_method_time", System.currentTimeMillis());
        // The sessionId parameter shadows the field, so this line is what stores it for
        // connectStream and the player callback.
        this.sessionId = sessionId;
        stopped = false;
        this.clientId = clientTag;
        this.activity = activity;
        this.eventListener = listener;
        // 播放页面参数设置
        frameCount = 0;
        PlayStats.getInstance().setClientId(clientTag);
        JSONObject attachParams = new JSONObject();
        try {
            attachParams.put("session_id", sessionId);
            attachParams.put("client_id", clientTag);
            attachParams.put("quality", qualityName(definition));

        } catch (Exception e) {
        }
        // setupVideoViews reads this.activity and eventListener, so it must run after they are
        // assigned above.
        setupVideoViews();

        // Same host selection as the other requests: the first entry of the package's list, if
        // any.
        EntryListConfig entry = PlayStats.getInstance().getHandle(pkg);
        if (entry != null) {
            PortalClient.getInstance().setActionHost(entry.getEntries().get(0).getUrlPrefix());
        }
        String url = PortalClient.getInstance().getAttachUrl();
        Log.d("trace", "url = " + url + "    attachParams = " + attachParams.toString());

        PortalClient.getInstance().postWithChecksumTertiary(url, "streamhub", attachParams, new PortalClient.HttpCallback() {

            @Override
            public void onSuccess(String response) {
                Log.v("QC", response);
                PrefsHelper.putLongPref(activity, "start_resp_time", System.currentTimeMillis());
                try {
                    JSONObject json = new JSONObject(response);
                    Log.d("trace", "attach app response result = " + json.toString());
                    PrefsHelper.putIntPref(activity, "start_resp_rtn", json.getInt("rtn"));
                    // A success is reported to the listener before the addresses are parsed, so a
                    // later address error follows a success callback.
                    if (json.getInt("rtn") == 0) {
                        if (listener != null) {
                            listener.onAttachResult(ErrorCode.QCIErr_RESUME_SUCCESS, "ok");
                        }
                        // serverIp holds the session id. changeQuality, resumeStream and
                        // closeSession's fallback all read it from there.
                        PlayStats.getInstance().serverIp = sessionId;
                        int type = 1;
                        String streamAddr = null;
                        // The TCP list is preferred over the plain list. For example, "a.b:9000"
                        // splits into host "a.b" and port 9000; an address with no colon throws
                        // when indexing the split result.
                        if (pickRandomString(json, "streamer_tcp_addr") != null) {
                            streamAddr = pickRandomString(json, "streamer_tcp_addr");
                            type = 2;
                        } else if (pickRandomString(json, "streamer_addr") != null) {
                            streamAddr = pickRandomString(json, "streamer_addr");
                            type = 1;
                        } else {
                            listener.onStartAppResult(ErrorCode.QCIErr_STREAM_ADDR_ERROR, "streamer addr is null");
                            return;
                        }
                        // The host is everything before the first colon, and the port is the text
                        // between the first and second colons.
                        streamHost = streamAddr.split(":")[0];
                        streamPort = Integer.parseInt(streamAddr.split(":")[1]);
                        streamMode = type;
                        // The agent address is chosen after the streamer fields are set, so a
                        // missing agent list leaves the streamer fields updated but starts no
                        // playback.
                        String agentAddr = pickRandomString(json, "agent_addr");
                        if (agentAddr == null) {
                            if (listener != null) {
                                listener.onAttachResult(ErrorCode.QCIErr_ATTACH_AGENT_ERROR, "agentAddr is null");
                            }
                            return;
                        }
                        String host = agentAddr.split(":")[0];
                        int port = Integer.parseInt(agentAddr.split(":")[1]);

                        // Within this listener, sessionId refers to the method's final parameter,
                        // which the entry check made non-null. The timeout and retry handlers here
                        // therefore do not depend on the field.
                        streamConnection = new KeepAliveClient(host, port, clientTag, "STREAMHUB", activity, new KeepAliveClient.Listener() {
                            @Override
                            public void onTimeout() {
                                // On timeout, the link reconnects in long-connection mode right
                                // away; the posted runnable only logs.
                                if (sessionId != null) {
                                    streamConnection.connect(true); // 长连接模式重连请求
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.v("QC", "连接断开，重连,有网");
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.v("QC", "close 不重连");
                                        }
                                    });
                                    listener.onAttachResult(ErrorCode.QCIErr_SERVICE_NETWORK_ERROR, "socket close sessionid is null");
                                }
                            }

                            @Override
                            public void onReset() {
                                // A reset stops the player and tells the listener the app crashed;
                                // this path does not set appCrashed or clear the field sessionId.
                                try {
                                    player.stop();
                                } catch (Exception e) {
                                }
                                Log.v("QC", "appCrash");
                                if (listener != null) {
                                    listener.onCrash();
                                }
                            }

                            @Override
                            public void onRetry(int time) {
                                if (sessionId != null) {
                                    // Retries 1 through 5 each reconnect one second later. From
                                    // the sixth on, the listener gets QCIErr_INTERRUPTED and a
                                    // disconnect report with reason code 2.
                                    if (time <= 5) {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                streamConnection.connect(true);
                                            }
                                        }, 1000);
                                    } else {
                                        if (listener != null) {
                                            listener.onDisconnect(ErrorCode.QCIErr_INTERRUPTED);
                                            StatusReporter.getInstance().reportDisconnect(activity, appId, PlayStats.getInstance().getClientId(), sessionId, "interrupted", 2);
                                        }
                                    }
                                } else {
                                    Log.v("QC", "close_http");
                                }

                            }

                            @Override
                            public void onStatus(String status) {

                            }

                            @Override
                            public void onMessage(Object msg) {
                                // 传递客户端消息
                                listener.sendClientMsg(msg);
                            }

                            @Override
                            public void onMismatch() {

                            }
                        });

                        // connect(false) opens the control link first. loadStreamLater then posts
                        // playback, so the stream starts in a later handler message.
                        streamConnection.connect(false);
                        loadStreamLater(listener);

                        StatusReporter.getInstance().reportHttpError(activity, appId, 0, "attach_success", 0);
                    } else {
                        // On a nonzero rtn, mapErrorCode is null-checked before use. The status
                        // report and HTTP error report are sent whether or not a listener exists.
                        int errCode = json.getInt("rtn");
                        Object[] errs = mapErrorCode(errCode, listener);
                        if (errs != null) {
                            listener.onAttachResult((ErrorCode) errs[0], errs[1].toString());
                        }
                        reportStatus(sessionId);
                        StatusReporter.getInstance().reportHttpError(activity, appId, errCode, "attach_fail", 0);

                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, so the listener hears nothing for it.
                    Log.v("QC", "异常" + e.toString());
                }

            }

            // Transport failures record the response time, write an error line to the err_log file
            // and report QCIErr_ATTACH_HTTP_REQUEST_ERROR.
            @Override
            public void onError(int errorCode, String message) {
                PrefsHelper.putLongPref(activity, "start_resp_time", System.currentTimeMillis());
                LogManager.getInstance().writeLog("err_log", CommonUtils.buildErrorJson("info", "attach...error : " + message)
                        .toString() + "\n");
                listener.onAttachResult(ErrorCode.QCIErr_ATTACH_HTTP_REQUEST_ERROR, "code : " + errorCode + " message : " + message);
                StatusReporter.getInstance().reportHttpError(activity, appId, 0, "attach_err", errorCode);
                Log.v("QC", "" + message);
            }
        });

    }

    /**
     * Ends a remote session. It stops the control link and player, posts a close request, and
     * records an end description for PlayStats. The appId argument is sent as session_id. Passing
     * null for all of type, appId and clientId switches to the session id and client id stored in
     * PlayStats.
     */
    public void closeSession(String pkg, String appId, String clientId, String type, final RemoteEventListener listener) {

        // stopped is set first so the player callback's delayed check treats the cut as intended.
        stopped = true;
        if (streamConnection != null) {
            streamConnection.disconnect();
        }
        try {
            player.stop();
            player.setVisibility(View.GONE);
        } catch (Exception e) {
        }

        this.appId = pkg;
        PlayStats.getInstance().setDebugInfo(pkg);
        // The fallback needs all three arguments null. For example, closeSession(pkg, null, null,
        // null, l) uses the stored values, while closeSession(pkg, null, "c", null, l) does not
        // fall back and ends with QCIErr_CLOSE_INVALID_PARAM.
        boolean close = (type == null) && (appId == null) && (clientId == null);
        if (close) {
            appId = PlayStats.getInstance().serverIp;
            clientId = PlayStats.getInstance().getClientId();
        }

        // After the fallback, either id can still be null; in that case no request is sent and the
        // listener gets the invalid-parameter error.
        if (appId == null || clientId == null) {
            listener.onCloseResult(ErrorCode.QCIErr_CLOSE_INVALID_PARAM, "connot get parameters");

            return;
        }

        JSONObject closeParams = new JSONObject();
        try {
            // Only the two ids are sent; type is used just for the fallback test above.
            closeParams.put("session_id", appId);
            closeParams.put("client_id", clientId);
        } catch (Exception e) {
        }
        EntryListConfig entry = PlayStats.getInstance().getHandle(pkg);
        if (entry != null) {
            PortalClient.getInstance().setActionHost(entry.getEntries().get(0).getUrlPrefix());
        }
        String stopUrl=PortalClient.getInstance().getCloseUrl();
        // The end time is stored before the request, keyed by the session id, so it is recorded
        // even if the close fails.
        PlayStats.getInstance().putEndTime(appId, System.currentTimeMillis());
        PortalClient.getInstance().postWithChecksumAlt(stopUrl, "STREAMHUB", closeParams, new PortalClient.HttpCallback() {

            @Override
            public void onSuccess(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    Log.d("trace", "closeApp app response result = " + json.toString());
                    // PlayStats is reset only on a successful close, clearing the stored ids that
                    // the fallback and changeQuality rely on.
                    if (json.getInt("rtn") == 0) {
                        listener.onCloseResult(ErrorCode.QCIErr_CLOSE_APP_SUCCESS, "ok");
                        PlayStats.getInstance().reset();

                    } else {
                        // The mapped array is indexed directly, so a nonzero rtn here relies on a
                        // non-null listener.
                        int errCode = json.getInt("rtn");
                        Object[] errs = mapErrorCode(errCode, listener);
                        listener.onCloseResult((ErrorCode) errs[0], errs[1].toString());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.v("QC", "close_app = " + message);
                listener.onCloseResult(ErrorCode.QCIErr_CLOSE_HTTP_REQUEST_ERROR, "code = " + errorCode + " message = " + message);
                PlayStats.getInstance().setEndDesc("close code " + errorCode + " err " + message);
            }
        });
        // This runs right after the post call returns. The priority is crash, then video started,
        // then start failure with its code, then "no video". onError also writes an end
        // description, so which text remains depends on when that callback runs.
        if (appCrashed) {
            PlayStats.getInstance().setEndDesc("appCrash");
        } else if (videoStarted) {
            PlayStats.getInstance().setEndDesc("close");
        } else if (startFailed) {
            PlayStats.getInstance().setEndDesc("start_fail code=" + startErrorCode);
        } else {
            PlayStats.getInstance().setEndDesc("no video");
        }

        // The status report uses the id sent as session_id, which may be the stored one from the
        // fallback.
        reportStatus(appId);
    }


    /**
     * Starts a new remote session. It checks the Registrar, resets the per-session flags, adds
     * fresh views, and posts the client-info request to the start URL chosen by hasResolution. On
     * rtn 0 it records the session and its addresses. It then posts control-link setup and
     * playback to the handler, replacing any previous control link.
     */
    public void startSession(String pkg, boolean fuzzyMode, String resId, QueryParams queryParams,
                             VideoDefinition definition, String clientTag, boolean addKeyPanel, final boolean hasResolution, final Activity activity,
                             final RemoteEventListener listener) {
        // These three guards report through the listener only when one is given, and none of them
        // changes session state.
        if (initializer == null) {
            if (listener != null) {
                listener.onStartAppResult(ErrorCode.QCIErr_INITING, "请先初始化--init_http");
            }
            return;
        }

        if (initializer.isInProgress()) {
            if (listener != null) {
                listener.onStartAppResult(ErrorCode.QCIErr_INITING, "正在初始化--init_http");
            }
            return;
        }
        // Only this failure sends an HTTP error report, with the device id from CommonUtils
        // embedded in the tag text.
        if (!initializer.isRegistered()) {
            if (listener != null) {
                listener.onStartAppResult(ErrorCode.QCIErr_INITFAILED, "初始化失败--init_http");
                StatusReporter.getInstance().reportHttpError(activity, appId, -1, "init_http_fail&imei=" + CommonUtils.getDeviceId3(activity) + "&", 0);
            }
            return;
        }
        // The local copy exists so the anonymous listener created later can capture the client
        // tag.
        final String finalclientId = clientTag;
        this.clientId = clientTag;
        this.activity = activity;
        stopped = false;
        this.needReinit = false;
        this.target = resId;
        this.appId = pkg;
        PlayStats.getInstance().setDebugInfo(pkg);
        frameCount = 0;
        appCrashed = false;
        videoStarted = false;
        // startFailed stays true until a zero rtn arrives, so closing before then records a start
        // failure.
        startFailed = true;
        PlayStats.getInstance().setClientId(clientTag);
        PlayStats.getInstance().setStartTime(System.currentTimeMillis());

        this.eventListener = listener;
        // 添加播放的SurfaceView 以及RelativeLayout
        setupVideoViews();
        // fuzzyMode is sent as the "root" field of the request.
        JSONObject startParams = getClientInfoJson(hasResolution,clientTag, resId, queryParams, "StreamHub", definition, appId, fuzzyMode);

        EntryListConfig entry = PlayStats.getInstance().getHandle(pkg);
        if (entry != null) {

            PortalClient.getInstance().setActionHost(entry.getEntries().get(0).getUrlPrefix());
        }
        String startUrl;
        // hasResolution selects the ephemeral start URL; without it, the plain start URL is used
        // together with the fixed resolution in the body.
        if (hasResolution) {
            startUrl = PortalClient.getInstance().getStartEphemeralUrl();
        } else {
            startUrl = PortalClient.getInstance().getStartUrl();
        }
        // The start time is keyed by resId here, while later PlayStats entries are keyed by the
        // returned session id.
        PlayStats.getInstance().putStartTime(resId, System.currentTimeMillis());
        Log.d("trace", "url = " + startUrl+ "    startParams = " + startParams.toString());
        this.startUrl = startUrl;
        this.startParams = startParams;
        PortalClient.getInstance().postWithChecksum(this.startUrl, "StreamHub", this.startParams, new PortalClient.HttpCallback() {

            @Override
            public void onSuccess(String response) {
                Log.v("QC", response);
                PrefsHelper.putLongPref(activity, "start_resp_time", System.currentTimeMillis());
                try {

                    JSONObject json = new JSONObject(response);
                    Log.d("trace", "startApp_http result = " + json.toString());
                    PrefsHelper.putIntPref(activity, "start_resp_rtn", json.getInt("rtn"));
                    // Any exception from here to the end of the block lands in the catch below as
                    // onCrash. That includes a missing session_id or session_status, an empty
                    // agent list, or an address without a port.
                    if (json.getInt("rtn") == 0) {
                        startTime = System.currentTimeMillis();
                        startFailed = false;
                        sessionId = json.getString("session_id");
                        if (listener != null) {
                            listener.onStartAppResult(ErrorCode.QCIErr_START_APP_SUCCESS, sessionId);
                        }
                        // GarreTixSession.this.clientTag is the field, not the shadowing
                        // parameter. It is assigned only in startSessionByCall, where it takes
                        // that call's resId.
                        PlayStats.getInstance().putKey(sessionId, GarreTixSession.this.clientTag);
                        PlayStats.getInstance().putResponseTime(sessionId, System.currentTimeMillis());

                        // 随机选取
                        int type = 1;
                        String streamAddr = null;
                        // Same selection as in attach: TCP addresses take mode 2, plain addresses
                        // mode 1, and with neither the listener gets QCIErr_STREAM_ADDR_ERROR.
                        if (pickRandomString(json, "streamer_tcp_addr") != null) {
                            streamAddr = pickRandomString(json, "streamer_tcp_addr");
                            type = 2;
                        } else if (pickRandomString(json, "streamer_addr") != null) {
                            streamAddr = pickRandomString(json, "streamer_addr");
                            type = 1;
                        } else {
                            listener.onStartAppResult(ErrorCode.QCIErr_STREAM_ADDR_ERROR, "streamer addr is null");
                            type = 0;
                            return;
                        }
                        // The streamer fields are written before the agent check, so they stay
                        // updated even if the agent address is missing.
                        streamHost = streamAddr.split(":")[0];
                        streamPort = Integer.parseInt(streamAddr.split(":")[1]);
                        streamMode = type;

                        String agentAddr = pickRandomString(json, "agent_addr");
                        if (agentAddr == null) {
                            listener.onStartAppResult(ErrorCode.QCIErr_AGENT_ADDR_ERROR, "agentAddr is null");
                            return;
                        }
                        String host = agentAddr.split(":")[0];
                        int port = Integer.parseInt(agentAddr.split(":")[1]);
                        // 取session_status
                        int status = json.getInt("session_status");
                        PlayStats.getInstance().setServer(sessionId, streamHost, streamPort, status, type);
                        // The control-link swap and stream setup run as one handler message, so
                        // they do not interleave with other posted work such as a disconnect
                        // check.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // The previous control link is disconnected before the field is
                                // replaced.
                                if (streamConnection != null) {
                                    streamConnection.disconnect();
                                }
                                streamConnection = new KeepAliveClient(host, port, finalclientId, "STREAMHUB", activity,
                                        new KeepAliveClient.Listener() {

                                            @Override
                                            public void onTimeout() {
                                                if (sessionId != null) {
                                                    streamConnection.connect(true); // 长连接模式重连请求
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Log.v("QC",
                                                                    "连接断开，重连,有网");

                                                        }
                                                    });
                                                } else {
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Log.v("QC", "close 不重连");
                                                        }
                                                    });
                                                }

                                            }

                                            @Override
                                            public void onReset() {
                                                // Here sessionId is the field. Clearing it makes
                                                // later onTimeout and onRetry calls stop
                                                // reconnecting, and appCrashed makes closeSession
                                                // record "appCrash".
                                                player.stop();
                                                Log.v("QC", "appCrash");

                                                sessionId = null;
                                                if (listener != null) {
                                                    listener.onCrash();
                                                }
                                                appCrashed = true;

                                            }

                                            @Override
                                            public void onRetry(int time) {
                                                if (sessionId != null) {
                                                    // Up to five retries are scheduled one second apart.
                                                    // After that, the listener gets QCIErr_INTERRUPTED
                                                    // and a disconnect report with reason code 1.
                                                    if (time <= 5) {
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                streamConnection.connect(true);
                                                            }
                                                        }, 1000);
                                                    } else {
                                                        if (listener != null) {
                                                            listener.onDisconnect(ErrorCode.QCIErr_INTERRUPTED);
                                                            StatusReporter.getInstance().reportDisconnect(activity, appId, PlayStats.getInstance().getClientId(), sessionId, "interrupted", 1);
                                                        }
                                                    }
                                                } else {
                                                    Log.v("QC", "close_http");
                                                }

                                            }

                                            @Override
                                            public void onStatus(String status) {

                                            }

                                            @Override
                                            public void onMessage(Object msg) {
                                                // 传递客户端消息
                                                listener.sendClientMsg(msg);

                                            }

                                            @Override
                                            public void onMismatch() {

                                            }
                                        });

                                // The control link connects in non-reconnect mode before
                                // loadStreamLater queues playback behind this message.
                                streamConnection.connect(false);
                                // 建立socket
                                loadStreamLater(listener);
                                // This runs before the queued connectStream, which overwrites the
                                // same preference moments later.
                                PrefsHelper.putLongPref(activity, "connect_stream_time", System.currentTimeMillis());

                            }
                        });

                        StatusReporter.getInstance().reportHttpError(activity, appId, 0, "start_success", 0);
                    } else {
                        // On failure sessionId is not updated, so reportStatus receives whatever
                        // value the field held before this call.
                        startFailed = true;
                        startErrorCode = json.getInt("rtn");
                        Object[] errs = mapErrorCode(startErrorCode, listener);
                        listener.onStartAppResult((ErrorCode) errs[0], errs[1].toString());
                        reportStatus(sessionId);

                        StatusReporter.getInstance().reportHttpError(activity, appId, startErrorCode, "start_fail", 0);
                    }
                } catch (Exception e) {
                    // Parsing or setup errors are reported as a crash rather than as a start
                    // result.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onCrash();
                    }
                    Log.v("QC", "异常");
                }

            }

            // Transport failures record the response time, append to err_log and report
            // QCIErr_START_HTTP_REQUEST_ERROR.
            @Override
            public void onError(int errorCode, String message) {
                Log.v("QC", message);
                PrefsHelper.putLongPref(activity, "start_resp_time", System.currentTimeMillis());
                LogManager.getInstance().writeLog("err_log", CommonUtils.buildErrorJson("info", "start...error : " + message)
                        .toString() + "\n");
                listener.onStartAppResult(ErrorCode.QCIErr_START_HTTP_REQUEST_ERROR, "code = " + errorCode + " message =" + message);
                StatusReporter.getInstance().reportHttpError(activity, appId, 0, "start_err", errorCode);
            }
        });

    }


    /**
     * Variant of startSession without plugin info. It records call_start_success and reports plain
     * "ok" on success instead of the session id.
     */
    public void startSessionByCall(final String pkg, boolean fuzzyMode, final String resId, VideoDefinition definition, String clientTag, boolean addKeyPanel,
                                   final boolean hasResolution, final Activity activity, final RemoteEventListener listener) {

        // This is set before the guards, so even a rejected call changes the value that
        // startSession later sends to PlayStats.putKey.
        this.clientTag=resId;
        if (initializer == null) {
            if (listener != null) {
                listener.onStartAppResult(ErrorCode.QCIErr_INITING, "请先初始化--init_http");
            }
            return;
        }

        if (initializer.isInProgress()) {
            if (listener != null) {
                listener.onStartAppResult(ErrorCode.QCIErr_INITING, "正在初始化--init_http");
            }
            return;
        }
        if (!initializer.isRegistered()) {
            if (listener != null) {
                listener.onStartAppResult(ErrorCode.QCIErr_INITFAILED, "初始化失败--init_http");
                // This variant reports code -1010 and does not add the device id to the tag.
                StatusReporter.getInstance().reportHttpError(activity, appId, -1010, "init_http_fail", 0);
            }
            return;
        }


        final String finalclientId = clientTag;
        this.appId = pkg;
        PlayStats.getInstance().setDebugInfo(pkg);
        // Action 0 marks a start made through this method, as opposed to attach's 1.
        PrefsHelper.putIntPref(activity, "action", 0);
        this.clientId = clientTag;
        this.activity = activity;
        stopped = false;
        this.needReinit = false;
        this.target = resId;
        frameCount = 0;
        appCrashed = false;
        videoStarted = false;
        startFailed = true;
        PlayStats.getInstance().setClientId(clientTag);
        PlayStats.getInstance().setStartTime(System.currentTimeMillis());
        PrefsHelper.putLongPref(activity, "call_start_method_time",System.currentTimeMillis());


        this.eventListener = listener;
        // 添加播放的SurfaceView 以及RelativeLayout
        setupVideoViews();
        // Passing null for queryParams leaves plugin_info out of the request.
        JSONObject startParams = getClientInfoJson(hasResolution,clientTag, resId, null, "StreamHub", definition, appId, fuzzyMode);

        EntryListConfig entry = PlayStats.getInstance().getHandle(pkg);
        if (entry != null) {

            PortalClient.getInstance().setActionHost(entry.getEntries().get(0).getUrlPrefix());
        }
        String startUrl;
        if (hasResolution) {
            startUrl = PortalClient.getInstance().getStartEphemeralUrl();
        } else {
            startUrl = PortalClient.getInstance().getStartUrl();
        }
        PlayStats.getInstance().putStartTime(resId, System.currentTimeMillis());

        Log.d("trace", "url = " + startUrl+ "    startParams = " + startParams.toString());
        PortalClient.getInstance().postWithChecksum(startUrl, "StreamHub", startParams, new PortalClient.HttpCallback() {

            @Override
            public void onSuccess(String response) {
                Log.v("QC", response);
                try {

                    JSONObject json = new JSONObject(response);
                    Log.d("trace", "startApp_http result = " + json.toString());
                    // Unlike startSession, the response time is stored only after the body parses.
                    // A malformed response therefore leaves start_resp_time unchanged.
                    PrefsHelper.putLongPref(activity, "start_resp_time", System.currentTimeMillis());
                    PrefsHelper.putIntPref(activity, "start_resp_rtn", json.getInt("rtn"));
                    if (json.getInt("rtn") == 0) {
                        startTime = System.currentTimeMillis();
                        if (listener != null) {
                            // The listener hears success before session_id is read.
                            listener.onStartAppResult(ErrorCode.QCIErr_START_APP_SUCCESS, "ok");
                        }
                        startFailed = false;
                        sessionId = json.getString("session_id");
                        PlayStats.getInstance().putKey(sessionId, resId);
                        PlayStats.getInstance().putResponseTime(sessionId, System.currentTimeMillis());

                        int type = 1;
                        String streamAddr = null;
                        if (pickRandomString(json, "streamer_tcp_addr") != null) {
                            streamAddr = pickRandomString(json, "streamer_tcp_addr");
                            type = 2;
                        } else if (pickRandomString(json, "streamer_addr") != null) {
                            streamAddr = pickRandomString(json, "streamer_addr");
                            type = 1;
                        }else{
                            listener.onStartAppResult(ErrorCode.QCIErr_STREAM_ADDR_ERROR, "streamer addr is null");
                            type = 0;
                            return;
                        }
                        streamHost = streamAddr.split(":")[0];
                        streamPort = Integer.parseInt(streamAddr.split(":")[1]);
                        streamMode = type;


                        String agentAddr = pickRandomString(json, "agent_addr");
                        if (agentAddr == null) {
                            listener.onStartAppResult(ErrorCode.QCIErr_AGENT_ADDR_ERROR, "agentAddr is null");
                            return;
                        }
                        String host = agentAddr.split(":")[0];
                        int port = Integer.parseInt(agentAddr.split(":")[1]);
                        int status = json.getInt("session_status");
                        PlayStats.getInstance().setServer(sessionId, streamHost, streamPort, status, type);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (streamConnection != null) {
                                    streamConnection.disconnect();
                                }
                                streamConnection = new KeepAliveClient(host, port, finalclientId, "STREAMHUB", activity,
                                        new KeepAliveClient.Listener() {

                                            @Override
                                            public void onTimeout() {
                                                if (sessionId != null) {
                                                    streamConnection.connect(true); // 长连接模式重连请求
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Log.v("QC",
                                                                    "连接断开，重连,有网");

                                                        }
                                                    });
                                                } else {
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Log.v("QC", "close 不重连");

                                                        }
                                                    });
                                                }

                                            }

                                            @Override
                                            public void onReset() {
                                                player.stop();
                                                Log.v("QC", "appCrash");

                                                sessionId = null;
                                                if (listener != null) {
                                                    listener.onCrash();
                                                }
                                                appCrashed = true;

                                            }

                                            @Override
                                            public void onRetry(int time) {
                                                if (sessionId != null) {
                                                    if (time <= 5) {
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                streamConnection.connect(true);
                                                            }
                                                        }, 1000);
                                                    } else {
                                                        if (listener != null) {
                                                            // After five retries this variant reports
                                                            // QCIErr_NETWORK and sends no disconnect report.
                                                            listener.onDisconnect(ErrorCode.QCIErr_NETWORK);
                                                        }
                                                    }
                                                } else {
                                                    Log.v("QC", "close_http");
                                                }

                                            }

                                            @Override
                                            public void onStatus(String status) {

                                            }

                                            @Override
                                            public void onMessage(Object msg) {
                                                // 传递客户端消息
                                                listener.sendClientMsg(msg);

                                            }

                                            @Override
                                            public void onMismatch() {

                                            }
                                        });

                                streamConnection.connect(false);
                                // 建立socket

                                loadStreamLater(listener);
                                PrefsHelper.putLongPref(activity, "connect_stream_time",System.currentTimeMillis());
                                // The success flag is written only after the control link is
                                // connecting and playback has been queued.
                                PrefsHelper.putBooleanPref(activity, "call_start_success", true);

                            }
                        });

                        StatusReporter.getInstance().reportHttpError(activity, appId, 0, "start_success", 0);
                    } else {
                        startFailed = true;
                        startErrorCode = json.getInt("rtn");
                        Object[] errs = mapErrorCode(startErrorCode, listener);
                        listener.onStartAppResult((ErrorCode) errs[0], errs[1].toString());
                        // Start failures from the server and from the transport both store false,
                        // so the flag reflects the latest attempt.
                        PrefsHelper.putBooleanPref(activity, "call_start_success",false);
                        reportStatus(sessionId);
                        StatusReporter.getInstance().reportHttpError(activity, appId, startErrorCode, "start_fail", 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onCrash();
                    Log.v("QC", "异常");
                }

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.v("QC", message);
                listener.onStartAppResult(ErrorCode.QCIErr_START_HTTP_REQUEST_ERROR, "code = " + errorCode + " message =" + message);

                PrefsHelper.putBooleanPref(activity, "call_start_success",false);
                StatusReporter.getInstance().reportHttpError(activity, appId, 0, "start_err", errorCode);
            }
        });

    }

    /**
     * Asks the remote side to switch quality through the control link. It returns true once a
     * background thread has been started to send it, not once the change has taken effect. It
     * returns false without a control link or without the stored session and client ids.
     */
    public boolean changeQuality(VideoDefinition definition) {

        boolean result = false;

        if (streamConnection != null) {
            // The ids come from PlayStats, not from the fields. serverIp is set by attach, and the
            // fields are cleared by a successful close's reset.
            final String sessionId = PlayStats.getInstance().serverIp;
            final String clientId = PlayStats.getInstance().getClientId();
            final String quality = qualityName(definition);
            if (sessionId != null && clientId != null) {
                // sendDeviceInfo runs on a new thread, so the caller's thread does not wait for
                // it; its outcome is not reported back.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        streamConnection.sendDeviceInfo(sessionId, clientId, quality, null);
                    }

                }).start();
                result = true;
            }
        }

        return result;
    }

    /**
     * Only drops the static reference. The old object's views, player and control link stay as
     * they are. The next getInstance builds an object with a null Registrar, so the start methods
     * report QCIErr_INITING until initSdk runs again.
     */
    public void release() {
        GarreTixSession.instance = null;
    }

    /**
     * Same preconditions and threading as changeQuality, but it sends a stream report instead of
     * device info.
     */
    public boolean resumeStream() {
        boolean result = false;
        if (streamConnection != null) {
            final String sessionId = PlayStats.getInstance().serverIp;
            final String clientId = PlayStats.getInstance().getClientId();
            if (sessionId != null && clientId != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        streamConnection.sendReport(sessionId, clientId);
                    }
                }).start();
                result = true;
            }

        }
        return result;
    }

    /**
     * Adds a new full-screen player and a container above it to this.activity, so activity must
     * already be set. Each call stacks another pair of views, and earlier ones stay in the
     * activity. The container's listener forwards touches once videoReady is true and lets the
     * event listener see every event.
     */
    public void setupVideoViews() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // The player is added before the container, so the container sits above it and receives
        // touches first.
        player = new SurfacePlayer(activity);
        activity.addContentView(player, params);
        videoContainer = new RelativeLayout(activity);
        activity.addContentView(videoContainer, params);


        videoContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch-down restarts the PlayStats start time.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    PlayStats.getInstance().setStartTime(System.currentTimeMillis());

                }
                // ACTION_MOVE 移动距离过小时不发送
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Moves are thinned by squared distance: only a step of more than 3 pixels is
                    // forwarded. For example, a move from (100,100) to (102,102) gives 8 and is
                    // not sent.
                    if (lastRawX != 0 && lastRawY != 0) {

                        double d = Math.pow(lastRawX - event.getRawX(), 2) + Math.pow(lastRawY - event.getRawY(), 2);

                        if (d > 9) {
                            if (videoReady) {
                                streamConnection.dispatchTouch(activity, event, clientId, videoContainer.getWidth(), videoContainer.getHeight());
                            } else {
                                Log.v("QC", "canSendControl = false");
                            }

                        }
                        // The baseline moves even when a step is not sent, so a slow drag of 3
                        // pixels or less per event is never forwarded.
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                    } else {
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                    }

                } else {
                    // Every action other than ACTION_MOVE is forwarded without thinning, provided
                    // the video is ready.
                    if (videoReady) {
                        streamConnection.dispatchTouch(activity, event, clientId, videoContainer.getWidth(), videoContainer.getHeight());
                    } else {
                        Log.v("QC", "canSendControl = false");
                    }

                }

                // The listener receives every event, whether or not it was forwarded.
                if (eventListener != null) {
                    eventListener.onVideoTouchEvent(event);
                }
                // Returning true keeps the touch sequence on this container.
                return true;
            }

        });
        // Hands the new container to the listener right away; the same container is handed over
        // again via getView once the video shows.
        if (eventListener != null) {
            eventListener.loading(videoContainer);
        }
    }


}
