package com.garretix.sdk.common;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One-shot thread that appends content to GarreTix/sdkLog/<yyyy-MM-dd>/prefix+suffix on external
 * storage. success becomes true only after the write and close both succeed.
 */
public class SdkLogWriter extends Thread {
	public boolean success;
	private String filePrefix;
	private String content;
	private boolean stopped;
	private String fileSuffix;
	
	public void requestStop() {
		stopped = true;
	}
	
	@Override 
    public void run() {
		/* get base dir */
		File sdCard = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdCard = Environment.getExternalStorageDirectory();
		}
		if (sdCard == null) {
			return;
		}
		
		/* create sub dir */
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String date = sdf.format(System.currentTimeMillis());
		File subDir = new File(sdCard + File.separator + "GarreTix" + File.separator + "sdkLog" + File.separator + date);
		if (!subDir.exists()) {
			// mkdir creates only the last path level, so GarreTix/sdkLog must already exist.
			subDir.mkdir();
		}
		
		/* create log file */
		File logFile = new File(subDir + File.separator + filePrefix + fileSuffix);
		success = false;
		
        FileWriter out;
		Log.d("QC", "writedata begin " + logFile);
		try {
			// Append mode keeps entries written earlier on the same day.
			out = new FileWriter(logFile.getPath(), true);
			try {
				out.write(content);
			} finally {
				out.close();
			}
			success = true;
			Log.d("QC", "writedata end");
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
