/*
 * Pluggable transport that uploads one file and reports the outcome through the given event.
 */
package com.garretix.sak.klog;

public interface KLogUploader {
    void upload(final String filePath, final KLogUploadEvent event);
}
