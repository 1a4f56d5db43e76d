/*
 * Web view activity that, when it finishes, opens the desktop unless launch passed false. The flag
 * travels as the ShowDesktopOnFinish intent extra, is read in onCreate and defaults to true.
 */
package com.garretix.cphone.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.garretix.cphone.WebViewActivity;
import com.garretix.cphone.desktop.DesktopActivity;

public class CloudMsgActivity extends WebViewActivity {
    boolean showDesktopOnFinish = true;

    /**
     * Stores cp_vip as the ShowDesktopOnFinish extra, so false suppresses opening the desktop on
     * finish.
     */
    public static void launch(Activity activity, String url, boolean cp_vip) {
        Intent intent = new Intent();
        intent.setClass(activity, CloudMsgActivity.class);
        intent.putExtra("ShowDesktopOnFinish", cp_vip);
        startWithUrl(activity, intent, url);
    }

    /**
     * Every finish, including the one from the back key below, opens the desktop when the flag is
     * set.
     */
    @Override
    public void finish() {
        super.finish();

        if (showDesktopOnFinish) {
            DesktopActivity.start2(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDesktopOnFinish = getIntent().getBooleanExtra("ShowDesktopOnFinish", true);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
