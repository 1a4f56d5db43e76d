package com.tencent.bugly.crashreport;

import android.content.Context;

/** Stand-in for Bugly's CrashReport: nothing is sent anywhere; it keeps what it was told (app id, user id). */
public class CrashReport {
    public static volatile String appId;
    public static volatile String userId;
    public static volatile boolean developmentDevice;

    public static void initCrashReport(Context context, String id, boolean debug) {
        appId = id;
    }

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
        developmentDevice = isDevelopmentDevice;
    }

    public static void setUserId(String id) {
        userId = id;
    }
}
