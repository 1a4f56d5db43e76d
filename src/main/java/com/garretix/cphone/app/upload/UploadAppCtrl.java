/*
 * Asks the user to confirm uploading an APK and, on confirmation, passes the file path and any
 * known app details to UploadManagerActivity. Both public entry points lead to one private method
 * that builds a warning dialog. That dialog is titled with the app name when ApkInfo is given, or
 * with the file name and folder otherwise. Confirming calls cancel on the shared ApkProcessor and
 * closes the calling activity with RESULT_OK; cancelling does nothing.
 */
package com.garretix.cphone.app.upload;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.garretix.cphone.R;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.core.ApkProcessor;
import com.garretix.cphone.widget.CommonDialog;
import com.garretix.cphone.widget.DialogBuilder;
import com.garretix.cphone.widget.DialogCallback;
import com.garretix.sak.ApkInfo;
import com.garretix.sak.PathFileUtil;

public class UploadAppCtrl {

    public static void processUploadApp(@NonNull final BaseActivity pActivity, @NonNull final String pApkPath) {
        confirmUploadApp(pActivity, pApkPath, null);
    }

    public static void processUploadApp(@NonNull final BaseActivity pActivity, final String apkPath, final ApkInfo appInfo) {
        confirmUploadApp(pActivity, apkPath, appInfo);
    }

    private static void confirmUploadApp(@NonNull final BaseActivity pActivity, @NonNull final String pApkPath, final ApkInfo appInfo) {

        String dirPath = PathFileUtil.getDirPath(pApkPath);
        String fileName = PathFileUtil.getFileName(pApkPath);
        DialogBuilder builder = DialogBuilder.newWarningDlg();
        // Without ApkInfo there is no app name, so the path split by PathFileUtil fills the title
        // and the first text line.
        if (appInfo == null) {
            builder.setTitle(fileName).addText(dirPath);
        } else {
            builder.setTitle(appInfo.appName);
        }

        Resources res = pActivity.getResources();
        int color = res.getColor(R.color.common_text_note);
        int size = res.getDimensionPixelSize(R.dimen.common_text_size4);

        CommonDialog cphoneDialog = builder.addText("确认上传?")
                .addText("小白只上传应用本身,不涉及隐私数据", color, size)
                .addButton("上传")
                .addButton("取消")
                .setCallback(new DialogCallback() {
                    @Override
                    public void onPositiveButtonClick() {
                        // The shared ApkProcessor is cancelled first, because this screen finishes
                        // right after the upload activity is started.
                        ApkProcessor.getInstance().cancel();
                        Intent intent = new Intent(pActivity, UploadManagerActivity.class);
                        intent.putExtra("INTENT_TYPE_FILE_PATH", pApkPath);
                        // The system app info goes along only when ApkInfo was given; otherwise
                        // the upload screen receives just the path.
                        if (appInfo != null)
                            intent.putExtra("INTENT_TYPE_APP_INFO", appInfo.sysAppInfo);
                        pActivity.startActivity(intent);
                        // The result is set before finish so that the activity which opened this
                        // one receives RESULT_OK.
                        pActivity.setResult(Activity.RESULT_OK);
                        pActivity.finish();
                    }

                    @Override
                    public void onNegativeButtonClick() {}
                }).build();
        // Only ApkInfo has an icon; the path-only dialog keeps whatever icon the builder gave it.
        if (appInfo != null)
            cphoneDialog.setIcon(appInfo.icon);
        cphoneDialog.show(pActivity.getSupportFragmentManager());
    }
}
