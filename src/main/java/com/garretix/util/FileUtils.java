/*
 * Thin wrappers over java.io.File and string handling for building, splitting, checking and
 * removing paths. Most of them take plain strings and return a default value instead of throwing.
 */
package com.garretix.util;

import java.io.File;

public class FileUtils {

    public static String joinPath(String basePath, String fileName) {
        File temp = new File(basePath, fileName);
        return temp.getAbsolutePath();
    }

    public static boolean exists2(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * mkdir creates only the last path level, so this does nothing if the parent directory is
     * missing.
     */
    public static void createDir(String dirPath) {
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
    }

    /**
     * Splits only on '/'. "a/b.apk" gives "a", while "/b.apk" (slash at index 0) and "b.apk" (no
     * slash) both give "".
     */
    public static String getParentPath(String filePath) {
        String parentPath = "";
        int lastIndex = filePath.lastIndexOf('/');
        if (lastIndex > 0) {
            parentPath = filePath.substring(0, lastIndex);
        }
        return parentPath;
    }

    public static String getFileName(String filePath) {
        String fileName = filePath;
        int lastIndex = filePath.lastIndexOf('/');
        // "dir/x.apk" and "/x.apk" both give "x.apk".
        if (lastIndex >= 0) {
            fileName = filePath.substring(lastIndex + 1,
                    filePath.length());
        }
        return fileName;
    }

    /**
     * Returns true whenever no exception is thrown, whether or not the file existed or the delete
     * succeeded.
     */
    public static boolean deleteFile(String fileName) {
        try {
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * File.length gives 0 for a missing file, so 0 does not tell an empty file from an absent one.
     */
    public static long getFileLength(String fileName) {
        File file = new File(fileName);
        return file.length();
    }
}
