package com.tencent.b.b.h;

import android.content.Context;

/** Stand-in for the renamed WeChat WXAPIFactory: a(ctx, appId)=createWXAPI. */
public class d {
    public static a_2 a(Context context, String appId) {
        return new a_2(appId);
    }
}
