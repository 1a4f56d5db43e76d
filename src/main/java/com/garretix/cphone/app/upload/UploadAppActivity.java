/*
 * An upload menu with three routes: scan storage for APKs, browse for one manually, or pick an
 * installed app. Each button first shows a toast, then calls syncDeviceInfo. For a free device,
 * that call shows a VIP dialog and the chosen screen does not open. Otherwise the screen starts
 * for result with request code 1. When any of those screens returns RESULT_OK, this menu finishes
 * too.
 */
package com.garretix.cphone.app.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garretix.cphone.R;
import com.garretix.cphone.api.ToastHelper;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.user.BuyVipGuideActivity;
import com.garretix.cphone.user.LoginActivity;
import com.garretix.cphone.widget.CommonDialog;
import com.garretix.cphone.widget.DialogClickListener;

/**
 * APP应用上传的页面。
 */
public class UploadAppActivity extends BaseActivity implements View.OnClickListener {

    // 不允许访问，发送相应的警告信息。返回是否弹出了警告。
    private boolean syncDeviceInfo() {
        // Returns true when the VIP dialog was shown, which tells onClick not to start the chosen
        // screen.
        CPhoneManager cPhoneManager = CPhoneManager.getInstance();
        // A free device is one with no VIP type or an expired one.
        if (cPhoneManager.getCurrentDevice().isFree()) {
            // Only the left button acts. A logged-in user goes to the VIP purchase guide. Others
            // go to login, with an intent action that marks this page as the source.
            final CommonDialog dialog = CommonDialog.newAlertDialog(R.drawable.vip_warning_dialog_icon,
                    "VIP专属功能", "随心上传本地应用!", "", "加入VIP");
            dialog.setClickListener(new DialogClickListener() {
                @Override
                public void onLeftClick() {
                    dialog.dismiss();
                    // Login state is checked when the button is tapped, not when the dialog is
                    // built.
                    if (CPhoneManager.getInstance().isLoggedIn()) {
                        BuyVipGuideActivity.startGuide(UploadAppActivity.this);
                    } else {
                        Intent intent = new Intent(UploadAppActivity.this, LoginActivity.class);
                        intent.setAction("INTENT_ACTION_FROM_UPLOAD_APP_PAGE");
                        startActivity(intent);
                    }
                }

                @Override
                public void onRightClick() {

                }
            });
            // The dialog is shown through the support fragment manager, as a fragment-based
            // dialog.
            dialog.show(getSupportFragmentManager());
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 1 closes this menu. A cancelled return leaves it open.
        // super is called in every case.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1:
                    finish();
                    break;
                default:
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Each case shows a toast with a fixed tag string and then runs the same VIP check before
        // navigating.
        switch (v.getId()) {
            case R.id.smart_upload:
                ToastHelper.showToast(UploadAppActivity.this, "Click_Upload_Menu_Page_Smart_Search_App");
                if (!syncDeviceInfo()) {
                    Intent intent = new Intent(this, AutoScanActivity.class);
                    // Request code 1 matches the case handled in onActivityResult.
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.upload_local:
                ToastHelper.showToast(UploadAppActivity.this, "Click_Upload_Menu_Page_Manual_Choose_App");
                if (!syncDeviceInfo()) {
                    Intent intent = new Intent(this, ManualSelectApkActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.upload_installed:
                ToastHelper.showToast(UploadAppActivity.this, "Click_Upload_Menu_Page_Upload_Installed_App");
                if (!syncDeviceInfo()) {
                    Intent intent = new Intent(this, UploadLocalInstalledAppActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_app);
        findViewById(R.id.smart_upload).setOnClickListener(this);
        findViewById(R.id.upload_installed).setOnClickListener(this);
        findViewById(R.id.upload_local).setOnClickListener(this);
    }

}
