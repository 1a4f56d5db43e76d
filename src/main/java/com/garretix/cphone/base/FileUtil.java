/*
 * Finds files on device storage. It lists a folder's subfolders and APK files, gives the primary
 * storage root, picks removable SD card mount points out of the mount command's output, and walks
 * folder trees to report files with a given suffix through a Handler. The walk is gated by the
 * shared volatile StopScan flag, which starts true, so a caller must set it to false before
 * scanning and can set it to true from another thread to cut the walk short.
 */
package com.garretix.cphone.base;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.garretix.sak.IOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    public static final String BUNDLE_TYPE_FILE_PATH = "BUNDLE_TYPE_FILE_PATH";

    public static final String BUNDLE_TYPE_FILE_NAME = "BUNDLE_TYPE_FILE_NAME";

    public static volatile boolean StopScan = true;

    @NonNull
    public static File[] getFolderList(@NonNull String pFolderPath) {
        File folder = new File(pFolderPath);
        File[] listFiles = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pFile) {
                // The name test ignores case and has no dot, so "Game.APK" passes, and so would a
                // name such as "myapk".
                return pFile.isDirectory() || pFile.getName().toLowerCase().endsWith("apk");
            }
        });
        // listFiles gives null when the path is not a folder or cannot be read, and an empty array
        // is returned in that case.
        return listFiles != null ? listFiles : new File[0];
    }

    /**
     * @return 手机内部存储根目录路径
     */
    @NonNull
    public static String getInnerStorageDirectory(){
       return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * @return 返回外置SDCard根路径
     */
    @NonNull
    public static List<String> getExtSDCardPath() {
        List<String> lResult = new ArrayList<String>();
        Process proc = null;
        try {
            Runtime rt = Runtime.getRuntime();
            proc = rt.exec("mount");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            String line;
            BufferedReader br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                if (line.contains("extSdCard")) {
                    // The second space-separated field is taken as the mount point, so a line
                    // "/dev/block/x /mnt/extSdCard vfat rw" gives "/mnt/extSdCard", which is kept
                    // only if it is a directory.
                    String[] arr = line.split(" ");
                    String path = arr[1];
                    File file = new File(path);
                    if (file.isDirectory()) {
                        lResult.add(path);
                    }
                }
            }
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (proc != null) {
                IOUtil.close(proc.getInputStream());
                IOUtil.close(proc.getErrorStream());
                proc.destroy();
            }
        }
        return lResult;
    }

    /**
     * 扫文件夹中某种后缀的文件，异步
     * @param pFiles 文件List
     * @param pSearchFileSuffix 文件后缀
     * @param pHandler handler
     */
    public static void asyncScanFileWithSuffix(@NonNull final File[] pFiles, @NonNull final String pSearchFileSuffix, @NonNull final Handler pHandler) {
        // StopScan is checked only on entry, so once it turns true every nested call returns at
        // once, while the loop already running at this level finishes its remaining entries. The
        // walk runs on the calling thread; only the results travel through the handler.
        if (!StopScan) {
            for (File file : pFiles) {
                if (file.isDirectory() && file.listFiles() != null) {// 若还是文件夹再递归
                    FileUtil.asyncScanFileWithSuffix(file.listFiles(), pSearchFileSuffix, pHandler);
                } else if (file.isFile()) {
                    String path = file.getPath();
                    if (path.endsWith(pSearchFileSuffix)) {
                        // Each match is a separate message with what set to 1 and the path and
                        // name in its data bundle. This suffix test is case-sensitive, unlike the
                        // one in getFolderList.
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString(BUNDLE_TYPE_FILE_PATH, path);
                        bundle.putString(BUNDLE_TYPE_FILE_NAME, file.getName());
                        message.setData(bundle);
                        message.what = 1;
                        pHandler.sendMessage(message);
                    }
                }
            }
        }
    }
}
