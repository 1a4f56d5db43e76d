/*
 * Queues log lines from any thread and writes them to rolling files on its own background thread.
 * init stores the directory and name base, creates the directory and starts the thread. run opens
 * the first file, then keeps taking messages from the shared m_listMsg queue until Close sets
 * m_bEnd. writeMsg appends under the queue's monitor and wakes the writer, and popMsg waits for
 * new lines. Once the counted characters reach MAX_FILE_SIZE, a new timestamped file is opened,
 * and output is flushed on every 13th write.
 */
package com.garretix.sak.klog;

import android.text.TextUtils;

import com.garretix.sak.Sak;
import com.garretix.sak.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedList;

class LogFileWriter extends Thread {
    private String m_strDirectory;
    private String m_strFileNameBase;

    /**
     * Set by run only when the first file can't be created; after that, writeMsg drops every
     * message.
     */
    private volatile boolean m_bError = false;
    /**
     * Counts characters, not encoded bytes, for the current file; createFile resets it to 0.
     */
    private int m_nWrittenDataSize = 0;
    private int m_nCacheCount = 0;

    private LinkedList<String> m_listMsg = new LinkedList<>();
    private boolean m_bEnd = false;

    private File m_file = null;
    private FileOutputStream m_outputStream = null;
    private OutputStreamWriter m_outputStreamWriter = null;
    private final static int MAX_FILE_SIZE = 16384; // 16k
    private static final String LogTag = "CloudPhoneKL";
    private Object m_lock = new Object();

    public LogFileWriter() {

    }

    // strDirectory absolute directory
    // strFileNameBase not include extension
    public void init(String strDirectory, String strFileNameBase) {
        m_strDirectory = strDirectory;
        m_strFileNameBase = strFileNameBase;
        File fileDir = new File(strDirectory);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // init must be called only once per instance, because Thread.start throws if the thread
        // was already started.
        this.start();
    }

    @Override
    public void run() {
        super.run();
        if (!createFile()) {
            m_bError = true;
            return;
        }

        // m_bEnd is checked only between pops, so after Close the thread may still be blocked for
        // up to 120 s before it closes the file. A null pop just loops back.
        while (!m_bEnd) {
            String strMsg = popMsg();
            if (strMsg == null)
                continue;

            writeMsg2File(strMsg);
        }

        closeFile();
    }

    public String getCurrentFilePath() {
        File file = m_file;
        // Reads the field once into a local, so the null check and getPath use the same File even
        // if the writer thread rolls it over meanwhile. Returns an empty string when no file is
        // open.
        return (file == null ? "" : file.getPath());
    }

    public void writeMsg(String strMsg) {
        if (m_bError || TextUtils.isEmpty(strMsg))
            return;

        synchronized (m_listMsg) {
            m_listMsg.addLast(strMsg);
            log("notify");
            m_listMsg.notify();
        }
    }

    private String popMsg() {
        synchronized (m_listMsg) {
            String strMsg = null;
            try {
                if (m_listMsg.isEmpty()) {
                    // Waits at most 120 000 ms; if it times out the list is still empty and
                    // pollFirst returns null.
                    m_listMsg.wait(120 * 1000);
                }

                strMsg = m_listMsg.pollFirst();
            } catch (InterruptedException e) {
                log("wait msg", e);
                if (Sak.DEBUG)
                    throw new RuntimeException("post msg fail");
            }

            return strMsg;
        }
    }

    private void closeFile() {
        try {
            if (null != m_outputStreamWriter) {
                m_outputStreamWriter.flush();
                m_outputStreamWriter.close();
            }
            if (null != m_outputStream) {
                m_outputStream.flush();
                m_outputStream.close();
            }
        } catch (Exception e) {
            log("closeFile", e);
            if (Sak.DEBUG)
                throw new RuntimeException("close log file fail");
        } finally {
            // Closes both streams again and ignores errors, so a failed flush above still releases
            // them.
            if (null != m_outputStreamWriter) {
                try {
                    m_outputStreamWriter.close();
                } catch (Exception ignored) {
                }
            }
            if (null != m_outputStream) {
                try {
                    m_outputStream.close();
                } catch (Exception ignored) {
                }
            }
            m_file = null;
            m_outputStream = null;
        }
    }

    private boolean createFile() {
        boolean bRet = false;
        closeFile();

        // try to create new file
        try {
            m_file = new File(m_strDirectory, newFileName());
            m_outputStream = new FileOutputStream(m_file);
            m_outputStreamWriter = new OutputStreamWriter(m_outputStream, "UTF-8");
            m_nWrittenDataSize = 0;
            bRet = true;
        } catch (Exception e) {
            log("createFile", e);
            if (Sak.DEBUG)
                throw new RuntimeException("create log file fail");
            closeFile();
        }

        return bRet;
    }

    /**
     * For example, base "app" gives "app-<timestamp>.log", and an empty or null base gives
     * "<timestamp>.log".
     */
    private String newFileName() {
        String strSuffix = "";

        if (!TextUtils.isEmpty(m_strFileNameBase))
            strSuffix += m_strFileNameBase + "-";

        strSuffix += Util.getCurrentTimestamp();
        strSuffix += ".log";

        return strSuffix;
    }

    private void writeMsg2File(String strMsg) {
        try {
            m_nWrittenDataSize += strMsg.length();
            // For example, with 16 000 characters counted, a 500-character message makes 16 500 >=
            // 16 384. A new file is opened, the message is written there, and the count restarts
            // at 0.
            if (m_nWrittenDataSize >= MAX_FILE_SIZE)
                createFile();

            m_outputStreamWriter.write(strMsg);

            if (++m_nCacheCount > 12) {
                m_outputStreamWriter.flush();
                m_nCacheCount = 0;
            }
        } catch (Exception e) {
            log("write msg to file", e);
            if (Sak.DEBUG)
                throw new RuntimeException("write log file fail");
            // After a write or flush error, the current file is dropped and a new one is opened
            // for later messages.
            createFile();
        }
    }

    private static void log(String msg) {
    }

    private static void log(String ope, Exception e) {
        if (Sak.DEBUG)
            e.printStackTrace();
    }



    public void Close(){
        m_bEnd = true;
    }
}
