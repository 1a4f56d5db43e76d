/*
 * Abstract clickable RelativeLayout that hands XML attribute parsing to subclasses during
 * construction.
 */
package com.garretix.cphone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BaseItemCtrl extends RelativeLayout {

    public BaseItemCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Runs before subclass field initializers, so initAttributes must not rely on them.
        initAttributes(context, attrs);
    }

    protected abstract void initAttributes(Context context, AttributeSet attrs);

}
