/*
 * Keeps one process-wide LogFileWriter, so Init must run before printFile or getCurrentLogFile,
 * which both use it directly. printFile formats each line as tag, head, bracketed timestamp,
 * message and CRLF, then queues it.
 */
package com.garretix.sak.klog;

import com.garretix.sak.Util;

public class FileLog {
    private static LogFileWriter m_fileWriter = null;

    public static void Init(String strDirectory, String strFileNameBase) {
        m_fileWriter = new LogFileWriter();
        m_fileWriter.init(strDirectory, strFileNameBase);
    }

    public static void printFile(String tag, String headString,
            String msg) {
        String strMsg = tag + headString + "-[" + Util.getCurrentTimestamp() + "]-" + msg + "\r\n";

        m_fileWriter.writeMsg(strMsg);
    }

    public static String getCurrentLogFile() {
        return m_fileWriter.getCurrentFilePath();
    }
}
