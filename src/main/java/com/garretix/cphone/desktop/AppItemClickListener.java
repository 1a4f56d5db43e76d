/*
 * Turns taps on desktop items into screen launches and play sessions, and turns long presses and
 * delete-badge taps into delete-mode changes. A fixed id such as "guide", "setting" or "uploadApp"
 * opens its screen. Any other id is treated as a package name: it is launched fresh or reattached
 * to a running task on the current device, depending on network testing state, review status and
 * whether the device is ordinary. Delete mode lives in the shared DesktopControler, so a long
 * press here changes what every item shows until a tap or a delete click resets it.
 */
package com.garretix.cphone.desktop;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.garretix.corassist.Activity.StartupActivity;
import com.garretix.cphone.GarreTix.PlayActivity;
import com.garretix.cphone.R;
import com.garretix.cphone.WebViewActivity;
import com.garretix.cphone.app.recommend.RecommendAppActivity;
import com.garretix.cphone.app.upload.UploadAppActivity;
import com.garretix.cphone.app.upload.UploadManagerActivity;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.core.ApkProcessor;
import com.garretix.cphone.core.DataDef;
import com.garretix.cphone.core.NetworkDetector;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.commondef.TaskCallback;
import com.garretix.cphone.core.data.DataManager;
import com.garretix.cphone.core.data.TaskFactory;
import com.garretix.cphone.core.setting.SettingManager;
import com.garretix.cphone.core.typedef.DesktopAppInfo;
import com.garretix.cphone.core.typedef.DeviceInfo;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.cphone.core.typedef.TaskInfo;
import com.garretix.cphone.setting.SettingActivity;
import com.garretix.cphone.user.BuyVipGuideActivity;
import com.garretix.cphone.user.LoginActivity;
import com.garretix.cphone.user.ReceiveVipActivity;
import com.garretix.cphone.widget.CommonDialog;
import com.garretix.cphone.widget.DialogBuilder;
import com.garretix.cphone.widget.DialogCallback;
import com.garretix.cphone.widget.ItemEvent;
import com.garretix.sak.ToastUtil;
import com.garretix.corassist.Utils.klog.KLog;
import com.umeng.analytics.MobclickAgent;

public class AppItemClickListener implements ItemEvent {
    private static final String LogTag = DataDef.LogTag;
    private BaseActivity m_activity;
    /**
     * Singleton captured at construction and used for the uid, current device and virtual id;
     * onItemLoginClick and onDeleteClick fetch DataManager.getInstance() again instead of reading
     * this field.
     */
    public DataManager m_dataManager;

    public AppItemClickListener(BaseActivity activity)
    {
        m_activity = activity;
        m_dataManager = DataManager.getInstance();
    }

    @Override
    public void onItemClick(String itemId, View itemView) {
        // An item whose id was never set reports null and is ignored.
        if (itemId == null) {
            return;
        }

        // While delete badges are showing, a tap only cancels delete mode, so the user has to tap
        // again to open the item.
        if (DesktopControler.getInstance().isDeleteMode()) {
            DesktopControler.getInstance().setCurrentMode(DesktopControler.ItemMode.S_Normal);
            return;
        }

        if (itemId.equals("guide")) {
            SettingManager.getInstance().setShowMainNewTips(false);
            // Clears the main-page new-tips flag as soon as the guide page is opened.
            WebViewActivity.startWithoutTitle(m_activity, UrlConfig.getUserGuidPage());
            MobclickAgent.onEvent(m_activity, "Click_Desktop_Setting");
        } else if (itemId.equals("setting")) {
            Intent intent = new Intent(m_activity, SettingActivity.class);
            m_activity.startActivity(intent);
            MobclickAgent.onEvent(m_activity, "Click_Desktop_Setting");
        } else if (itemId.equals("freeGetVip")) {
            ReceiveVipActivity.start(m_activity);
        } else if (itemId.equals("invite")) {
            WebViewActivity.startWithoutTitle(m_activity, UrlConfig.getInvitePageUrl(m_dataManager.getUid()));
        } else if (itemId.equals("uploadApp")) {
            // An upload that is running or has failed opens UploadManagerActivity; every other
            // processor status opens UploadAppActivity instead.
            switch (ApkProcessor.getInstance().getStatus()) {
            case S_Uploading:
            case S_Fail: {
                Intent intent = new Intent(m_activity, UploadManagerActivity.class);
                m_activity.startActivity(intent);
                break;
            }
            default: {
                Intent intent = new Intent(m_activity, UploadAppActivity.class);
                m_activity.startActivity(intent);
                break;
            }
            }
            MobclickAgent.onEvent(m_activity, "Click_Desktop_Upload");
        } else if (itemId.equals("recommend")) {
            Intent intent = new Intent(m_activity, RecommendAppActivity.class);
            // SDK_INT above 21 means API 22 and later, which get a scene transition built from
            // this activity; older versions use a plain start.
            if (Build.VERSION.SDK_INT > 21) {
                m_activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(m_activity).toBundle());
            }
            else {
                m_activity.startActivity(intent);
            }
            MobclickAgent.onEvent(m_activity, "Click_Desktop_Recommend");
        } else if (itemId.equals("comunity")) {
            WebViewActivity.startWithoutTitle(m_activity, UrlConfig.getCommunityPageUrl());
        } else if (itemId.equals("xiaoi")) {
            // A logged-out user only gets a dialog; its positive button dismisses it and opens
            // LoginActivity, and its negative button does nothing here.
            if (!DataManager.getInstance().hasLogin()) {
                final CommonDialog cphoneDialog = CommonDialog.newAlertInstance(R.drawable.dialog_warning_icon, "请先登录哦~",
                        "登录即可24小时帮你激活宝箱", "", "立刻登录");
                cphoneDialog.setCallback(new DialogCallback() {
                    @Override
                    public void onPositiveButtonClick() {
                        cphoneDialog.dismiss();
                        m_activity.startActivity(new Intent(m_activity, LoginActivity.class));
                    }

                    @Override
                    public void onNegativeButtonClick() {
                    }
                });
                cphoneDialog.show(m_activity.getSupportFragmentManager());
            } else {
                Intent intent = new Intent(m_activity, StartupActivity.class);
                // The extra is 1 only for S_Bad and 0 for every other status, including S_Testing.
                intent.putExtra("NETWORK_STATUS", NetworkDetector.getInstance().getNetworkStatus() == NetworkDetector.NetworkStatus.S_Bad ? 1 : 0);
                m_activity.startActivity(intent);
            }
        } else {
            // Every id not matched above is a package name whose desktop entry and running task
            // are looked up on the current device.
            NetworkDetector.NetworkStatus networkStatus = NetworkDetector.getInstance().getNetworkStatus();

            // While the network speed test is running, launches are refused with a toast and
            // nothing else happens.
            if (networkStatus == NetworkDetector.NetworkStatus.S_Testing) {
                ToastUtil.showLong("测速中,请稍后...");
            } else {
                DeviceInfo deviceInfo = m_dataManager.getCurrentDevice();
                String packName = itemId;
                // appInfo is null when the package has no desktop entry; the review checks are
                // then skipped, ordinary devices return, and other devices can still attach to a
                // running task.
                final DesktopAppInfo appInfo = deviceInfo.getDesktopInfo().get(packName);
                if (appInfo != null) {
                    if (appInfo.status == 1) { // waiting for check.
                        ToastUtil.showLong("应用正在审核中,请稍后再试");
                        return;
                    } else if (appInfo.status == 2) { // app check fail. forbid start.
                        ToastUtil.showLong("启动失败,应用审核未通过");
                        return;
                    }
                }

                // Ordinary devices start a fresh session with the configured play-time limit when the
                // app has a desktop entry. They never reach the running-task lookup below.
                boolean ordinaryUser = deviceInfo.isOrdinary();
                if (ordinaryUser) {
                    if (appInfo == null) {
                        return;
                    }
                    // Multi-task apps offer a VIP purchase first; declining still starts the app
                    // through the same time-limited path as the non-multi-task branch.
                    if (appInfo.multiTask) {
                        DialogBuilder.newWarningDlg().
                                setIcon(R.drawable.vip_warning_dialog_icon).setTitle("VIP专属功能").
                                addText("此应用需要多任务协同运行").addText("开通VIP启用多任务协同功能").
                                addButton("开通VIP").addButton("继续使用").
                                setCallback(new DialogCallback() {
                                    @Override
                                    public void onPositiveButtonClick() {
                                        BuyVipGuideActivity.startBuySingleDevice(m_activity);
                                    }

                                    @Override
                                    public void onNegativeButtonClick() {
                                        ordinaryUserStartApp(appInfo);
                                    }
                                }).show(m_activity.getSupportFragmentManager());
                    } else {
                        ordinaryUserStartApp(appInfo);
                    }
                    return;
                }

                // Matching ignores the version code, so any running task for the package counts as
                // an existing session to reattach to.
                TaskInfo taskInfo = deviceInfo.getTaskListInfo().getByPackNameWithoutVerCode(packName);
                KLog.fi(null, "on click item. packName(%s)  taskInfo:(%s)  taskCount: (%d)",
                        packName, String.valueOf(taskInfo), deviceInfo.getTaskListInfo().size());

                if (taskInfo != null) {
                    if (taskInfo.getStatus() == 400) { // previous task is closing
                        ToastUtil.showLong("上一个任务正在关闭中...");
                    } else {
                        // Reattaches using the host name and session id of the task that is
                        // already running, rather than creating a new session.
                        PlayActivity.attachStart(m_activity, deviceInfo.getVirtualId(),
                                packName, taskInfo.getHostName(), taskInfo.getSessionId()
                        );
                    }
                } else {
                    // With no running task and no desktop entry, the tap has no effect; this start
                    // passes true and a limit of 0, where ordinaryUserStartApp passes false and
                    // the configured limit.
                    if (appInfo != null) {
                        PlayActivity.normalStart(m_activity, m_dataManager.getCurrentVirtualId(),
                                appInfo.packName, appInfo.appName, appInfo.needHp, true, 0);
                    }
                }
            }
        }

    }

    /**
     * Reads the max play time from the app config on each call, so a config update applies to the
     * next start.
     */
    private void ordinaryUserStartApp(DesktopAppInfo appInfo) {
        int maxPlayTime = m_dataManager.getAppConfg().getMaxPlayTime();
        PlayActivity.normalStart(m_activity, m_dataManager.getCurrentVirtualId(),
                appInfo.packName, appInfo.appName, appInfo.needHp, false, maxPlayTime);
    }

    @Override
    public void onItemLoginClick(String itemId) {
        DataManager dataManager = DataManager.getInstance();
        DesktopAppInfo appInfo = dataManager.getCurrentDesktopInfo().get(itemId);

        // Unknown or non-deletable ids leave the mode unchanged; the long-pressed appInfo is
        // handed to the controller along with S_Delete.
        if (appInfo != null && appInfo.canDelete()) {
            DesktopControler.getInstance().setCurrentMode(DesktopControler.ItemMode.S_Delete, appInfo);
        }
    }

    @Override
    public void onDeleteClick(String itemId) {
        final DataManager dataManager = DataManager.getInstance();
        DesktopAppInfo appInfo = dataManager.getCurrentDesktopInfo().get(itemId);

        if (appInfo != null && appInfo.canDelete()) {
            // The callback ignores the result, so nothing in this class reacts to whether the
            // removal succeeded.
            TaskFactory.getInstance().newRemoveDesktopAppTask(
                    dataManager.getCurrentVirtualId(),
                    appInfo.packName
            ).execute(new TaskCallback<Void>() {
                @Override
                public void onTaskComplete(Result result, Void resp) {

                }
            });
        }

        // Delete mode ends whether or not a removal task was queued.
        DesktopControler.getInstance().setCurrentMode(DesktopControler.ItemMode.S_Normal);
    }
}
