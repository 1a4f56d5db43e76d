/*
 * Splits long messages into 4000-character pieces and logs each at the matching android.util.Log
 * level.
 */
package com.garretix.util.log;

import android.util.Log;

/**
 * 长日志分段打印工具类
 */
public class LogChunkPrinter {

    public static void printChunked(int logLevel, String tag, String message) {
        int maxChunkSize = 4000; // 每段最大长度
        int messageLength = message.length();
        // Whole chunks first, then the rest: 9000 characters give two chunks of 4000 and one of
        // 1000; an exact multiple such as 8000 ends with an empty piece.
        int chunkNumber = messageLength / maxChunkSize;

        if (chunkNumber > 0) {
            int offset = 0;
            int i;
            for (i = 0; i < chunkNumber; i++) {
                String chunk = message.substring(offset, offset + maxChunkSize);
                printByLevel(logLevel, tag, chunk);
                offset += maxChunkSize;
            }
            // 打印剩余部分
            String remainingChunk = message.substring(offset, messageLength);
            printByLevel(logLevel, tag, remainingChunk);
        } else {
            printByLevel(logLevel, tag, message);
        }
    }

    private static void printByLevel(int logLevel, String tag, String message) {
        // Levels outside VERBOSE to ASSERT, such as LOG_LEVEL_JSON, print nothing.
        switch (logLevel) {
            case LogManager.LOG_LEVEL_VERBOSE:
                Log.v(tag, message);
                break;
            case LogManager.LOG_LEVEL_DEBUG:
                Log.d(tag, message);
                break;
            case LogManager.LOG_LEVEL_INFO:
                Log.i(tag, message);
                break;
            case LogManager.LOG_LEVEL_WARNING:
                Log.w(tag, message);
                break;
            case LogManager.LOG_LEVEL_ERROR:
                Log.e(tag, message);
                break;
            case LogManager.LOG_LEVEL_ASSERT:
                Log.wtf(tag, message);
                break;
        }
    }
}
