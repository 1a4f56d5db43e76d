/*
 * Uploads log files as multipart POSTs to a log server and deletes them once handled.
 * uploadAllLogs takes each folder directly under a fixed external-storage path, derives a time
 * label from its name and hands both to cleanDirectory, which recurses and sends every file
 * through tryUpload and upload. Empty files are deleted unsent; others are deleted only when the
 * reply carries "[succeed]", learned through a FileHandleCallback. processFile handles single
 * files tagged "app", while folder uploads are tagged "sdk".
 */
package com.garretix.cphone.upload;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import android.os.Environment;
import android.text.TextUtils;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.api.AppConstants;
import com.garretix.cphone.request.HttpClientHolder;
import com.garretix.util.DateUtils;
import com.garretix.util.log.FileHandleCallback;
import com.garretix.util.log.LogFileProcessor;
import com.garretix.util.log.LogManager;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class LogUploader implements LogFileProcessor {
	
	private static final String logUploadDir = AppConstants.APP_NAME+"LogUpload";

	/**
	 * Single shared uploader; the private constructor keeps other instances from being made.
	 */
	private static LogUploader instance=new LogUploader();
	
	private LogUploader() {
		
	}
	
	public static LogUploader getInstance(){
		return instance;
	}
	
    /**
     * Returns the text before the first dot, e.g. "crash.log.1" gives "crash"; a name with no dot
     * or starting with one, such as ".log", comes back whole.
     */
    private static String getBaseName(String fileName) {  
        int index = fileName.indexOf(".", 0);

        if (index <= 0) {  
            index = fileName.length();  
        }  
        
        return fileName.substring(0, index);  
    }  

	/**
	 * Turns a null log type or time into "" (an empty time makes upload use the file's base name),
	 * skips a null path, and reports any exception as false, which cleanDirectory takes as a cue
	 * to delete the file.
	 */
	private boolean tryUpload(String logType, final String path, String timeStr, final FileHandleCallback callback){
		boolean succeed = false;
		try{
			if(logType==null){
				logType="";
			}
			if(path!=null){
				if(timeStr==null){
					timeStr="";
				}
				succeed=upload(logType, path, timeStr, callback);
			}
		}catch(Exception e){
		}
		return succeed;
	}

	// Returns false only for empty files, which are deleted instead of being sent.
	private boolean upload(String logType, final String path, String timeStr, final FileHandleCallback callback){
		final File file = new File(path);
		boolean upload = true;
		// File.length also gives 0 for a missing file, so such a path is treated as empty too.
		if(file.length()<=0){
			file.delete();
			upload = false;
		} else {
			String fileName = file.getName();
			if(TextUtils.isEmpty(timeStr)){
				timeStr = getBaseName(fileName);
			}
			String urlStr = ApiUrls.cloudHost("http://logs.example/cphone/cphone_log_upload.php");
			MediaType MEDIA_TYPE_TXT = MediaType.parse("text/plain");  
			MultipartBody.Builder builder = new MultipartBody.Builder()  
					.setType(MultipartBody.FORM)  
					.addFormDataPart("time",timeStr)  
					.addFormDataPart("logType",logType)  
					.addFormDataPart("fileName",fileName).addFormDataPart("file", fileName, new FileRequestBody(RequestBody.create(MEDIA_TYPE_TXT, file), file.length()));
			Map<String,String> params = CommonParams.getParams();
			for(Map.Entry<String, String> entry : params.entrySet()){
				builder.addFormDataPart(entry.getKey(), entry.getValue());
			}
			MultipartBody requestBody = builder.build();
			long length=-1;
			try {
				length=requestBody.contentLength();
			} catch (IOException e) {
				LogManager.printException(e);
			}
			Request request = new Request.Builder()  
					.url(urlStr).header("Content-Type",  
							"multipart/form-data").header("Content-Length", String.valueOf(length))  
					.post(requestBody).build();
			// The call is queued, so returning true only means a request was sent off; the upload
			// result reaches the callback later.
			HttpClientHolder.getInstance().newCall(request).enqueue(new Callback() {
				
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					boolean uploadSucceed = false;
					int code = response.code();
					// Success needs status 200 and "[succeed]" somewhere in the body; string()
					// reads and closes the body, while other codes close it unread.
					if(code==200){
						String msg = response.body().string();
						if(!TextUtils.isEmpty(msg)){
							int i = msg.indexOf("[succeed]");
							if(i>=0){
								uploadSucceed=true;
							}
						}
					} else {
						response.body().close();
					}
					LogManager.infoTagged(logUploadDir, "upload complete. succeed: "+uploadSucceed);
					if(callback!=null){
						callback.onFileHandled(path, uploadSucceed);
					}
				}
				
				@Override
				public void onFailure(Call call, IOException arg1) {
					// Failure is passed on, so cleanDirectory's callback leaves the file in place
					// for a later run.
					if(callback!=null){
						callback.onFileHandled(path, false);
					}
				}
			});  
		}
		return upload;
	}
	
	@Override
	public void processFile(String path, FileHandleCallback callback) {
		tryUpload("app", path, null, callback);
	}
	
	/**
	 * An empty or unreadable directory is deleted at once; otherwise each file is sent and removed
	 * when handled, and the directory goes once File.delete succeeds on it, which happens only
	 * after its last file is gone.
	 */
	public void cleanDirectory(final String path, final String date){
		final File dir = new File(path);
		File[] children = new File(path).listFiles();
		if(children==null||children.length==0){
			dir.delete();
		} else {
			FileHandleCallback callback = new FileHandleCallback() {
				
				@Override
				public void onFileHandled(String path, boolean succeed) {
					if(succeed){
						try{
							File file = new File(path);
							file.delete();
							dir.delete();
						}catch(Exception e){
						}
					}
				}
			};
			for(File file : children){
				String p = file.getPath();
				if(file.isDirectory()){
					// Nested folders reuse the time label of the top folder.
					cleanDirectory(p, date);
				} else {
					// False means the file was empty and already deleted by upload, or the upload
					// could not be set up; either way the file is removed here.
					boolean flag = tryUpload("sdk",p,date,callback);
					if(!flag){
						file.delete();
						dir.delete();
					}
				}
			}
		}
	}
	
	public void uploadAllLogs(){
		String logRoot = Environment.getExternalStorageDirectory().getPath()+"/VendorData/cphone";
		File[] children = new File(logRoot).listFiles();
		if(children != null){
			for(File file : children){
				String path = file.getPath();
				if(file.isDirectory()){
					String dirName = file.getName();
					// Long directory names carry a date and time; the separator between them becomes a space.
					String date = dirName.length()>12?(dirName.substring(0, 10)+" "+dirName.substring(11)):DateUtils.getCurrentTime();
					// Example: a name shaped "YYYY-MM-DD_hh-mm-ss" gives "YYYY-MM-DD hh-mm-ss",
					// dropping the character at index 10; names of 12 characters or fewer use the
					// current time instead.
					cleanDirectory(path, date);
				}
			}
		}
	}
	
	// Wraps a body so that it reports a fixed content length.
	private class FileRequestBody extends RequestBody{
		
		private RequestBody body = null;
		private long contentLength = 0;
		
		FileRequestBody(RequestBody body, long contentLength){
			this.body = body;
			this.contentLength = contentLength;
		}
		
		@Override
		public MediaType contentType() {
			return body.contentType();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			body.writeTo(sink);
		}

		@Override
		public long contentLength() {
			return contentLength;
		}
	}

}
