/*
 * Reads and writes the app's default SharedPreferences, which requires AppContext.init beforehand.
 * Writes use apply, so memory updates at once and disk is written in the background.
 */
package com.garretix.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PrefsUtils {

    /**
     * Reads an int, falling back to defaultValue when the key is absent.
     */
    public static int getInt2(String key, int defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.appContext);
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Absent, empty, or literally "null" values all come back as "". A defaultValue of "" or
     * "null" therefore also yields "".
     */
    public static String getString2(String key, String defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.appContext);
        String value = prefs.getString(key, defaultValue);
        if (TextUtils.isEmpty(value) || value.equals("null")) {
            value = "";
        }
        return value;
    }

    /**
     * Reads a boolean, falling back to defaultValue when the key is absent.
     */
    public static boolean getBoolean2(String key, boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.appContext);
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Commits through apply, so the write returns before the value reaches disk.
     */
    public static void putInt(String key, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.appContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putString(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.appContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.appContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

}
