/*
 * Receives each old log file path and reports the outcome through the callback.
 */
package com.garretix.util.log;

/**
 * 日志文件处理器接口
 */
public interface LogFileProcessor {
    void processFile(String filePath, FileHandleCallback callback);
}
