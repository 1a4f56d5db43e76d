/*
 * String helpers that shorten package names by cutting a dash suffix or the last three characters.
 */
package com.garretix.cphone.api;

import android.text.TextUtils;

public class PackNameUtils {
    public static String stripSuffix(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            packageName = "";
        } else {
            // Only a dash after index 0 cuts: "com.a-2" gives "com.a", while "-x" is kept.
            int n = packageName.indexOf("-");
            if (n > 0) {// 去掉尾巴
                packageName = packageName.substring(0, n);
            }
        }
        return packageName;
    }

    /**
     * 去掉包名后三位
     */
    public static String trimLastThree(String pkgName) {
        String mainApk = "";
        // Null or fewer than 3 characters gives ""; "abcdef" gives "abc".
        if (pkgName != null && pkgName.length() >= 3) {
            int end = pkgName.length() - 3;
            mainApk = pkgName.substring(0, end);
        }
        return mainApk;
    }
}
