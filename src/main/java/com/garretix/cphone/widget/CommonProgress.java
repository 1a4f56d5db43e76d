package com.garretix.cphone.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The P-value gauge of the task manager: the half-ring of HPProgress filled to used / max.
 */
public class CommonProgress extends HPProgress {
    public CommonProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A max of 0 or less shows an empty gauge.
     */
    public void setValue(int used, int max) {
        setPercent(max > 0 ? (float) used / max : 0);
    }
}
