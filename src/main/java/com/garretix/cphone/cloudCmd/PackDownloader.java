/*
 * Downloads a file with OkHttp into a temporary path, renames it on success and, if an MD5 was
 * given, checks it off the main thread. Progress and the result go to every registered
 * PackDownloadEvent on the main thread. Only one download runs at a time: further calls while one
 * is active just add their listener to it. A wrapping response body counts bytes as they are read
 * and feeds fireProgress, which throttles updates. clear() resets the shared state after the
 * result is delivered or the download is canceled, so the next downloadApk starts fresh.
 */
package com.garretix.cphone.cloudCmd;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garretix.cphone.core.typedef.Result;
import com.garretix.sak.HashUtil;
import com.garretix.sak.PathFileUtil;
import com.garretix.corassist.Utils.klog.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class PackDownloader {

    /**
     * Last reported fraction. Starting at -10 makes the first fireProgress call always pass the
     * 0.005 step check.
     */
    private float m_lastPercent = -10;

    private String m_strApkTempFilePath = "";
    private Handler m_handler = null;
    private String m_fileMd5 = "";
    private Call m_okhttpDownloadCall = null;
    private boolean m_bDownloading = false;
    /**
     * Listeners of the active download. Each of them gets every progress update and the final
     * result, and then clear() empties the list.
     */
    private ArrayList<PackDownloadEvent> m_eventHandlerList = new ArrayList<>();
    private OkHttpClient m_httpClient = null;

    public String getApkPath(){
        return "";
    }

    public void downloadApk(String strPath, String strDownloadUrl,String strMd5,PackDownloadEvent eventHandler){
        // A call made during a running download doesn't start another: its path, URL and MD5 are
        // ignored, and its listener just joins the running download.
        if(m_bDownloading){
            if(eventHandler != null){
                m_eventHandlerList.add(eventHandler);
            }

            return;
        }

        m_bDownloading = true;

        // Events are posted to the main looper, so listeners run on the UI thread.
        if(m_handler == null){
            m_handler = new Handler(Looper.getMainLooper());
        }

        if(eventHandler != null){
            m_eventHandlerList.add(eventHandler);
        }

        // The data is written to strPath plus ".tmp" first, and onDownloadComplete removes the
        // suffix once the write has succeeded.
        m_strApkTempFilePath = strPath + ".tmp";
        m_fileMd5 = strMd5;


        Request request = new Request.Builder()
                .url(strDownloadUrl)
                .get()
                .build();


        // The client is built once and reused. Its interceptor swaps each response body for
        // ProgressResponseBody, so reading the stream reports progress.
        if(m_httpClient == null){
            m_httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body()))
                                    .build();
                        }
                    })
                    .build();
        }

        m_okhttpDownloadCall = m_httpClient.newCall(request);

        m_okhttpDownloadCall.enqueue(new Callback() {



            @Override
            public void onFailure(Call call, IOException e) {
                onDownloadComplete(new Result().parseException(e),null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int nHttpCode = response.code();
                // Any status other than 200 counts as a failure: the body is closed unread, and
                // the result comes from the HTTP code.
                if(nHttpCode != HttpURLConnection.HTTP_OK){
                    response.close();
                    onDownloadComplete(new Result().parseHttpCode(nHttpCode),null);

                }else{
                    String strApkFilePath = m_strApkTempFilePath;
                    Result result;

                    InputStream is = null;
                    byte[] buf = new byte[1024];
                    int len = 0;
                    FileOutputStream fos = null;
                    try {
                        is = response.body().byteStream();

                        fos = new FileOutputStream(m_strApkTempFilePath);
                        // Reading through the wrapped body calls fireProgress as each chunk
                        // arrives.
                        while ((len = is.read(buf)) > 0) {
                            fos.write(buf, 0, len);
                        }

                        result = new Result();

                    }catch (Exception e){
                        e.printStackTrace();

                        result = new Result().parseException(e);
                        // A null path tells listeners that the write failed.
                        strApkFilePath = null;
                    }finally {
                        if(is != null) {
                            try {
                                is.close();
                            } catch (Exception e) {
                                KLog.e(e);
                            }
                        }

                        if(fos != null) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                                KLog.e(e);
                            }
                        }
                    }


                    onDownloadComplete(result,strApkFilePath);
                }
            }

        });

    }

    /**
     * Cancels the HTTP call, deletes the partial temp file and resets state. Because clear() also
     * empties the listener list, those listeners get no onComplete for this download.
     */
    public void cancelDownload(){
        if(m_okhttpDownloadCall != null){
            m_okhttpDownloadCall.cancel();
            m_okhttpDownloadCall = null;
        }

        PathFileUtil.deleteFile(m_strApkTempFilePath);

        clear();
    }



    private void onDownloadComplete(Result result,String strApkPath){
        m_okhttpDownloadCall = null;

        // On success the temp file is renamed to its final name. When no MD5 was given, the result
        // is delivered unchanged.
        if(result.isSucceed()){
            File file = new File(strApkPath);
            String newFileName = strApkPath.replace(".tmp","");
            file.renameTo(new File(newFileName));

            if(TextUtils.isEmpty(m_fileMd5)){
                processOnDownloadComplete(result,newFileName);
            }else {
                // verify the checksum off the main thread
                new AsyncTask<String,Void,String>(){

                    @Override
                    protected String doInBackground(String... strings) {
                        String strPath = strings[0];
                        String strFileMd5 = HashUtil.getFileMd5(strPath).toLowerCase();
                        // The comparison ignores case. On a mismatch the file is deleted, the path
                        // becomes empty and the result is reset to 104, which the dialog shows as
                        // a checksum error.
                        if (!m_fileMd5.toLowerCase().equals(strFileMd5)){
                            PathFileUtil.deleteFile(strPath);
                            strPath = "";
                            result.reset(104);
                        }

                        return strPath;
                    }

                    @Override
                    protected void onPostExecute(String strPath) {
                        // Runs on the main thread with the result, which may have been reset in
                        // doInBackground.
                        processOnDownloadComplete(result,strPath);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,newFileName);
            }

        }else{
            processOnDownloadComplete(result,strApkPath);
        }
    }

    private void processOnDownloadComplete(Result result,String strApkPath){
        // Progress 1 is posted before the result on the same main-looper handler, so listeners see
        // 100% first.
        doFirePercent(1);
        fireDownloadComplete(result,strApkPath);
    }


    private void fireProgress(long curProgress,long max) {
        // Example: after 0.300 was reported, 0.303 is skipped because the step is only 0.003,
        // while 0.306 is reported. Over a whole download this gives roughly 200 updates at most.
        float fPercent = (float) curProgress / max;
        if (fPercent - m_lastPercent < 0.005f) {
            return;
        }

        m_lastPercent = fPercent;
        doFirePercent(fPercent);
    }

    private void doFirePercent(final float fPercent){

        m_handler.post(new Runnable() {
            @Override
            public void run() {
                for(PackDownloadEvent eventHandler : m_eventHandlerList){
                    eventHandler.onProgress(fPercent);
                }
            }
        });


    }

    private void fireDownloadComplete(final Result result,final String strZipFilePath){
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                for(PackDownloadEvent eventHandler : m_eventHandlerList){
                    eventHandler.onComplete(result,strZipFilePath);
                }

                // Runs after every listener has the result, which ends this download's state.
                clear();
            }
        });


    }


    private void clear(){
        m_eventHandlerList.clear();
        m_bDownloading = false;
        m_strApkTempFilePath = "";
        m_fileMd5 = "";
        m_lastPercent = -10;
    }



    /**
     * Forwards the content type and length to the real body but reads through a counting source,
     * so each read reports the bytes read so far against contentLength().
     */
    private class ProgressResponseBody extends ResponseBody{

        private BufferedSource m_bufferedSource;
        private ResponseBody m_realBody = null;

        ProgressResponseBody(ResponseBody resp){
            this.m_realBody = resp;
        }

        @Override
        public MediaType contentType() {

            return m_realBody.contentType();
        }

        @Override
        public long contentLength() {

            return m_realBody.contentLength();
        }

        @Override
        public BufferedSource source() {

            // Built lazily once, so all reads share the same buffered, counting source.
            if(m_bufferedSource == null){
                m_bufferedSource = Okio.buffer(source(m_realBody.source()));
            }

            return m_bufferedSource;
        }

        private Source source(Source source){

            return new ForwardingSource(source) {

                long totalBytesRead = 0;
                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink,byteCount);
                    // At the end of the stream read returns -1, which adds nothing to the total.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;

                    fireProgress(totalBytesRead,m_realBody.contentLength());

                    return bytesRead;
                }
            };
        }
    }

}
