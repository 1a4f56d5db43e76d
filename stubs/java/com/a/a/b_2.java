package com.a.a;

import android.content.Context;
import android.view.View;

import com.widget.alertview.AlertViewExt;
import com.widget.alertview.OnItemClickListener;

/**
 * Stand-in for the renamed AlertView (AlertViewExt): b_3 is its Style, a(View)=setView, e()=show,
 * g()=dismiss. It goes through the AlertViewExt stand-in.
 */
public class b_2 {
    public enum b_3 {
        ActionSheet, Alert
    }

    private final AlertViewExt view;

    public b_2(String title, String msg, String cancel, String[] destructive, String[] others,
               Context context, b_3 style, OnItemClickListener onItemClickListener) {
        view = new AlertViewExt(title, msg, cancel, destructive, others, context,
                AlertViewExt.Style.valueOf(style.name()), onItemClickListener);
    }

    public b_2 a(View contentView) {
        view.setView(contentView);
        return this;
    }

    public void e() {
        view.show();
    }

    public void g() {
        view.dismiss();
    }
}
