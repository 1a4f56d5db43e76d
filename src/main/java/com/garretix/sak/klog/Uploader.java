/*
 * Sends each file in a log directory through a pluggable KLogUploader, but only while the network
 * is Wi-Fi, and skips one given path. Init must come first. Each successful upload callback
 * deletes its file, and failed files stay for a later pass.
 */
package com.garretix.sak.klog;

import com.garretix.sak.NetUtil;

import java.io.File;

public class Uploader implements KLogUploadEvent {
    private String m_strDirPath;
    private KLogUploader m_logUploader = null;

    public Uploader() {

    }

    public void Init(String strDirPath, KLogUploader processor) {
        m_logUploader = processor;
        m_strDirPath = strDirPath;
    }

    public void upload(String exclude) {
        if (!NetUtil.getNetworkType().isWifi())
            return;

        File file = new File(m_strDirPath);
        File[] files = file.listFiles();
        if (files == null || files.length == 0)
            return;

        for (File f : files) {
            String strFilePath = f.getPath();
            // exclude is compared as a plain string with f.getPath(), so it must use the same form
            // as paths built from m_strDirPath.
            if (strFilePath.equals(exclude))
                continue;

            m_logUploader.upload(strFilePath, this);
        }
    }

    @Override
    public void onKLogUploadComplete(String strFilePath, boolean bSucceed) {
        if (bSucceed) {
            File file = new File(strFilePath);
            file.delete();
        }
    }
}
