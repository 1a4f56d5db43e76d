/*
 * Static logging front end. Each public call goes through printLog, which drops it when logging is
 * off or its level is below the threshold, builds the tag, the message and, in debug builds, the
 * caller's file, line and method, then sends it to logcat in chunks, to the background file
 * writer, or as formatted JSON. init must run first to choose outputs from bit flags and, for file
 * output, to set up the directory, writer and optional cleaner; a text buffer can also collect
 * messages for later retrieval.
 */
package com.garretix.util.log;

import android.content.Context;
import android.os.Environment;

import com.garretix.util.AppContext;
import com.garretix.util.FileUtils;

/**
 * 日志管理类
 */
public class LogManager {
    /**
     * Levels rise with severity; printLog keeps a message only when its level is at least the
     * threshold, and JSON is highest so it passes any threshold up to 7.
     */
    public static final int LOG_LEVEL_VERBOSE = 1;
    public static final int LOG_LEVEL_DEBUG = 2;
    public static final int LOG_LEVEL_INFO = 3;
    public static final int LOG_LEVEL_WARNING = 4;
    public static final int LOG_LEVEL_ERROR = 5;
    public static final int LOG_LEVEL_ASSERT = 6;
    public static final int LOG_LEVEL_JSON = 7;

    /**
     * Bit flags combined for init: 3 means console and file, 7 also fills the message buffer.
     */
    public static final int LOG_TO_CONSOLE = 1;
    public static final int LOG_TO_FILE = 2;
    public static final int LOG_STACK_TRACE = 4;

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static String tag = "KLog";

    /**
     * Passed to FileLogger.init as the file-name prefix; empty gives names made of the time and
     * .log.
     */
    private static String fileNameSuffix = "";
    private static boolean enabled = true;
    private static boolean consoleEnabled = true;
    private static boolean fileEnabled = false;
    private static boolean stackTraceEnabled = false;
    private static LogFileCleaner cleaner = null;
    private static String logDirectory = null;

    /**
     * The default INFO threshold drops verbose and debug messages until setLevel lowers it.
     */
    private static int level = LOG_LEVEL_INFO;

    // 日志内容缓冲区
    private static StringBuilder buffer = new StringBuilder();

    /**
     * One argument is printed as is. Two or more become "Param[i] = value" lines after a leading
     * newline. No arguments give an empty string.
     */
    private static String formatArgs(Object... args) {
        // For example, the arguments "a" and null give a newline, then "Param[0] = a" and
        // "Param[1] = null", each ending in a newline.
        if (args.length > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append("\n");
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                if (arg == null) {
                    sb.append("Param").append("[").append(i).append("]").append(" = ").append("null").append("\n");
                } else {
                    sb.append("Param").append("[").append(i).append("]").append(" = ")
                            .append(arg.toString()).append("\n");
                }
            }
            return sb.toString();
        } else {
            Object arg = args.length == 0 ? "" : args[0];
            return arg == null ? "null" : arg.toString();
        }
    }

    private static String[] buildLogInfo(String moduleTag, Object... args) {
        String stackInfo = "";
        String callerTag = tag;

        if (AppContext.DEBUG) {
            // 取调用日志接口的代码位置
            StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
            // The fixed index reaches the caller of the public logging method only through the
            // exact chain of getStackTrace, buildLogInfo, printLog and one public method; another
            // call route reads the wrong frame.
            callerTag = stackTraces[5].getFileName();
            String methodName = stackTraces[5].getMethodName();
            int lineNumber = stackTraces[5].getLineNumber();
            methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
            // A caller in onCreate of Main.java whose frame reports 42 gives
            // [(Main.java:42)#OnCreate].
            stackInfo = "[(" + callerTag + ":" + lineNumber + ")#" + methodName + "]";
        }

        // printLog never passes null here, so the caller's file name appears only in stackInfo and
        // never becomes the tag.
        String finalTag = moduleTag == null ? callerTag : moduleTag;
        // A null array, as from a tagged method given (Object[]) null, yields a fixed text instead
        // of throwing.
        String message = args == null ? "Log with null object" : formatArgs(args);
        return new String[]{finalTag, message, stackInfo};
    }

    private static void printLog(int logLevel, String moduleTag, Object... args) {
        // With the default INFO threshold a debug call has 3 > 2 and returns here.
        if (!enabled || level > logLevel) {
            return;
        }

        String[] logInfo = buildLogInfo(moduleTag == null ? tag : moduleTag, args);
        String finalTag = logInfo[0];
        String message = logInfo[1];
        String stackInfo = logInfo[2];

        if (stackTraceEnabled) {
            // The buffer gets the message without the caller location.
            appendBuffer(message);
        }

        switch (logLevel) {
            case LOG_LEVEL_VERBOSE:
            case LOG_LEVEL_DEBUG:
            case LOG_LEVEL_INFO:
            case LOG_LEVEL_WARNING:
            case LOG_LEVEL_ERROR:
            case LOG_LEVEL_ASSERT:
                if (consoleEnabled) {
                    // Console output has the caller location prepended, while the file writer
                    // receives it as a separate field.
                    LogChunkPrinter.printChunked(logLevel, finalTag, stackInfo + message);
                }
                if (fileEnabled) {
                    FileLogger.write(finalTag, stackInfo, message);
                }
                break;
            // JSON goes only to the console, never to the file.
            case LOG_LEVEL_JSON:
                if (consoleEnabled) {
                    JsonLogPrinter.printJson(finalTag, message, stackInfo);
                }
                break;
        }
    }

    // ===================== 公开API =====================

    public static void init(Context context, int flags, LogFileProcessor processor) {
        consoleEnabled = (flags & LOG_TO_CONSOLE) != 0;
        fileEnabled = (flags & LOG_TO_FILE) != 0;
        stackTraceEnabled = (flags & LOG_STACK_TRACE) != 0;

        // With neither output, logging is switched off for good, since nothing here sets enabled
        // back to true.
        if (!fileEnabled && !consoleEnabled) {
            enabled = false;
        } else if (fileEnabled) {
            // setLogDirectory must be called before init to take effect; otherwise the directory
            // is the package's folder on external storage plus /log.
            if (logDirectory == null) {
                String sdcardPath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName();
                FileUtils.createDir(sdcardPath);
                logDirectory = sdcardPath + "/log";
                FileUtils.createDir(logDirectory);
            }

            FileLogger.init(logDirectory, fileNameSuffix);

            // Without a processor no cleaner exists and cleanOldLogs does nothing.
            if (processor != null) {
                cleaner = new LogFileCleaner();
                cleaner.configure(logDirectory, processor);
            }
        }
    }

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void setLogDirectory(String dir) {
        logDirectory = dir;
    }

    public static void cleanOldLogs() {
        if (cleaner != null) {
            cleaner.cleanOldFiles(FileLogger.getLogPath());
        }
    }

    // ===================== 各级别日志方法 =====================

    public static void verbose(Object message) {
        printLog(LOG_LEVEL_VERBOSE, null, message);
    }

    public static void verboseTagged(String moduleTag, Object... args) {
        printLog(LOG_LEVEL_VERBOSE, moduleTag, args);
    }

    public static void verboseFormat(String moduleTag, String format, Object... args) {
        // Checking enabled first avoids formatting when logging is off; the level is only checked
        // after formatting.
        if (enabled) {
            printLog(LOG_LEVEL_VERBOSE, moduleTag, String.format(format, args));
        }
    }

    public static void debug(Object message) {
        printLog(LOG_LEVEL_DEBUG, null, message);
    }

    public static void debugTagged(String moduleTag, Object... args) {
        printLog(LOG_LEVEL_DEBUG, moduleTag, args);
    }

    public static void debugFormat(String moduleTag, String format, Object... args) {
        if (enabled) {
            printLog(LOG_LEVEL_DEBUG, moduleTag, String.format(format, args));
        }
    }

    public static void info(Object message) {
        printLog(LOG_LEVEL_INFO, null, message);
    }

    public static void infoTagged(String moduleTag, Object... args) {
        printLog(LOG_LEVEL_INFO, moduleTag, args);
    }

    public static void infoFormat(String moduleTag, String format, Object... args) {
        if (enabled) {
            printLog(LOG_LEVEL_INFO, moduleTag, String.format(format, args));
        }
    }

    public static void warn(String moduleTag, Object... args) {
        printLog(LOG_LEVEL_WARNING, moduleTag, args);
    }

    public static void error(Object message) {
        printLog(LOG_LEVEL_ERROR, null, message);
    }

    public static void errorTagged(String moduleTag, Object... args) {
        printLog(LOG_LEVEL_ERROR, moduleTag, args);
    }

    public static void printException(Exception e) {
        // Builds the exception text plus one line per stack frame; the cause chain is not added.
        String message = e.toString() + "\n";
        for (int i = 0; i < e.getStackTrace().length; i++) {
            message += e.getStackTrace()[i].toString() + "\n";
        }
        printLog(LOG_LEVEL_ERROR, null, message);
    }

    // ===================== 日志缓冲区操作 =====================

    public static void appendBuffer(String line) {
        synchronized (buffer) {
            buffer.append(line + "\r\n");
        }
    }

    public static String popBufferedLog(boolean clear) {
        synchronized (buffer) {
            // Returns everything buffered so far, clearing it only when asked; an empty buffer
            // gives an empty string.
            if (buffer.length() > 0) {
                String result = buffer.toString();
                if (clear) {
                    buffer.delete(0, buffer.length());
                }
                return result;
            }
            return "";
        }
    }
}
