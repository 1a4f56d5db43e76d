/*
 * Callbacks a download uses to report fractional progress and the final result.
 */
package com.garretix.cphone.cloudCmd;

import com.garretix.cphone.core.typedef.Result;

public interface PackDownloadEvent {
    void onComplete(Result result, String strPath);
    void onProgress(float fProgress);
}
