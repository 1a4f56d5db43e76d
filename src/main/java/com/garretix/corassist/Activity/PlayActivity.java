/*
 * Launches a cloud game for the package named in the intent and then waits for the user to log in
 * inside it. onCreate reads the package name and makes sure an assist exists, asking the
 * application to create one if needed, then hands the package to the cloud client. The client's
 * callbacks first show a bouncing loading icon and then a progress bar that counts down a
 * 240-second login window. A login is detected either by an event-bus event or by polling assist
 * info, and the result is shown in an alert dialog. The exit paths go through exit(), whose body
 * runs at most once and either opens MainActivity or clears the assist and finishes.
 */
package com.garretix.corassist.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import garvalix.ErrorCode;
import garvalix.QueryParams;
import garvalix.VideoDefinition;

import com.garretix.corassist.App.AppRequester;
import com.garretix.corassist.App.XiaoiApplication;
import com.garretix.corassist.R;
import com.garretix.corassist.Utils.PbHelper;
import com.garretix.corassist.Utils.klog.KLog;
import com.garretix.corassist.base.DataDef;
import com.garretix.corassist.base.EventDef;
import com.garretix.corassist.base.QciCallbackImpl;
import com.garretix.corassist.base.GarreTixWrapper;
import com.garretix.corassist.pb.Clashroyale;
import com.umeng.analytics.MobclickAgent;
import com.widget.alertview.AlertViewExt;

/**
 * Listens to its own up and down loading animations so that each one, when it ends, starts the
 * other.
 */
public class PlayActivity extends BaseActivity implements Animation.AnimationListener {


    ImageView imageView;
    Button btnSure;
    RelativeLayout m_parentFrame;
    private boolean m_bExit = false;
    private boolean m_bLoginSucceed = false;
    /**
     * Set in onCreate to the most recently created instance.
     */
    public static PlayActivity sThis = null;

    /**
     * Intent extra key under which the caller passes the game package name that startApp receives.
     */
    public static String Param_PackName = "PackName";
    /**
     * Ticks once per second while the login overlay is shown: it advances the counter, redraws the
     * bar, reschedules itself, and falls back to polling if no login event has arrived.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The counter is advanced and drawn before the mStop check, so the tick that finds
                // mStop set still updates the bar, but it neither reschedules nor polls.
                m_runningSeconds++;
                updateProcess();
                if (mStop)
                    return;
                // Seconds 1 to 239 reschedule the tick; at 240 the loop ends with onTimeout,
                // though the polling below can still fire on that final tick.
                if (m_runningSeconds < TimeLimit) {
                    mHandler.postDelayed(this, 1000);
                } else {
                    onTimeout();
                }

                // after 20 seconds, poll the assist state every few seconds in case the login event is missed
                if (m_runningSeconds > 20 && !m_bLoginSucceed) {
                    // Example: the first request goes out at second 21 (last is 0 and is set to
                    // 21); at 27, 27 - 21 = 6 > 5, so the next goes out; after that, one every six
                    // seconds.
                    if (m_lastRequestTime == 0 || m_runningSeconds - m_lastRequestTime > 5) {
                        final XiaoiApplication app = XiaoiApplication.getInstance();
                        m_lastRequestTime = m_runningSeconds;
                        app.RequestAssistInfo(PlayActivity.this,
                                new AppRequester.RequestCallback() {

                                    @Override
                                    public void OnRequestComplete(
                                            int result,
                                            AppRequester.ResultInfo info) {
                                        // m_bLoginSucceed is checked again because the event-bus
                                        // handler may already have completed the login by the time
                                        // this reply arrives. The assist id must match the one
                                        // this launch started with.
                                        if (!m_bLoginSucceed && info.IsSucceed() &&
                                                app.AssistHasLogin() &&
                                                app.GetAssistId().equals(
                                                        m_strAssistId)) {
                                            onLoginComplate(0);
                                        }
                                    }
                                });
                    }
                }
            } catch (Exception e) {
                KLog.e(e);
            }
        }
    };
    /**
     * Value of m_runningSeconds at the last poll; 0 means no poll has been sent yet.
     */
    private int m_lastRequestTime = 0;
    /**
     * Filled by startApp, either from the create-assist reply or from the assist that already
     * exists, before start() passes it to the client.
     */
    private String m_strAssistId = "";
    /**
     * Time in milliseconds of the last back press that showed the cancel hint; 0 means none yet.
     */
    private long lastClickTime = 0;
    /**
     * Set by onLoginComplate so the per-second tick stops rescheduling; getView clears it.
     */
    private boolean mStop = false;
    private Handler mHandler = new Handler();
    /**
     * Dialog currently on screen, or null; DismissAlertView nulls it, so a second dismiss does
     * nothing.
     */
    private AlertViewExt mAlertViewExt = null;
    /**
     * Front bar of the progress overlay; updateProcess widens it by changing its layout width.
     */
    private View mFront = null;
    private TextView mTextView = null;

    private void DismissAlertView() {
        if (mAlertViewExt != null) {
            mAlertViewExt.dismiss();
            mAlertViewExt = null;
        }
    }

    /**
     * Seconds since the progress overlay appeared; getView resets it to 0.
     */
    private int m_runningSeconds = 0;
    private static final int TimeLimit = 240;

    private String mPackName = "";

    private View mTopView = null;
    /**
     * Five-second countdown that shows a success dialog and then leaves automatically;
     * showAlertView starts it when the dialog has no exit button.
     */
    private TimeCount m_timer = null;

    private GarreTixWrapper m_qc = XiaoiApplication.getInstance().newQc();

    TranslateAnimation m_upAnimation = null;
    TranslateAnimation m_downAnimation = null;
    private ImageView m_aniImageView = null;
    private RelativeLayout m_imageFrame = null;

    /**
     * Loads the animation once and reuses it. Because this activity is its listener, the end of
     * the down animation starts the up animation again.
     */
    private void ShowDownAnimation() {
        if (m_downAnimation == null) {
            m_downAnimation = (TranslateAnimation) AnimationUtils
                    .loadAnimation(this, R.anim.loading_down_ani);
            m_downAnimation.setAnimationListener(this);
        }
        if (m_aniImageView != null) {
            m_aniImageView.startAnimation(m_downAnimation);
        }
    }

    private void ShowUpAnimation() {
        if (m_upAnimation == null) {
            m_upAnimation = (TranslateAnimation) AnimationUtils
                    .loadAnimation(this, R.anim.loading_up_ani);
            m_upAnimation.setAnimationListener(this);
        }
        if (m_aniImageView != null) {
            m_aniImageView.startAnimation(m_upAnimation);
        }
    }

    /**
     * Waits 200 ms before the first up animation; onAnimationEnd then keeps the up and down cycle
     * going until StopAnimation.
     */
    private void StartAnimation() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ShowUpAnimation();
            }
        }, 200);
    }

    /**
     * Cancelling both animations ends the cycle, and hiding the frame removes the icon once the
     * game view arrives.
     */
    private void StopAnimation() {
        if (m_upAnimation != null) {
            m_upAnimation.cancel();
        }
        if (m_downAnimation != null) {
            m_downAnimation.cancel();
        }
        if (m_imageFrame != null) {
            m_imageFrame.setVisibility(View.GONE);
        }
    }

    private void closeApp() {
        m_qc.closeApp(new QciCallbackImpl() {
            @Override
            public void onCloseResult(ErrorCode errCode, String msg) {
                super.onCloseResult(errCode, msg);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sThis = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_2_start_app);
        // 5000 ms total with a tick every 1000 ms, so the dialog button shows the seconds left
        // before leaving.
        m_timer = new TimeCount(5000, 1000);
        mPackName = getIntent().getStringExtra(Param_PackName);
        MobclickAgent.onEvent(this, "Operation_Login");
        // The package name comes straight from the intent extra; startApp and start() use it as
        // given.
        startApp(mPackName);
        XiaoiApplication.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the per-second tick before the client is closed, so no more overlay updates or
        // polls are posted.
        mHandler.removeCallbacks(runnable);
        closeApp();
        super.onDestroy();
        mAlertViewExt = null;
        XiaoiApplication.getInstance().getEventBus().unregister(this);
    }

    /**
     * Handles login status changes from the application's event bus, with which onCreate registers
     * this activity. Any status ends the wait unless a login has already succeeded.
     */
    public void onEventMainThread(EventDef.LoginStatusChangedEvent event) {
        KLog.fi(DataDef.LogTag, "onEvent->LoginStatusChanged. login succceed? %b", m_bLoginSucceed);
        if (!m_bLoginSucceed) {
            onLoginComplate(event.getStatus());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // a second back press within two seconds cancels the login
            if ((lastClickTime != 0) &&
                    (System.currentTimeMillis() - lastClickTime <= 2 * 1000)) {
                MobclickAgent.onEvent(this, "Operation_LoginUserCancel");
                Log.i(DataDef.LogTag, "KEYCODE_BACK. Exit");
                exit(false);
            } else {
                // The first press only records its time and shows a hint; the press must be
                // repeated within 2000 ms to take effect.
                lastClickTime = System.currentTimeMillis();
                Toast.makeText(getApplicationContext(), "再按一次取消云端登录",
                        Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        // Leaving the foreground counts as a cancel, but exit(false) returns early once a login
        // has succeeded, so a completed login survives onStop.
        super.onStop();
        Log.i(DataDef.LogTag, "onStop. Exit");
        exit(false);
    }

    private void exit(boolean tomain) {
        Log.i(DataDef.LogTag, String.format("Exit(%s)", String.valueOf(tomain)));
        // once logged in, only an exit to the main screen is honoured
        if (m_bLoginSucceed && tomain == false)
            return;
        // m_bExit makes later calls no-ops, so the timeout, the dialog button, the timer and
        // onStop cannot finish the activity or log a failure twice.
        if (m_bExit) {
            Log.i(DataDef.LogTag, "Exiting, Skip");
        } else {
            if (tomain == false) {
                MobclickAgent.onEvent(this, "Operation_LoginFail");
            }
            // Cancelling the countdown keeps its onFinish from calling exit again after this exit.
            m_timer.cancel();
            m_bExit = true;
            if (tomain) {
                // Finishes the first LoginActivity found on the activity stack and drops it from
                // the stack before MainActivity opens.
                for (Activity a : m_activityStack) {
                    if (a instanceof LoginActivity) {
                        a.finish();
                        m_activityStack.remove(a);
                        break;
                    }
                }
                Log.i(DataDef.LogTag, "Go MainActivity");
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("FirstCreate", true);
                startActivity(intent);
            } else {
                // On a cancel or a failure the assist is cleared, so the next startApp creates a
                // fresh one.
                XiaoiApplication.getInstance().ClearAssist();
                Log.i(DataDef.LogTag, "Finish This");
            }
            finish();
        }
    }

    /**
     * Reuses the application's existing assist if one exists, otherwise asks for a new one. Either
     * way, start() is called only once the assist id is known.
     */
    public void startApp(final String pkg) {
        final XiaoiApplication app = XiaoiApplication.getInstance();
        if (!app.IsAssistCreated()) {
            XiaoiApplication.getInstance().CreateAssist(this, pkg,
                    new AppRequester.RequestCallback() {
                        @Override
                        public void OnRequestComplete(
                                int result,
                                AppRequester.ResultInfo info) {
                            if (info.IsSucceed()) {
                                // A successful create request returns this subtype, which carries
                                // the new assist id.
                                AppRequester.CreateAssistResultInfo cir = (AppRequester.CreateAssistResultInfo) info;
                                m_strAssistId = cir.strAssistId;
                                start(pkg);
                            } else {
                                MobclickAgent.onEvent(
                                        PlayActivity.this,
                                        "Operation_LoginRequestFail");
                                // Shows the error dialog on the UI thread; its exit button leads
                                // to exit(false).
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAlertView("抱歉", "启动游戏失败", "关闭",
                                                R.drawable.xiaoi_dialog_error, true);
                                    }
                                });
                            }
                        }
                    });
        } else {
            m_strAssistId = app.GetAssistId();
            start(pkg);
        }
    }

    private void start(String pkg) {
        // Builds the service query the cloud client sends with the launch: user identity, the
        // assist id, and the app name taken from the package.
        QueryParams qp = new QueryParams();
        qp.setUrlAndToken("com.garretix.corassist",
                "com.garretix.corassist.CrAssistService");
        XiaoiApplication app = XiaoiApplication.getInstance();
        qp.setEnabled(true);
        qp.addParam("uid", app.getUid());
        qp.addParam("token", app.getToken());
        qp.addParam("virtual_id", app.getVirtualId());
        qp.addParam("background", "false");
        qp.addParam("assist", m_strAssistId);
        qp.addParam("app_pack_type", "full");
        // the app name is the package name without its "-" suffix
        int pos = pkg.indexOf('-');
        qp.addParam("app", pos >= 0 ? pkg.substring(0, pos) : pkg);
        // Callbacks arrive in this order: loading supplies a frame for the spinner, then getView
        // supplies the game view on which the countdown overlay is laid.
        m_qc.startAppWithPlugin(true, pkg, qp,
                VideoDefinition.QCIDefinition_Standard,
                m_strAssistId, false, false,
                this,
                new QciCallbackImpl() {

                    @Override
                    public void getView(View v) {
                        KLog.i(DataDef.LogTag, "getView");
                        StopAnimation();
                        m_parentFrame = (RelativeLayout) v;
                        mStop = false;
                        mTopView = LayoutInflater.from(PlayActivity.this)
                                .inflate(R.layout.add_progress_and_timer, null);
                        mTopView.setVisibility(View.VISIBLE);
                        mFront = mTopView.findViewById(R.id.processFront);
                        mTextView = (TextView) mTopView.findViewById(R.id.processText);
                        m_runningSeconds = 0;
                        updateProcess();
                        m_parentFrame.addView(mTopView);
                        mHandler.postDelayed(runnable, 1000);
                    }

                    @Override
                    public void onAttachResult(ErrorCode qciErr, String msg) {
                    }

                    @Override
                    public void onDetachResult(ErrorCode qciErr, String msg) {
                    }

                    @Override
                    public void onCrash() {
                        showAlertView("抱歉", "云端游戏崩溃了", "关闭",
                                R.drawable.xiaoi_dialog_error, true);
                    }

                    @Override
                    public void onDisconnect(ErrorCode qciErr) {
                        showAlertView("抱歉", "连接中断", "关闭",
                                R.drawable.xiaoi_dialog_error, true);
                    }

                    @Override
                    public void onCloseResult(ErrorCode errCode, String msg) {
                    }

                    @Override
                    public void onStartAppResult(final ErrorCode qciErr,
                            final String msg) {
                        Log.i("nfoxcr", "onStartAppResult");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KLog.i("stop loading animation");

                            }
                        });
                        if (qciErr != ErrorCode.QCIErr_START_APP_SUCCESS) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // No free device gets its own dialog and event name; any other
                                    // error shows the message from the client.
                                    if (qciErr == ErrorCode.QCIErr_NO_IDLE_DEVICE) {
                                        MobclickAgent.onEvent(
                                                PlayActivity.this,
                                                "Operation_LoginNoDevice");
                                        showAlertView("抱歉",
                                                "当前用户太多,小艾有点忙哦~",
                                                "稍后重试", R.drawable.xiaoi_dialog_error, true);
                                    } else {
                                        MobclickAgent.onEvent(
                                                PlayActivity.this,
                                                "Operation_LoginError");
                                        showAlertView("错误", msg, "关闭",
                                                R.drawable.xiaoi_dialog_error, true);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void loading(RelativeLayout loadingLayout) {
                        m_parentFrame = loadingLayout;
                        InitAnimationAndShow();
                    }

                    @Override
                    public void sendClientMsg(Object msg) {
                    }
                });
    }

    /**
     * Hides the overlay and shows a dialog, then exits with failure after 3 s whether or not its
     * button is pressed; the m_bExit guard stops a double exit.
     */
    private void onTimeout() {
        mTopView.setVisibility(View.INVISIBLE);
        showAlertView("抱歉", "操作超时", "重试", R.drawable.xiaoi_dialog_error, true);
        MobclickAgent.onEvent(this, "Operation_LoginTimeout");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(DataDef.LogTag, "TimeOut. Exit");
                exit(false);
            }
        }, 3000);
    }

    /**
     * Bar width is (screen width / 240) times the seconds elapsed, using integer division.
     * Example: a 1080 px screen gives 4 px per second, so 120 px at 30 s and 960 px at 240 s.
     */
    private void updateProcess() {
        DisplayMetrics aDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(aDisplayMetrics);
        int windowWidth = aDisplayMetrics.widthPixels;
        ViewGroup.LayoutParams lp = mFront.getLayoutParams();
        int perSecondWidth = windowWidth / TimeLimit;
        lp.width = perSecondWidth * m_runningSeconds;
        mFront.setLayoutParams(lp);

        // Example: at 30 seconds the text shows 210 seconds remaining.
        String lastTimeDesc = "请在" + (TimeLimit - m_runningSeconds)
                + "秒内进行游戏登陆,登陆后开始云端托管";
        mTextView.setText(lastTimeDesc);

    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == m_upAnimation) {
            ShowDownAnimation();
        } else if (animation == m_downAnimation) {
            ShowUpAnimation();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Countdown run only for the success dialog. Its ticks relabel the dialog button and its
     * finish closes the dialog and leaves.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            m_timer.cancel();
            DismissAlertView();
            // showAlertView tags the icon with its drawable id as a boxed Integer, so comparing
            // with Integer.valueOf tells a success dialog from an error dialog.
            if (Integer.valueOf(R.drawable.xiaoi_dialog_success).equals(imageView.getTag())) {
                Log.i(DataDef.LogTag, "TimeCount. Exit true");
                exit(true);
            } else {
                Log.i(DataDef.LogTag, "TimeCount. Exit false");
                exit(false);
            }
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnSure.setClickable(false);
                    btnSure.setText("(" + String.valueOf(millisUntilFinished / 1000) + "秒)后进入主界面");
                }
            });
        }
    }

    /**
     * Each call replaces btnSure and imageView, which TimeCount reads later. With buttonExit the
     * button exits (to the main screen only for the success icon); without it the countdown is
     * started and buttonText is not used.
     */
    private void showAlertView(String title, String message, String buttonText, final int imgId, boolean buttonExit) {

        View v = LayoutInflater.from(PlayActivity.this).inflate(
                R.layout.xiaoi_dialog_alert, null);
        btnSure = (Button) v.findViewById(R.id.btn_sure);
        TextView title_text = (TextView) v.findViewById(R.id.first_text);
        TextView text = (TextView) v.findViewById(R.id.second_text);
        imageView = (ImageView) v.findViewById(R.id.icon);
        imageView.setImageResource(imgId);
        imageView.setTag(imgId);
        title_text.setText(title);
        text.setText(message);
        if (buttonExit) {
            btnSure.setText(buttonText);
            btnSure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DismissAlertView();
                    if (imgId == R.drawable.xiaoi_dialog_success) {
                        Log.i(DataDef.LogTag, "showAlertView setOnClickListener Exit true");
                        exit(true);
                    } else {
                        Log.i(DataDef.LogTag, "showAlertView setOnClickListener Exit false");
                        exit(false);
                    }
                }
            });
        } else {
            // no button action: count down and leave automatically
            m_timer.start();
        }
        // Builds the dialog only to host the inflated custom view.
        mAlertViewExt = new AlertViewExt(null, null, null, null, null, this,
                AlertViewExt.Style.Alert, null);
        mAlertViewExt.setView(v);
        mAlertViewExt.show();
    }

    /**
     * Ends the login wait for any status code: 0 is a success and anything else a failure. Setting
     * mStop first keeps the tick from rescheduling while the result is reported.
     */
    private void onLoginComplate(int errcode) {
        mStop = true;
        KLog.i(DataDef.LogTag, "onLoginSucceed");
        // Converts the raw code into the protobuf login status before it is reported to the
        // application.
        Clashroyale.LoginStatus status = PbHelper.toLoginStatus(errcode);
        XiaoiApplication.getInstance().UpdateAssistLoginStatus(this, status);
        // Must be set before the UI task runs, because both the dialog choice and the delayed exit
        // read it.
        m_bLoginSucceed = (errcode == 0);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTopView.setVisibility(View.INVISIBLE);
                if (m_bLoginSucceed) {
                    m_bLoginSucceed = true;
                    MobclickAgent.onEvent(PlayActivity.this,
                            "Operation_LoginSucceed");
                    showAlertView("恭喜!云端登录成功!", "关机也能帮您开宝箱哦~", "关闭", R.drawable.xiaoi_dialog_success, false);
                } else {
                    showAlertView("", "登录失败", "重试", R.drawable.xiaoi_dialog_error, true);
                }
                // After 3 s, success leads to exit(true) and failure to exit(false). On success
                // the five-second dialog timer would also call exit(true), and m_bExit absorbs
                // whichever comes second.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(DataDef.LogTag, "loginComplete  Exit true");
                        exit(m_bLoginSucceed);
                    }
                }, 3000);
            }
        });
    }

    /**
     * Requires m_parentFrame to have been set by the loading callback. The icon frame fills the
     * parent and is hidden again by StopAnimation.
     */
    void InitAnimationAndShow() {
        KLog.i("begin show loading anation");
        LayoutInflater inflater = LayoutInflater.from(this);
        m_imageFrame = (RelativeLayout) inflater.inflate(
                R.layout.ctrl_loading_icon, null);
        m_aniImageView = (ImageView) m_imageFrame.findViewById(R.id.loading_img);
        RelativeLayout.LayoutParams mParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        m_parentFrame.addView(m_imageFrame, mParam);
        StartAnimation();
    }
}
