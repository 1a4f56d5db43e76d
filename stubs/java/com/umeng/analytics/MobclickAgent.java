package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent (the
 * ErrorReporter classes point here). Nothing leaves the device: events are kept in order in
 * {@link #events} so tests can read them, and pause/resume count the screens in front.
 */
public class MobclickAgent {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public static volatile UMAnalyticsConfig config;
    public static volatile boolean debugMode;
    public static volatile int resumed;

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
        resumed--;
    }

    public static void startWithConfigure(UMAnalyticsConfig configure) {
        config = configure;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        public final String appKey;
        public String channelId;
        public boolean catchUncaughtExceptions;
        public final EScenarioType scenarioType;

        public UMAnalyticsConfig(Context context, String appKey, String channelId, EScenarioType type) {
            this.appKey = appKey;
            this.channelId = channelId;
            this.scenarioType = type;
        }
    }
}
