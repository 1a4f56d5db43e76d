package com.meiqia.meiqiasdk.util;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the Meiqia SDK's chat screen: a plain page saying that online service is not
 * available in this build, with the customized id the caller passed.
 */
public class ChatPlaceholderActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String id = getIntent().getStringExtra(MQIntentBuilder.EXTRA_CUSTOMIZED_ID);
        text.setText("在线客服暂不可用" + (id == null ? "" : "\n" + id));
        setContentView(text);
    }
}
