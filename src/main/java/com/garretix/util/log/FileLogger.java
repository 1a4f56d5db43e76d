/*
 * Static entry point for file logging: init starts one LogWriterThread, and write builds an entry
 * of tag, stack info, time and message ending in CRLF and queues it. Calling write or getLogPath
 * before init throws a NullPointerException.
 */
package com.garretix.util.log;

import com.garretix.util.DateUtils;

/**
 * 文件日志记录器
 */
public class FileLogger {
    private static LogWriterThread writer = null;

    public static void init(String logDir, String filePrefix) {
        writer = new LogWriterThread();
        writer.init(logDir, filePrefix);
    }

    public static void write(String tag, String stacktraceInfo, String message) {
        String logEntry = tag + stacktraceInfo + "-[" + DateUtils.getCurrentTime() + "]" + "-" + message + "\r\n";
        writer.enqueue(logEntry);
    }

    public static String getLogPath() {
        return writer.getCurrentFilePath();
    }
}
