/*
 * Shows a debug message to the user as a long toast.
 */
package com.garretix.cphone.api;

import com.garretix.util.ToastUtils;

public class DebugLog {
    public static void log(String msg) {
        ToastUtils.showLongToast(msg);
    }
}
