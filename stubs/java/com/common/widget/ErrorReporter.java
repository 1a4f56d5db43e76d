package com.common.widget;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's event reporter that api/ToastHelper calls with event ids
 * (e.g. "Request_TaskList", "Request_TokenTimeOut"). The SDK can't be had; this one only logs the id.
 */
public class ErrorReporter {
    public static void show(Context context, String eventId) {
        Log.i("ErrorReporter", eventId);
    }
}
