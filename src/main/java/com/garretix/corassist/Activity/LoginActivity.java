/*
 * Gets the package list ready before the user can create an assistant. On create, it initialises
 * XiaoiApplication if no package list is held yet, then requests the list and retries on failure.
 * If a list already exists, it goes straight to DoInit. DoInit opens MainActivity and finishes if
 * an assistant already exists; otherwise it builds the package selection window that the create
 * button shows. The activity also sizes its top frame to the screen width and finishes on a second
 * back press within three seconds.
 */
package com.garretix.corassist.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import garvalix.ErrorCode;

import com.analytics.agent.ErrorReporter;
import com.garretix.corassist.App.AppRequester;
import com.garretix.corassist.App.XiaoiApplication;
import com.garretix.corassist.PackSelect.CrPackageSelectWin;
import com.garretix.corassist.R;
import com.garretix.corassist.base.AppConfig;

public class LoginActivity extends BaseActivity {
    private CrPackageSelectWin m_packageSelectWin = null;
    private int m_requestPackageTryTimes = 0;
    private long lastClickTime = 0;

    private void DoCheckAndInit(Context context) {
        XiaoiApplication app = XiaoiApplication.getInstance();
        // If initialisation does not report success, no request is made and the window stays
        // unbuilt, so the create button keeps showing the waiting toast.
        if (app.m_crPackInfoList == null) {
            app.Intialize(context, new XiaoiApplication.AppInitCallback() {
                public void OnInitComplete(ErrorCode code) {
                    if (code == ErrorCode.QCIErr_INIT_SUCCESS) {
                        LoginActivity.this.RequestPackageList();
                    }
                }
            });
        } else {
            DoInit();
        }
    }

    private void DoInit() {
        if (XiaoiApplication.getInstance().IsAssistCreated()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        // Built only when no assistant exists; button_yunLogin needs it to be non-null.
        this.m_packageSelectWin = new CrPackageSelectWin(this, XiaoiApplication.getInstance().m_crPackInfoList);
    }

    private void RequestPackageList() {
        XiaoiApplication.getInstance().RequestPackagelist(new AppRequester.RequestCallback() {
            public void OnRequestComplete(int requestId, AppRequester.ResultInfo result) {
                if (result.IsSucceed()) {
                    LoginActivity.this.DoInit();
                } else if (LoginActivity.this.m_requestPackageTryTimes++ < 3) {
                    LoginActivity.this.RequestPackageList();
                }
            }
        });
    }

    // Scales the 598px design height of a 1080px-wide layout to the screen width
    private void UpdateTopFrameHeight() {
        // For a 720 px wide screen: 1080/720 = 1.5, and 598/1.5 = 398.67, cast to 398; the extra
        // dimension is then added.
        int frameMinHeight = getResources().getDimensionPixelSize(R.dimen.login_activity_top_frame_extract_height) + ((int) (598.0f / (1080.0f / ((float) getResources().getDisplayMetrics().widthPixels))));
        LinearLayout topFrame = (LinearLayout) findViewById(R.id.ll_two);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topFrame.getLayoutParams();
        params.height = frameMinHeight;
        topFrame.setLayoutParams(params);
    }

    public void button_yunLogin(View v) {
        // Both the list and the window must exist; if either is missing, loading is still under
        // way.
        if (XiaoiApplication.getInstance().m_crPackInfoList == null || this.m_packageSelectWin == null) {
            Toast.makeText(this, "正在获取数据,请稍后……", 0).show();
            return;
        }
        ErrorReporter.trackEvent(this, "Click_Create");
        this.m_packageSelectWin.Show(null);
    }

    public void main_title_left_back(View v) {
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiaoi_activity_login);
        DoCheckAndInit(this);
        UpdateTopFrameHeight();
        // Shows a long toast (duration 1) when AppConfig.UserFormatServer is false.
        if (!AppConfig.UserFormatServer) {
            Toast.makeText(this, "当前连接内网环境", 1).show();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Key code 4 is the back key; it is always consumed here, and the method returns true.
        if (keyCode == 4) {
            onBackPressed();
            long cTime = System.currentTimeMillis();
            // A first press, or one more than 3000 ms after the last, only records the time. For
            // example, presses 2500 ms apart finish the activity, while presses 3500 ms apart only
            // reset the timer.
            if (this.lastClickTime == 0 || cTime - this.lastClickTime > 3000) {
                this.lastClickTime = System.currentTimeMillis();
            } else {
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    protected void onPause() {
        super.onPause();
        // Reports pause to the analytics agent, paired with the resume report in onResume.
        ErrorReporter.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        ErrorReporter.onResume(this);
    }
}
