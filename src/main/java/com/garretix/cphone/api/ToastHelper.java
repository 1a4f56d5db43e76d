/*
 * Shows a message through ErrorReporter; the context-free form uses the context stored by
 * setContext, which must have been called first.
 */
package com.garretix.cphone.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.common.widget.ErrorReporter;

public class ToastHelper {
    private static Context appContext;
    public static void setContext(Context context){
        appContext = context;
    }
    public static void showToast(@NonNull Context context, @NonNull String text) {
        ErrorReporter.show(context, text);
    }

    public static void showToast(@NonNull String text) {
        showToast(appContext, text);
    }
}
