/*
 * File-system helpers: a recursive suffix search that posts each match to a Handler, a filter that
 * lists APK files and subdirectories of one directory, and a scan of the "mount" command output
 * for extSdCard mount points. The search is gated by the shared volatile scanCancelled flag, which
 * starts true. A caller must therefore set it to false before searching, and can set it back from
 * another thread to stop the search.
 */
package com.garretix.cphone.base;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {
    public static volatile boolean scanCancelled = true;

    @NonNull
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static void searchFiles(@NonNull File[] parentDirFiles, @NonNull String suffix, @NonNull Handler handler) {
        // The flag is read only on entry to each call. Setting it stops any further descent, but
        // the current directory's loop still posts its remaining matches.
        if (scanCancelled) return;
        for (File file : parentDirFiles) {
            // A directory whose listFiles returns null falls through to isFile, which is false for
            // a directory, so it is skipped.
            if (file.isDirectory() && file.listFiles() != null)//如果发现有子文件,那么过滤出其中的子文件夹
                searchFiles(file.listFiles(), suffix, handler);
            else if (file.isFile()) {
                String filePath = file.getPath();
                // The test is case-sensitive on the full path: suffix ".apk" matches
                // "/sdcard/a.apk" but not "/sdcard/A.APK".
                if (filePath.endsWith(suffix)) {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_TYPE_FILE_PATH", filePath);
                    bundle.putString("BUNDLE_TYPE_FILE_NAME", file.getName());
                    message.setData(bundle);
                    // what 1 marks a found file; the bundle holds both the full path and the bare
                    // file name.
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        }
    }

    @NonNull
    public static File[] listApkFiles(@NonNull String directoryPath) {
        File dir = new File(directoryPath);
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Directories are kept so a caller can list them in turn. Files pass when the
                // lowercased name ends in "apk", so "Game.APK" is included.
                return (pathname.isDirectory() || pathname.getName().toLowerCase().endsWith("apk"));
            }
        });
        // listFiles returns null when the path is not a readable directory, and the caller then
        // gets an empty array.
        return files != null ? files : new File[0];
    }

    @NonNull
    public static List<String> findExternalSdCards() {
        List<String> result = new ArrayList<>();
        Runtime runtime = Runtime.getRuntime();
        Process proc = null;
        try {
            proc = runtime.exec("mount");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("extSdCard")) {
                    // The mount point is taken from the second space-separated field. A matching
                    // line with fewer fields throws, and the catch returns the paths found so far.
                    String[] arr = line.split(" ");
                    String path = arr[1];
                    File file = new File(path);
                    if (file.isDirectory()) {
                        result.add(path);
                    }
                }
            }
            isr.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            // The child process is destroyed on every exit path, including after an exception.
            if (proc != null) {
                proc.destroy();
            }
        }
    }
}
