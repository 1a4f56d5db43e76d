/*
 * Lets the host upload a log file and report the outcome through IFileUploadEvent.
 */
package com.garretix.corassist.Utils.klog;

public interface UploadProcessor
{
	public interface IFileUploadEvent
	{
		public void OnUploadComplete(String strFilePath, boolean bSucc);
	}
	
	public void Upload(String strFilePath, IFileUploadEvent event);
}
