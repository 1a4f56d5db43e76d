/*
 * Thin wrappers over two private SharedPreferences files: the main file holds int, long and
 * boolean values, and the temp file holds temporary strings. Writes use commit(), which saves
 * synchronously and returns whether it succeeded.
 */
package com.garretix.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static boolean putIntPref(Context context, String name, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("garretix", Context.MODE_PRIVATE).edit();
        editor.putInt(name, value);
        return editor.commit();
    }

    public static boolean putTempString(Context context, String name, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("garretix_temp", Context.MODE_PRIVATE).edit();
        editor.putString(name, value);
        return editor.commit();
    }

    /**
     * Clears only the main file; strings in the temp file survive.
     */
    public static boolean clearPrefs(Context context) {
        return context.getSharedPreferences("garretix", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static boolean putLongPref(Context context, String name, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("garretix", Context.MODE_PRIVATE).edit();
        editor.putLong(name, value);
        return editor.commit();
    }

    /**
     * A missing key reads as -1, so an absent value looks the same as a stored -1;
     * getIntPrefWithDefault picks another default.
     */
    public static int getIntPref(Context context, String name) {
        return getIntPrefWithDefault(context, name, -1);
    }

    public static int getIntPrefWithDefault(Context context, String name, int def) {
        return context.getSharedPreferences("garretix", Context.MODE_PRIVATE).getInt(name, def);
    }

    /**
     * Same -1L default rule as getIntPref.
     */
    public static long getLongPref(Context context, String name) {
        return getLongPrefWithDefault(context, name, -1L);
    }

    public static long getLongPrefWithDefault(Context context, String name, long def) {
        return context.getSharedPreferences("garretix", Context.MODE_PRIVATE).getLong(name, def);
    }

    /**
     * A missing key reads as an empty string.
     */
    public static String getTempString(Context context, String name) {
        return context.getSharedPreferences("garretix_temp", Context.MODE_PRIVATE).getString(name,"");
    }

    public static boolean putBooleanPref(Context context, String name, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("garretix", Context.MODE_PRIVATE).edit();
        editor.putBoolean(name, value);
        return editor.commit();
    }
}
