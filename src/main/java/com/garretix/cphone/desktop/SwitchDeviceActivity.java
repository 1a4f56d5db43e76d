/*
 * Shows a device-switching screen over a blurred, tinted snapshot, with the account's devices in a
 * four-column grid whose first cell is an add-device tile. A plain tap on a device shows a loading
 * panel and, after 1.5 seconds, asks CPhoneManager to switch to it. The outcome is reported to the
 * caller through setResult. A multi-select mode, entered by onClickMultipleChoice, lets the user
 * tick devices and pass their virtual ids to the VIP purchase guide. Tapping the root frame leaves
 * select mode, or does nothing while a switch is loading, or else closes the screen.
 */
package com.garretix.cphone.desktop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Fade;
import android.transition.Transition;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.garretix.cphone.R;
import com.garretix.cphone.api.ToastHelper;
import com.garretix.cphone.core.model.DeviceRecord;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.user.BuyVipGuideActivity;
import com.garretix.cphone.widget.CommonDialog;
import com.garretix.cphone.widget.DialogClickListener;
import com.garretix.cphone.widget.SwitchDeviceLoadingPanel;
import com.garretix.sak.BitmapCache;
import com.garretix.util.StackBlur;
import com.garretix.util.ToastUtils;
import com.garretix.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SwitchDeviceActivity extends BaseActivity {

    private RelativeLayout rootFrame;
    private RecyclerView deviceList;
    private SwitchDeviceAdapter deviceAdapter;
    private SwitchDeviceLoadingPanel loadingPanel;

    private View blurBackground;

    /**
     * Started for a result with request code 0. On Lollipop and later it passes a scene-transition
     * bundle, so the Fade transitions set in onCreate play.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SwitchDeviceActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.startActivityForResult(
                    intent
                    , 0
                    , ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
        } else {
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * Scales the source down by 8, tints it with the switch_device_bg colour, blurs it with radius
     * 20, and sets the result as the view's background. A 1080x1920 display gives a 135x240
     * overlay. A null or recycled bitmap, or a zero display size, leaves the background unchanged.
     */
    public static void applyBlurBackground(Bitmap fromBitmap, View toView) {
        final int w = toView.getResources().getDisplayMetrics().widthPixels;
        final int h = toView.getResources().getDisplayMetrics().heightPixels;

        if (fromBitmap != null && !fromBitmap.isRecycled() && w > 0 && h > 0) {
            final float radius = 20;
            final float scaleFactor = 8f;
            Bitmap overlay = Bitmap.createBitmap((int) (w / scaleFactor), (int) (h / scaleFactor), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(overlay);
            // The canvas is scaled down, so the bitmap and the mask rectangle below are drawn in
            // full-size coordinates and shrink by 8.
            canvas.scale(1 / scaleFactor, 1 / scaleFactor);
            Paint paint = new Paint();
            // Bitmap filtering smooths the downscale before the blur runs.
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(fromBitmap, 0, 0, paint);
            //遮罩层画笔
            Paint paintMask = new Paint();
            paintMask.setAntiAlias(true);
            paintMask.setColor(ContextCompat.getColor(toView.getContext(), R.color.switch_device_bg));
            // The mask covers the source bitmap's full area in full-size coordinates and tints
            // everything drawn beneath it.
            canvas.drawRect(new RectF(0, 0, fromBitmap.getWidth(), fromBitmap.getHeight()), paintMask);

            overlay = StackBlur.blur(overlay, (int) radius, true);
            Drawable drawable = new BitmapDrawable(toView.getResources(), overlay);
            toView.setBackground(drawable);
        }
    }


    private void syncDeviceInfo() {
        String deviceType = CPhoneManager.getInstance().getCurrentDevice().getName();
        // Long device names are cut to 6 characters, so a name such as "ABCDEFGH" shows as
        // "ABCDEF".
        if (deviceType.length() > 6) {
            deviceType = deviceType.substring(0, 6);
        }
        ViewUtils.setText3(this, R.id.phone_type_text, deviceType);
        if (CPhoneManager.getInstance().getCurrentDevice().isFree()) {
            ViewUtils.setImageDrawable3(this, R.id.iv_vip_status, ContextCompat.getDrawable(this, R.drawable.desktop_vip_off));
        } else {
            ViewUtils.setImageDrawable3(this, R.id.iv_vip_status, ContextCompat.getDrawable(this, R.drawable.desktop_vip_on));
        }

        //同步列表数据
        List<SwitchDeviceAdapter.DeviceItem> items = this.deviceAdapter.getItems();
        // Refills the adapter's own list in place, so the adapter sees the new items without being
        // replaced.
        items.clear();
        SwitchDeviceAdapter.DeviceItem addItem = new SwitchDeviceAdapter.DeviceItem();
        // View type 0 marks the add-device tile, which always sits at index 0; the selection loops
        // elsewhere start at index 1 to skip it.
        addItem.viewType = 0;

        items.add(0, addItem);
        for (int i = 0, count = account.getDeviceCount(); i < count; i++) {
            DeviceRecord dev = account.getDevice(i);
            if (dev.isFree()) {
                SwitchDeviceAdapter.DeviceItem item = new SwitchDeviceAdapter.DeviceItem();
                // The current device gets type 3 whether it is free or not. Other free devices get
                // type 2, and other devices get type 1.
                if (dev.getVirtualId().equals(account.getCurrentImei())) {
                    item.viewType = 3;
                } else {
                    item.viewType = 2;
                }
                item.device = dev;
                items.add(item);
            } else {
                SwitchDeviceAdapter.DeviceItem item = new SwitchDeviceAdapter.DeviceItem();
                if (dev.getVirtualId().equals(account.getCurrentImei())) {
                    item.viewType = 3;
                } else {
                    item.viewType = 1;
                }
                item.device = dev;
                items.add(item);
            }
        }
        this.deviceAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        rootFrame = (RelativeLayout) findViewById(R.id.rl_root_frame);
        loadingPanel = (SwitchDeviceLoadingPanel) findViewById(R.id.v_loading_cover);


        blurBackground = findViewById(R.id.v_blur_bg);
        // Runs once, just before the first draw, and removes itself first so later frames don't
        // blur the snapshot again.
        blurBackground.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                blurBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                SwitchDeviceActivity.applyBlurBackground(BitmapCache.getmBitmap(), blurBackground);
                return true;
            }
        });

        //蒙层背景
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1f);
        blurBackground.startAnimation(alphaAnimation);

        //设置设备列表
        deviceList = (RecyclerView) findViewById(R.id.rv_device_list);
        List<SwitchDeviceAdapter.DeviceItem> items = new ArrayList<>();
        this.deviceAdapter = new SwitchDeviceAdapter(items);
        // Four devices per row.
        GridLayoutManager glm = new GridLayoutManager(this, 4);
        this.deviceList.setLayoutManager(glm);
        this.deviceList.setAdapter(deviceAdapter);

        //设置事件处理
        initListeners();
        syncDeviceInfo();
    }

    private void initListeners() {
        rootFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While in select mode, a tap outside the list leaves select mode and restores the
                // multiple-choice button in place of the confirm box.
                if (deviceAdapter.isSelectMode()) {
                    deviceAdapter.setSelectMode(false);
                    deviceAdapter.setAllSelected(false);
                    deviceAdapter.notifyDataSetChanged();
                    findViewById(R.id.rl_confirm_box).setVisibility(View.GONE);
                    findViewById(R.id.tv_multiple_choice).setVisibility(View.VISIBLE);
                } else if (loadingPanel != null && loadingPanel.isShowing()) {
                    //什么也不做
                } else {
                    SwitchDeviceActivity.this.finish();
                }
            }
        });

        deviceAdapter.setListener(new SwitchDeviceAdapter.OnSwitchDeviceListener() {

            //多选模式下全选/取消全选，否则新增加设备
            @Override
            public void onSelectAll() {
                // Select mode toggles every item, the add tile included, as one group, based on
                // the adapter's current all-selected flag. Outside select mode, the same tile
                // opens the add-device dialog.
                if (deviceAdapter.isSelectMode()) {
                    if (deviceAdapter.isAllSelected()) {
                        for (int i = 0; i < deviceAdapter.getItems().size(); i++) {
                            deviceAdapter.getItems().get(i).checked = false;
                        }
                        deviceAdapter.setAllSelected(false);
                    } else {
                        for (int i = 0; i < deviceAdapter.getItems().size(); i++) {
                            deviceAdapter.getItems().get(i).checked = true;
                        }
                        deviceAdapter.setAllSelected(true);
                    }
                    deviceAdapter.notifyDataSetChanged();
                } else {
                    ToastHelper.showToast(SwitchDeviceActivity.this, "Click_Switch_Devices_Add_Device");
                    showAddDeviceDialog();
                }
            }

            //点击设备图标的业务处理
            @Override
            public void onItemClick(@NonNull String vid, @NonNull final SwitchDeviceAdapter.DeviceItem item) {
                if (deviceAdapter.isSelectMode()) {
                    item.checked = !item.checked;
                    // After each toggle, the all-selected flag is recomputed from the items, so
                    // the select-all control follows single taps.
                    if (isAllSelected()) {
                        deviceAdapter.setAllSelected(true);
                    } else {
                        deviceAdapter.setAllSelected(false);
                    }
                    deviceAdapter.notifyDataSetChanged();
                } else {
                    ToastHelper.showToast(SwitchDeviceActivity.this, "Click_Switch_Devices_Switch");
                    // The loading panel also makes root-frame taps do nothing until the switch
                    // result arrives.
                    loadingPanel.show();
                    SwitchDeviceActivity.this.postToMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CPhoneManager.getInstance().switchDeviceByName(item.device.getVirtualId(), true, new CPhoneManager.SwitchListener() {
                                @Override
                                public void onSwitchResult(int ret) {
                                    // The result may arrive after the screen has closed, so it is
                                    // dropped once the activity is finishing or destroyed.
                                    if (isFinishing() || isDestroyed()) {
                                        return;
                                    }
                                    loadingPanel.hide();
                                    switch (ret) {
                                        // Result 0 means success: RESULT_OK is set and the screen
                                        // closes through back navigation. Results 1 and 2 show a
                                        // failure dialog, and any other value cancels silently.
                                        case 0:
                                            setResult(RESULT_OK);
                                            SwitchDeviceActivity.this.onBackPressed();
                                            break;

                                        case 1:
                                        case 2:
                                            setResult(RESULT_CANCELED);
                                            CommonDialog cd = CommonDialog.newAlertDialog(R.drawable.dialog_warning_icon, "切换失败", "请稍后再试", "", "确定");
                                            cd.show(getSupportFragmentManager());
                                            break;

                                        default:
                                            setResult(RESULT_CANCELED);
                                            break;
                                    }
                                }
                            });
                        }
                    }, 1500);
                }
            }
        });
    }

    /**
     * True only when the list has at least one device and every item after the add tile is
     * checked. [add, A checked, B checked] reaches i == 2 and returns true, while [add, A checked,
     * B unchecked] breaks at B and returns false; a list holding only the add tile returns false.
     */
    private boolean isAllSelected() {
        boolean isAll = false;
        List<SwitchDeviceAdapter.DeviceItem> items = this.deviceAdapter.getItems();
        for (int i = 1; i < items.size(); i++) {
            //因为 index 0 是添加按钮，所以从1开始
            if (items.get(i).checked) {
                if (i == items.size() - 1) {
                    //所有的元素都是checked，则全选
                    isAll = true;
                }
                continue;
            }
            break;
        }
        return isAll;
    }

    private void showAddDeviceDialog() {
        // The "join VIP" dialog is shown when the user has no phone on record, or when the account
        // has at most one device and the current one is free. Otherwise the user is offered a new
        // VIP device.
        if (!CPhoneManager.getInstance().hasUserPhone() || (CPhoneManager.getInstance().getDeviceCount() <= 1 && CPhoneManager.getInstance().getCurrentDevice().isFree())) {
            final CommonDialog dialog = CommonDialog.newAlertDialog(R.drawable.vip_warning_dialog_icon, "请加入VIP", "您无法新增更多设备", "因当前设备未加入VIP", "加入VIP");
            dialog.setClickListener(new DialogClickListener() {
                @Override
                public void onLeftClick() {
                    // Only the left button acts: it dismisses the dialog and opens the VIP guide.
                    // The right button leaves the dialog as it is.
                    dialog.dismiss();
                    BuyVipGuideActivity.startGuide(SwitchDeviceActivity.this);
                }

                @Override
                public void onRightClick() {
                }
            });
            dialog.show(this.getSupportFragmentManager());
        } else {
            final CommonDialog dialog = CommonDialog.newAlertDialog(R.drawable.vip_warning_dialog_icon, "新增设备", "是否购买新VIP设备", "可随意切换使用", "购买VIP设备");
            dialog.setClickListener(new DialogClickListener() {
                @Override
                public void onLeftClick() {
                    dialog.dismiss();
                    BuyVipGuideActivity.startGuideForDevice(SwitchDeviceActivity.this);
                }

                @Override
                public void onRightClick() {
                }
            });
            dialog.show(this.getSupportFragmentManager());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        // initViews looks up views from the layout that onCreate sets as the content view.
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A window feature must be requested before setContentView, which is why this comes
            // before the layout is set below.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

            Transition enterFade = new Fade();
            enterFade.setDuration(100);
            getWindow().setEnterTransition(enterFade);

            Fade exitFade = new Fade();
            exitFade.setDuration(200);
            exitFade.setMode(Fade.MODE_OUT);
            getWindow().setExitTransition(exitFade);
        }
        setContentView(R.layout.activity_switch_device);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result for request codes 0 or 1 reloads the device list, so changes made
        // in the child screen appear.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 0:
                case 1:
                    syncDeviceInfo();
                    break;
            }
        }
    }

    public void onClickMultipleChoice(final View sender) {
        ToastHelper.showToast(this, "Click_Desktop_SwitchDevices");
        // Clears all ticks on entry, so each selection session starts empty.
        for (int i = 0; i < deviceAdapter.getItems().size(); i++) {
            deviceAdapter.getItems().get(i).checked = false;
        }
        this.deviceAdapter.setSelectMode(true);
        this.deviceAdapter.notifyDataSetChanged();
        ToastUtils.showShortToast("勾选需要续费VIP的设备");
        sender.setVisibility(View.GONE);
        findViewById(R.id.rl_confirm_box).setVisibility(View.VISIBLE);

    }

    public void onClickMultipleChoiceCancel(final View sender) {//取消多选
        this.deviceAdapter.setSelectMode(false);
        this.deviceAdapter.setAllSelected(false);
        this.deviceAdapter.notifyDataSetChanged();
        findViewById(R.id.rl_confirm_box).setVisibility(View.GONE);
        findViewById(R.id.tv_multiple_choice).setVisibility(View.VISIBLE);
    }

    public void onClickMultipleChoiceOK(final View sender) {
        ToastHelper.showToast(this, "Click_Switch_Devices_Multiple_Choice_OK");
        ArrayList<String> virtualIds = new ArrayList<>();
        int expiredCount = 0;
        // Starts at 1 to skip the add tile. Free devices among the ticked ones are counted as
        // expired: ticking free A and VIP B gives 2 ids and expiredCount 1.
        for (int i = 1; i < deviceAdapter.getItemCount(); i++) {
            SwitchDeviceAdapter.DeviceItem item = deviceAdapter.getItems().get(i);
            if (item.checked) {
                virtualIds.add(item.device.getVirtualId());
                if (item.device.isFree()) {
                    expiredCount++;
                }
            }
        }
        // With nothing ticked, a toast prompts the user and select mode stays on.
        if (virtualIds.size() <= 0) {
            ToastUtils.showShortToast("请选择续费设备!");
        } else {
            deviceAdapter.setSelectMode(false);
            deviceAdapter.setAllSelected(false);
            deviceAdapter.notifyDataSetChanged();
            BuyVipGuideActivity.startGuideForVids(this, virtualIds, expiredCount);
            findViewById(R.id.rl_confirm_box).setVisibility(View.GONE);
            findViewById(R.id.tv_multiple_choice).setVisibility(View.VISIBLE);
        }
    }
}
