/*
 * Shows an app's detail page in the inherited WebView and gives it a JavaScript bridge named
 * cphoneAppInfo. Through the bridge the page can add an app to the user's cloud desktop, start a
 * timed trial play, or open a share dialog. Callers open the activity with either a
 * server-relative value, which ApiUrls.getServerUrl resolves, or a full URL. Adding to the desktop
 * needs a user phone, and without one a login prompt is shown instead. The desktop result goes
 * back to the page as a javascript: URL calling addAppToDesktopComplete, and Tencent share results
 * arrive through onActivityResult as toasts.
 */
package com.garretix.cphone.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.garretix.cphone.GarreTix.PlayActivity;
import com.garretix.cphone.R;
import com.garretix.cphone.WebViewActivity;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.api.SpeedTestManager;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.desktop.DesktopActivity;
import com.garretix.cphone.user.LoginActivity;
import com.garretix.cphone.widget.CommonDialog;
import com.garretix.cphone.widget.DialogClickListener;
import com.garretix.cphone.widget.ShareDialogFragment;
import com.garretix.util.ToastUtils;
import com.garretix.util.log.LogManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Locale;

public class AppInfoActivity extends WebViewActivity {

    private CPhoneManager userManager = null;

    public AppInfoActivity() {
    }

    /**
     * Resolves url against the server base with ApiUrls.getServerUrl before launching.
     * MarketPageFragment passes a bare app id here.
     */
    public static void startWithEncodedUrl(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setClass(activity, AppInfoActivity.class);
        startWithUrl(activity, intent, ApiUrls.getServerUrl(url));
    }

    /**
     * Launches with url unchanged, for callers that already hold a full address.
     */
    public static void startWithRawUrl(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setClass(activity, AppInfoActivity.class);
        startWithUrl(activity, intent, url);
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        // Backslashes are doubled first, so the backslashes added later for quotes and line breaks
        // are not doubled again. A null value becomes the text null through String.valueOf.
        // Example: a'b becomes a\'b.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        // The false argument clears only the in-memory cache and leaves disk files. History is
        // cleared too, so back navigation starts from this page.
        this.webView.clearCache(false);
        this.webView.clearHistory();
        // Registered after super.initWebView, which must have set up webView. Page scripts call
        // the bridge methods as cphoneAppInfo.appInfoQuickPlay(...) and so on.
        this.webView.addJavascriptInterface(new AppInfoActivity.AppInfoJsBridge(), "cphoneAppInfo");
    }

    @Override
    protected void onPageLoaded() {
    }

    @Override
    protected void onErrorRecovered() {
        this.showToast("Operation_ShowAppInfoFail");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the Tencent SDK so that a share started from ShareDialogFragment
        // reports back here. A cancel is ignored, an error shows its detail text, and completion
        // shows a success toast.
        Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtils.showShortToast(uiError.errorDetail);
            }

            @Override
            public void onComplete(Object response) {
                ToastUtils.showShortToast("分享成功!");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.userManager = CPhoneManager.getInstance();
        this.showToast("Operation_ShowAppInfo");
    }

    class AppInfoJsBridge {
        public AppInfoJsBridge() {
        }

        @JavascriptInterface
        public void appInfoAddAppToDesktop(String name, final String appId, String pkg, String iconUrl) {
            // Uses order 0 for pages that call the four-argument form.
            this.appInfoAddAppToDesktop2(name, appId, pkg, iconUrl, 0);
        }

        @JavascriptInterface
        public void appInfoAddAppToDesktop2(String name, final String appId, String pkg, String iconUrl, int order) {
            // Without a user phone no request is sent. The dialog's left button dismisses the
            // dialog and opens LoginActivity, and its right button does nothing.
            if(!CPhoneManager.getInstance().hasUserPhone()) {
                final CommonDialog dialog = CommonDialog.newAlertDialog(R.drawable.dialog_warning_icon, "请先登录哦~", "登录即可添加~畅享更多功能", "", "立刻登录");
                dialog.setClickListener(new DialogClickListener() {
                    @Override
                    public void onLeftClick() {
                        dialog.dismiss();
                        AppInfoActivity.this.startActivity(new Intent(AppInfoActivity.this, LoginActivity.class));
                    }

                    @Override
                    public void onRightClick() {
                    }
                });
                dialog.show(AppInfoActivity.this.getSupportFragmentManager());
            } else {
                // Sends appId with its desktop order. The callback both handles the result locally
                // and reports it to the page.
                RequestManager.getInstance().requestDesktopOrder(appId, order).setCallback(new ResultCallback<Void>() {
                    @Override
                    public void onResult(BaseResponse response, Void v) {
                        String script;
                        if(response.isSuccess()) {
                            DesktopActivity.startWithLocatePack(AppInfoActivity.this, appId);
                            // Code 211 still counts as a success but means the app is already
                            // present, so only the toast text differs.
                            if(response.getResultCode() == 211) {
                                ToastUtils.showShortToast("该应用已经存在");
                            } else {
                                ToastUtils.showShortToast("成功安装到云手机");
                            }

                            // The activity finishes only on success. On failure the page stays
                            // open so the user can try again.
                            AppInfoActivity.this.finish();
                        } else {
                            ToastUtils.showShortToast("添加失败，请重试!");
                        }

                        // Both strings are escaped for the single-quoted literals. Example: appId
                        // a'b, code 0 and message ok give
                        // javascript:addAppToDesktopComplete('a\'b', 0, 'ok').
                        script = String.format(Locale.CHINESE, "javascript:addAppToDesktopComplete(\'%s\', %d, \'%s\')", new Object[]{escapeJs(appId), Integer.valueOf(response.getResultCode()), escapeJs(response.getErrorMessage())});
                        LogManager.infoTagged(AppInfoActivity.LogTag, new Object[]{"call-js: " + script});
                        // Loading a javascript: URL runs the call in the current page instead of
                        // navigating away.
                        AppInfoActivity.this.webView.loadUrl(script);
                    }
                });
            }

        }

        @JavascriptInterface
        public void appInfoQuickPlay(String name, String appId, String pkg, String iconUrl) {
            // Play is refused with a wait toast while a speed test is running.
            if(SpeedTestManager.getInstance().getLevel() == SpeedTestManager.SpeedLevel.S_Testing) {
                ToastUtils.showLongToast("测速中,请稍后...");
            } else {
                CPhoneManager userManager = CPhoneManager.getInstance();
                // The trial length comes from the cloud info's trial time limit and is passed with
                // appId to PlayActivity.startTry.
                int tryTime = userManager.getCloudInfo().getTrialTimeLimit();
                PlayActivity.startTry(AppInfoActivity.this, appId, tryTime);
            }
        }

        @JavascriptInterface
        public void appInfoShare(String packageName, String description, String title, String iconUrl) {
            // The share dialog is built from title, description and iconUrl, and its outcome
            // returns through onActivityResult above.
            ShareDialogFragment.newInstance(title, description, iconUrl).showDialog(AppInfoActivity.this.getSupportFragmentManager());
        }
    }

}
