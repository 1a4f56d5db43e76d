/*
 * Shows a static layout whose only action, onClickBack, hands over to the default back behaviour.
 */
package com.garretix.cphone.user;

import android.os.Bundle;
import android.view.View;

import com.garretix.cphone.R;
import com.garretix.cphone.base.BaseActivity;

public class GiftVipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_vip);
    }

    public void onClickBack(View view) {
        onBackPressed();
    }
}
