package com.stats.report;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** Stand-in for an outside statistics SDK: init records an event, pause/resume go to the MobclickAgent stand-in. */
public class ErrorReporter {
    public static void init(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void pause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void resume(Context context) {
        MobclickAgent.onResume(context);
    }
}
