/*
 * Lazily created singleton that appends text to named log files inside a per-day directory,
 * VendorSdk/sdkLog/yyyy-MM-dd, on external storage. writeLog resolves today's directory on every
 * call and creates any missing level, so a write after midnight lands in the next day's folder.
 */
package com.garretix.sdk.common;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class LogManager {
    private HashMap<String, String> cache;
    private static LogManager instance;
    public static int LEVEL_INFO = 1;
    public static int LEVEL_ERROR = 2;
    private LogManager() {
        initCache();
    }

    public static LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    private void initCache() {
        cache = new HashMap<String, String>();
    }
    private String getCurrentLogDirectory(){
        return getLogDirectory(System.currentTimeMillis());
    }
    /**
     * Builds the directory for the given epoch-millisecond time, creating VendorSdk, then sdkLog,
     * then the date folder in that order because mkdir makes only the last level; the date uses
     * the device's default locale.
     */
    public String getLogDirectory(long timestamp){
        String storage_path = null;
        // If external storage is not mounted, storage_path stays null and every path begins with
        // the text null.
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            storage_path = Environment.getExternalStorageDirectory() + "";
        }
        File garretixPath = new File(storage_path + File.separator
                + "VendorSdk");
        if (!garretixPath.exists()) {
            garretixPath.mkdir();
        }

        File openbox = new File(storage_path + File.separator + "VendorSdk"
                + File.separator + "sdkLog");
        if (!openbox.exists()) {
            openbox.mkdir();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String stamp = sdf.format(timestamp);
        File path = new File(openbox + File.separator
                + stamp);
        if (!path.exists()) {
            path.mkdir();
        }
        return path.toString();
    }

    public String formatNow(String pattern){
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        String stamp = sdf.format(System.currentTimeMillis());
        return stamp;

    }

    /**
     * Synchronized so concurrent writers append whole strings; nothing adds line breaks here, so
     * callers end their text with a newline.
     */
    public synchronized void writeLog(String fileName, String text) {
        FileWriter fw = null;
        try {
            File file = new File(getCurrentLogDirectory() + File.separator + fileName);
            fw = new FileWriter(file, true);
            fw.write(text);
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the sdkLog root without creating it, unlike getLogDirectory.
     */
    public String getLogRootPath(){
        String storage_path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            storage_path = Environment.getExternalStorageDirectory() + "";
        }
        File file = new File(storage_path + File.separator + "VendorSdk" + File.separator + "sdkLog");
        return file.getPath();
    }

}
