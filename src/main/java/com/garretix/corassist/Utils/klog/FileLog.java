/*
 * Formats a timestamped log line and queues it on one shared LogFileWriter; Init must run before
 * printFile, which uses the writer without a null check.
 */
package com.garretix.corassist.Utils.klog;

import com.garretix.util.DateUtils;

public class FileLog
{
	private static LogFileWriter m_fileWriter = null;
	
	public static void Init(String dirPath, String fileNameBase)
	{
		m_fileWriter = new LogFileWriter();
		m_fileWriter.Init(dirPath, fileNameBase);
	}
	
    public static void printFile(String tag, String headString, String msg)
    {
    	StringBuilder builder = new StringBuilder();
    	// An entry reads like "KLog[ (A.java:9)#Run ] -[time]-hi" followed by a newline.
    	builder.append(tag).append(headString)
                .append("-[" + DateUtils.getCurrentTime() + "]").append("-")
    			.append(msg).append("\n");
    	m_fileWriter.WriteMsg(builder.toString());
    }
}
