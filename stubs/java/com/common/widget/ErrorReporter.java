package com.common.widget;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for an outside message widget: show(ctx, text) shows the text as a short toast. */
public class ErrorReporter {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
