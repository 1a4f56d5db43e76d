/*
 * Downloads one file at a time over OkHttp into a ".tmp" file, reports read progress and tells
 * every registered DownloadListener the outcome. download() lazily builds a main-thread Handler
 * and a client whose interceptor swaps in ProgressResponseBody, so each read of the body drives
 * updateProgress and, through the Handler, onProgress. The OkHttp callback streams the body to
 * disk and hands off to onDownloadDone. That method renames the file and either finishes at once
 * or first checks the file's MD5 on an AsyncTask pool thread. reset runs only after listeners get
 * onFinish, so the next download starts with an empty listener list.
 */
package com.garretix.cphone.message;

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

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garretix.cphone.api.AppConstants;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.util.FileUtils;
import com.garretix.sak.HashUtil;
import com.garretix.util.log.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ApkDownloader {
    /**
     * Starts at -10 so the first computed fraction, even 0, is at least 0.005 above it and gets
     * reported; reset restores this value.
     */
    private float progress = -10;
    private String tempPath = "";
    private Handler handler = null;
    private String configMd5 = "";
    /**
     * Set only while a request is in flight so cancel() can abort it; cleared when the download
     * ends or is cancelled.
     */
    private Call _call = null;
    /**
     * While true, further download() calls only join the listener list instead of starting a
     * second request.
     */
    private boolean downloading = false;
    private ArrayList<DownloadListener> listeners = new ArrayList<>();
    private OkHttpClient client = null;

    /**
     * Posts to the main-looper Handler, so listeners receive progress on the main thread; the
     * handler must already have been created by download().
     */
    private void notifyProgress(float progress) {
        final float p = progress;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onProgress(p);
                }
            }
        });
    }

    /**
     * Reports only steps of at least 0.5%: with 1,000,000 total bytes and 0.100 last reported,
     * reads below about 105,000 bytes are dropped and the one reaching it is sent as 0.105.
     */
    private void updateProgress(long readed, long total) {
        float p = readed / (float) total;
        if (p - progress < 0.005f) {
            // less than 0.5%, ignore.
            return;
        }
        progress = p;
        notifyProgress(p);
    }

    /**
     * Runs on the OkHttp callback thread. On success the ".tmp" suffix is stripped, e.g.
     * "/d/liveupdate/2.1.apk.tmp" becomes "/d/liveupdate/2.1.apk"; on failure path may be null and
     * is passed on as is.
     */
    private void onDownloadDone(final BaseResponse response, String path) {
        this._call = null;
        if (response.isSuccess()) {
            File file = new File(path);
            final String destPath = path.replace(".tmp", "");
            file.renameTo(new File(destPath));
            LogManager.infoFormat(AppConstants.APP_NAME, "download complete  configMd5(%s)", configMd5);
            // With no expected MD5 the renamed file is reported at once; otherwise hashing moves
            // off this thread and the result is delivered from onPostExecute on the main thread.
            if (TextUtils.isEmpty(configMd5)) {
                finish(response, destPath);
            } else {
                new AsyncTask<String,Void,String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        String path = params[0];
                        // Both sides are lower-cased before comparing, so the hex case used by the
                        // server does not matter.
                        String md5 = HashUtil.getFileMd5(path).toLowerCase();
                        LogManager.infoFormat(AppConstants.APP_NAME, "check md5 config(%s)   fileMd5(%s)",
                                configMd5, md5);
                        if (!configMd5.toLowerCase().equals(md5)) {
                            LogManager.infoFormat(AppConstants.APP_NAME, "verify md5 fail");
                            // A mismatching file is removed and listeners get an empty path with
                            // result code 104, which LiveUpdateDialog shows as a verification
                            // error.
                            FileUtils.deleteFile(path);
                            path = "";
                            // 104: md5 verification failed
                            response.updateResultCode(104);
                        } else {
                            LogManager.infoFormat(AppConstants.APP_NAME, "verify md5 succeed");
                        }
                        return path;
                    }

                    @Override
                    protected void onPostExecute(String path) {
                        onVerified(path);
                    }

                    protected void onVerified(String path) {
                        finish(response, path);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, destPath);
            }
        } else {
            finish(response, path);
        }
    }

    private void finish(final BaseResponse response, final String path) {
        // Both runnables go to the same Handler in this order, so onProgress(1) reaches listeners
        // before onFinish.
        notifyProgress(1);
        notifyListeners(response, path);
    }

    private void reset() {
        listeners.clear();
        downloading = false;
        progress = -10;
        tempPath = "";
        configMd5 = "";
    }

    private void notifyListeners(final BaseResponse response, final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onFinish(response, path);
                }
                // Clearing happens after the loop inside the same runnable, so each listener
                // registered so far sees onFinish once before the list is emptied.
                reset();
            }
        });
    }

    /**
     * 取消下载
     */
    public void cancel() {
        // The temp file is deleted and state reset even when no call is active; registered
        // listeners are dropped without receiving onFinish.
        if (this._call != null) {
            this._call.cancel();
            this._call = null;
        }

        FileUtils.deleteFile(tempPath);
        reset();
    }

    /**
     * Wraps the network response body so that bytes pulled from its source are counted and fed to
     * updateProgress, with the body's declared length as the total.
     */
    private class ProgressResponseBody extends ResponseBody {
        private BufferedSource source;
        private ResponseBody body = null;

        ProgressResponseBody(ResponseBody body) {
            this.body = body;
        }

        private Source wrapSource(Source base) {
            return new ForwardingSource(base) {
                // Running count for this body only; end of stream (-1) adds nothing.
                long totalRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long x = super.read(sink, byteCount);
                    totalRead += (x == -1 ? 0 : x);
                    updateProgress(totalRead, body.contentLength());
                    return x;
                }
            };
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The buffered wrapper is made once and cached, so repeated source() calls share one
            // counter.
            if (source == null) {
                source = Okio.buffer(wrapSource(body.source()));
            }
            return source;
        }
    }

    /**
     * 下载Apk文件
     *
     * @param tmpPath    下载文件路径
     * @param url        下载文件地址
     * @param md5        文件MD5
     * @param listener   下载监听器
     */
    public void download(String tmpPath, String url, String md5, DownloadListener listener) {
        // A call while busy only registers the extra listener; its url, md5 and path are ignored
        // and it receives the running download's result.
        if (downloading) {
            if (listener != null) {
                listeners.add(listener);
            }
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        if (listener != null) {
            listeners.add(listener);
        }

        // The file is written to tmpPath plus ".tmp" and only takes the requested name after a
        // successful response.
        this.tempPath = tmpPath + ".tmp";
        this.configMd5 = md5;

        Request request = new Request.Builder().url(url).get().build();

        if (client == null) {

            // Built once and reused; as a network interceptor it wraps every response body, so
            // progress is measured on bytes as they arrive.
            client = new OkHttpClient.Builder().addNetworkInterceptor(new Interceptor() {

                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder()
                            // 用带进度回调的响应体替换原响应体
                            .body(new ProgressResponseBody(originalResponse.body()))
                            .build();
                }
            }).build();
        }

        downloading = true;
        _call = client.newCall(request);
        // Both callbacks run on an OkHttp worker thread, not the main thread.
        _call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                // Any status other than 200 ends the download with the HTTP code as the error and
                // no file path.
                if (code != 200) {
                    response.close();
                    onDownloadDone(new BaseResponse().setErrorCode(code), null);
                    return;
                }

                OutputStream stream = null;
                InputStream is = null;
                BaseResponse result = null;
                // Stays tempPath on success; onDownloadDone later derives the final name from it.
                String path = tempPath;
                try {
                    is = response.body().byteStream();

                    stream = new FileOutputStream(tempPath);

                    byte[] buf = new byte[1024];
                    int rd;
                    // Copies in 1 KB chunks until read returns -1 or 0; each read goes through the
                    // counting source and may post progress.
                    while ((rd = is.read(buf)) > 0) {
                        stream.write(buf, 0, rd);
                    }
                    result = new BaseResponse();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a read or write error the partial temp file is left on disk and listeners
                    // get a null path with the exception.
                    path = null;
                    result = new BaseResponse().setError(e);
                } finally {
                    // The streams are closed separately so a failure closing one does not skip the
                    // other.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            LogManager.printException(e);
                        }
                    }
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception e) {
                            LogManager.printException(e);
                        }
                    }
                }
                onDownloadDone(result, path);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Connection-level failures end here with a null path.
                onDownloadDone(new BaseResponse().setError(e), null);
            }
        });
    }
}
