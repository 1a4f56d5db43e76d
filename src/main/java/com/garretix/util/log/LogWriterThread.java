/*
 * Background thread that writes queued log text to UTF-8 files in one directory. enqueue, from any
 * thread, appends to a queue and wakes the thread; run opens a first file, then takes messages one
 * at a time, flushing every 13 writes and starting a new time-named file once about 16K characters
 * are counted. If the first file cannot be opened, the thread ends and later messages are dropped.
 */
package com.garretix.util.log;

import android.text.TextUtils;
import android.util.Log;

import com.garretix.util.AppContext;
import com.garretix.util.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedList;

class LogWriterThread extends Thread {
    private static void logError(String msg, Exception e) {
        if (AppContext.DEBUG) {
            e.printStackTrace();
        }
    }

    private String logDirectory;
    private String fileNamePrefix;
    /**
     * Volatile because enqueue reads it from other threads.
     */
    private volatile boolean stopped = false;
    private int bytesWritten = 0;
    private int flushCounter = 0;
    private LinkedList<String> queue = new LinkedList<>();
    /**
     * Nothing in this class sets it to true, so the write loop lasts as long as the process.
     */
    private boolean finished = false;
    private File currentFile = null;
    private FileOutputStream fileStream = null;
    private OutputStreamWriter writer = null;
    private Object lock = new Object();

    private String takeMessage() {
        synchronized (queue) {
            try {
                if (queue.isEmpty()) {
                    // Waits at most two minutes; on a timeout pollFirst returns null, which run
                    // skips.
                    queue.wait(120000);
                }
                return queue.pollFirst();
            } catch (InterruptedException e) {
                logError("wait msg", e);
                if (AppContext.DEBUG) {
                    throw new RuntimeException("post msg fail");
                }
                return null;
            }
        }
    }

    private void writeMessage(String message) {
        try {
            // The length is counted before the check, so the message that crosses 16384 starts the
            // new file uncounted: at 16000 a 500-character message rolls over, resets the count to
            // 0 and is written there.
            bytesWritten += message.length();
            if (bytesWritten >= 16 * 1024) {
                openNewFile();
            }
            writer.write(message);
            flushCounter++;
            // Flushes on every 13th write.
            if (flushCounter > 12) {
                writer.flush();
                flushCounter = 0;
            }
        } catch (Exception e) {
            logError("write msg to file", e);
            if (AppContext.DEBUG) {
                throw new RuntimeException("write log file fail");
            }
            // In release builds the failed message is lost and writing goes on in a new file.
            openNewFile();
        }
    }

    private void closeFile() {
        try {
            if (writer != null) {
                writer.flush();
                writer.close();
            }
            if (fileStream != null) {
                fileStream.flush();
                fileStream.close();
            }
        } catch (Exception e) {
            logError("closeFile", e);
            if (AppContext.DEBUG) {
                throw new RuntimeException("close log file fail");
            }
        } finally {
            // The finally block closes both streams again, ignoring errors, so a failed flush
            // still releases the file.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (Exception ignored) {
                }
            }
            currentFile = null;
            fileStream = null;
        }
    }

    private boolean openNewFile() {
        boolean success = false;

        closeFile();

        try {
            currentFile = new File(logDirectory, buildFileName());
            fileStream = new FileOutputStream(currentFile);
            writer = new OutputStreamWriter(fileStream, "UTF-8");
            bytesWritten = 0;
            success = true;
        } catch (Exception e) {
            logError("createFile", e);
            Log.e("CloudPhoneKL", "fatal!   create  log file error!");
            if (AppContext.DEBUG) {
            }
            closeFile();
        }

        return success;
    }

    private String buildFileName() {
        String filename = "";

        if (!TextUtils.isEmpty(fileNamePrefix)) {
            // A prefix of app gives app-<time>.log; with no prefix the name is just the time.
            filename = fileNamePrefix + "-";
        }

        filename += DateUtils.getCurrentTime();

        return filename + ".log";
    }

    public String getCurrentFilePath() {
        // Read once into a local because the writer thread may set currentFile to null between the
        // check and the use.
        File file = currentFile;
        return file == null ? "" : file.getPath();
    }

    public void enqueue(String message) {
        // Empty messages and anything sent after stopped is set are dropped.
        if (!stopped && !TextUtils.isEmpty(message)) {
            synchronized (queue) {
                queue.addLast(message);
                traceNotify("notify");
                queue.notify();
            }
        }
    }

    private static void traceNotify(String msg) {
    }

    public void init(String logDir, String prefix) {
        this.logDirectory = logDir;
        this.fileNamePrefix = prefix;
        File dir = new File(logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Starts the thread, so init may run only once per instance; a second start throws
        // IllegalThreadStateException.
        start();
    }

    @Override
    public void run() {
        super.run();

        if (!openNewFile()) {
            stopped = true;
        } else {
            while (!finished) {
                String message = takeMessage();
                if (message != null) {
                    writeMessage(message);
                }
            }

            closeFile();
        }
    }
}
