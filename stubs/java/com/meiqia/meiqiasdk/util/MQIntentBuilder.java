package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Stand-in for the Meiqia customer-service SDK's MQIntentBuilder: the intent opens
 * {@link ChatPlaceholderActivity} (there is no chat service here) and carries the client info and
 * customized id as extras.
 */
public class MQIntentBuilder {
    public static final String EXTRA_CLIENT_INFO = "clientInfo";
    public static final String EXTRA_CUSTOMIZED_ID = "customizedId";

    private final Intent intent;

    public MQIntentBuilder(Context context) {
        intent = new Intent(context, ChatPlaceholderActivity.class);
    }

    public MQIntentBuilder setClientInfo(HashMap<String, String> clientInfo) {
        intent.putExtra(EXTRA_CLIENT_INFO, clientInfo);
        return this;
    }

    public MQIntentBuilder setCustomizedId(String customizedId) {
        intent.putExtra(EXTRA_CUSTOMIZED_ID, customizedId);
        return this;
    }

    public Intent build() {
        return intent;
    }
}
