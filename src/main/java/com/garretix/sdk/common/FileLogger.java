/*
 * Writes tagged log lines to logcat and appends them to a per-day text file under
 * VendorSdk/OpenBox on external storage. logVerbose and logError build each line from timestamp,
 * tag and text, then pass it to appendToFile, which resolves the day's path through getLogFilePath
 * and appends. The static flags are read on every call, so changing them takes effect at once.
 */
package com.garretix.sdk.common;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件日志记录
 */
@SuppressLint({ "SimpleDateFormat" })
public class FileLogger {

	public static boolean logcatEnabled = true; // 是否打印控制台日志
	public static boolean fileLoggingEnabled = true;// 是否写入文件
	public static boolean debugEnabled = true;// debug all

	/**
	 * 获取文件路径
	 * @return
	 */
	public static String getLogFilePath() {
		String storage_path = null;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			storage_path = Environment.getExternalStorageDirectory() + "";
		}
		// mkdir creates a single level, so VendorSdk must exist before OpenBox is made inside it;
		// if storage is not mounted, storage_path stays null and is concatenated as the text null.
		File garretixPath = new File(storage_path + File.separator + "VendorSdk");
		if (!garretixPath.exists()) {
			garretixPath.mkdir();
		}
		File openbox = new File(storage_path + File.separator + "VendorSdk" + File.separator + "OpenBox");
		if (!openbox.exists()) {
			openbox.mkdir();
		}
		File file = new File(openbox + File.separator + getDateStamp() + ".txt");
		return file.toString();
	}
	/**
	 * 写入文件
	 * @param text
	 */
	public static synchronized void appendToFile(String text) {
		// Synchronized so the background threads started by logError append whole lines one at a
		// time; the file is reopened in append mode for every line.
		try {
			FileWriter fw = new FileWriter(getLogFilePath(), true);
			fw.write(text);
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 打印日志
	 * @param tag
	 * @param text
	 */
	public static void logVerbose(String tag, String text) {
		// Only logcatEnabled is checked here, and the file write runs on the calling thread.
		if (logcatEnabled) {
			Log.v(tag, "--> " + text);
			appendToFile(getTimestamp() + tag + " --> " + text + "\n");
		}

	}
	/**
	 * 打印错误日志
	 * @param tag
	 * @param text
	 */
	public static void logError(final String tag, final String text) {
		if (logcatEnabled)
			Log.e(tag, "--> " + text);
		// The error line is written on a new thread, so logError returns without waiting for disk
		// I/O.
		if (fileLoggingEnabled) {
			// 在单独线程中写入文件
			new Thread() {
				public void run() {
					appendToFile(getTimestamp() + tag + " --> " + text + "\n");
				}
			}.start();
		}
	}

	/**
	 * 获取当前时间戳
	 * @return
	 */
	private static String getTimestamp() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String now = sdf.format(new Date(System.currentTimeMillis()));
		return "[" + now + "] ";
	}
	/**     
	 * 获取当前时间戳(yyyy-MM-dd) 
	 * @return
	 */  
	private static String getDateStamp() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String now = sdf.format(new Date(System.currentTimeMillis()));
		return now;
	}  
}
