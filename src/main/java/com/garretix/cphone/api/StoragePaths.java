/*
 * Creates a root directory with temp and cache subdirectories on external storage and exposes
 * their paths through static getters. init does this only when external storage is mounted;
 * otherwise the paths are left unchanged, which means null if init never succeeded.
 */
package com.garretix.cphone.api;

import android.os.Environment;

import com.garretix.util.FileUtils;

public class StoragePaths {
    private static String rootDir;
    private static String tempDir;
    private static String cacheDir;

    public static void init() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            rootDir = Environment.getExternalStorageDirectory().getPath()
                    + "/com.garretix.cphone";
            FileUtils.createDir(rootDir);

            tempDir = rootDir + "/temp";
            FileUtils.createDir(tempDir);

            cacheDir = rootDir + "/cache";
            FileUtils.createDir(cacheDir);
        }
    }

    public static String getRootDir() {
        return rootDir;
    }
    public static String getTempDir() {
        return tempDir;
    }
    public static String getCacheDir() {
        return cacheDir;
    }
}
