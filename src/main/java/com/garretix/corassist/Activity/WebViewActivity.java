/*
 * Opens the URL passed in its Intent and shows the passed title, using the same network check as
 * the help screen. When offline it shows an error panel, and tapping that panel runs a dotted
 * retry loop every 800 ms until initData finds the network and loads the page. show() is the
 * helper other activities use to open it, and onDestroy removes any pending retry tick.
 */
package com.garretix.corassist.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretix.corassist.R;
import com.garretix.corassist.Utils.NetworkInfoUtil;

public class WebViewActivity extends Activity{
    /**
     * Extra keys written by show() and read back in onCreate.
     */
    public final static String Param_Title = "title";
    public final static String Param_Url = "url";
    private WebView user_help_webView;
    private LinearLayout error_page_show_ll;
    private boolean flag = false;
    private TextView tv_text_one;
    private TextView tv_text_two;
    private Handler handler = new Handler();
    private Runnable runnable;
    private int step = 0;
    private ImageButton back;
    private String m_strUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Intent intent = getIntent();
        final String title = intent.getStringExtra(Param_Title);
        TextView tvTitle = (TextView)findViewById(R.id.main_title);
        // The title view is looked up by id and may be missing from the layout, so it is set only
        // when found.
        if (tvTitle != null)
            tvTitle.setText(title);
        // Null when the caller left out the extra; initData passes it straight to loadUrl.
        m_strUrl = intent.getStringExtra(Param_Url);
        initView();
        initData();
    }
    //找到相应id
    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        user_help_webView = (WebView) findViewById(R.id.user_help_webView);
        error_page_show_ll = (LinearLayout) findViewById(R.id.error_page_show_ll);

        tv_text_one = (TextView) findViewById(R.id.tv_text_one);
        tv_text_two = (TextView) findViewById(R.id.tv_text_two);
    }
    /**
     * Packs title and URL into the Intent extras and starts this activity from the given activity.
     */
    public static void show(Activity immActivity, String title, String url) {
        Intent intent = new Intent(immActivity, WebViewActivity.class);
        intent.putExtra(Param_Title, title);
        intent.putExtra(Param_Url, url);
        immActivity.startActivity(intent);
    }
    //加载数据
    private void initData() {
        // Loads m_strUrl again on every call, so each retry tick that finds the network reloads
        // the page.
        if(NetworkInfoUtil.isNetworkAvailable(this)){
            error_page_show_ll.setVisibility(View.GONE);
            user_help_webView.setVisibility(View.VISIBLE);
            loadingUserHelperPage(m_strUrl);
        }else{
            user_help_webView.setVisibility(View.GONE);
            error_page_show_ll.setVisibility(View.VISIBLE);
        }
    }

    /*
    *加载页面
    * param 链接地址
    * */
    public void loadingUserHelperPage(String url){
        //动态加载网页
        user_help_webView.loadUrl(url);
        user_help_webView.getSettings().setJavaScriptEnabled(true);
        user_help_webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Turns on the WebView application cache and turns off file-system access for the loaded
        // page.
        user_help_webView.getSettings().setAppCacheEnabled(true);
        user_help_webView.getSettings().setAllowFileAccess(false);

    }

    public void back(View view){
        finish();
    }

    /**
     * 点击刷新 断网时
     * @param v
     */
    public void error_page_show_ll(View v){
        // Hides the second line of text; the retry loop starts only while offline.
        tv_text_two.setVisibility(View.GONE);
        if(!NetworkInfoUtil.isNetworkAvailable(this)){
            showErrorText();
        }
    }

    /**
     * 显示错误文本 断网时
     */
    private void showErrorText(){
        // Removes the previous runnable first, so repeated taps leave only one loop posted.
        handler.removeCallbacks(runnable);
        runnable = new Runnable() {
            @Override
            public void run() {
                if(!NetworkInfoUtil.isNetworkAvailable(WebViewActivity.this)){
                    flag = false;

                    // While offline, each tick moves step through 0, 1, 2 and posts again in 800
                    // ms; the first tick comes 1300 ms after the tap. Once online, nothing is
                    // posted again.
                    if(step == 0){
                        step = 1;
                        tv_text_one.setText("正在重试.");
                        handler.postDelayed(runnable, 800);

                    }else if(step == 1){
                        step = 2;

                        tv_text_one.setText("正在重试..");
                        handler.postDelayed(runnable, 800);

                    }else if(step == 2){
                        step = 0;

                        tv_text_one.setText("正在重试...");
                        handler.postDelayed(runnable, 800);
                    }
                }else{
                    flag = true;
                }
                // Called on every tick; the first tick that finds the network switches to the
                // WebView and loads the URL.
                initData();
            }
        };

        handler.postDelayed(runnable, 1300);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending tick so it never runs after destruction.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
