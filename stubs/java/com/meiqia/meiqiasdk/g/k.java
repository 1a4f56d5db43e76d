package com.meiqia.meiqiasdk.g;

import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.util.HashMap;

/** Stand-in for the renamed Meiqia MQIntentBuilder: a(HashMap)=setClientInfo, a(String)=setCustomizedId, a()=build. */
public class k {
    private final MQIntentBuilder builder;

    public k(Context context) {
        builder = new MQIntentBuilder(context);
    }

    public k a(HashMap<String, String> clientInfo) {
        builder.setClientInfo(clientInfo);
        return this;
    }

    public k a(String customizedId) {
        builder.setCustomizedId(customizedId);
        return this;
    }

    public Intent a() {
        return builder.build();
    }
}
