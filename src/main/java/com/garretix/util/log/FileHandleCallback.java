/*
 * Reports back that a log file was handled and whether to delete it.
 */
package com.garretix.util.log;

/**
 * 文件处理回调接口
 */
public interface FileHandleCallback {
    void onFileHandled(String filePath, boolean shouldDelete);
}
