/*
 * Hosts one streamed remote-app session. launch() refuses to start while an instance exists or
 * play is not allowed, and otherwise starts the activity. onCreate then reads the extras and calls
 * syncDeviceInfo, which picks a video definition and starts the remote app. The SDK reports back
 * through PlayCallback, which holds the activity weakly and drives loading, errors, readiness,
 * orientation and delay prompts. When play is ready, onPlayReady shows the float menu and
 * schedules self-reposting runnables for the trial countdown and idle detection. closeSession
 * cancels these and closes or detaches the remote app, and onStop ends the session.
 */
package com.garretix.wechat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garvalix.ErrorCode;
import garvalix.VideoDefinition;

import com.garretix.cphone.GarreTix.GarreTixErrors;
import com.garretix.cphone.api.AppConstants;
import com.garretix.cphone.api.JianLiaoReporter;
import com.garretix.cphone.api.SpeedTestManager;
import com.garretix.cphone.core.config.AppPrefs;
import com.garretix.cphone.api.UploadEvents.ApkScanEvent;
import com.garretix.cphone.core.model.PromptItem;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.desktop.DesktopActivity;
import com.garretix.cphone.user.BuyVipGuideActivity;
import com.garretix.cphone.user.LoginActivity;
import com.garretix.cphone.widget.CommonDialog;
import com.garretix.cphone.widget.CommonDialogBuilder;
import com.garretix.cphone.widget.DialogClickListener;
import com.garretix.cphone.widget.FloatMenuView;
import com.garretix.cphone.widget.PlayLoadingPanel;
import com.garretix.corassist.base.QciCallbackImpl;
import com.garretix.corassist.base.GarreTixWrapper;
import com.garretix.cphone.R;
import com.garretix.sdk.common.CommonUtils;
import com.garretix.util.DateUtils;
import com.garretix.util.NetworkUtils;
import com.garretix.util.ToastUtils;
import com.garretix.util.log.LogManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Timers here are plain runnables scheduled and cancelled through BaseActivity's postToMainDelayed
 * and removeCallback, and each one is tracked in a field so it can be removed.
 */
public class WechatPlayActivity extends BaseActivity {
    private static final String logTag = AppConstants.APP_NAME;

    /**
     * Static marker of a live session: set in onCreate and cleared in closeSession and onDestroy,
     * so launch() refuses a second start while it is non-null.
     */
    private static WechatPlayActivity instance = null;
    private PlayLoadingPanel loadingPanel;
    /**
     * Created in onCreate before syncDeviceInfo, because startApp, closeApp and detachApp all
     * receive this same object.
     */
    QciCallbackImpl callback = null;
    /**
     * Definition chosen by resolveDefinition at each start; showFloatPanel maps it to a menu
     * style, so it has to be set before the panel is built.
     */
    private VideoDefinition quality;
    /**
     * Limits the delay prompt to one toast per start; syncDeviceInfo resets it.
     */
    private boolean delayHintShown = false;

    /**
     * Pending loading-timeout runnable, kept so onPlayReady can cancel it when getView arrives
     * first.
     */
    private LoadingTimeoutTask loadingTimeoutTask = null;
    /**
     * Guards onPlayReady so that getView and the loading timeout, whichever fires first, set up
     * the play UI only once per start.
     */
    private boolean gameStarted = false;
    /**
     * Seconds shown in the idle warning; decremented once per over-limit check and reset to 15 on
     * user activity, on reset or when the idle close happens.
     */
    private int idleCountdown = 15;
    private Runnable countdownTask = null;
    private Runnable idleTask = null;
    /**
     * Wrapper shared through WeChatLauncher and taken at field init, so start, quality, input and
     * close calls all go through the same object.
     */
    private GarreTixWrapper cloudWrapper = WeChatLauncher.getInstance().getGarreTixWrapper();

    private String startMode = "";
    private String virtualId = "";
    private String packName = "";
    private String appName = "";
    private String session = "";
    private String hostName = "";
    /**
     * Trial length in seconds from the intent; zero or less means no countdown is started.
     */
    private int maxPlayTime = 0;

    /**
     * Wall-clock milliseconds when play became ready; the idle task never measures idleness from a
     * time before this.
     */
    private long startTime = 0L;
    /**
     * Taken from the CanHangup extra (launch's UseVIP). When true, ending the session detaches the
     * remote app for the account's remaining time instead of closing it.
     */
    private boolean canHangup = false;
    /**
     * Set when the definition preference is 0 (automatic); onPlayReady uses it to choose which 4G
     * toast to show.
     */
    private boolean autoSwitchedQuality = false;

    private FloatMenuView floatPanel = null;
    private RelativeLayout container = null;
    private TextView countdownText = null;
    private TextView idleHintText = null;
    private CommonDialog dialog = null;
    /**
     * Last orientation seen by onConfigurationChanged; a newly created float menu is laid out with
     * it.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Requests the orientation that matches the video's aspect when it differs from the screen's.
     * Example: on a 1080x1920 screen a 1280x720 video takes the else branch with w > h, so
     * landscape is requested. A square video requests nothing.
     */
    private void updateOrientation(int w, int h) {
        int screenW = CommonUtils.getScreenWidth(this);
        int screenH = CommonUtils.getScreenHeight(this);

        if (screenW > screenH) {
            if (w < h) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        WechatPlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                });
            }

        } else if (w > h) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    WechatPlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            });
        }
    }

    /**
     * Walks the account's prompt list in order and toasts the first prompt whose threshold the
     * delay exceeds, then suppresses further prompts until the next start. Example: thresholds 300
     * then 150 with a delay of 200 show the 150 prompt.
     */
    private void handleVideoDelay(int up, int down, int delay) {
        if (!delayHintShown) {
            for (PromptItem item : account.getDeviceList().getPromptList()) {
                if (delay > item.delay) {
                    ToastUtils.showLongToast(item.prompt);
                    delayHintShown = true;
                    break;
                }
            }
        }
    }

    /**
     * Builds the centered loading panel at most once until resetView nulls it. Its text depends on
     * whether the network is 4G at that moment.
     */
    private void showLoading(RelativeLayout container) {
        if (loadingPanel == null) {
            loadingPanel = new PlayLoadingPanel(this);
            RelativeLayout.LayoutParams param =
                    new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.play_page_loading_image_size),
                            getResources().getDimensionPixelSize(R.dimen.play_page_loading_image_size));
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            String loadingText = NetworkUtils.getNetworkType().is4G() ? "当前处于4G环境，打开云端游戏将产生较高流量费用。" : "正在云端载入...";
            loadingPanel.setLoadingText(loadingText);
            container.addView(loadingPanel, param);
        }
    }

    /**
     * Called from float menu selections; it changes only the live stream, not the quality field,
     * so a reconnect goes back to resolveDefinition.
     */
    private void setDefinition(VideoDefinition d) {
        LogManager.debug((Object) ("set definition : " + d));
        cloudWrapper.setVideoQuality(d);
    }

    /**
     * Reports every failure with account, network, time, package and session details, then picks
     * the dialog. No idle device and session not found have fixed texts, and other codes show the
     * described error plus the SDK version. QCIErr_FORBIDDEN is reported but shows no dialog, so
     * the activity stays open.
     */
    private void showStartError(ErrorCode err) {
        String content = "";
        JianLiaoReporter.getInstance().report("视频流",
                "error msg:" + GarreTixErrors.describeError(err)
                        + "\nusername:" + this.account.getAccount()
                        + "\nnet:" + NetworkUtils.getNetworkType().getValue()
                        + " datetime:" + new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.CHINESE)
                        .format(new Date()) + "\nvid:" + virtualId
                        + "\npack name:" + packName
                        + "\nsession:" + cloudWrapper.getSessionId()
                        + "\napp game:" + appName
                        + "\nstart mode:" + startMode
                        + "\nvip:" + account.getCurrentDevice().isActiveVip());

        if (err == ErrorCode.QCIErr_NO_IDLE_DEVICE) {
            content = "小白现在有点忙哦~";
            final String errmsg = "暂时没有空闲设备，请稍后再试";
            showErrorDialog(content, errmsg);
        } else if (err == ErrorCode.QCIErr_SESSION_NOT_FOUND) {
            content = "加载失败";
            final String errmsg = "云端应用已经退出";
            showErrorDialog(content, errmsg);
        } else {
            content = String.format("加载失败(%s)(%s)", GarreTixErrors.describeError(err), cloudWrapper.getSdkVersion());
            final String errmsg = "请稍后再试";
            if (err != ErrorCode.QCIErr_FORBIDDEN) {
                showErrorDialog(content, errmsg);
            }
        }

    }

    /**
     * Puts the message together with account, device, package and session details on the clipboard
     * so the user can paste them elsewhere, then confirms with a toast.
     */
    private void copyDebugInfo(String errMsg) {
        final String info = "error msg:" + errMsg
                + "\nusername:" + this.account.getAccount()
                + "\nvid:" + virtualId
                + "\npack name:" + packName
                + "\nsession:" + cloudWrapper.getSessionId()
                + "\napp game:" + appName;
        ClipboardManager cp = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cp.setPrimaryClip(ClipData.newPlainText("Cphone", info));
        ToastUtils.showShortToast("APP信息已经复制到剪切板");
    }

    /**
     * Copies the debug info first, then shows a non-cancelable dialog whose only button finishes
     * the activity; the remote session is ended afterwards by onStop's finishPlay.
     */
    private void showErrorDialog(String title, String message) {
        copyDebugInfo(message);
        CommonDialogBuilder.newWarningBuilder()
                .setTitle(title)
                .addSubtitle(message)
                .addSubtitle(account.getCurrentImei())
                .addButton("确定")
                .setClickListener(new DialogClickListener() {
                    @Override
                    public void onLeftClick() {
                        finish();
                    }

                    @Override
                    public void onRightClick() {

                    }
                })
                .build().withCancelable(false)
                .show(getSupportFragmentManager());
    }

    /**
     * Stops the countdown and idle timers and ends the remote app. remove=false keeps the activity
     * on screen for a following dialog or reconnect, while remove=true also detaches SDK events
     * and finishes. Clearing instance here lets launch() start a new session even before this
     * activity is destroyed.
     */
    private void closeSession(boolean remove) {
        LogManager.infoFormat(logTag, "close. startMode(%s) pack(%s)  session(%s) status(%s) ",
                startMode, packName, session, cloudWrapper.getStatus().toString());
        if (dialog != null) {
            dialog = null;
        }
        cancelTimers();

        instance = null;

        if (!canHangup) {
            LogManager.infoTagged(logTag, "close app");
            cloudWrapper.closeApp(callback);
        } else {
            // The end time is in epoch seconds, so ttl is the number of seconds left. Example: an
            // end time 1000 s from now gives ttl 1000, while an expired account gives a negative
            // value that is replaced by 60.
            long expire = account.getCurrentDevice().getEndTime();
            long ttl = expire - System.currentTimeMillis() / 1000;

            String formated = DateUtils.formatTime(expire * 1000);
            LogManager.infoFormat(logTag, "detach vipEndTime(%s)  ttl(%d)", formated, ttl);

            if (ttl < 0) {
                LogManager.warn(logTag, "ttl < 0, set to 60");
                ttl = 60;
            }
            cloudWrapper.detachApp(ttl, callback);
        }

        if (remove) {
            cloudWrapper.detachEvent();
            finish();
        }
    }

    /**
     * @param context      上下文环境
     * @param virtualId    设备id
     * @param pkgName      应用pkgName
     * @param appName      应用名
     * @param UseVIP       是否是VIP用户
     * @param maxPlayTime  体验时长
     */
    public static boolean launch(BaseActivity context, String virtualId, String pkgName, String appName, boolean UseVIP,
                                 int maxPlayTime) {
        // A non-null instance means a session has not been closed yet, so the start is refused.
        if (instance != null) {
            LogManager.infoTagged(logTag, "normal Start.  current instance exists. return false");
            return false;
        }

        // checkCanPlay shows a busy toast when play is not allowed.
        if (!checkCanPlay()) {
            return false;
        }


        Intent intent = new Intent(context, WechatPlayActivity.class);
        intent.putExtra("VirtualId", virtualId);
        intent.putExtra("PackName", pkgName);
        intent.putExtra("AppName", appName);
        intent.putExtra("MaxPlayTime", maxPlayTime);
        // UseVIP travels as CanHangup, which decides between detach and close at the end.
        // StartMode, Session and HostName are not put here, so onCreate reads them as null and
        // they only appear in logs.
        intent.putExtra("CanHangup", UseVIP);
        context.startActivity(intent);
        return true;
    }

    private static boolean checkCanPlay() {
        boolean ret = false;
        if (ThisApplication.getInstance().getGarreTix().canPlay()) {
            ret = true;
        } else {
            ToastUtils.showShortToast("正在处理中,请稍后...");
        }

        return ret;
    }

    /**
     * Maps the definition preference: 3 gives high, 2 standard and 1 fluent. 0 means automatic,
     * which is fluent on 4G and otherwise follows the speed-test level: gold gives high, mid gives
     * standard and anything else fluent. Unknown values keep standard. Example: 0 on a non-4G
     * network with level S_Mid gives standard.
     */
    private VideoDefinition resolveDefinition() {
        VideoDefinition d = VideoDefinition.QCIDefinition_Standard;
        NetworkUtils.NetworkType netType = SpeedTestManager.getInstance().getNetState();

        AppPrefs prefs = AppPrefs.getInstance();
        int def = prefs.getDefinition();

        switch (def) {
            case 0: {
                this.autoSwitchedQuality = true;
                if (netType.is4G()) {
                    d = VideoDefinition.QCIDefinition_Fluent;
                } else {
                    SpeedTestManager.SpeedLevel level = SpeedTestManager.getInstance().getLevel();
                    d = (level == SpeedTestManager.SpeedLevel.S_Gold) ? VideoDefinition.QCIDefinition_High :
                            ((level == SpeedTestManager.SpeedLevel.S_Mid) ? VideoDefinition.QCIDefinition_Standard : VideoDefinition.QCIDefinition_Fluent);
                }

                break;
            }

            case 3:
                d = VideoDefinition.QCIDefinition_High;
                break;
            case 2:
                d = VideoDefinition.QCIDefinition_Standard;
                break;
            case 1:
                d = VideoDefinition.QCIDefinition_Fluent;
                break;
            default:
                break;
        }
        return d;
    }

    /**
     * Called after a successful start or resume: if getView has not arrived within 4 s,
     * LoadingTimeoutTask shows the play UI anyway.
     */
    private void scheduleLoadingTimeout() {
        loadingTimeoutTask = new LoadingTimeoutTask();
        postToMainDelayed(loadingTimeoutTask, 4000);
    }

    /**
     * Cancels any pending loading timeout, records startTime for the idle checks and shows the
     * menu and 4G toast. It starts the 1 s countdown tick only when a trial length is set and
     * schedules the first idle check 120 s out.
     */
    private void onPlayReady() {
        if (!gameStarted) {
            if (loadingTimeoutTask != null) {
                removeCallback(loadingTimeoutTask);
                loadingTimeoutTask = null;
            }

            gameStarted = true;
            hideLoadingPanel();
            startTime = System.currentTimeMillis();

            showFloatPanel();

            if (NetworkUtils.getNetworkType().is4G()) {
                if (autoSwitchedQuality) {
                    ToastUtils.showLongToast("当前处于4G网络,为帮您节省流量,已自动切换到流畅模式");
                } else {
                    ToastUtils.showLongToast("当前处于4G网络,继续使用将消耗手机流量");
                }
            }
            if (maxPlayTime > 0) {
                showCountdown();
                // maxPlayTime is positive here, so getMaxPlayTime returns it unchanged.
                countdownTask = new CountdownTask(getMaxPlayTime());
                postToMainDelayed(countdownTask, 1000);
            }

            // The idle limit and the first check delay are both 120 s; the task then reschedules
            // itself.
            idleTask = new IdleTimeoutTask(120 * 1000);
            postToMainDelayed(idleTask, 120 * 1000);
        }
    }

    /**
     * Used by the reconnect buttons. It removes every view from the SDK container and drops the
     * references to them so they can be rebuilt, resets the idle countdown, cancels timers and
     * starts the remote app again.
     */
    private void resetView() {
        container.removeAllViews();
        floatPanel = null;
        idleHintText = null;
        countdownText = null;
        loadingPanel = null;
        idleCountdown = 15;

        cancelTimers();

        syncDeviceInfo();
    }

    /**
     * Falls back to 600 s when no trial length is set.
     */
    private int getMaxPlayTime() {
        int max = maxPlayTime;
        if (max <= 0) {
            max = 600;
        }

        LogManager.infoTagged(logTag, "checkRunningTime: " + max + "S");
        return max;
    }

    /**
     * Acts only while the stream is playing. It ends the session but keeps the activity, then
     * offers VIP. Joining opens the purchase guide when logged in, or login with the try-play
     * action otherwise. Either button then ends play and finishes.
     */
    private void onTrialTimeout() {
        if (isPlaying()) {
            LogManager.info("trait time end");
            closeSession(false);

            dialog = CommonDialogBuilder.newSuccessBuilder()
                    .setTitle("VIP专属功能")
                    .addSubtitle("无限时长,任你玩")
                    .addButton("加入VIP")
                    .addButton("关闭")
                    .setClickListener(new DialogClickListener() {
                        @Override
                        public void onLeftClick() {
                            dialog = null;
                            if (CPhoneManager.getInstance().isLoggedIn()) {
                                BuyVipGuideActivity.startGuide(WechatPlayActivity.this);
                            } else {
                                Intent intent = new Intent(WechatPlayActivity.this, LoginActivity.class);
                                intent.setAction("INTENT_ACTION_FROM_TRY_PLAY");
                                startActivity(intent);
                            }

                            finishPlay();
                        }

                        @Override
                        public void onRightClick() {
                            dialog = null;
                            finishPlay();
                        }
                    })
                    .build()
                    .withCancelable(false)
                    .show(getSupportFragmentManager());
        }
    }

    /**
     * Common exit path for the menu, dialogs, events and onStop: end the session, detach events
     * and finish.
     */
    private void finishPlay() {
        closeSession(true);
    }

    /**
     * Removes and nulls both the countdown and idle runnables; the loading timeout is cancelled
     * separately in onPlayReady.
     */
    private void cancelTimers() {
        if (countdownTask != null) {
            removeCallback(countdownTask);
            countdownTask = null;
        }

        if (idleTask != null) {
            removeCallback(idleTask);
            idleTask = null;
        }
    }

    /**
     * Adds the bottom-right countdown text once; it stays empty until the first tick one second
     * later.
     */
    private void showCountdown() {
        if (container != null) {
            if (countdownText == null) {
                countdownText = new TextView(this);
                countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.play_page_countdown_text_size));
                countdownText.setTextColor(getResources().getColor(R.color.play_page_count_down_text_color));
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                container.addView(countdownText, param);
            }
        }
    }

    /**
     * Creates the full-width, semi-transparent bottom banner for the idle warning once, until the
     * idle close or resetView drops it.
     */
    private void showIdleHint() {
        if (container != null) {
            if (idleHintText == null) {
                idleHintText = new TextView(this);
                idleHintText.setBackgroundColor(Color.argb(0xbe, 0x00, 0x00, 0x00));
                idleHintText.setTextColor(Color.argb(0xff, 0xff, 0xff, 0xff));
                idleHintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.play_page_hint_text_size));
                idleHintText.setGravity(Gravity.CENTER);

                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                int margin = getResources().getDimensionPixelSize(R.dimen.play_page_hint_frame_vertical_margin);
                idleHintText.setPadding(0, margin, 0, margin);
                container.addView(idleHintText, param);
            }
        }
    }

    /**
     * Assumes showLoading has already created the panel; loading() calls the two in that order.
     */
    private void showLoadingPanel() {
        loadingPanel.setVisibility(View.VISIBLE);
        loadingPanel.showLoading();
    }

    /**
     * The null check covers start errors that arrive before loading() built the panel.
     */
    private void hideLoadingPanel() {
        if (loadingPanel != null) {
            loadingPanel.hideLoading();
            loadingPanel.setVisibility(View.GONE);
        }
    }

    private boolean isPlaying() {
        return cloudWrapper.isPlaying();
    }

    /**
     * Starts or restarts the remote app: it clears the per-start flags, resolves the quality and
     * passes this activity and the callback to startApp, and results return through PlayCallback.
     */
    void syncDeviceInfo() {
        this.delayHintShown = false;
        this.gameStarted = false;

        quality = resolveDefinition();

        cloudWrapper.startApp(false, packName, quality,
                virtualId, false, false, this, callback);
    }

    /**
     * Builds the float menu once and needs the SDK container. The style is 1 for high, 3 for
     * fluent and 2 otherwise. Without hang-up the close button gets the exit icon. Selections
     * change the live quality, and onHighClick ends play.
     */
    public void showFloatPanel() {
        if (container != null && floatPanel == null) {
            int style = 2;
            switch (quality) {
                case QCIDefinition_High:
                    style = 1;
                    break;
                case QCIDefinition_Fluent:
                    style = 3;
                    break;
            }

            floatPanel = new FloatMenuView(this, style);
            if (!canHangup) {
                floatPanel.setCloseButtonResourceId(R.drawable.play_page_exit);
            }
            container.addView(floatPanel);

            FloatMenuView.OnClickButtonCallback callback = new FloatMenuView.OnClickButtonCallback() {
                @Override
                public void onNormalSelected() {
                    WechatPlayActivity.this.setDefinition(VideoDefinition.QCIDefinition_Standard);
                }

                @Override
                public void onNormalClick() {
                }

                @Override
                public void onMainClick() {
                }

                @Override
                public void onLowSelected() {
                    WechatPlayActivity.this.setDefinition(VideoDefinition.QCIDefinition_Fluent);
                }

                @Override
                public void onLowClick() {

                }

                @Override
                public void onHighSelected() {
                    WechatPlayActivity.this.setDefinition(VideoDefinition.QCIDefinition_High);
                }

                @Override
                public void onHighClick() {
                    LogManager.infoTagged(logTag, "float panel click. close activity");
                    WechatPlayActivity.this.finishPlay();
                }
            };

            floatPanel.setOnClickButtonCallback(callback);

            // Adds a 1x1 non-clickable view centered in the container after the menu.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(1, 1);
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            View fakeTouchSurface = new View(this);
            fakeTouchSurface.setClickable(false);
            floatPanel.updateMenuMode(orientation);
            container.addView(fakeTouchSurface, param);
        }

    }

    /**
     * Keeps the float menu layout and the stored orientation in step with the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (floatPanel != null) {
            floatPanel.updateMenuMode(newConfig.orientation);
        }

        this.orientation = newConfig.orientation;
        LogManager.infoTagged(logTag, "WechatPlayActivity.onConfigurationChanged");
    }

    /**
     * Reads the launch extras, claims the static instance and creates the callback before
     * syncDeviceInfo, since startApp needs it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiaoi_activity_play);

        Intent intent = getIntent();
        this.startMode = intent.getStringExtra("StartMode");
        this.virtualId = intent.getStringExtra("VirtualId");
        this.packName = intent.getStringExtra("PackName");
        this.appName = intent.getStringExtra("AppName");
        this.session = intent.getStringExtra("Session");
        this.hostName = intent.getStringExtra("HostName");
        this.maxPlayTime = intent.getIntExtra("MaxPlayTime", 0);
        this.canHangup = intent.getBooleanExtra("CanHangup", false);

        instance = this;

        LogManager.infoFormat(logTag, "WechatPlayActivity.onCreate virtualid(%s) pack(%s)  startMode(%s)  session(%s)  hostName(%s)",
                virtualId, packName, startMode, session, hostName);

        callback = new PlayCallback(this);

        syncDeviceInfo();
    }

    /**
     * Static, holding the activity only through a weak reference, so pending SDK callbacks do not
     * keep a finished activity alive; every handler that needs the activity checks it for null.
     */
    private static class PlayCallback extends QciCallbackImpl {
        private WeakReference<WechatPlayActivity> activityRef = null;

        PlayCallback(WechatPlayActivity activity) {
            activityRef = new WeakReference<WechatPlayActivity>(activity);
        }

        /**
         * Handing over the stream view is taken as the signal that play is ready.
         */
        @Override
        public void getView(View view) {
            super.getView(view);
            LogManager.infoTagged(logTag, "GarreTix callback - getView");

            WechatPlayActivity activity = activityRef.get();
            if (activity == null) {
                LogManager.warn(logTag, "activity instance is null, skip");
            } else {
                activity.onPlayReady();
            }
        }

        /**
         * Receives the container the SDK draws into; the activity keeps it for all overlays, then
         * builds and shows the loading panel.
         */
        @Override
        public void loading(RelativeLayout container) {
            super.loading(container);
            LogManager.infoTagged(logTag, "GarreTix callback - loading");

            WechatPlayActivity activity = activityRef.get();
            if (activity == null) {
                LogManager.warn(logTag, "activity instance is null, skip");
            } else {
                activity.container = container;
                activity.showLoading(container);
                activity.showLoadingPanel();
            }
        }

        /**
         * Result of reattaching to a session. Resume success waits for getView behind the loading
         * timeout. Any other result hides loading and shows the error, and a missing session also
         * forces a profile refresh.
         */
        @Override
        public void onAttachResult(ErrorCode result, String resultInfo) {
            super.onAttachResult(result, resultInfo);

            WechatPlayActivity activity = activityRef.get();
            LogManager.infoFormat(logTag, "WechatPlayActivity  sdk on attach result(%s)  msg(%s) ",
                    result.toString(), String.valueOf(resultInfo));

            if (activity == null) {
                LogManager.warn(logTag, "activity instance is null, skip");
            } else {
                if (result == ErrorCode.QCIErr_RESUME_SUCCESS) {
                    activity.scheduleLoadingTimeout();
                } else {
                    activity.hideLoadingPanel();
                    if (result == ErrorCode.QCIErr_SESSION_NOT_FOUND) {
                        RequestManager.getInstance()
                                .requestUserProfile()
                                .setForce(true)
                                .execute(null);
                    }
                    activity.showStartError(result);
                }
            }
        }

        /**
         * Ignored unless playing; otherwise it shows a non-cancelable dialog whose button ends
         * play.
         */
        @Override
        public void onCrash() {
            final WechatPlayActivity activity = activityRef.get();
            if (activity == null || !activity.isPlaying()) {
                LogManager.warn(logTag, "activity instance is null or not playing, skip");
            } else {
                CommonDialogBuilder.newWarningBuilder()
                        .setTitle("连接中断")
                        .addSubtitle("云端应用错误")
                        .addSubtitle(CPhoneManager.getInstance().getMaskedAccount())
                        .addButton("关闭")
                        .setClickListener(new DialogClickListener() {
                            @Override
                            public void onLeftClick() {
                                activity.finishPlay();
                            }

                            @Override
                            public void onRightClick() {

                            }
                        })
                        .build().withCancelable(false)
                        .show(activity.getSupportFragmentManager());
            }
        }

        /**
         * Ignored unless playing. It ends the session but keeps the activity, then offers close,
         * which finishes, or reconnect, which calls resetView to start the app anew.
         */
        @Override
        public void onDisconnect(ErrorCode code) {
            LogManager.infoTagged(logTag, "GarreTix callback - onDisconnect");

            final WechatPlayActivity activity = activityRef.get();
            if (activity == null || !activity.isPlaying()) {
                LogManager.warn(logTag, "activity instance is null or not playing, skip");
            } else {
                activity.closeSession(false);
                activity.cancelTimers();
                LogManager.infoTagged(logTag, "onDisconnect " + code.toString());
                String title = "连接中断";
                String content = String.format("网络错误(%s)", GarreTixErrors.describeError(code));
                CommonDialogBuilder.newWarningBuilder()
                        .setTitle(title)
                        .addSubtitle(content)
                        .addSubtitle(CPhoneManager.getInstance().getMaskedAccount())
                        .addButton("关闭")
                        .addButton("重新连接")
                        .setClickListener(new DialogClickListener() {
                            @Override
                            public void onLeftClick() {
                                activity.finishPlay();
                            }

                            @Override
                            public void onRightClick() {
                                activity.resetView();
                            }
                        })
                        .build().withCancelable(false)
                        .show(activity.getSupportFragmentManager());
            }
        }

        /**
         * Same flow as onAttachResult for a fresh start: success arms the loading timeout, and
         * failure hides loading and shows the error dialog.
         */
        @Override
        public void onStartAppResult(ErrorCode result, String resultInfo) {
            super.onStartAppResult(result, resultInfo);
            WechatPlayActivity activity = activityRef.get();
            if (activity == null) {
                LogManager.warn(logTag, "activity instance is null, skip");
            } else {
                LogManager.infoFormat(logTag, "WechatPlayActivity  sdk onStart result(%s)  (%s) ",
                        result.toString(), String.valueOf(resultInfo));
                if (result == ErrorCode.QCIErr_START_APP_SUCCESS) {
                    activity.scheduleLoadingTimeout();
                } else {
                    activity.hideLoadingPanel();
                    activity.showStartError(result);
                }
            }

        }

        /**
         * Skips an activity that is finishing or destroyed, since the prompt lookup reads its
         * account.
         */
        @Override
        public void onVideoDelay(int up, int down, int delay) {

            WechatPlayActivity act = activityRef.get();
            if (act == null || act.isFinishing() || act.isDestroyed()) {
                return;
            }

            act.handleVideoDelay(up, down, delay);
        }

        @Override
        public void onVideoSizeChanged(int w, int h) {
            WechatPlayActivity activity = activityRef.get();
            if (activity != null) {
                activity.updateOrientation(w, h);
            }
        }

        /**
         * A finger lift on the video collapses the float menu.
         */
        @Override
        public void onVideoTouchEvent(MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                WechatPlayActivity activity = activityRef.get();
                if (activity != null && activity.floatPanel != null) {
                    activity.floatPanel.collapse();
                }
            }
        }

        /**
         * A null message casts to null and is skipped; a non-String throws ClassCastException,
         * which is logged and leaves jsonStr empty. Only the exact text "background" shows a toast
         * and ends play.
         */
        @Override
        public void sendClientMsg(Object msg) {
            String jsonStr = "";
            try {
                jsonStr = (String) msg;
            } catch (Exception e) {
                LogManager.printException(e);
            }
            if (jsonStr != null) {
                LogManager.infoTagged(logTag, "sendClientMsg: " + jsonStr);
                if (jsonStr.equals("background")) {
                    WechatPlayActivity activity = activityRef.get();
                    if (activity != null) {
                        ToastUtils.showLongToast("应用正在后台运行");
                        activity.finishPlay();
                    } else {
                        LogManager.warn(logTag, "activity instance is null, skip");
                    }
                }
            }
        }
    }

    /**
     * Clears its own field before onPlayReady so the later cancel step finds nothing to remove.
     */
    private class LoadingTimeoutTask implements Runnable {

        @Override
        public void run() {
            loadingTimeoutTask = null;
            LogManager.warn(logTag, "loading timeout.  hide loading animation and show surface");
            onPlayReady();
        }
    }

    /**
     * Ticks once a second: it counts elapsed seconds, shows the remainder as mm:ss and reposts
     * through the countdownTask field so cancelTimers can stop it. Example: with a total of 600
     * the first tick shows 09:59, and the 600th tick calls onTrialTimeout.
     */
    class CountdownTask implements Runnable {
        private int totalSeconds = 0;
        private int elapsedSeconds = 0;

        CountdownTask(int total) {
            totalSeconds = total;
        }

        @Override
        public void run() {
            elapsedSeconds++;

            int remainSeconds = totalSeconds - elapsedSeconds;
            if (remainSeconds <= 0) {
                onTrialTimeout();
                countdownTask = null;
            } else {
                if (countdownText != null) {
                    int minutes = remainSeconds / 60;
                    int seconds = remainSeconds % 60;
                    String timeText = String.format("%02d:%02d", minutes, seconds);
                    countdownText.setText(timeText);
                }
                postToMainDelayed(countdownTask, 1000);
            }
        }
    }

    /**
     * Measures idleness from the SDK's last input time, but never from before startTime. Below the
     * limit it hides the warning and sleeps until the limit would be reached. Above it, it shows
     * the warning and rechecks every second while idleCountdown falls.
     */
    private class IdleTimeoutTask implements Runnable {
        private long idleLimitMs = 0L;

        IdleTimeoutTask(long limit) {
            idleLimitMs = limit;
        }

        @Override
        public void run() {
            long dispatchTime = WechatPlayActivity.this.cloudWrapper.getLastActionTime();
            if (dispatchTime < startTime) {
                dispatchTime = startTime;
            }
            // Example: limit 120000 ms and last action 100000 ms ago gives the else branch with
            // the next check in 20000 ms.
            long idleMs = System.currentTimeMillis() - dispatchTime;
            long nextCheck = 0L;

            if (idleMs > idleLimitMs) {
                showIdleHint();
                if (idleHintText != null) {
                    idleHintText.setVisibility(View.VISIBLE);
                    idleHintText.setText(String.format(Locale.CHINESE, "由于您长时间无操作,将于%d秒后自动关闭", idleCountdown));
                }

                idleCountdown--;
                // Starting from 15, the warning shows 15 down to 0 and the close happens on the
                // check that showed 0, about 15 s after the warning first appeared.
                if (idleCountdown < 0) {
                    LogManager.infoFormat(logTag, "idle time limit.(%d)  close activity", idleMs);
                    container.removeView(idleHintText);
                    idleCountdown = 15;
                    idleHintText = null;
                    closeSession(false);
                    CommonDialogBuilder.newWarningBuilder()
                            .setTitle("小白提醒您")
                            .addSubtitle("由于您长时间无操作, 应用已经自动关闭")
                            .addButton("关闭")
                            .addButton("重新连接")
                            .setClickListener(new DialogClickListener() {
                                @Override
                                public void onLeftClick() {
                                    DesktopActivity.start2(WechatPlayActivity.this);
                                    WechatPlayActivity.this.finish();
                                }

                                @Override
                                public void onRightClick() {
                                    WechatPlayActivity.this.resetView();
                                }
                            })
                            .build()
                            .withCancelable(false)
                            .show(WechatPlayActivity.this.getSupportFragmentManager());
                    // Returns without reposting; reconnect through resetView leads to new timers
                    // once play is ready again.
                    return;
                }
                nextCheck = 1000;

            } else {
                idleCountdown = 15;
                if (idleHintText != null) {
                    idleHintText.setVisibility(View.GONE);
                }
                nextCheck = idleLimitMs - idleMs;
            }

            // Reposts through the idleTask field so cancelTimers can remove it.
            postToMainDelayed(idleTask, nextCheck);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears instance so a destroyed activity cannot block launch().
        instance = null;
    }

    /**
     * EventBus handler, registered only between onStart and onStop; an ApkScanEvent ends play.
     */
    public void onEvent(ApkScanEvent event) {
        finishPlay();
    }

    /**
     * Back is forwarded to the remote app and consumed, so it does not close this activity; other
     * keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cloudWrapper.sendBackKey();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogManager.infoTagged(logTag, "on pause. close activity ");
    }

    @Override
    protected void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters from EventBus and ends the session, so leaving the screen closes or detaches the
     * remote app and finishes the activity.
     */
    @Override
    protected void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
        finishPlay();
    }
}
