/*
 * Reads typed values from a Gson JsonObject and substitutes a fixed default when the key is
 * absent.
 */
package com.garretix.sak;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * json的带默认值的accessor
 *
 */
public class JsonUtil
{
    /**
     * A missing key yields a default ("", -1, false or 0); getString and getInt treat a JSON null
     * as missing too. Otherwise a JSON null or a value of the wrong type makes Gson throw.
     */
    public static String getString(JsonObject jsonObject, String strKey)
    {
        JsonElement jsonElement = jsonObject.get(strKey);
        if (jsonElement == null || jsonElement.isJsonNull())
            return "";

        // A number or boolean comes back as its text, so 5 gives "5"; an object or array makes
        // getAsString throw.
        return jsonElement.getAsString();
    }

    public static int getInt(JsonObject jsonObject, String strKey)
    {
        JsonElement jsonElement = jsonObject.get(strKey);
        // A default of -1 cannot be told apart from a stored -1.
        if (jsonElement == null || jsonElement.isJsonNull())
            return -1;

        // A string primitive is parsed, so "12" yields 12 and "abc" throws NumberFormatException.
        return jsonElement.getAsInt();
    }

    public static long getLong(JsonObject jsonObject, String strKey)
    {
        JsonElement jsonElement = jsonObject.get(strKey);
        if (jsonElement == null)
            return -1;

        return jsonElement.getAsLong();
    }

    public static boolean getBoolean(JsonObject jsonObject, String strKey)
    {
        JsonElement jsonElement = jsonObject.get(strKey);
        if (jsonElement == null)
            return false;

        // A string primitive goes through Boolean.parseBoolean, so only "true", in any letter
        // case, gives true.
        return jsonElement.getAsBoolean();
    }

    public static float getFloat(JsonObject jsonObject, String strKey)
    {
        JsonElement jsonElement = jsonObject.get(strKey);
        if (jsonElement == null)
            return 0.0f;

        return jsonElement.getAsFloat();
    }

    public static double getDouble(JsonObject jsonObject, String strKey)
    {
        JsonElement jsonElement = jsonObject.get(strKey);
        if (jsonElement == null)
            return 0.0;

        return jsonElement.getAsDouble();
    }
}
