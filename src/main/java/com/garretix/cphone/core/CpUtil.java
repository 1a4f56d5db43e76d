/*
 * String helpers that strip a dash suffix from package names and shorten text for printing.
 */
package com.garretix.cphone.core;

import android.text.TextUtils;

public class CpUtil {
    // 包名 对外去除-id
    public static String getRawPackName(String packName) {
        if (TextUtils.isEmpty(packName)) {
            return "";
        }
        String rawPackName = packName;
        // Cuts at the first dash only when it is not the first character, so a-b-c gives a while
        // -x stays -x.
        int pos = rawPackName.indexOf("-");
        if (pos > 0) {
            rawPackName = rawPackName.substring(0, pos);
        }
        return rawPackName;
    }

    public static String getSafePrintString(String content) {
        if (content == null || content.length() < 3) {
            return "";
        } else {
            return content.substring(0, content.length() - 3);
        }
    }
}
