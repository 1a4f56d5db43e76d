/*
 * A settings row whose status text follows the shared ApkUploader state. The text is shown during
 * S_Uploading and hidden for every other status, checked once at construction and again whenever
 * refresh() is called.
 */
package com.garretix.cphone.setting;

import android.content.Context;
import android.util.AttributeSet;

import com.garretix.cphone.api.ApkUploader;

public class SettingUploadApkItem extends SettingItem {

    public SettingUploadApkItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresh();
    }

    private void updateStatus(ApkUploader.UploadStatus status) {
        switch (status) {
            case S_Uploading:
                statusText.setVisibility(VISIBLE);
                statusText.setText("");
                break;
            default:
                statusText.setVisibility(GONE);
                break;
        }
    }

    public void refresh() {
        updateStatus(ApkUploader.getInstance().getStatus());
    }
}
