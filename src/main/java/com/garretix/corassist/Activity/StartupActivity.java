/*
 * Runs the splash screen: it copies user fields from the launching Intent into the application
 * singleton, starts a 3500 ms display timer, and runs a chain of three asynchronous requests: SDK
 * init, then assist info, then the package list. The app moves on only after both the timer has
 * fired and the package list has come back with a positive count. Whichever of those finishes
 * second calls GoNextActivity. Any failed step shows a retry dialog, and its button runs initSDK
 * again after one second, which restarts the chain. Once the splash view is laid out, an eye
 * animation is sized and placed over the scaled background image.
 */
package com.garretix.corassist.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import garvalix.ErrorCode;

import com.stats.report.ErrorReporter;
import com.widget.alertview.AlertViewExt;
import com.garretix.corassist.App.AppRequester;
import com.garretix.corassist.App.XiaoiApplication;
import com.garretix.corassist.R;
import com.garretix.corassist.Utils.CommonUtil;
import com.garretix.corassist.Utils.klog.KLog;
import com.garretix.corassist.base.AppConfig;
import com.garretix.corassist.base.SettingStorage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StartupActivity extends Activity {
    private ImageView mImageView = null;
    private int mAniIndex = 0;
    /**
     * Created while the activity is constructed, so it is bound to the main looper; the splash
     * timer and the delayed report run on that thread.
     */
    private Handler m_handler = new Handler();
    /**
     * Together with m_bInitSucceed this forms the navigation gate: each flag's setter checks the
     * other one, so GoNextActivity runs from whichever event finishes last.
     */
    private boolean m_bTimerEnd = false;
    private boolean m_bInitSucceed = false;
    /**
     * Retry entry point posted by the dialog button; it runs the whole init chain again from the
     * SDK step.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            initSDK();
        }
    };
    /**
     * Limits KLog.Upload to the first assist-info response, so retries do not upload again.
     */
    private boolean m_bFirstInit = true;
    /**
     * Guards InitAni, because the layout listener fires on every layout change, not just the first
     * one.
     */
    private boolean m_bAniInited = false;
    private ImageView m_eyeImage;
    private AlertViewExt mAlertViewExt;
    /**
     * Intent extra keys read in onCreate and passed to the application's user info.
     */
    public static final String Param_Phone = "phone";
    public static final String Param_Uid = "uid";
    public static final String Param_Token = "token";
    public static final String Param_DeviceId = "device_id";
    public static final String Param_PushDeviceId = "push_deivce_id";
    public static final String Param_VirtualId = "virtual_id";

    /**
     * Called after each failed step; it adds a hint only when AppConfig.UserFormatServer is false.
     */
    private void CheckShowDebugEnvErrorMsg() {
        if (!AppConfig.UserFormatServer) {
            Toast.makeText(this, "初始化失败, 当前内网环境,请确认连接正确的路由器", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Second step, run only after SDK init succeeds: success goes on to initPackageList and
     * failure shows the retry dialog. The dialog is built inside runOnUiThread so it lands on the
     * main thread whatever thread delivers the callback.
     */
    private void GetAssistList() {
        XiaoiApplication.getInstance().RequestAssistInfo(this, new AppRequester.RequestCallback() {
            @Override
            public void OnRequestComplete(int queryId, final AppRequester.ResultInfo stat) {
                if (m_bFirstInit) {
                    m_bFirstInit = false;
                    KLog.Upload(StartupActivity.this);
                }
                if (!stat.IsSucceed()) {
                    StartupActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            showAlertView("错误", "错误(ass)", R.drawable.xiaoi_dialog_error, "重试");
                        }
                    });
                    CheckShowDebugEnvErrorMsg();
                    return;
                }
                initPackageList();
            }
        });
    }

    /**
     * Picks the next screen from AssistHasLogin, then finishes the splash so Back does not return
     * to it.
     */
    private void GoNextActivity() {
        XiaoiApplication app = XiaoiApplication.getInstance();
        if (app.AssistHasLogin()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
    private void InitAni()
    {
        if (m_bAniInited)
            return;
        m_bAniInited = true;
        ImageView body = (ImageView)findViewById(R.id.welcome_iv);
        // Height is 0 until layout has run; in that case the full screen height stands in as the
        // target height.
        int imgH = body.getHeight();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenW = metrics.widthPixels;
        int screenH = metrics.heightPixels;
        imgH = imgH != 0 ?imgH :screenH;
        int bgDrawableId = R.drawable.new_splash;
        InputStream bgSrc = getResources().openRawResource(bgDrawableId);
        Bitmap bgBitmap = BitmapFactory.decodeStream(bgSrc);
        int realW = bgBitmap.getWidth();
        int realH = bgBitmap.getHeight();
        float ratioW = realW / (float)(screenW);
        float ratioH = realH / (float)(imgH);
        // Dividing by the smaller ratio makes the scaled image at least screen-wide and view-high,
        // so it covers the view. Example: a 1080x1920 bitmap on a 720-wide screen with a 1200-high
        // view gives ratioW 1.5 and ratioH 1.6, so ratio is 1.5 and the image scales to 720x1280.
        float ratio = Math.min(ratioW,ratioH);

        realW = (int)(realW/ratio);
        realH = (int)(realH/ratio);
        m_eyeImage = (ImageView)findViewById(R.id.eye_image);


        // The eye sits at fixed fractions of the scaled image. When the image is wider or taller
        // than the view by more than 2 px, it is treated as centred and the margin shifts by half
        // the overflow. Example: realW 800 on a 720 screen gives 365 - 40 = 325.
        int marginLeft = (int) (realW * 0.45743f);
        int marginTop = (int) (realH * 0.31f);
        if (Math.abs(realW - screenW) > 2)
            marginLeft = marginLeft + (screenW - realW)/2;
        if (Math.abs(realH - imgH) > 2)
            marginTop = marginTop + (imgH - realH)/2;

        int eyeDrawableId = R.drawable.new_splash_eye_1;
        InputStream eyeSrc = getResources().openRawResource(eyeDrawableId);
        Bitmap eyeBitmap = BitmapFactory.decodeStream(eyeSrc);
        int eyeW = eyeBitmap.getWidth();
        int eyeH = eyeBitmap.getHeight();
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_eyeImage.getLayoutParams();
        // The eye bitmap is scaled by the same ratio as the background, so it keeps its size
        // relative to the background.
        params.width = (int) (eyeW / ratio);
        params.height = (int) (eyeH / ratio);
        params.leftMargin = marginLeft;
        params.topMargin = marginTop;
        m_eyeImage.setLayoutParams(params);
        showSplashAnimLoading();
    }
    /**
     * Builds an intent for the system app-details page of this package: API 9 and up use the
     * details action with a package: URI, and older versions use an explicit settings component.
     */
    private Intent IntentGetAppDetailSettingIntent(Context context) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        return localIntent;
    }
    /**
     * Finds installed packages whose name contains a fixed prefix and reports them through
     * AppRequester.ReportLocalGame. It returns early when the list is empty or nothing matches.
     * Only a successful report stores the flag that makes doInit stop scheduling this.
     */
    private void ReportLocalCr()
    {
        PackageManager pm = this.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);

        if (packageInfos == null || packageInfos.isEmpty())
            return;

        ArrayList<String> list = new ArrayList<String>();
        for (PackageInfo pInfo : packageInfos) {
            String packageName = pInfo.packageName;
            if (packageName.contains("com.supercell.clashroyale."))
                list.add(packageName);
        }
        if (list.isEmpty())
            return;

        String[] ids = new String[list.size()];
        list.toArray(ids);
        AppRequester.ReportLocalGame(ids, new AppRequester.RequestCallback() {
            @Override
            public void OnRequestComplete(int queryId, AppRequester.ResultInfo stat) {
                if (stat.IsSucceed()) {
                    SettingStorage.SetHasReportLocalGame(getApplicationContext());
                }
            }
        });
    }
    /**
     * Starts the splash timer and the init chain in parallel. Navigation waits for both to finish.
     */
    private void doInit() {
        // 3500ms后再跳转，以让用户看到启动画面。
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_bTimerEnd = true;
                if (m_bInitSucceed)
                    GoNextActivity();

            }
        }, 3500);

        // Scheduled 4000 ms after start, and only while the stored flag is unset; a failed report
        // leaves the flag unset, so a later launch tries again.
        if (!SettingStorage.HasReportLocalGame(getApplicationContext())){
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ReportLocalCr();
                }
            }, 4000);
        }


        if (!AppConfig.UserFormatServer) {
            Toast.makeText(this, "当前连接内网环境", Toast.LENGTH_LONG).show();
        }
        initSDK();
    }
    /**
     * Third step: a success with GetCrPackCount above zero opens the gate, while a zero count
     * shows a server-error dialog and leaves m_bInitSucceed false.
     */
    private void initPackageList() {
        final XiaoiApplication app = XiaoiApplication.getInstance();
        app.RequestPackagelist(new AppRequester.RequestCallback() {
            @Override
            public void OnRequestComplete(int queryId, AppRequester.ResultInfo stat) {
                if (!stat.IsSucceed()) {
                    CheckShowDebugEnvErrorMsg();
                    StartupActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            showAlertView("错误", "错误(pack)", R.drawable.xiaoi_dialog_error, "重试");
                        }
                    });
                    return;
                }
                if (app.GetCrPackCount() <= 0) {
                    StartupActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            showAlertView("", "服务器错误", R.drawable.xiaoi_dialog_error, "重试");
                        }
                    });
                } else {
                    StartupActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // Set on the main thread, the same thread that runs the timer
                            // runnable, so the two flag checks cannot interleave.
                            m_bInitSucceed = true;
                            if (m_bTimerEnd)
                                GoNextActivity();
                        }
                    });
                }
            }
        });
    }

    /**
     * First step of the chain; on failure the dialog title includes the error text from
     * CommonUtil.GetErrorDesc.
     */
    private void initSDK() {
        XiaoiApplication.getInstance().Intialize(this, new XiaoiApplication.AppInitCallback() {
            @Override
            public void OnInitComplete(final ErrorCode err) {
                if (err == ErrorCode.QCIErr_INIT_SUCCESS) {
                    GetAssistList();
                } else {
                    StartupActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            String title = String.format("小艾初始化失败(%s)", CommonUtil.GetErrorDesc(err));
                            showAlertView(title, "请再次尝试吧!", R.drawable.xiaoi_dialog_error, "重试");
                        }
                    });
                    CheckShowDebugEnvErrorMsg();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate: the application is set up, user fields come from the Intent,
        // and old assist info is cleared before the chain requests it again.
        XiaoiApplication.getInstance().onCreate(getApplicationContext());

        String Phone = getIntent().getStringExtra(Param_Phone);
        String uId = getIntent().getStringExtra(Param_Uid);
        String Token = getIntent().getStringExtra(Param_Token);
        String DeviceId = getIntent().getStringExtra(Param_DeviceId);
        String PushDeviceId = getIntent().getStringExtra(Param_PushDeviceId);
        String virtualId = getIntent().getStringExtra(Param_VirtualId);


        XiaoiApplication app = XiaoiApplication.getInstance();
        app.UpdateUserInfo(Phone, uId, Token, DeviceId, PushDeviceId);
        app.UpdateVirutalId(virtualId);
        // Falls back to 0 when the launching Intent has no such extra.
        int netStatus = getIntent().getIntExtra("NETWORK_STATUS", 0);
		app.setNetworkStatus(netStatus);
        app.ClearAssistInfo();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_0);

        mImageView = (ImageView) findViewById(R.id.welcome_iv);
        ErrorReporter.init(this, "init");
        View rootView = findViewById(R.id.welcome_iv);
        // The view's size is known only after layout, so InitAni runs from here; its guard turns
        // later layout passes into no-ops.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                InitAni();
            }
        });
        doInit();
    }

    /**
     * Builds and shows a one-button dialog. The error icon forces the button text to the retry
     * string, whatever btnText is. mAlertViewExt holds the dialog that is showing, so the button
     * and onBackPressed can dismiss it.
     */
    private void showAlertView(String first_text, String second_text, int iconImgId, String btnText) {
        final View v = LayoutInflater.from(this).inflate(R.layout.xiaoi_dialog_alert, null);

        Button sure = (Button) v.findViewById(R.id.btn_sure);
        TextView tv_first_text = (TextView) v.findViewById(R.id.first_text);
        TextView tv_second_text = (TextView) v.findViewById(R.id.second_text);
        ImageView iconImg = (ImageView) v.findViewById(R.id.icon);
        Button cancelButton = (Button) v.findViewById(R.id.btn_cancel);

        tv_first_text.setText(first_text);
        tv_second_text.setText(second_text);
        iconImg.setImageResource(iconImgId);

        sure.setVisibility(View.VISIBLE);
        sure.setText(btnText);

        if (iconImgId == R.drawable.xiaoi_dialog_error) {
            sure.setText("重试");
        }

        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (mAlertViewExt != null && mAlertViewExt.isShowing()) {
                    mAlertViewExt.dismiss();
                    mAlertViewExt = null;
                }
                // Waits one second, then runs initSDK again, so the whole chain restarts from its
                // first step.
                new Handler().postDelayed(runnable, 1000);
            }
        });

        mAlertViewExt = new AlertViewExt(null, null, null, null, null, this, AlertViewExt.Style.Alert, null);
        mAlertViewExt.setView(v);
        mAlertViewExt.show();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open dialog first; only when no dialog is showing does it leave the
        // screen.
        if (mAlertViewExt != null && mAlertViewExt.isShowing()) {
            mAlertViewExt.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ErrorReporter.pause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ErrorReporter.resume(this);
    }

    /**
     * Loads the frame animation into the eye view; calling stop before start makes it replay from
     * the first frame.
     */
    private void showSplashAnimLoading() {
        m_eyeImage.setImageResource(R.anim.splash_anim_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) m_eyeImage.getDrawable();
        m_eyeImage.setVisibility(View.VISIBLE);
        animationDrawable.stop();
        animationDrawable.start();
    }

}
