/*
 * Callback that reports, for each uploaded file path, whether the upload succeeded.
 */
package com.garretix.sak.klog;

public interface KLogUploadEvent {
    void onKLogUploadComplete(String strFilePath, boolean bSucceed);
}
