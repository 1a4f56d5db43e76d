/*
 * Shows a fixed help page in a WebView when the network is up, and an error panel otherwise.
 * Tapping the panel while offline starts a Handler loop that cycles a dotted retry message every
 * 800 ms. Each tick calls initData, so the page comes back on the first tick that finds the
 * network. onDestroy removes any pending tick.
 */
package com.garretix.corassist.Activity;

import android.app.Activity;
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

public class UserHelpActivity extends Activity{

    private WebView user_help_webView;
    private LinearLayout error_page_show_ll;
    private boolean flag = false;
    private TextView tv_text_one;
    private TextView tv_text_two;
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Selects the number of dots in the retry text; it cycles 0, 1, 2, 0.
     */
    private int step = 0;
    private ImageButton back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_help);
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

    //加载数据
    private void initData() {
        // Shows exactly one of the WebView and the error panel, depending on the current network
        // state.
        if(NetworkInfoUtil.isNetworkAvailable(this)){
            error_page_show_ll.setVisibility(View.GONE);
            user_help_webView.setVisibility(View.VISIBLE);
            String userHelperPage = "http://blog.example/faq/";
            loadingUserHelperPage(userHelperPage);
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
        // Prefers cached content, even if stale, and goes to the network only when nothing is
        // cached.
        user_help_webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    public void back(View view){
        finish();
    }

    /**
     * 点击刷新 断网时
     * @param v
     */
    public void error_page_show_ll(View v){
        // Hides the second line of text; the retry loop starts only if the device is still offline
        // when tapped.
        tv_text_two.setVisibility(View.GONE);
        if(!NetworkInfoUtil.isNetworkAvailable(this)){
            showErrorText();
        }
    }

    /**
     * 显示错误文本 断网时
     */
    private void showErrorText(){
        // Removes the old runnable before replacing it, so repeated taps do not start loops that
        // run side by side.
        handler.removeCallbacks(runnable);
        runnable = new Runnable() {
            @Override
            public void run() {
                if(!NetworkInfoUtil.isNetworkAvailable(UserHelpActivity.this)){
                    flag = false;

                    // Each offline tick advances step and posts again in 800 ms: "." appears at
                    // 1300 ms, ".." at 2100 ms, "..." at 2900 ms, then "." again. Once online,
                    // nothing is posted again and the loop ends.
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
                // Runs on every tick; a tick that finds the network hides the panel and loads the
                // page.
                initData();
            }
        };

        handler.postDelayed(runnable, 1300);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending tick so it cannot touch the views after the activity is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
