/*
 * Converts between "yyyy-MM-dd HH:mm:ss" text and epoch milliseconds, and formats byte counts with
 * binary units. Each method that parses or formats dates uses the single shared formatter.
 */
package com.garretix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * SimpleDateFormat is not thread-safe, so every use of this shared instance goes through a
     * synchronized method.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Returns 0 when the text does not match the pattern, so 0 means both "unparseable" and the
     * epoch.
     */
    public static synchronized long parseTime(String time) {
        long result = 0;
        try {
            Date date = formatter.parse(time);
            result = date.getTime();
        } catch (ParseException e) {
        }
        return result;
    }

    public static String getCurrentTime() {
        return formatTime(System.currentTimeMillis());
    }

    /**
     * The thresholds are strict, so exactly 1024 stays "1024B". For example, 1536 gives 1536/1024
     * = "1.50KB".
     */
    public static String formatSize(long bytes) {
        String size = String.format("%dB", bytes);
        double d = bytes;
        // 1k = b / 1024 = b / 1K
        // 1M = k / 1K = b / 1024 / 1K = b / 1M
        // 1G = M / 1K = b / 1024 / 1M = b / 1G
        if (bytes > 1024 * 1024 * 1024) {
            size = String.format("%.2fGB", d / (1024 * 1024 * 1024));
        } else if (bytes > 1024 * 1024) {
            size = String.format("%.2fMB", d / (1024 * 1024));
        } else if (bytes > 1024) {
            size = String.format("%.2fKB", d / 1024);
        }
        return size;
    }

    public static synchronized String formatTime(long time) {
        // Zero or negative times give a fixed all-zero placeholder instead of a 1970 date.
        if (time <= 0) {
            return "0000-00-00 00:00:00";
        }
        Date date = new Date(time);
        return formatter.format(date);
    }
}
