/*
 * Hands old log files to a LogFileProcessor and deletes those it reports back as done with.
 * cleanOldFiles acts only on Wi-Fi and skips the file currently being written; configure must run
 * first, since directory and listener start null.
 */
package com.garretix.util.log;

import com.garretix.util.NetworkUtils;

import java.io.File;

/**
 * 日志文件清理器
 */
public class LogFileCleaner implements FileHandleCallback {
    private LogFileProcessor listener;
    private String directory;

    public void cleanOldFiles(String currentFilePath) {
        if (NetworkUtils.getNetworkType().isWifi()) {
            File dir = new File(directory);
            File[] files = dir.listFiles();

            if (files != null && files.length != 0) {
                for (File file : files) {
                    String path = file.getPath();
                    // The path passed in is the writer's open file, so it is left alone.
                    if (!path.equals(currentFilePath)) {
                        listener.processFile(path, this);
                    }
                }
            }
        }
    }

    public void configure(String logDir, LogFileProcessor processor) {
        this.listener = processor;
        this.directory = logDir;
    }

    @Override
    public void onFileHandled(String filePath, boolean shouldDelete) {
        if (shouldDelete) {
            new File(filePath).delete();
        }
    }
}
