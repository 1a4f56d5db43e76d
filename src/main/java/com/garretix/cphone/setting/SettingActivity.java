/*
 * Settings screen that links to the upload, definition, password, terms, feedback, about and share
 * pages, and offers a device reset to logged-in users. Each row is wired to onClick, which
 * switches on the view id to open the matching screen. The notify toggle is read from AppPrefs in
 * onCreate and written back in onStop, and the upload row is refreshed in onResume. Some rows
 * depend on ServerConfig: extra web links appear only in debug mode, and the test server hides the
 * share row and shows a different group number.
 */
package com.garretix.cphone.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garretix.cphone.R;
import com.garretix.cphone.WebViewActivity;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.api.ApkUploader;
import com.garretix.cphone.api.ServerConfig;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.core.config.AppPrefs;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.app.upload.UploadAppActivity;
import com.garretix.cphone.app.upload.UploadManagerActivity;
import com.garretix.cphone.base.AppHelper;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.message.UpdateManager;
import com.garretix.cphone.user.ResetPwdActivity;
import com.garretix.cphone.widget.CommonDialog;
import com.garretix.cphone.widget.DialogClickListener;
import com.garretix.util.ToastUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private SettingUploadApkItem uploadApkItem;
    private SettingItem notifySetting;
    private SettingItem delDesktopDataItem;
    private SettingItem shareItem;
    private SettingItem aboutItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.root).setVisibility(View.GONE);

        notifySetting = (SettingItem) findViewById(R.id.notify_setting);
        notifySetting.setSwitch(AppPrefs.getInstance().isEnableNotify());

        uploadApkItem = (SettingUploadApkItem) findViewById(R.id.upload_apk);
        uploadApkItem.setOnClickListener(this);

        delDesktopDataItem = (SettingItem) findViewById(R.id.del_desktop_data);
        // The reset row is only shown and wired for an account with a user phone; otherwise it
        // keeps the layout's visibility and has no listener.
        if (this.account.hasUserPhone()) {
            delDesktopDataItem.setVisibility(View.VISIBLE);
            delDesktopDataItem.setOnClickListener(this);
        }

        findViewById(R.id.notify_setting).setOnClickListener(this);
        findViewById(R.id.definition).setOnClickListener(this);
        findViewById(R.id.psw).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.user_rule).setOnClickListener(this);

        // The extra web link rows are shown and wired only in debug mode; otherwise they keep the
        // layout's visibility.
        if (ServerConfig.debugMode) {
            findViewById(R.id.baidu).setVisibility(View.VISIBLE);
            findViewById(R.id.baidu).setOnClickListener(this);
            findViewById(R.id.qq).setVisibility(View.VISIBLE);
            findViewById(R.id.qq).setOnClickListener(this);
            findViewById(R.id.sina).setVisibility(View.VISIBLE);
            findViewById(R.id.sina).setOnClickListener(this);
        }

        TextView tv_qq = (TextView) findViewById(R.id.tv_qq);
        // The group number text shown depends on whether the test server is in use.
        if (ServerConfig.isTestServer()) {
            tv_qq.setText("专业版交流QQ群: 100000001");
        } else {
            tv_qq.setText("官方QQ群: 100000002");
        }

        aboutItem = (SettingItem) findViewById(R.id.about);
        aboutItem.setOnClickListener(this);
        // The about row shows a status text when an update is already known.
        if (UpdateManager.getInstance().hasUpdate()) {
            aboutItem.setStatusTextVisible(true);
            aboutItem.setStatusText("发现新版本");
        }

        shareItem = (SettingItem) findViewById(R.id.share);
        // On the test server the share row is hidden but still gets its listener.
        if (ServerConfig.isTestServer()) {
            shareItem.setVisibility(View.GONE);
        }
        shareItem.setOnClickListener(this);

    }

    /**
     * Shows a warning confirm dialog; the left button asks the server to delete the desktop of the
     * current device, and the right button only closes the dialog.
     */
    private void syncDeviceInfo() {
        String title = "还原当前设备";
        String left, right;
        left = "清除";
        right = "取消";
        String content = "清空设备所有应用";
        String desc = "该操作不可恢复，请谨慎操作";
        CommonDialog dialog = CommonDialog.newConfirmDialog(R.drawable.dialog_warning_icon, title, content, desc, left, right);
        dialog.setClickListener(new DialogClickListener() {

            @Override
            public void onRightClick() {
            }

            @Override
            public void onLeftClick() {
                // The IMEI is read when the button is pressed, so the request targets whichever
                // device is current at that moment.
                RequestManager.getInstance().requestDeleteDesktop(account.getCurrentImei())
                        .enqueue(new ResultCallback<BaseResponse>() {

                            @Override
                            public void onResult(BaseResponse state, BaseResponse data) {
                                // After a successful delete the desktop list and device info are
                                // reloaded with forceRefresh so the cached copies are replaced,
                                // and then the screen closes.
                                if (state.isSuccess()) {
                                    RequestManager.getInstance().requestDesktopList(account.getCurrentImei()).forceRefresh(true)
                                            .execute(null);
                                    RequestManager.getInstance().requestDeviceInfo(account.getCurrentImei()).forceRefresh(true)
                                            .execute(null);
                                    ToastUtils.showShortToast("还原成功!");
                                    finish();
                                } else {
                                    ToastUtils.showShortToast("还原失败，请稍后再试!");
                                }
                            }
                        });
            }
        });
        dialog.show(getSupportFragmentManager());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_apk:
                // An upload in progress or a failed one opens UploadManagerActivity; any other
                // status opens UploadAppActivity to start a new upload.
                switch (ApkUploader.getInstance().getStatus()) {
                    case S_Uploading:
                    case S_Fail:
                        startActivity(new Intent(this, UploadManagerActivity.class));
                        break;
                    default:
                        startActivity(new Intent(this, UploadAppActivity.class));
                }
                break;
            case R.id.definition:
                startActivity(new Intent(this, DefinitionActivity.class));
                break;
            case R.id.psw:
                ResetPwdActivity.start(this);
                break;
            case R.id.user_rule:
                AppHelper.openTermsOfService(this);
                break;
            case R.id.baidu:
                WebViewActivity.openTitledUrl(this, "百度", "http://www.baidu.com");
                break;
            case R.id.feedback:
                AppHelper.openCustomerService((Activity) this);
                break;
            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.share:
                // The share page URL is built from the account alias.
                WebViewActivity.openUrl(this, ApiUrls.getShareAwardUrl(this.account.getUserAlias()));
                break;
            case R.id.del_desktop_data:
                syncDeviceInfo();
                break;
            case R.id.sina:
                WebViewActivity.openTitledUrl(this, "新浪", "http://www.sina.com.cn");
                break;
            case R.id.qq:
                WebViewActivity.openTitledUrl(this, "腾讯", "http://www.qq.com");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so the row shows upload state that changed while another
        // screen was open.
        uploadApkItem.refresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The switch state is saved on each stop, so the toggle is stored when the screen leaves
        // view rather than on each tap.
        AppPrefs.getInstance().setEnableNotify(notifySetting.isChecked());
    }
}
