package com.b.a;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Stand-in for the renamed Umeng MobclickAgent: a(Context)=onPause, b(Context)=onResume,
 * b(Context,String)=onEvent, a(config)=startWithConfigure, a(boolean)=setDebugMode; b_3 is the
 * config (b = channel, c = catch exceptions) and a_2 the scenario type. All go to MobclickAgent.
 */
public class b_2 {
    public enum a_2 {
        E_UM_NORMAL
    }

    public static class b_3 {
        public final String a;
        public String b;
        public boolean c;
        final a_2 d;

        public b_3(Context context, String appKey, String channel, a_2 type) {
            a = appKey;
            b = channel;
            d = type;
        }
    }

    public static void a(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void b(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void b(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void a(b_3 config) {
        MobclickAgent.UMAnalyticsConfig c = new MobclickAgent.UMAnalyticsConfig(null, config.a, config.b,
                MobclickAgent.EScenarioType.valueOf(config.d.name()));
        c.catchUncaughtExceptions = config.c;
        MobclickAgent.startWithConfigure(c);
    }

    public static void a(boolean debug) {
        MobclickAgent.setDebugMode(debug);
    }
}
