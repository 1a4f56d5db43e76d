/*
 * Shows a warning-style confirmation before an upload and, when the user confirms, hands the file
 * path and optional app info to UploadManagerActivity and closes the calling activity. Both show
 * overloads lead to showConfirm, and the two-argument form passes no app info.
 */
package com.garretix.cphone.app.upload;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.garretix.sak.ApkInfo;
import com.garretix.util.FileUtils;
import com.garretix.cphone.R;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.api.ApkUploader;
import com.garretix.cphone.widget.CommonDialog;
import com.garretix.cphone.widget.CommonDialogBuilder;
import com.garretix.cphone.widget.DialogClickListener;

public class UploadDialogs {
    public static void show(@NonNull final BaseActivity activity,
                            @NonNull final String path) {
        showConfirm(activity, path, null);
    }

    public static void show(@NonNull final BaseActivity activity,
                            final String path,
                            final ApkInfo appInfo) {
        showConfirm(activity, path, appInfo);
    }

    private static void showConfirm(@NonNull final BaseActivity activity,
                                    @NonNull final String path,
                                    final ApkInfo appInfo) {
        String parentPath = FileUtils.getParentPath(path);
        String fileName = FileUtils.getFileName(path);

        CommonDialogBuilder builder = CommonDialogBuilder.newWarningBuilder();
        // Without app info the title is the file name and a subtitle names the folder holding it;
        // with app info the app's name is the title, and its icon is set once the dialog is built.
        if (appInfo == null) {
            builder.setTitle(fileName).addSubtitle(parentPath);
        } else {
            builder.setTitle(appInfo.appName);
        }
        Resources resources = activity.getResources();
        final CommonDialog dialog = builder
                .addSubtitle("确认上传?")
                .addSubtitleStyled("小白只上传应用本身,不涉及隐私数据",
                        resources.getColor(R.color.common_text_note),
                        resources.getDimensionPixelSize(R.dimen.common_text_size4))
                .addButton("上传").addButton("取消")
                .setClickListener(new DialogClickListener() {
                    @Override
                    public void onLeftClick() {
                        // The uploader is told to cancel before the manager screen opens, because
                        // that screen reads the uploader's status to decide whether to start from
                        // the extras below.
                        ApkUploader.getInstance().cancel();

                        Intent intent = new Intent(activity, UploadManagerActivity.class);
                        intent.putExtra("INTENT_TYPE_FILE_PATH", path);
                        if (appInfo != null) {
                            // Only the system ApplicationInfo travels in the intent; the manager
                            // rebuilds ApkInfo from it and hashes the apk, and without it parses
                            // the file at path instead.
                            intent.putExtra("INTENT_TYPE_APP_INFO", appInfo.sysAppInfo);
                        }
                        activity.startActivity(intent);
                        // RESULT_OK is reported to whatever started the calling activity, just
                        // before that activity finishes.
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }

                    @Override
                    public void onRightClick() {
                    }
                }).build();

        if (appInfo != null) dialog.setIcon(appInfo.icon);
        dialog.show(activity.getSupportFragmentManager());
    }
}
