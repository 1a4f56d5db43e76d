/*
 * Shows the terms of service in a WebView when the network is available, and an error panel
 * otherwise. Tapping the error panel hides its second text line. If the device is still offline,
 * the tap starts a Handler loop that animates the first text with one to three dots every 800 ms.
 * Each tick also calls initData, so the page loads once connectivity returns. The loop's Runnable
 * is kept in a field so it can be cancelled when restarted and in onDestroy.
 */
package com.garretix.corassist.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretix.corassist.R;
import com.garretix.corassist.Utils.NetworkInfoUtil;

public class LicenseActivity extends Activity {
    private ImageButton back;
    private LinearLayout error_page_show_ll_service;
    private boolean flag = false;
    private Handler handler = new Handler();
    private Runnable runnable;
    private int step = 0;
    private TextView tv_text_one;
    private TextView tv_text_two;
    private WebView terms_of_service_webView;

    /**
     * Swaps the WebView and the error panel (8 is GONE, 0 is VISIBLE) and loads the page only when
     * online; each retry tick calls it again.
     */
    private void initData() {
        if (NetworkInfoUtil.isNetworkAvailable(this)) {
            this.error_page_show_ll_service.setVisibility(8);
            this.terms_of_service_webView.setVisibility(0);
            loadingTermsOfServicePage("http://blog.example/eula/");
            return;
        }
        this.terms_of_service_webView.setVisibility(8);
        this.error_page_show_ll_service.setVisibility(0);
    }

    private void initView() {
        this.back = (ImageButton) findViewById(R.id.back);
        this.terms_of_service_webView = (WebView) findViewById(R.id.terms_of_service_webView);
        this.error_page_show_ll_service = (LinearLayout) findViewById(R.id.error_page_show_ll_service);
        this.tv_text_one = (TextView) findViewById(R.id.tv_text_one);
        this.tv_text_two = (TextView) findViewById(R.id.tv_text_two);
    }

    // Animates the retry text while the network stays unavailable
    private void showErrorText() {
        // Cancels any pending tick so repeated taps do not start a second loop.
        this.handler.removeCallbacks(this.runnable);
        this.runnable = new Runnable() {
            public void run() {
                // Once online, no further tick is posted, which ends the loop; initData below then
                // loads the page.
                if (NetworkInfoUtil.isNetworkAvailable(LicenseActivity.this)) {
                    LicenseActivity.this.flag = true;
                } else {
                    LicenseActivity.this.flag = false;
                    // step cycles 0→1→2→0, giving one, two, then three dots before repeating.
                    if (LicenseActivity.this.step == 0) {
                        LicenseActivity.this.step = 1;
                        LicenseActivity.this.tv_text_one.setText("正在重试.");
                        LicenseActivity.this.handler.postDelayed(LicenseActivity.this.runnable, 800);
                    } else if (LicenseActivity.this.step == 1) {
                        LicenseActivity.this.step = 2;
                        LicenseActivity.this.tv_text_one.setText("正在重试..");
                        LicenseActivity.this.handler.postDelayed(LicenseActivity.this.runnable, 800);
                    } else if (LicenseActivity.this.step == 2) {
                        LicenseActivity.this.step = 0;
                        LicenseActivity.this.tv_text_one.setText("正在重试...");
                        LicenseActivity.this.handler.postDelayed(LicenseActivity.this.runnable, 800);
                    }
                }
                LicenseActivity.this.initData();
            }
        };
        // The first tick comes after 1300 ms, and later ticks every 800 ms.
        this.handler.postDelayed(this.runnable, 1300);
    }

    public void back(View v) {
        finish();
    }

    /**
     * Starts the retry loop only while offline; when online, the tap only hides the second text
     * line.
     */
    public void error_page_show_ll(View v) {
        this.tv_text_two.setVisibility(8);
        if (!NetworkInfoUtil.isNetworkAvailable(this)) {
            showErrorText();
        }
    }

    public void loadingTermsOfServicePage(String adress) {
        this.terms_of_service_webView.loadUrl(adress);
        // Settings are applied after loadUrl; cache mode 1 prefers cached content over the
        // network.
        this.terms_of_service_webView.getSettings().setJavaScriptEnabled(true);
        this.terms_of_service_webView.getSettings().setCacheMode(1);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_service_avtivity);
        initView();
        initData();
    }

    protected void onDestroy() {
        // Drops a pending tick so the loop stops running after the activity is destroyed.
        this.handler.removeCallbacks(this.runnable);
        super.onDestroy();
    }
}
