/*
 * Shows web pages in a WebView, but only from an allow-list of http(s) hosts, and lets those pages
 * call native actions through a JavaScript bridge. Static starters put the "Url", "Title" and
 * "ShowTitle" extras on an intent, and onCreate reads them to set up the title bar, configure the
 * WebView and call loadPage. Every load, every in-page navigation and every page opened by the
 * bridge first passes isUrlAllowed. The WebViewClient callbacks share currentUrl, blankRetryCount
 * and errorOccurred. They use them to retry blank pages, switch clientCtrl between its loading,
 * content and error states, and call the onPageLoaded and onErrorRecovered hooks.
 */
package com.garretix.cphone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.api.ServerConfig;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.app.AppInfoActivity;
import com.garretix.cphone.base.AppHelper;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.desktop.DesktopActivity;
import com.garretix.cphone.user.BuyVipGuideActivity;
import com.garretix.cphone.user.LoginActivity;
import com.garretix.cphone.widget.CommonClientCtrl;
import com.garretix.cphone.widget.CommonDialogBuilder;
import com.garretix.cphone.widget.CommonTitleBar;
import com.garretix.cphone.widget.DialogClickListener;
import com.garretix.cphone.widget.ShareFriendDialog;
import com.garretix.sak.IdManager;
import com.garretix.util.SoftKeyboardResizer;
import com.garretix.util.ToastUtils;
import com.garretix.util.ViewUtils;
import com.garretix.util.log.LogManager;

/**
 * Subclasses can override onPageLoaded and onErrorRecovered, and can launch their own class
 * through startWithUrl. As the client control's event handler, syncDeviceInfo reloads the current
 * page.
 */
public class WebViewActivity extends BaseActivity implements CommonClientCtrl.ClientEventHandler {
    /**
     * Registered on the WebView as "cphoneCommon", so page scripts call these methods as
     * properties of that object. Bridge calls arrive on a WebView thread rather than the UI
     * thread, which is why the methods that drive the WebView post to the UI thread.
     */
    static class JsBridge {
        protected final WebViewActivity activity;

        /**
         * Holds the activity for its whole life, and every bridge method reads the account and the
         * WebView through it.
         */
        public JsBridge(@NonNull WebViewActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void finish() {
            LogManager.infoTagged(LogTag, "js-finish");
            activity.finish();
        }

        @JavascriptInterface
        public void commonReturn() {
            activity.finish();
        }

        /**
         * The reload is posted to the UI thread because WebView calls must be made there. It goes
         * through loadPage, so the allow check runs again on currentUrl.
         */
        @JavascriptInterface
        public void reload() {
            LogManager.infoTagged(LogTag, "js-reload");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.loadPage(activity.currentUrl);
                }
            });
        }

        /**
         * Returns the tag of the inherited account's session info.
         */
        @JavascriptInterface
        public String getPhone() {
            LogManager.infoTagged(LogTag, "js-getUid");
            return activity.account.getSessionInfo().getTag();
        }

        @JavascriptInterface
        public String getUid() {
            LogManager.infoTagged(LogTag, "js-getUid");
            return activity.account.getUserAlias();
        }

        /**
         * Reports VIP as true whenever the account's current device is not marked free.
         */
        @JavascriptInterface
        public boolean isVip() {
            boolean isVip = !activity.account.getCurrentDevice().isFree();
            LogManager.infoTagged(LogTag, "js-hasLogin : " + isVip);
            return isVip;
        }

        @JavascriptInterface
        public boolean isAppInstalled() {
            return false;
        }

        /**
         * Stores the page's string unchanged as the size of the shared session list info; nothing
         * here parses or checks it.
         */
        @JavascriptInterface
        public void updateEncourageGold(String goldNum) {
            CPhoneManager.getInstance().getSessionListInfo().setSize(goldNum);
        }

        @JavascriptInterface
        public void showDesktop() {
            LogManager.infoTagged(LogTag, "js-showDesktop");
            DesktopActivity.start2(activity);
        }

        @JavascriptInterface
        public void updateDesktop() {
        }

        @JavascriptInterface
        public void updateUserInfo() {
        }

        @JavascriptInterface
        public void showFeedback() {
            AppHelper.openCustomerService((Activity) activity);
        }

        /**
         * Reads the virtual id of the account's first device, whereas getCurrentVirtualId returns
         * the current IMEI.
         */
        @JavascriptInterface
        public String getMainVirtualId() {
            return activity.account.getFirstDevice().getVirtualId();
        }

        @JavascriptInterface
        public String getCurrentVirtualId() {
            return activity.account.getCurrentImei();
        }

        @JavascriptInterface
        public String getSection() {
            return CPhoneManager.getInstance().getSessionKey();
        }

        @JavascriptInterface
        public String getChannel() {
            return ThisApplication.getInstance().getChannelName();
        }

        @JavascriptInterface
        public String getAppVersion() {
            return ThisApplication.getInstance().getVersionName();
        }

        /**
         * Login is judged by whether the account holds a user phone, not by any session state.
         */
        @JavascriptInterface
        public boolean hasLogin() {
            boolean hasPhone = activity.account.hasUserPhone();
            LogManager.infoTagged(LogTag, "js-hasLogin: " + hasPhone);
            return hasPhone;
        }

        @JavascriptInterface
        public void login() {
            LogManager.infoTagged(LogTag, "js-login");
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }

        /**
         * The parameter is final so that the Runnable posted to the UI thread can capture it.
         */
        @JavascriptInterface
        public void setScrollbarVisible(final boolean visible) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.webView.setVerticalScrollBarEnabled(visible);
                }
            });
        }

        @JavascriptInterface
        public void showPayActivity() {
            BuyVipGuideActivity.startGuide(activity);
        }

        @JavascriptInterface
        public void showPayActivityWithUrl(String tag) {
            BuyVipGuideActivity.startGuideWithTag(activity, tag);
        }

        /**
         * Hands the string to the encoded-URL starter; the WithUrl variant below uses the raw-URL
         * starter.
         */
        @JavascriptInterface
        public void showAppInfoActivity(String rawUrl) {
            AppInfoActivity.startWithEncodedUrl(activity, rawUrl);
        }

        @JavascriptInterface
        public void showAppInfoActivityWithUrl(String rawUrl) {
            AppInfoActivity.startWithRawUrl(activity, rawUrl);
        }

        /**
         * Returns "-1" when the URL fails the allow check and "0" once a new WebViewActivity has
         * been started. An empty or null title opens the page with the title bar hidden; for
         * example showActivity("", url) goes to openUrl with ShowTitle false.
         */
        @JavascriptInterface
        public String showActivity(String title, String reqUrl) {
            LogManager.infoFormat(LogTag, "js-showActivity. title(%s)  url(%s)", title, reqUrl);

            if (!activity.isUrlAllowed(reqUrl, "web")) {
                LogManager.errorTagged(LogTag, "checkUrl fail. forbidden");
                return "-1";
            }
            LogManager.infoFormat(LogTag, "js-showActivity. title(%s)  url(%s)", title, reqUrl);
            if (TextUtils.isEmpty(title)) {
                openUrl(activity, reqUrl);
            } else {
                openTitledUrl(activity, title, reqUrl);
            }
            return "0";
        }

        @JavascriptInterface
        public String showDialog(String style, String title, String content, String subtitle2, String btn1, String btn2) {
            return showDialog2(style, title, content, subtitle2, btn1, btn2, false);
        }

        /**
         * The style picks the builder: "warn" gives a warning dialog, "vip" gives a warning dialog
         * with the VIP icon, and anything else gives a success dialog. The returned id is what the
         * page later receives in onDlgButton1Click or onDlgButton2Click, and callbackOnCancel is
         * passed on to the built dialog.
         */
        @JavascriptInterface
        public String showDialog2(String style, String title, String content, String subtitle2, String btn1, String btn2, boolean callbackOnCancel) {
            // Mapping null to an empty string keeps the equals calls below from throwing, and
            // sends a missing style to the success builder.
            if (style == null) {
                style = "";
            }

            CommonDialogBuilder dialogBuilder;
            if (style.equals("warn")) {
                dialogBuilder = CommonDialogBuilder.newWarningBuilder();
            } else if (style.equals("vip")) {
                dialogBuilder = CommonDialogBuilder.newWarningBuilder()
                    .setIconRes(R.drawable.vip_warning_dialog_icon);
            } else {
                dialogBuilder = new CommonDialogBuilder();
                dialogBuilder = CommonDialogBuilder.newSuccessBuilder();
            }

            // the id is handed back to the page so its button callbacks can be matched
            final String id = String.valueOf(IdManager.newId());
            LogManager.infoFormat(LogTag, "js-showDialog  id(%s)  title(%s)  text1(%s) text2(%s)  btn1(%s) btn2(%s)", id, title, content, subtitle2, btn1, btn2);

            dialogBuilder.setTitle(title)
                .addSubtitle(content)
                .addSubtitle(subtitle2)
                .addButton(btn1)
                .addButton(btn2)
                .setClickListener(new DialogClickListener() {
                    @Override
                    public void onLeftClick() {
                        // The dialog can outlive the activity, so a click after destruction is
                        // dropped instead of being sent to a WebView that is gone.
                        if (activity.isDestroyed()) return;

                        // A javascript: URL runs the function inside the current page without
                        // navigating. It is loaded straight on the WebView, so it skips loadPage
                        // and the allow check and leaves currentUrl unchanged.
                        String code = String.format("javascript:onDlgButton1Click('%s')", id);
                        LogManager.infoTagged(LogTag, "call-js: " + code);
                        activity.webView.loadUrl(code);
                    }

                    @Override
                    public void onRightClick() {
                        if (activity.isDestroyed()) return;

                        String code = String.format("javascript:onDlgButton2Click('%s')", id);
                        LogManager.infoTagged(LogTag, "call-js: " + code);
                        activity.webView.loadUrl(code);
                    }
                })
                .build()
                .setCallbackOnCancel(callbackOnCancel)
                .show(activity.getSupportFragmentManager());
            return id;
        }

        @JavascriptInterface
        public void showShareDialog() {
            ShareFriendDialog.newInstance().showSafely(activity.getSupportFragmentManager());
        }

        @JavascriptInterface
        public void showShareDialogWithContext(String shareContent, String headImgMD5, String inviteCode) {
            ShareFriendDialog.newInstance(shareContent, headImgMD5, inviteCode)
                .showSafely(activity.getSupportFragmentManager());
        }
    }

    /**
     * Takes an intent built by the caller, so a subclass can target its own activity class.
     * ShowTitle is always false and no Title is set.
     */
    protected static void startWithUrl(@NonNull Activity activity, @NonNull Intent intent, @NonNull String url) {
        intent.putExtra("Url", url);
        intent.putExtra("ShowTitle", false);
        activity.startActivity(intent);
    }

    /**
     * Same extras as startWithUrl, with the result returned to the caller under requestCode.
     */
    protected static void startWithUrlForResult(@NonNull Activity activity, @NonNull Intent intent, @NonNull String url, int requestCode) {
        intent.putExtra("Url", url);
        intent.putExtra("ShowTitle", false);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * With ShowTitle false, onCreate hides the title bar entirely.
     */
    public static void openUrl(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("Url", url);
        intent.putExtra("ShowTitle", false);
        activity.startActivity(intent);
    }

    /**
     * With ShowTitle true, onCreate puts this title on the bar; an empty title leaves the bar
     * visible with its existing text.
     */
    public static final void openTitledUrl(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("Url", url);
        intent.putExtra("ShowTitle", true);
        activity.startActivity(intent);
    }

    /**
     * Shows the message as a toast only while ServerConfig.debugMode is on; in other builds only
     * the log calls beside it record anything.
     */
    private void logIfDebug(String msg) {
        if (ServerConfig.debugMode) {
            ToastUtils.showLongToast(msg);
        }
    }

    /**
     * A rejected URL leaves currentUrl and the displayed page as they were. currentUrl is assigned
     * only after the check passes, so blank retries, reload and syncDeviceInfo always reuse the
     * last allowed URL.
     */
    protected void loadPage(String url) {
        if (!isUrlAllowed(url, "load")) {
            return;
        }

        currentUrl = url;
        webView.loadUrl(url);
        clientCtrl.showLoading();
        LogManager.infoTagged(LogTag, "loadUrl ->  " + url);
        logIfDebug("loadUrl :  " + url);
    }

    // only http(s) pages on the allowed domains may be opened
    protected boolean isUrlAllowed(String url, String name) {
        // The name only labels the rejection toast, so callers can tell a load, a navigation and a
        // bridge request apart.
        if (name == null) {
            name = "";
        }

        if (TextUtils.isEmpty(url)) {
            ToastUtils.showLongToast("禁止访问(empty)" + name);
            return false;
        } else {
            url = url.toLowerCase().trim();
            if (url.equals("about:blank")) {
                ToastUtils.showLongToast("禁止访问(blank) " + name);
                return false;
            }

            boolean isHttp = url.startsWith("http://");
            boolean isHttps = url.startsWith("https://");

            if (!(isHttp || isHttps)) {
                ToastUtils.showLongToast(String.format("禁止访问(domain) ->  %s  (%s)", url, name));
                return false;
            }

            String allowedDomains[] = {"portal.example", "apps.example", "media.example", "service.example", "192.168.0.123:3000"};
            int idx = url.indexOf("://");
            idx += "://".length();
            int end = url.indexOf("/", idx);
            if (end < 0) {
                end = url.length();
            }
            // a query, fragment or backslash may also end the host part
            String domain = url.substring(idx, end).split("[?#\\\\]", 2)[0];
            for (String dm : allowedDomains) {
                // a host the code names stands for the cloud that cphone.cloud points at
                dm = ApiUrls.cloudHost("http://" + dm + "/");
                dm = dm.substring(dm.indexOf("://") + 3, dm.length() - 1).toLowerCase();
                // The host must equal the entry or end with a dot followed by it. So
                // "a.apps.example" passes, while "xapps.example" fails because the suffix must
                // begin with a dot.
                if (domain.equals(dm) || domain.endsWith("." + dm)) {
                    return true;
                }
            }

            ToastUtils.showLongToast(String.format("禁止访问 -> %s  (%s)", url, name));
            return false;
        }
    }

    /*----implements CommonClientCtrl.ClientEventHandler----*/
    @Override
    public void syncDeviceInfo() {
        // If no URL has been allowed yet, currentUrl is null and isUrlAllowed rejects it with the
        // empty-URL toast, so nothing loads.
        loadPage(currentUrl);
    }

    /**
     * Switched between its loading, content and error views by loadPage and the WebViewClient
     * callbacks.
     */
    protected CommonClientCtrl clientCtrl = null;
    protected String currentUrl;
    protected WebView webView;
    /**
     * Counts about:blank finishes over the activity's whole life, since it is only ever
     * incremented, never reset.
     */
    private int blankRetryCount = 0;
    /**
     * Set by main-frame load errors and cleared by the next onPageFinished.
     */
    private boolean errorOccurred = false;
    protected String pageTitle;

    /**
     * Must run after setContentView, because it looks up the WebView from the layout. JavaScript
     * has to be enabled for the bridge to be reachable.
     */
    protected void initWebView() {
        webView = (WebView) findViewById(R.id.web_view);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);

        webView.addJavascriptInterface(new JsBridge(this), "cphoneCommon");

        webView.setWebViewClient(new WebViewClient() {

            // Returning true cancels the navigation, so a link to a host that is not allowed only
            // raises the toast. Two overloads exist because different API levels call different
            // ones.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return !isUrlAllowed(url, "nav");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A request without a URL becomes null, which isUrlAllowed rejects, so that
                // navigation is cancelled.
                String url = request.getUrl() == null ? null : request.getUrl().toString();
                return !isUrlAllowed(url, "nav");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String msg = "onPageFinished. " + url;
                // a blank page is reloaded a few times before it is accepted
                if (!TextUtils.isEmpty(url) && url.toLowerCase().equals("about:blank")) {

                    // The first three blank finishes (counts 1, 2 and 3) each post a reload of
                    // currentUrl and return early. The fourth blank finish falls through to normal
                    // handling and is shown as content. Posting lets the current callback return
                    // before the new load starts.
                    blankRetryCount++;
                    if (blankRetryCount < 4) {
                        LogManager.infoTagged(LogTag, "is blank. retry->" + currentUrl);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadPage(currentUrl);
                            }
                        });
                        return;
                    }
                }

                logIfDebug(msg);
                LogManager.infoTagged(LogTag, msg);

                // The first finish after an error clears the flag and calls onErrorRecovered
                // instead of showContent, so the error view stays up; only a later clean finish
                // shows content.
                if (errorOccurred) {
                    errorOccurred = false;
                    onErrorRecovered();
                    return;
                }

                clientCtrl.showContent();
                onPageLoaded();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String msg = String.format("onReceivedError(deprecated) (%d)  (%s)", errorCode, description);
                LogManager.infoTagged(LogTag, msg);
                logIfDebug(msg);
                errorOccurred = true;
                clientCtrl.showError();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                String msg = "onReceivedError " + error.toString();
                LogManager.infoTagged(LogTag, msg);
                logIfDebug(msg);
                // Errors from subresources such as images or scripts are ignored, so one failed
                // resource does not hide a page that otherwise loaded.
                if (!request.isForMainFrame()) {
                    return;
                }
                errorOccurred = true;
                clientCtrl.showError();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                String msg = "onReceivedHttpError " + response.toString();
                LogManager.infoTagged(LogTag, msg);
                logIfDebug(msg);
            }
        });

        // Both overrides do nothing, so the page's own title and icon never reach the title bar.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
    }

    /**
     * Hook called after a clean load has switched clientCtrl to content; it does nothing here.
     */
    protected void onPageLoaded() {

    }

    /**
     * Hook called on the first page finish after an error; clientCtrl is still showing the error
     * view at that point.
     */
    protected void onErrorRecovered() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        Window w = getWindow();
        // Resize mode shrinks the window when the soft keyboard opens, so page inputs stay
        // visible.
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        clientCtrl = (CommonClientCtrl) findViewById(R.id.client);
        clientCtrl.setEventHandler(this);

        initWebView();

        // The navigation-bar height is applied both as bottom padding and as bottom margin. The
        // cast of the layout params requires the WebView's parent to be a RelativeLayout.
        int navigationHeight = ViewUtils.getNavigationBarHeight(this);
        webView.setPadding(0, 0, 0, navigationHeight);
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        layout.bottomMargin = navigationHeight;
        webView.setLayoutParams(layout);

        SoftKeyboardResizer.assistActivity(this, navigationHeight);

        Intent intent = getIntent();
        pageTitle = intent.getStringExtra("Title");
        String url = intent.getStringExtra("Url");

        // ShowTitle defaults to true, so an intent without it shows the bar.
        boolean showTitle = intent.getBooleanExtra("ShowTitle", true);
        CommonTitleBar bar = (CommonTitleBar) findViewById(R.id.title_bar);
        if (showTitle) {
            if (!TextUtils.isEmpty(pageTitle)) {
                bar.setTitle(pageTitle);
            }
        } else {
            bar.setVisibility(View.GONE);
        }

        // Without a URL nothing is loaded, and clientCtrl keeps whatever state its layout starts
        // in.
        if (!TextUtils.isEmpty(url)) {
            loadPage(url);
        }
    }

}
