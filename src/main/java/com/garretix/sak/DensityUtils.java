package com.garretix.sak;

import android.content.Context;

/**
 * dp to pixel conversion with the display's density, rounded to the nearest pixel.
 */
public class DensityUtils {
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
