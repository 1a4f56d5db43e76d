/*
 * Opens the web view screen on the URL from ApiUrls.getRushVipUrl and exposes a JavaScript bridge
 * named cphoneReceiveVip; when the page calls fireReceiveSucceed, the user's device list is
 * requested again.
 */
package com.garretix.cphone.user;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.garretix.cphone.WebViewActivity;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.base.BaseActivity;

public class ReceiveVipActivity extends WebViewActivity {
    public static void launch(BaseActivity activity) {
        Intent intent = new Intent(activity, ReceiveVipActivity.class);
        startWithUrl(activity, intent, ApiUrls.getRushVipUrl());
    }

    @Override
    protected void onInitFinished() {
        // 不需要
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        // Runs after the parent setup, so the bridge is attached to the view that the parent
        // configured.
        webView.addJavascriptInterface(new ReceiveJsInterface(), "cphoneReceiveVip");
    }

    private static class ReceiveJsInterface {
        @JavascriptInterface
        public void fireReceiveSucceed() {
            // JavaScript bridge methods are invoked off the UI thread; this one only issues the
            // request and registers no callback.
            RequestManager.getInstance().requestUserDevices().setEnabled(true).setCallback(null);
        }
    }
}
