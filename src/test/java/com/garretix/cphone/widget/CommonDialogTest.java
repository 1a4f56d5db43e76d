package com.garretix.cphone.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.garretix.cphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The builder's button count picks the dialog; buttons and cancelling report to the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonDialogTest {
    private final List<String> clicks = new ArrayList<>();
    private final DialogClickListener listener = new DialogClickListener() {
        @Override
        public void onLeftClick() {
            clicks.add("left");
        }

        @Override
        public void onRightClick() {
            clicks.add("right");
        }
    };
    private FragmentManager fm;

    @Before
    public void setUp() {
        fm = Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager();
    }

    private CommonDialog show(CommonDialog dialog) {
        dialog.show(fm);
        fm.executePendingTransactions();
        return dialog;
    }

    @Test
    public void buttonsDismissAndReportLeftOrRight() {
        CommonDialog confirm = show(CommonDialogBuilder.newWarningBuilder().setTitle("网络不畅")
                .addButton("重试").addButton("退出").setClickListener(listener).build());
        TextView right = (TextView) confirm.getView().findViewById(R.id.btn_right);
        assertEquals("退出", right.getText().toString());
        right.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(fm.findFragmentByTag("CommonDialog"));

        CommonDialog alert = show(CommonDialogBuilder.newSuccessBuilder().addButton("确定")
                .setClickListener(listener).build());
        alert.getView().findViewById(R.id.btn_confirm).performClick();
        assertEquals("[right, left]", clicks.toString());
    }

    @Test
    public void cancelReportsRightOnlyWhenAsked() {
        CommonDialog fixed = show(new CommonDialogBuilder().addButton("重试").addButton("退出")
                .setClickListener(listener).build().withCancelable(false));
        fixed.getDialog().onBackPressed();
        assertTrue(fixed.getDialog().isShowing());
        fixed.dismiss();

        CommonDialog silent = show(new CommonDialogBuilder().addButton("a").addButton("b")
                .setClickListener(listener).build());
        silent.getDialog().onBackPressed();
        CommonDialog told = show(new CommonDialogBuilder().addButton("a").addButton("b")
                .setClickListener(listener).build().setCallbackOnCancel(true));
        told.getDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("[right]", clicks.toString());
    }
}
