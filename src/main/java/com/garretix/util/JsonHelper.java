/*
 * Reads Gson object fields with defaults: a missing key or JSON null gives "" for strings and -1
 * for ints. Other values are converted by Gson's getAs methods, which can throw.
 */
package com.garretix.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JsonHelper {

    public static String getString(JsonObject jo, String k) {
        JsonElement je = jo.get(k);
        if (je == null || je.isJsonNull()) {
            return "";
        }
        return je.getAsString();
    }

    public static int getInt(JsonObject jo, String k) {
        JsonElement je = jo.get(k);
        if (je == null || je.isJsonNull()) {
            return -1;
        }
        return je.getAsInt();
    }

}
