/*
 * Static helpers that take fixed slices of an IMEI-like string and turn its first 15 characters
 * into digits. Digits are kept and lowercase letters a to j map to 0 to 9, so "1b3" becomes "113".
 */
package com.garretix.cphone.base;

public class CodeUtils
{
    /**
     * Needs at least 16 characters and returns characters 8 through 15, for example 8 characters
     * in all.
     */
    public static String extractIdPart(String imei)
    {
        return imei.substring(8, 16);
    }

    public static String getEncodedId(String imei)
    {
        return mapToDigits(imei.substring(0, 15));
    }

    /**
     * Ignores its argument and always returns the same constant.
     */
    public static String getPlatform(String imei)
    {
        return "cphoneWin";
    }

    private static String mapToDigits(String encoded)
    {
        StringBuilder builder = new StringBuilder(15);
        for (int i = 0; i < encoded.length(); ++i)
        {
            int ch = encoded.charAt(i);
            if (ch >= '0' && ch <= '9')
            {
                builder.append((char) ch);
            }
            else
            {
                ch -= 'a';
                builder.append((char) (ch + '0'));
            }
        }
        return builder.toString();
    }
}
