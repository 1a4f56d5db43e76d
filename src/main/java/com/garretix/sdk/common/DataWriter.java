/*
 * Writes one string per run: run builds the dated directory, appends mContent, and sets
 * mHasWrittenEnd only after the writer closes without error. getWrittingStatus reads that flag.
 * setFilePathAndMode picks the extension. A separate byte-array queue with addData, waitData,
 * popData and close uses m_dataList as its monitor.
 */
package com.garretix.sdk.common;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One-shot thread that appends mContent to a file under the external storage root:
 * GarreTix/cphone/<yyyy-MM-dd>/<filePath><extension>. setWriteData and setFilePathAndMode must be
 * called before start.
 */
public class DataWriter extends Thread {
    private String mContent;
    private String mFilePath;
    private String mExtension;
    public boolean mHasWrittenEnd;

    @Override
    public void run() {

        File sdDir = null;
        // Returns without writing, leaving mHasWrittenEnd unchanged, when external storage is not
        // mounted.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            sdDir = Environment.getExternalStorageDirectory();
        }
        if (sdDir == null) {
            return;
        }

        // The yyyy-MM-dd folder name uses the default locale and time zone, giving one directory
        // per day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String date = sdf.format(Long.valueOf(System.currentTimeMillis()));
        File file1 = new File(sdDir +File.separator+"GarreTix"+File.separator+"cphone"+File.separator+ date );
        if(!file1.exists()) {
            file1.mkdirs();
        }

        File file = new File(file1 + File.separator + mFilePath + mExtension );
        // Cleared before the attempt, so a status read during the write gives false; an
        // IOException leaves it false.
        mHasWrittenEnd = false;
        Log.d("QC", "writedata begin "+file);
        try {
            // true opens in append mode, so repeated runs for the same name on the same day add to
            // one file.
            FileWriter fileWriter = new FileWriter(file.getPath(),true);
            try {
                fileWriter.write(mContent);
            } finally {
                fileWriter.close();
            }
            mHasWrittenEnd = true;
            Log.d("QC", "writedata end");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setWriteData(String content) {
        mContent = content;
    }

    public void setFilePathAndMode(String filePath, int mode) {
        mFilePath = filePath;
        // VIDEO_CACHE gets .ascc; RUNNING_LOG and every other mode get .log.
        if (mode == QCLog.VIDEO_CACHE) {
            mExtension = ".ascc";
        } else if(mode == QCLog.RUNNING_LOG) {
            mExtension = ".log";
        }else {
            mExtension = ".log";
        }
    }

    public boolean getWrittingStatus() {
        return mHasWrittenEnd;
    }

    private boolean m_isEnd = false;
    private ArrayList<byte[]> m_dataList = new ArrayList<byte[]>();

    public void addData(byte[] data) {
        synchronized (m_dataList) {
            m_dataList.add(data);
            m_dataList.notify();
        }
    }

    /**
     * Blocks until addData notifies, and returns false if the thread is interrupted.
     */
    boolean waitData() {
        synchronized (m_dataList) {
            try {
                m_dataList.wait();
                return true;
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    byte[] popData() {
        synchronized (m_dataList) {
            // Removes from the front, so arrays come out in the order they were added; returns
            // null when the list is empty.
            return m_dataList.isEmpty()?null:m_dataList.remove(0);
        }
    }

    public void close() {
        m_isEnd = true;
    }
}
