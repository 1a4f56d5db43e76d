package com.meiqia.meiqiasdk.g;

import android.content.Context;

import com.meiqia.core.c.l;

/**
 * Stand-in for the renamed Meiqia MQConfig: field a is its debug switch, a(ctx, appKey, callback)
 * its init. There is no customer-service server, so init answers with a failure.
 */
public class g {
    public static boolean a = false;

    /** Failure code given to the init callback: no service to connect to. */
    public static final int ERROR_NO_SERVICE = -1;

    public static volatile String appKey;

    public static void a(Context context, String key, l callback) {
        appKey = key;
        if (callback != null) {
            callback.a(ERROR_NO_SERVICE, "customer service not available");
        }
    }
}
