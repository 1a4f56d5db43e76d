package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the QQ open SDK's Tencent (no registry serves it). QQ is not installed here: each
 * share is recorded in {@link #requests} and answered at once with onError(ERROR_NOT_INSTALLED).
 */
public class Tencent {
    public static final int ERROR_NOT_INSTALLED = -6;
    public static final String NOT_INSTALLED = "QQ is not installed";

    /** One recorded share: kind is "qq" or "qzone". */
    public static class Request {
        public final String appId;
        public final String kind;
        public final Bundle params;

        Request(String appId, String kind, Bundle params) {
            this.appId = appId;
            this.kind = kind;
            this.params = params;
        }
    }

    public static final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send("qzone", params, listener);
    }

    private void send(String kind, Bundle params, IUiListener listener) {
        requests.add(new Request(appId, kind, params));
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, NOT_INSTALLED, NOT_INSTALLED));
        }
    }

    /** No QQ activity ever answers, so there is no result to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
