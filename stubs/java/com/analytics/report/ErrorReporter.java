package com.analytics.report;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** Stand-in for an outside analytics reporter: report(ctx, id) records the event in the MobclickAgent stand-in. */
public class ErrorReporter {
    public static void report(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
