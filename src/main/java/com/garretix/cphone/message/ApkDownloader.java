package com.garretix.cphone.message;

import a.ab;
import a.ac;
import a.w;
import a.z;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garretix.cphone.api.AppConstants;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.util.FileUtils;
import com.garretix.util.HashUtils;
import com.garretix.util.log.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ApkDownloader {
    private float progress = -10;
    private String tempPath = "";
    private Handler handler = null;
    private String configMd5 = "";
    private a.e _call = null;
    private boolean downloading = false;
    private ArrayList<DownloadListener> listeners = new ArrayList<>();
    private w client = null;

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

    private void updateProgress(long readed, long total) {
        float p = readed / (float) total;
        if (p - progress < 0.005f) {
            // less than 0.5%, ignore.
            return;
        }
        progress = p;
        notifyProgress(p);
    }

    private void onDownloadDone(final BaseResponse response, String path) {
        this._call = null;
        if (response.isSuccess()) {
            File file = new File(path);
            final String destPath = path.replace(".tmp", "");
            file.renameTo(new File(destPath));
            LogManager.infoFormat(AppConstants.APP_NAME, "download complete  configMd5(%s)", configMd5);
            if (TextUtils.isEmpty(configMd5)) {
                finish(response, destPath);
            } else {
                new AsyncTask<String,Void,String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        String path = params[0];
                        String md5 = HashUtils.md5OfFile(path).toLowerCase();
                        LogManager.infoFormat(AppConstants.APP_NAME, "check md5 config(%s)   fileMd5(%s)",
                                configMd5, md5);
                        if (!configMd5.toLowerCase().equals(md5)) {
                            LogManager.infoFormat(AppConstants.APP_NAME, "verify md5 fail");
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
        notifyProgress(1);
        notifyListeners(response, path);
    }

    private void reset() {
        listeners.clear();
        downloading = false;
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
                reset();
            }
        });
    }

    /**
     * 取消下载
     */
    public void cancel() {
        if (this._call != null) {
            this._call.c();
            this._call = null;
        }

        FileUtils.deleteFile(tempPath);
        reset();
    }

    private class ProgressResponseBody extends ac {
        private b.e source;
        private ac body = null;

        ProgressResponseBody(ac body) {
            this.body = body;
        }

        private b.s wrapSource(b.s base) {
            return new b.h(base) {
                long totalRead = 0;

                @Override
                public long a(b.c sink, long byteCount) throws IOException {
                    long x = super.a(sink, byteCount);
                    totalRead += (x == -1 ? 0 : x);
                    updateProgress(totalRead, body.b());
                    return x;
                }
            };
        }

        @Override
        public a.u a() {
            return body.a();
        }

        @Override
        public long b() {
            return body.b();
        }

        @Override
        public b.e c() {
            if (source == null) {
                source = b.l.a(wrapSource(body.c()));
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

        this.tempPath = tmpPath + ".tmp";
        this.configMd5 = md5;

        z request = new z.a_2().a(url).a().b();

        if (client == null) {

            client = new w.a_2().a(new a.t() {

                @Override
                public ab a(a.t.a_2 chain) throws IOException {
                    ab originalResponse = chain.a(chain.a());
                    return originalResponse.i()
                            // 用带进度回调的响应体替换原响应体
                            .a(new ProgressResponseBody(originalResponse.h()))
                            .a();
                }
            }).a();
        }

        downloading = true;
        _call = client.a(request);
        _call.a(new a.f() {
            @Override
            public void onResponse(a.e call, ab response) {
                int code = response.c();
                if (code != 200) {
                    onDownloadDone(new BaseResponse().setErrorCode(code), null);
                    return;
                }

                OutputStream stream = null;
                InputStream is = null;
                BaseResponse result = null;
                String path = tempPath;
                try {
                    is = response.h().d();

                    stream = new FileOutputStream(tempPath);

                    byte[] buf = new byte[1024];
                    int rd;
                    while ((rd = is.read(buf)) > 0) {
                        stream.write(buf, 0, rd);
                    }
                    result = new BaseResponse();
                } catch (Exception e) {
                    e.printStackTrace();
                    path = null;
                    result = new BaseResponse().setError(e);
                } finally {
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
            public void onFailure(a.e call, IOException e) {
                onDownloadDone(new BaseResponse().setError(e), null);
            }
        });
    }
}
