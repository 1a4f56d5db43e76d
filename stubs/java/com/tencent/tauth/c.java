package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the renamed QQ Tencent: a(appId, ctx)=createInstance, b(..)=shareToQQ,
 * a(..)=shareToQzone. Goes through {@link Tencent}, so shares land in Tencent.requests.
 */
public class c {
    private final Tencent tencent;

    private c(Tencent tencent) {
        this.tencent = tencent;
    }

    public static c a(String appId, Context context) {
        return new c(Tencent.createInstance(appId, context));
    }

    public void b(Activity activity, Bundle params, b_2 listener) {
        tencent.shareToQQ(activity, params, wrap(listener));
    }

    public void a(Activity activity, Bundle params, b_2 listener) {
        tencent.shareToQzone(activity, params, wrap(listener));
    }

    private static IUiListener wrap(final b_2 listener) {
        return listener == null ? null : new IUiListener() {
            @Override
            public void onComplete(Object response) {
                listener.a(response);
            }

            @Override
            public void onError(UiError error) {
                listener.a(new d(error.errorCode, error.errorMessage, error.errorDetail));
            }

            @Override
            public void onCancel() {
                listener.a();
            }
        };
    }
}
