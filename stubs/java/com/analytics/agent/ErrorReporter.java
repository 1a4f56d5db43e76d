package com.analytics.agent;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** Stand-in for an outside analytics agent: its event and lifecycle calls go to the MobclickAgent stand-in. */
public class ErrorReporter {
    public static void trackEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void reportEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }
}
