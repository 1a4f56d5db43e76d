/*
 * Builds the app's data directory under the external storage root, with temp and cache
 * subdirectories, and creates each one through PathFileUtil.checkDirExist. The getters return
 * whatever init stored.
 */
package com.garretix.cphone.core;

import android.os.Environment;

import com.garretix.sak.PathFileUtil;

public class PathManager {

    private static String m_dataPath;
    private static String m_tempPath;

    private static String m_cachePath;

    public static void init() {
        // When storage is not mounted, no field is assigned, so the getters return null unless an
        // earlier init succeeded.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            String sdPath = Environment.getExternalStorageDirectory().getPath();

            m_dataPath = sdPath + "/com.garretix.cphone";
            PathFileUtil.checkDirExist(m_dataPath);

            m_tempPath = m_dataPath + "/temp";
            PathFileUtil.checkDirExist(m_tempPath);

            m_cachePath = m_dataPath + "/cache";
            PathFileUtil.checkDirExist(m_cachePath);
        }
    }

    public static String getDataPath() {
        return m_dataPath;
    }

    public static String getTempPath() {
        return m_tempPath;
    }

    public static String getCachePath()
    {
        return m_cachePath;
    }
}
