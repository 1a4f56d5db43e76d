package com.garretix.cphone.desktop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.garretix.cphone.R;
import com.garretix.cphone.api.SpeedTestManager;
import com.garretix.cphone.api.UploadEvents;
import com.garretix.cphone.app.marekt.MarketActivity;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.core.model.DeviceRecord;
import com.garretix.cphone.user.LoginActivity;
import com.garretix.cphone.user.UserInfoActivity;
import com.garretix.sak.BitmapCache;
import com.garretix.util.NetworkUtils;
import com.garretix.util.ViewUtils;

import de.greenrobot.event.EventBus;

/**
 * The desktop: the current device's apps in pages (DesktopClient), the device's name and VIP
 * badge on top, and the bottom bar that opens device switching, the task manager, the market and
 * the user's page.
 */
public class DesktopActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_LOCATE_PACK = "LocatePack";

    private DesktopClient desktopClient = null;
    private DesktopBottomHPItem taskItem = null;

    /**
     * Brings the one desktop to the front; screens above it are closed.
     */
    public static void start(Activity activity) {
        activity.startActivity(newIntent(activity));
    }

    /**
     * The same, from the inner screens that lead back to the desktop.
     */
    public static void start2(Activity activity) {
        start(activity);
    }

    /**
     * Opens the desktop at the page that holds the given app, e.g. one just added to it.
     */
    public static void startWithLocatePack(Activity activity, String appId) {
        Intent intent = newIntent(activity);
        intent.putExtra(EXTRA_LOCATE_PACK, appId);
        activity.startActivity(intent);
    }

    private static Intent newIntent(Activity activity) {
        Intent intent = new Intent(activity, DesktopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private void locatePack(Intent intent) {
        String appId = intent.getStringExtra(EXTRA_LOCATE_PACK);
        if (!TextUtils.isEmpty(appId)) {
            desktopClient.showAppPage(appId);
        }
    }

    private void refreshBottomBar() {
        DeviceRecord device = account.getCurrentDevice();
        if (device == null) {
            return;
        }
        ViewUtils.setText3(this, R.id.tv_device_name, device.getName());
        ViewUtils.setImageDrawable3(this, R.id.iv_vip_status, ContextCompat.getDrawable(this,
                device.isFree() ? R.drawable.desktop_vip_off : R.drawable.desktop_vip_on));
        taskItem.setProgress(account.getCurrentAccountInfo().totalSize(), device.getPVal());
        taskItem.setBadgeCount(account.getCurrentAccountInfo().size());
    }

    /**
     * Switch device and the task manager blur a picture of the desktop behind them.
     */
    private void keepSnapshot() {
        View root = findViewById(R.id.rl_root_frame);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            BitmapCache.setmBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bottom_switch_device) {
            keepSnapshot();
            SwitchDeviceActivity.start(this);
        } else if (id == R.id.bottom_task_manager) {
            keepSnapshot();
            TaskManagerActivity.launch(this);
        } else if (id == R.id.bottom_market) {
            startActivity(new Intent(this, MarketActivity.class));
        } else if (id == R.id.bottom_user) {
            startActivity(new Intent(this, account.hasUserPhone() ? UserInfoActivity.class : LoginActivity.class));
        }
    }

    @Override
    protected void onInitFinished() {
        DesktopManager.getInstance().buildMenuItems();
        EventBus.getDefault().post(new UploadEvents.ApkClearEvent());
        SpeedTestManager.getInstance().checkAndTest(this, new SpeedTestManager.SpeedTestCallback() {
            @Override
            public void onNetState(NetworkUtils.NetworkType netState) {
            }

            @Override
            public void onSpeedTestResult(NetworkUtils.NetworkType netState, SpeedTestManager.SpeedLevel level) {
            }
        }, false);
        refreshBottomBar();
        locatePack(getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SwitchDeviceActivity answers request 0 with RESULT_OK once another device is current.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            DesktopManager.getInstance().buildMenuItems();
            EventBus.getDefault().post(new UploadEvents.ApkClearEvent());
            refreshBottomBar();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        locatePack(intent);
    }

    @Override
    public void onBackPressed() {
        if (DesktopManager.getInstance().isDeleteMode()) {
            DesktopManager.getInstance().setState(DesktopManager.DesktopState.S_Normal);
        } else {
            moveTaskToBack(true);
        }
    }

    public void onEventMainThread(UploadEvents.UploadStateEvent event) {
        refreshBottomBar();
    }

    public void onEventMainThread(UploadEvents.ApkEnabledEvent event) {
        refreshBottomBar();
    }

    public void onEventMainThread(UploadEvents.ApkRefreshEvent event) {
        refreshBottomBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desktop);
        desktopClient = (DesktopClient) findViewById(R.id.desktop_client);
        taskItem = (DesktopBottomHPItem) findViewById(R.id.bottom_task_manager);
        findViewById(R.id.bottom_switch_device).setOnClickListener(this);
        taskItem.setOnClickListener(this);
        findViewById(R.id.bottom_market).setOnClickListener(this);
        findViewById(R.id.bottom_user).setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
