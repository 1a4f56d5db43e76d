package com.garretix.util.log;

import android.util.Log;

/** Draws the top or bottom edge of the box JsonLogPrinter puts around a block of lines. */
public class LogSectionGuard {

    public static void markSection(String tag, boolean top) {
        Log.d(tag, top ? "╔═══════════════════════════════════════════════════════════"
                : "╚═══════════════════════════════════════════════════════════");
    }
}
