/*
 * Shows toasts with a small icon before the text, keeping at most one toast from this class on
 * screen. The shared toast field links cancelToast and showToast: each new toast cancels the one
 * before it.
 */
package com.garretix.util;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garretix.cphone.R;
import com.garretix.util.log.LogManager;

public class ToastUtils {

    /**
     * Tracks the most recent toast so the next call can cancel it instead of queueing behind it.
     */
    private static Toast toast = null;

    public static void cancelToast() {
        try {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
        } catch (Exception e) {
            LogManager.printException(e);
        }
    }

    public static void showShortToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(CharSequence text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    /**
     * Uses the application context, so AppContext.init must have run. The icon is added only when
     * the toast view is a LinearLayout whose first child is a TextView; otherwise the plain text
     * is shown.
     */
    public static void showToast(CharSequence text, int duration) {
        cancelToast();
        toast = Toast.makeText(AppContext.appContext, text, duration);
        View toastView = toast.getView();
        if (toastView instanceof LinearLayout) {
            View child = ((LinearLayout) toastView).getChildAt(0);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                Drawable wrongIcon = ContextCompat.getDrawable(AppContext.appContext, R.drawable.toast_tip_icon);
                // Draws the icon at half its intrinsic width and height.
                wrongIcon.setBounds(0, 0, wrongIcon.getIntrinsicWidth() / 2,
                        wrongIcon.getIntrinsicHeight() / 2);
                // The image span replaces the first of the three leading spaces, and the other two
                // leave a gap before the text.
                SpannableString spannableString = new SpannableString("   " + text);
                spannableString.setSpan(new ImageSpan(wrongIcon, ImageSpan.ALIGN_BASELINE), 0, 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannableString);
            }
        }
        toast.show();
    }
}
