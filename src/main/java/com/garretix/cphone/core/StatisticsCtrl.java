/*
 * Forwards analytics event ids to Umeng's MobclickAgent. The overload without a context uses the
 * one saved by init, so init must run first.
 */
package com.garretix.cphone.core;

import android.content.Context;
import android.support.annotation.NonNull;

import com.umeng.analytics.MobclickAgent;

public class StatisticsCtrl {
    private static Context m_context;

    public static void reportEvent(@NonNull Context pContext, @NonNull String id) {
        MobclickAgent.onEvent(pContext, id);
    }

    public static void reportEvent(@NonNull String id) {
        MobclickAgent.onEvent(m_context, id);
    }

    public static void init(Context pContext) {
        m_context = pContext;
    }
}
