package com.garretix.util.log;

import android.util.Log;

/**
 * Draws the top or bottom edge of the box that JsonLogPrinter prints its lines in ("║ " borders).
 */
public class LogSectionGuard {

    public static void markSection(String tag, boolean top) {
        if (top) {
            Log.d(tag, "╔═══════════════════════════════════════════════════════════════════════════════════════");
        } else {
            Log.d(tag, "╚═══════════════════════════════════════════════════════════════════════════════════════");
        }
    }
}
