/*
 * When on Wi-Fi, hands every file in the log directory to an UploadProcessor, and deletes a file
 * once its upload is reported as successful. Init must supply the directory and processor before
 * Upload is called.
 */
package com.garretix.corassist.Utils.klog;

import android.content.Context;

import com.garretix.util.NetworkUtils;

import java.io.File;

public class Uploader implements UploadProcessor.IFileUploadEvent
{
	private String m_strDirPath;
	private UploadProcessor m_uploadProcessor;
		
	public void Init(String strDirPath, UploadProcessor uploadProcessor)
	{
		m_uploadProcessor = uploadProcessor;
		m_strDirPath = strDirPath;
	}
	
	@Override
	public void OnUploadComplete(String strFilePath, boolean bSucc)
	{
		if (bSucc)
		{
			File file = new File(strFilePath);
			file.delete();
		}
	}
	
	public void Upload(Context context)
	{
		if (!NetworkUtils.getNetworkType().isWifi())
			return;
		
        File[] files = new File(m_strDirPath).listFiles();
        // listFiles gives null when the path is not a readable directory.
        if (files == null || files.length == 0)
        	return;
        
        for (File file : files)
        {
        	m_uploadProcessor.Upload(file.getPath(), this);
        }
	}
}
