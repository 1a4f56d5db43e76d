/*
 * Reads and writes string, boolean, int, long and float preferences by key, with one read and
 * write overload pair per type. Writes use apply, which updates the in-memory values at once and
 * saves to disk in the background, so a read right after a write sees the new value.
 */
package com.garretix.sak;

import com.garretix.util.AppContext;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Every value lives in the app's default shared preferences, reached through AppContext.appContext.
 */
public class SharedPrefUtil
{
    public static String read(String strKey, String strDefalt)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.appContext);
        String val = sp.getString(strKey, strDefalt);
        // An empty value, a null default and the stored text "null" all become "". So read("k",
        // "x") on a missing key gives "x", but read("k", null) gives "".
        if (TextUtils.isEmpty(val) || val.equals("null"))
        {
            val = "";
        }

        return val;
    }

    public static void write(String strKey, String strVal)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.appContext);
        SharedPreferences.Editor editor = sp.edit();
        // Per the SharedPreferences editor contract, a null strVal removes the key, so later reads
        // fall back to their default.
        editor.putString(strKey, strVal);
        editor.apply();
    }

    public static boolean read(String strKey, boolean nDefalt)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.appContext);
        // As with every typed read here, a key stored under another type makes SharedPreferences
        // throw ClassCastException.
        boolean val = sp.getBoolean(strKey, nDefalt);
        return val;
    }

    public static void write(String strKey, boolean nVal)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.appContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(strKey, nVal);
        editor.apply();
    }

    public static int read(String strKey, int nDefalt)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.appContext);
        // The default is returned only when the key is absent.
        return sp.getInt(strKey, nDefalt);
    }

    public static void write(String strKey, int nVal)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.appContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(strKey, nVal);
        editor.apply();
    }

    public static long read(String strKey, long nDefalt)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.appContext);
        return sp.getLong(strKey, nDefalt);
    }

    public static void write(String strKey, long nVal)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.appContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(strKey, nVal);
        editor.apply();
    }

    public static float read(String strKey, float nDefalt)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.appContext);
        return sp.getFloat(strKey, nDefalt);
    }

    public static void write(String strKey, float nVal)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.appContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(strKey, nVal);
        editor.apply();
    }
}
