/*
 * Holds the application context and debug flag that the other util classes read statically; init
 * must be called before any of them.
 */
package com.garretix.util;

import android.content.Context;

public class AppContext {

    public static Boolean DEBUG = false;

    public static Context appContext = null;

    public static void init(Context context, boolean debug){
        AppContext.appContext = context;
        AppContext.DEBUG = debug;
    }

}
