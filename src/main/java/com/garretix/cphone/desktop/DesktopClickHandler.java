/*
 * Turns events from desktop item views into actions. It uses the CPhoneManager singleton for the
 * current device, user and app list, and the DesktopManager singleton for the desktop mode. A long
 * press on an unlocked app switches the desktop into delete mode. A tap on the delete badge sends
 * a bind request for that app and returns to normal mode. A plain tap first leaves delete mode if
 * it is active; otherwise it is dispatched by package id, either to a built-in desktop entry or to
 * starting or reattaching a cloud app session through PlayActivity.
 */
package com.garretix.cphone.desktop;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.analytics.agent.ErrorReporter;
import com.garretix.cphone.GarreTix.PlayActivity;
import com.garretix.cphone.R;
import com.garretix.cphone.WebViewActivity;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.api.ApkUploader;
import com.garretix.cphone.api.AppConstants;
import com.garretix.cphone.api.SpeedTestManager;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.core.config.AppPrefs;
import com.garretix.cphone.core.model.AppEntry;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.DeviceRecord;
import com.garretix.cphone.core.model.SessionInfo;
import com.garretix.cphone.request.ApiTask;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.app.recommend.RecommendAppActivity;
import com.garretix.cphone.app.upload.UploadAppActivity;
import com.garretix.cphone.app.upload.UploadManagerActivity;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.setting.SettingActivity;
import com.garretix.cphone.user.BuyVipGuideActivity;
import com.garretix.cphone.user.LoginActivity;
import com.garretix.cphone.user.ReceiveVipActivity;
import com.garretix.cphone.widget.CommonDialog;
import com.garretix.cphone.widget.CommonDialogBuilder;
import com.garretix.cphone.widget.DialogClickListener;
import com.garretix.cphone.widget.ItemSelectListener;
import com.garretix.corassist.Activity.StartupActivity;
import com.garretix.util.ToastUtils;
import com.garretix.util.log.LogManager;
import com.garretix.wechat.WeChatLauncher;

public class DesktopClickHandler implements ItemSelectListener {


    /**
     * Taken from CPhoneManager.getInstance() once at construction; most branches below read the
     * current device, IMEI and user through it.
     */
    public CPhoneManager session;
    private BaseActivity activity;

    private final static String TAG = AppConstants.APP_NAME;

    public DesktopClickHandler(BaseActivity activity) {
        this.activity = activity;
        this.session = CPhoneManager.getInstance();
    }

    /**
     * Free devices launch with the app config's play time limit; the non-free path further down
     * passes true and 0 (no limit) instead.
     */
    private void launchApp(final AppEntry e) {
        int maxPlayTime = session.getCloudInfo().getMaxPlayTime();
        PlayActivity.startNormal(activity, session.getCurrentImei(), e.packageName, e.appName, e.priorityValue, false, maxPlayTime);
    }

    @Override
    public void onItemSelected(String packName) {
        AppEntry item = CPhoneManager.getInstance().getCurrentAppList().findByPackage(packName);
        // Missing or locked entries are ignored, so only unlocked apps can enter delete mode.
        if (item != null && item.isUnlocked()) {
            DesktopManager.getInstance().setStateWithItem(DesktopManager.DesktopState.S_Delete,
                    item);
        }
    }

    @Override
    public void onItemViewSelected(String packName, View view) {
        // A null id is ignored entirely.
        if (packName != null) {
            // While delete mode is on, any tap, whatever its id, only returns to normal mode and
            // launches nothing.
            if (DesktopManager.getInstance().isDeleteMode()) {
                DesktopManager.getInstance().setState(DesktopManager.DesktopState.S_Normal);
            } else {
                // Built-in desktop entries are matched by fixed ids before the device's app list
                // is searched.
                if (packName.equals("guide")) {
                    // Clearing this flag hides the guide's new-tip badge the next time
                    // DesktopPageFragment.onResume runs.
                    AppPrefs.getInstance().setShowMainNewTips(false);
                    WebViewActivity.openUrl(activity, ApiUrls.getAppHelpUrl());
                    ErrorReporter.reportEvent(activity, "Click_Desktop_Setting");
                } else if (packName.equals("setting")) {
                    Intent intent = new Intent(activity, SettingActivity.class);
                    activity.startActivity(intent);
                    ErrorReporter.reportEvent(activity, "Click_Desktop_Setting");
                } else if (packName.equals("freeGetVip")) {
                    ReceiveVipActivity.launch(activity);
                } else if (packName.equals("invite")) {
                    WebViewActivity.openUrl(activity, ApiUrls.getShareAwardUrl(session.getUserAlias()));
                } else if (packName.equals("uploadApp")) {
                    // An upload in progress or a failed one opens the upload manager; any other
                    // uploader state opens the screen for starting a new upload.
                    switch (ApkUploader.getInstance().getStatus()) {
                        case S_Uploading:
                        case S_Fail: {
                            Intent intent = new Intent(activity, UploadManagerActivity.class);
                            activity.startActivity(intent);
                        }
                        break;
                        default: {
                            Intent intent = new Intent(activity, UploadAppActivity.class);
                            activity.startActivity(intent);
                        }
                        break;
                    }
                    ErrorReporter.reportEvent(activity, "Click_Desktop_Upload");
                } else if (packName.equals("recommend")) {
                    Intent intent = new Intent(activity, RecommendAppActivity.class);
                    // Only API 22 and above get the scene transition; older versions start the
                    // activity without it.
                    if (Build.VERSION.SDK_INT > 21) {
                        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle();
                        activity.startActivity(intent, bundle);
                    } else {
                        activity.startActivity(intent);
                    }
                    ErrorReporter.reportEvent(activity, "Click_Desktop_Recommend");
                } else if (packName.equals("comunity")) {
                    AppPrefs.getInstance().setShowCommunityNewTips(false);
                    WebViewActivity.openUrl(activity, ApiUrls.getCommunityAppUrl());
                    ErrorReporter.reportEvent(activity, "Click_Desktop_Community");
                } else if(packName.equals("xiaoi")) {
                    // Without a user phone a login prompt is shown instead. Its left button closes
                    // the dialog and opens LoginActivity, and its right button does nothing.
                    if (!CPhoneManager.getInstance().hasUserPhone()) {
                        final CommonDialog dialog = CommonDialog.newAlertDialog(R.drawable.dialog_warning_icon, "请先登录哦~", "登录即可24小时帮你激活宝箱", "", "立刻登录");
                        dialog.setClickListener(new DialogClickListener() {
                            @Override
                            public void onLeftClick() {
                                dialog.dismiss();
                                activity.startActivity(new Intent(activity, LoginActivity.class));
                            }

                            @Override
                            public void onRightClick() {
                            }
                        });
                        dialog.show(activity.getSupportFragmentManager());
                    } else {
                        Intent intent = new Intent(activity, StartupActivity.class);
                        // The extras use fixed key names; device_id and push_deivce_id both carry
                        // the client id.
                        intent.putExtra("phone", session.getAccount());
                        intent.putExtra("uid", session.getUserAlias());
                        intent.putExtra("token", session.getUserPhone());
                        intent.putExtra("virtual_id", session.getCurrentImei());
                        intent.putExtra("device_id", ThisApplication.getInstance().getClientId());
                        intent.putExtra("push_deivce_id", ThisApplication.getInstance().getClientId());
                        // Sends 1 when the speed test rated the network S_Bad and 0 for any other
                        // level.
                        intent.putExtra("NETWORK_STATUS", (SpeedTestManager.getInstance().getLevel() == SpeedTestManager.SpeedLevel.S_Bad) ? 1 : 0);
                        activity.startActivity(intent);
                    }
                } else if (packName.equals("wechat")) {
                    if (!CPhoneManager.getInstance().hasUserPhone()) {
                        final CommonDialog dialog = CommonDialog.newAlertDialog(R.drawable.dialog_warning_icon, "请先登录哦~", "登录即可使用微信小号~", "", "立刻登录");
                        dialog.setClickListener(new DialogClickListener() {
                            @Override
                            public void onLeftClick() {
                                dialog.dismiss();
                                activity.startActivity(new Intent(activity, LoginActivity.class));
                            }

                            @Override
                            public void onRightClick() {
                            }
                        });
                        dialog.show(activity.getSupportFragmentManager());
                    } else {
                        AppPrefs.getInstance().setShowWechatNewTips(false);
                        WeChatLauncher.getInstance().launch(activity.getApplicationContext(), activity, session.getCurrentImei());
                    }
                } else if(packName.equals("service_xiaoi")) {
                    WebViewActivity.openUrl(activity, ApiUrls.getDocUrl());
                } else if (SpeedTestManager.getInstance().getLevel() == SpeedTestManager.SpeedLevel.S_Testing) {
                    ToastUtils.showLongToast("测速中,请稍后...");
                } else {
                    DeviceRecord deviceRecord = session.getCurrentDevice();
                    AppEntry appEntry = deviceRecord.getAppList().findByPackage(packName);
                    // Status 1 and 2 block the launch with a message. An id not in the list falls
                    // through with a null entry.
                    if (appEntry != null) {
                        if (appEntry.status == 1) {
                            ToastUtils.showLongToast("应用正在审核中,请稍后再试");
                            return;
                        } else if (appEntry.status == 2) {
                            ToastUtils.showLongToast("启动失败,应用审核未通过");
                            return;
                        }
                    }
                    // Free devices always start a new session; non-free devices reattach to a
                    // running session when one exists.
                    if (deviceRecord.isFree()) {
                        // A final copy is needed because the anonymous dialog listener below
                        // captures it.
                        final AppEntry finalAppEntry = appEntry;
                        // On a free device, an id missing from the app list starts nothing.
                        if (appEntry == null) {
                            return;
                        } else if (appEntry.plugin) {
                            CommonDialogBuilder.newWarningBuilder().setIconRes(R.drawable.vip_warning_dialog_icon)
                                    .setTitle("VIP专属功能")
                                    .addSubtitle("此应用需要多任务协同运行")
                                    .addSubtitle("开通VIP启用多任务协同功能")
                                    .addButton("开通VIP")
                                    .addButton("继续使用")
                                    .setClickListener(new DialogClickListener() {
                                        @Override
                                        public void onLeftClick() {
                                            BuyVipGuideActivity.startGuide(activity);
                                        }

                                        @Override
                                        public void onRightClick() {
                                            launchApp(finalAppEntry);
                                        }
                                    })
                                    .show(activity.getSupportFragmentManager());
                        } else {
                            launchApp(appEntry);
                        }
                    } else {
                        // Running sessions are looked up by package name, so a session can be
                        // reattached even when the app is missing from the list.
                        SessionInfo info = deviceRecord.getStateInfo().findByPath(packName);
                        LogManager.infoFormat(null, "on click item. packName(%s)  taskInfo:(%s)  taskCount: (%d)", packName, String.valueOf(info), deviceRecord.getStateInfo().size());
                        if (info != null) {
                            // For a session with status 400 only a message is shown. Any other
                            // status reattaches using the session's host name and session id.
                            if(info.getStatus() == 400) {
                                ToastUtils.showLongToast("上一个任务正在关闭中...");
                            } else {
                                PlayActivity.startAttach(activity, deviceRecord.getVirtualId(), packName, info.getHostName(), info.getSessionId());
                            }
                        } else {
                            // With neither a session nor an entry, the tap does nothing.
                            if (appEntry != null) {
                                PlayActivity.startNormal(activity, session.getCurrentImei(), appEntry.packageName, appEntry.appName, appEntry.priorityValue, true, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemLongPressed(String packName) {
        CPhoneManager session = CPhoneManager.getInstance();
        AppEntry item = session.getCurrentAppList().findByPackage(packName);
        if (item != null && item.isUnlocked()) {
            // The request is only made for unlocked entries, the same test that let the item enter
            // delete mode, and its callback ignores the response.
            ApiTask<Void> task = RequestManager.getInstance().requestBindDevice(session.getCurrentImei(), item.packageName);
            task.setCallback(new ResultCallback<Void>() {
                @Override
                public void onResult(BaseResponse response, Void result) {
                }
            });
        }
        // This runs whether or not a request was made, so every delete-badge tap ends delete mode.
        DesktopManager.getInstance().setState(DesktopManager.DesktopState.S_Normal);
    }
}
