package com.tencent.bugly;

import android.content.Context;

/** Stand-in for the Bugly crash/upgrade SDK's Bugly entry (not served by a registry): it only keeps the app id. */
public class Bugly {
    public static volatile String appId;

    public static void init(Context context, String id, boolean debug) {
        appId = id;
    }
}
