package com.widget.alertview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for the AlertView library's AlertViewExt (no registry serves it): a plain
 * android.app.Dialog that shows the view given to setView. The callers pass no title, message
 * or buttons, so those arguments are only kept.
 */
public class AlertViewExt {
    public enum Style {
        ActionSheet, Alert
    }

    private final Dialog dialog;
    final String title;
    final String message;
    final OnItemClickListener onItemClickListener;

    public AlertViewExt(String title, String msg, String cancel, String[] destructive, String[] others,
                        Context context, Style style, OnItemClickListener onItemClickListener) {
        this.title = title;
        this.message = msg;
        this.onItemClickListener = onItemClickListener;
        dialog = new Dialog(context);
    }

    public AlertViewExt setView(View view) {
        dialog.setContentView(view);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
