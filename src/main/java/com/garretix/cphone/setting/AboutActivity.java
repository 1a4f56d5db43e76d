package com.garretix.cphone.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garretix.cphone.R;
import com.garretix.cphone.StartupActivity;
import com.garretix.cphone.api.ServerConfig;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.message.LiveUpdateDialog;
import com.garretix.cphone.message.StatusListener;
import com.garretix.cphone.message.UpdateManager;
import com.garretix.util.ToastUtils;
import com.garretix.util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Timestamps of recent icon taps, oldest first; each tap trims entries older than two seconds.
     */
    private ArrayList<Long> clickTimes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ViewUtils.setText3(this, R.id.version, "V" + ThisApplication.getInstance().getVersionName());
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // The year is clamped so the range never ends before 2016; a device clock set to 2010
        // still shows 2014-2016.
        if (currentYear < 2016) {
            currentYear = 2016;
        }
        ViewUtils.setText3(this, R.id.copy_right, String.format(Locale.CHINESE, "CopyRight @2014-%d", currentYear));
        Button updateBtn = (Button) findViewById(R.id.update_button);
        updateBtn.setOnClickListener(this);
        // The label changes only when an update is already known; otherwise the layout's text
        // stays.
        if (UpdateManager.getInstance().hasUpdate()) {
            updateBtn.setText("下载新版本");
        }
        findViewById(R.id.icon).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_button:
                UpdateManager.getInstance().checkUpdate(false, new StatusListener() {

                    @Override
                    public void onStatus(int status) {
                        // Only status 0 leads to reading the update result; any other value shows
                        // the retry toast.
                        if (status == 0) {
                            if (UpdateManager.getInstance().hasUpdate()) {
                                LiveUpdateDialog.newInstance().show(getSupportFragmentManager());
                            } else {
                                ToastUtils.showLongToast("当前已经是最新版本");
                            }
                        } else {
                            ToastUtils.showLongToast("请求失败，请稍后再试");
                        }
                    }
                });
                break;
            case R.id.icon: {
                // four taps within two seconds switch the server environment
                long t = System.currentTimeMillis();
                clickTimes.add(t);
                // Example: taps at 0, 500, 1200 and 1900 ms all lie within 2000 ms of the newest,
                // so the fourth one triggers the switch; a tap at 2600 ms would first drop the one
                // at 0, since 2600 - 0 > 2000.
                while (!clickTimes.isEmpty() && t - clickTimes.get(0) > 2000) {
                    clickTimes.remove(0);
                }
                if (clickTimes.size() >= 4) {
                    // Cleared before switching, so the next tap sequence starts from zero.
                    clickTimes.clear();
                    syncDeviceInfo();
                }
            }
            break;
        }
    }

    /**
     * The flag is flipped first, so the toast below reads the new environment.
     */
    private void syncDeviceInfo() {
        ServerConfig.setDebugFlag(!ServerConfig.isDebugMode());

        ThisApplication app = ThisApplication.getInstance();
        for (BaseActivity activity : app.getActivities()) {
            activity.finish();
        }
        app.clearActivities();
        finish();
        app.uninitSdk();
        ToastUtils.showLongToast(String.format("切换到%s环境", ServerConfig.isDebugMode() ? "内网" : "外网"));
        Intent restart = new Intent(app, StartupActivity.class);
        // NEW_TASK is required because the intent is started from the application context while
        // every activity is finishing.
        restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(restart);
    }
}
