package com.garretix.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps a full-screen activity's content above the soft keyboard: whenever the visible part of the
 * window changes, the content view's height is set to that visible height (less the navigation
 * bar), and set back to fill the window when the keyboard goes away.
 */
public class SoftKeyboardResizer {
    private final View contentChild;
    private final int navigationHeight;
    private final ViewGroup.LayoutParams layoutParams;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity, int navigationHeight) {
        new SoftKeyboardResizer(activity, navigationHeight);
    }

    private SoftKeyboardResizer(Activity activity, int navigationHeight) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        this.contentChild = content.getChildAt(0);
        this.navigationHeight = navigationHeight;
        this.layoutParams = contentChild.getLayoutParams();
        contentChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChild();
            }
        });
    }

    private void resizeChild() {
        Rect visible = new Rect();
        contentChild.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom - visible.top;
        if (usableHeight == usableHeightPrevious) {
            return;
        }
        int fullHeight = contentChild.getRootView().getHeight();
        int hidden = fullHeight - usableHeight;
        if (hidden > fullHeight / 4) {
            // the keyboard covers part of the window
            layoutParams.height = fullHeight - hidden + navigationHeight;
        } else {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        contentChild.requestLayout();
        usableHeightPrevious = usableHeight;
    }
}
