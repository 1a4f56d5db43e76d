package com.crash.report;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

/** Stand-in for an outside crash reporter: the message is logged and recorded in the MobclickAgent stand-in. */
public class ErrorReporter {
    public static void report(Context context, String message) {
        Log.w("ErrorReporter", message);
        MobclickAgent.onEvent(context, message);
    }
}
