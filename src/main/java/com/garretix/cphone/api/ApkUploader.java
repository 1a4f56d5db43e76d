/*
 * A process-wide singleton that uploads one APK at a time. It first sends a pre-upload request so
 * the server can say whether the package already exists. If it exists, the entry is recorded; if
 * not, the file goes through a BlockUploader and then a multipart POST, or straight to the POST
 * when isTestServer is true. The single active upload lives in shared mutable fields (status,
 * filePath, packName, md5, listeners, call): startUpload fills them and reset clears them.
 * Progress and completion reach each UploadListener through notifyProgress and notifyResult, which
 * post to a main-looper Handler created in startUpload. After cancel or reset the status is
 * S_None, and the pre-upload result and progress from the sink are then dropped.
 */
package com.garretix.cphone.api;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.core.model.AppEntry;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.DeviceRecord;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.PreUploadRequest;
import com.garretix.cphone.request.RequestManager;
import com.garretix.sak.ApkInfo;
import com.garretix.sak.ApkUtil;
import com.garretix.util.DateUtils;
import com.garretix.util.FileUtils;
import com.garretix.util.JsonHelper;
import com.garretix.util.NetworkUtils;
import com.garretix.util.log.LogManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Every field below describes the one current upload; a startUpload for a different path, or while
 * not uploading, resets them all and clears the listeners first.
 */
public class ApkUploader {
    private static final String TAG = AppConstants.APP_NAME +"ApkUpload";

    private static ApkUploader instance = null;

    /**
     * handle uploading callbacks in main thread.
     */
    private Handler handler = null;
    /**
     * last callback time(milliseconds). used for limiting uploading callbacks .
     */
    private long lastProgressTime = 0;

    /**
     * Last response handed to notifyResult; getResultCode reads it and reset nulls it.
     */
    private BaseResponse result;
    /**
     * Lifecycle flag that callbacks check before acting; it is S_None only at first and after
     * reset.
     */
    private UploadStatus status = UploadStatus.S_None;
    private String filePath = "";
    private String appId = "";
    private String packName = "";
    /**
     * Filled from ApkInfo.verCode and sent as a pre-upload parameter; it is separate from the list
     * position computed in preUpload.
     */
    private int pos = 0;
    private String md5 = "";
    private String appName = "";
    private String iconPath = "";
    private Drawable icon = null;

    private long progressCurrent = 0;
    private long progressTotal = 0;

    /**
     * Lets parseApk callers pass a listener typed against this class; it adds no methods to
     * ApkUtil.ParseCallback.
     */
    public interface UploadCallback extends ApkUtil.ParseCallback {
    }

    /**
     * uploading callback
     */
    public interface UploadListener {
        /**
         * uploading progress
         *
         * @param current current progress
         * @param total total progress
         */
        void onProgress(String filePath, long current, long total);
        /**
         * uploading response.
         *
         * @param result uploading result
         */
        void onComplete(String filePath, BaseResponse result);
    }

    /**
     * Iterated inside runnables posted to the main thread; the notify loops skip null entries.
     */
    private ArrayList<UploadListener> listeners = new ArrayList<>();

    /** http request client.*/
    private OkHttpClient httpClient = new OkHttpClient();
    /** request call handler.*/
    private Call call = null;
    /** block uploader for the apk file. */
    private BlockUploader iconDownloader = null;
    /** uploading content request body .*/
    private class ProgressRequestBody extends RequestBody{
        /**
         * Wrapped multipart body; contentLength here is the raw file length, not the multipart
         * total, and progress is reported against it.
         */
        private RequestBody body = null;
        private long contentLength = 0;
        ProgressRequestBody(RequestBody body, long contentLength) {
            this.body = body;
            this.contentLength = contentLength;
        }
        @Override
        public MediaType contentType() {
            return body.contentType();
        }
        @Override
        public void writeTo(BufferedSink bufferedSink) throws IOException {
            // A fresh ProgressSink is made on each write, so bytesWritten starts from zero again
            // if the body is written a second time.
            progressSink = new ProgressSink(bufferedSink);
            BufferedSink sink = Okio.buffer(progressSink);
            body.writeTo(sink);
            // Flushing pushes the remaining buffered bytes through ProgressSink before writeTo
            // returns, so the last counts are reported.
            sink.flush();
        }
        @Override
        public long contentLength() throws IOException {
            // The multipart length is returned here, while progress uses the smaller file length.
            return body.contentLength();
        }
        private ProgressSink progressSink;
        /** length decoration.*/
        protected final class ProgressSink extends ForwardingSink {
            private long bytesWritten = 0;
            public ProgressSink(Sink sink) {
                super(sink);
            }
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Bytes are counted only after the delegate write returns. Example: for a 10 MB
                // file, the multipart headers push bytesWritten slightly past contentLength, and
                // those final calls are dropped by the current > total check in notifyProgress.
                super.write(source, byteCount);
                bytesWritten += byteCount;
                // After cancel or reset the status is S_None, so progress from a body still being
                // written is ignored.
                if (status == UploadStatus.S_None) {
                    LogManager.infoTagged(TAG, "update process.  status == S_None");
                    return;
                }
                notifyProgress(bytesWritten, contentLength);
            }
        };
    }

    /** length request body .*/
    private class LengthRequestBody extends RequestBody{
        /**
         * The supplied length replaces the wrapped body's own; uploadFile passes file.length().
         */
        private RequestBody body = null;
        private long length = 0;
        LengthRequestBody(RequestBody body, long length) {
            this.body = body;
            this.length = length;
        }
        @Override
        public MediaType contentType() {
            return body.contentType();
        }
        @Override
        public void writeTo(BufferedSink bufferedSink) throws IOException {
            body.writeTo(bufferedSink);
        }
        @Override
        public long contentLength() {
            return length;
        }
    }

    public static ApkUploader getInstance() {
        // Created on the first call without any locking.
        if (instance == null) {
            instance = new ApkUploader();
        }
        return instance;
    }


    /**
     * notify progress to upper layer. listeners are notified on the main thread.
     *
     * @param current current progress
     * @param total total progress
     */
    private void notifyProgress(final long current, final long total) {
        long time = System.currentTimeMillis();
        // Throttle: an update less than 300 ms after the last posted one is dropped unless current
        // equals total. Example: a post at t=0, a drop at t=200 ms, a post at t=310 ms; 100/100
        // always passes.
        if (time - lastProgressTime < 300 && current != total) {
            return;
        }
        lastProgressTime = time;
        // current and total are captured, but filePath is read when the runnable runs, so a reset
        // before then delivers an empty path.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (UploadListener listener : listeners) {
                    // Progress beyond total is skipped rather than passed on.
                    if (listener == null || current > total) {
                        LogManager.info("fire complete. event handler is null");
                        continue;
                    }
                    listener.onProgress(filePath, current, total);
                }
            }
        });
    }

    /**
     * notify response to upper layer. listeners are notified on the main thread.
     *
     * @param resp uploading response.
     */
    private void notifyResult(final BaseResponse resp) {
        // A failure shows a toast event and sends an error report with the package, account,
        // network type and time.
        if (!resp.isSuccess()){
            reportOperation("Operation_UploadApkFail");
            String id = CPhoneManager.getInstance().getAccount();
            JianLiaoReporter.getInstance().report("上传","error msg:preupload fail"
                    + "pack name:" + packName +"\nusername:"+ id+"\n"
                    + "net:"+ NetworkUtils.getNetworkType().getValue()
                    + " datetime:" + new SimpleDateFormat("yyyy:MM:dd HH:mm:ss",
                    Locale.CHINESE).format(new Date()));
        }
        // Stored before posting, so getResultCode sees it at once on the calling thread.
        result = resp;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (UploadListener listener : listeners) {
                    if (listener == null) {
                        LogManager.info("fire complete. event handler is null");
                        continue;
                    }
                    listener.onComplete(filePath, resp);
                }
            }
        });
        // With call cleared, a later cancel() has no request left to cancel.
        call = null;
    }

    /**
     * upload apk file.
     *
     * @param url uploading url returned by preUpload
     */
    private void uploadFile(String url) {
        // The size is only logged; the body length comes from file.length() below.
        final long fileSize = FileUtils.getFileLength(filePath);
        // For isTestServer, platform=pro is appended; url already has a query from the format
        // string in preUpload.
        if (ServerConfig.isTestServer()) {
            url += "&platform=pro";
        }
        // The session_token value is masked in the logged url.
        LogManager.infoFormat(TAG, "uploadFile. size(%s) packName(%s)  url(%s)",
                DateUtils.formatSize(fileSize), packName,
                url.replaceAll("session_token=[^&]*", "session_token=***"));
        reportOperation("Request_UploadApk");
        File file = new File(filePath);
        MediaType mediaType = MediaType.parse("application/octet-stream");
        // A single form part named uploadname, with packName as its filename, carries the file
        // bytes.
        MultipartBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("uploadname", packName, new LengthRequestBody(RequestBody.create(mediaType, file), file.length()))
                .build();
        // Stays -1 if the multipart length can't be computed, and that value is then sent as the
        // Content-Length header.
        long contentLength = -1;
        try {
            contentLength = requestBody.contentLength();
        } catch (IOException ex) {
            LogManager.printException(ex);
        }
        LogManager.infoFormat(TAG, "fileSize(%d)  contentLength(%d) ", fileSize, contentLength);
        Request builder = new Request.Builder().
                url(url).
                header("Content-Type", "multipart/form-data").
                header("Content-Length", String.valueOf(contentLength))
                .post(new ProgressRequestBody(requestBody, file.length())).build();

        // Kept so cancel() can abort it; the callbacks run on OkHttp threads, and notifyResult
        // moves listener delivery to the main thread.
        call = httpClient.newCall(builder);
        final String uploadUrl = url;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call leaves status alone, since cancel() has already reset it to
                // S_None; notifyResult still runs, but reset has emptied the listeners.
                if (!call.isCanceled()) {
                    status = UploadStatus.S_Fail;
                }
                reportOperation("Request_UploadApkFail");
                notifyResult(new BaseResponse().setError(e));
                String id = CPhoneManager.getInstance().getAccount();
                JianLiaoReporter.getInstance().report("上传","error msg:upload file fail"
                        + "pack name:" + packName +"\nupload path:"
                        + uploadUrl.replaceAll("session_token=[^&]*", "session_token=***") +"\nusername:"+ id
                        +"\n" + "net:"+ NetworkUtils.getNetworkType().getValue()
                        + " datetime:" + new SimpleDateFormat("yyyy:MM:dd HH:mm:ss",
                        Locale.CHINESE).format(new Date()));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int httpCode = response.code();
                // Any code other than 200 fails with the HTTP code as the result code, and the
                // body is closed unread.
                if (httpCode != 200) {
                    reportOperation("Request_UploadApkFail");
                    LogManager.infoTagged(TAG, "apk upload fail.  httpCode -> " + httpCode);
                    response.close();
                    status = UploadStatus.S_Fail;
                    notifyResult(new BaseResponse().setErrorCode(httpCode));
                    return;
                }
                // string() reads the whole body and closes it.
                String body = response.body().string();
                LogManager.infoTagged(TAG, "update apk complete . resp ->  " + body);
                BaseResponse ret;
                // Any exception while parsing, such as a non-JSON body, gives result code 103.
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject json = parser.parse(body).getAsJsonObject();
                    int code = JsonHelper.getInt(json, "rtn");
                    String message = JsonHelper.getString(json, "err_msg");
                    LogManager.infoFormat(TAG, "update apk file onComplete %d %s", code, message);

                    // An err_msg of "not allowed" overrides rtn with 218.
                    if (message.equals("not allowed")) {
                        code = 218;
                    }
                    ret = new BaseResponse(code, message);
                } catch (Exception ex) {
                    // 解析json异常，说明返回可能不是json格式
                    ret = new BaseResponse().setResultCode(103);
                }
                if (ret.isSuccess()) {
                    RequestManager.getInstance().requestDefaultDesktops().setEnabled(true).setCallback(null);
                } else {
                    reportOperation("Request_UploadApkFail");
                }
                LogManager.infoFormat(TAG, "update apk file complete %d  %s ", ret.getResultCode(), ret.getErrorMessage());
                // Status is set before notifying; on success a forced 100/100 progress comes
                // before the result.
                status = ret.isSuccess() ? UploadStatus.S_Succeed : UploadStatus.S_Fail;
                if (ret.isSuccess()) {
                    notifyProgress(100, 100);
                }
                notifyResult(ret);
            }
        });
    }

    /**
     * start uploading.
     *
     * @param url url
     * @param pos position
     */
    private void startDownload(String url, int pos) {
        String host = "";
        try {
            URL aURL = new URL(url);
            host = "http://" + aURL.getHost() + ":" + aURL.getPort();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The block phase: onStart marks success and notifies completion at once, onProgress
        // forwards counts, onFailure2 fails with code 100, and onSuccess goes on to the multipart
        // POST to the same url.
        iconDownloader = new BlockUploader(httpClient, host, pos, new BlockUploader.UploadListener() {
            @Override
            public void onStart() {
                status = UploadStatus.S_Succeed;
                notifyResult(new BaseResponse(0, ""));
            }
            @Override
            public void onProgress(long current, long total) {
                notifyProgress(current, total);
            }
            @Override
            public void onFailure2() {
                status = UploadStatus.S_Fail;
                notifyResult(new BaseResponse(100, ""));
            }
            @Override
            public void onSuccess() {
                uploadFile(url);
            }
        });
        // Starts the block phase with the current package name, md5 and path.
        iconDownloader.startUploadByFile(packName, md5, filePath);
    }

    /**
     * report operation event.
     */
    private void reportOperation(String eventName) {
        // Event names are only shown as toasts.
        ToastHelper.showToast(eventName);
    }
    /**
     * request uploading url. upload apk if already exist on server.
     */
    private void preUpload() {
        // Shows 0/100 at once; because current != total, this update is subject to the 300 ms
        // throttle.
        notifyProgress(0, 100);
        LogManager.infoTagged(TAG, "preUpload filePath :  " + filePath);
        CPhoneManager request = CPhoneManager.getInstance();
        // Next free position in the current app list, sent with the request alongside this.pos,
        // the version code.
        final int pos = request.getCurrentAppList().nextPosition();
        final String imei = request.getCurrentImei();

        RequestManager.getInstance().newAppRequest().
                setParams(filePath, packName, this.pos, md5, pos, imei)
                .execute(new ResultCallback<PreUploadRequest.PreUploadResponse>() {
                    @Override
                    public void onResult(BaseResponse response, PreUploadRequest.PreUploadResponse preUploadResponse) {
                // S_None means a cancel or reset happened while the request was in flight, so the
                // result is logged, reported and dropped.
                if (status == UploadStatus.S_None) {
                    LogManager.infoTagged(TAG, "pre upload apk succeed. status == S_None. return");
                    String id = CPhoneManager.getInstance().getAccount();
                    JianLiaoReporter.getInstance().report("上传","error msg:preupload fail S_None"
                            + "pack name:" + packName +"\nusername:"+ id
                            +"\n" + "net:"+ NetworkUtils.getNetworkType().getValue()
                            + " datetime:" + new SimpleDateFormat("yyyy:MM:dd HH:mm:ss",
                            Locale.CHINESE).format(new Date()));

                    return;
                }
                LogManager.infoTagged(TAG, "preupload complete " + response.toString());
                // A failed request becomes result code 100, whatever the original code was.
                if (!response.isSuccess()) {
                    reportOperation("Request_PreUploadFail");
                    status = UploadStatus.S_Fail;
                    notifyResult(new BaseResponse(100, ""));
                    return;
                }
                DeviceRecord device = CPhoneManager.getInstance().getCurrentDevice();
                int resCode = response.getResultCode();
                // Codes other than 213 and 211 mean the file still has to go up, unless
                // preUploadResponse reports an ok status, which ends as success with no upload.
                if (resCode != 213 && resCode != 211) { // Not exist. save url.
                    if (preUploadResponse.isStatusOk()) {
                        status = UploadStatus.S_Succeed;
                        notifyResult(new BaseResponse());
                    } else {
                        String url;
                        CPhoneManager request = CPhoneManager.getInstance();
                        // The position is fetched again here; the url is the returned base plus
                        // uid, virtualid, session_token, md5 and pos.
                        int pos = request.getCurrentAppList().nextPosition();
                        url = String.format(Locale.CHINESE,
                                "%s?uid=%s&virtualid=%s&session_token=%s&md5=%s&pos=%d",
                                preUploadResponse.url, request.getUserAlias(),
                                request.getCurrentImei(), request.getUserPhone(), md5, pos);
                        // For isTestServer the block phase is skipped and the whole file is posted
                        // directly.
                        if (ServerConfig.isTestServer()) {
                            uploadFile(url);
                        } else {
                            startDownload(url, pos);
                        }
                    }
                } else { // apk already exist on server.
                    // Both existing-file codes show full progress and end as success with the
                    // original response.
                    notifyProgress(100, 100);
                    if (resCode == 213) {
                        LogManager.infoFormat(TAG, "preUpload complete. apk already exist. "
                                        + "packName(%s)  appName(%s)   needHp(%d)  url(%s)  status(%d)  pos(%d)",
                                preUploadResponse.packName, preUploadResponse.appName, preUploadResponse.progressValue,
                                preUploadResponse.icon, preUploadResponse.status, pos);
                        // For 213, an AppEntry built from the response, using the pos computed
                        // before the request, is added to the current device's list, and an
                        // ApkClearEvent is posted on EventBus.
                        AppEntry entry = new AppEntry(preUploadResponse.packName, preUploadResponse.appName, preUploadResponse.icon, preUploadResponse.lock, pos);
                        entry.priorityValue = preUploadResponse.progressValue;
                        entry.status = preUploadResponse.status;
                        device.getAppList().add(entry);
                        EventBus.getDefault().post(new UploadEvents.ApkClearEvent());
                        reportOperation("Operation_UploadAlreadyExist");
                    } else {
                        reportOperation("Operation_UploadAppAlreadyExist");
                    }
                    status = UploadStatus.S_Succeed;
                    notifyResult(response);
                }
            }
        });
    }

    /**
     * reset.
     */
    private void reset() {
        // Puts every per-upload field back to its default and drops the listeners and the call
        // reference; cancel() cancels the requests before calling this.
        filePath = "";
        status = UploadStatus.S_None;
        appId = "";
        pos = 0;
        packName = "";
        md5 = "";
        appName = "";
        iconPath = "";
        icon = null;
        progressCurrent = 0;
        progressTotal = 0;
        result = null;
        listeners.clear();
        call = null;
    }

    /**
     * start uploading.
     *
     * @param apkFile apk file path.
     * @param info apk info.
     * @param listener callback listener
     */
    public void startUpload(String apkFile, ApkInfo info, UploadListener listener) {
        // The Handler is created on the first start and reused after that.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        LogManager.infoFormat(TAG, "updateApk. status(%s)  pack(%s)  path(%s) ",
                status.toString(), info.packName, apkFile);

        // A new upload starts unless this same path is already S_Uploading; in that case the
        // listener is only attached, so repeated calls for one file share one request.
        if (!apkFile.equals(filePath) || status != UploadStatus.S_Uploading) {
            reset();
            reportOperation("Operation_UploadApk");

            status = UploadStatus.S_Uploading;
            filePath = apkFile;
            appId = info.appName;
            packName = info.packName;
            // The version code is stored as pos and sent as a pre-upload parameter.
            pos = info.verCode;
            md5 = info.fileMd5;
            appName = info.appName;
            iconPath = info.iconPath;
            icon = info.icon;
            if (listener != null) {
                listeners.add(listener);
            }
            preUpload();
        } else {
            LogManager.infoTagged(TAG, "uploading.  attach callback");
            // This branch adds the listener even if it is null or already present.
            listeners.add(listener);
        }
    }

    /**
     * Parse the apk file, and get apk info
     *
     * @param filePath the apk file path
     * @param listener parse callback listener
     */
    public void parseApk(String filePath, UploadCallback listener) {
        // Icons are extracted into an apkicon folder under the cache dir, which is created first;
        // parsing runs asynchronously and reports to listener.
        String destDir = StoragePaths.getCacheDir() + "/"+"apkicon";
        FileUtils.createDir(destDir);
        ApkUtil.parseApkInfoAsync(filePath, destDir, StoragePaths.getTempDir(), listener);
    }

    /**
     * resume uploading.
     *
     * @return result.true  if resumed succesfuly.
     */
    public boolean resumeUpload(UploadListener listener) {
        // Only a failed upload can resume; it restarts from preUpload with the stored path,
        // package and md5 and keeps the existing listeners.
        if (status != UploadStatus.S_Fail) {
            return false;
        }
        status = UploadStatus.S_Uploading;
        if (listener != null) {
            listeners.add(listener);
        }
        preUpload();
        return true;
    }

    /**
     * cancel uploading.
     */
    public void cancel() {
        // Cancels the POST and the block uploader if present; reset() then sets S_None, so late
        // pre-upload and sink callbacks are ignored.
        if (call != null) {
            call.cancel();
            call = null;
        }
        if (iconDownloader != null) {
            iconDownloader.cancel();
            iconDownloader = null;
        }
        reset();
    }

    /**
     * add uploading callback.
     *
     * @param listener callback
     * @return true if uploading, so the listener is attached.
     */
    public boolean addListener(UploadListener listener) {
        // Listeners attach only while S_Uploading, and the identity check prevents duplicates;
        // otherwise false is returned, e.g. after completion.
        if (status == UploadStatus.S_Uploading) {
            boolean bExist = false;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                if (listeners.get(i) ==listener) {
                    bExist = true;
                    break;
                }
            }
            if (!bExist) {
                listeners.add(listener);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * get result code.
     *
     * @return result code.
     */
    public int getResultCode() {
        // 0 when no result has been stored since the last reset.
        return (result == null) ? 0 : result.getResultCode();
    }

    /**
     * remove callback.
     *
     * @param listener listener
     */
    public void removeListener(UploadListener listener) {
        // Removes the first entry identical to listener; does nothing if there is none.
        int count = listeners.size();
        for (int i = 0; i < count; i++) {
            if (listeners.get(i) ==listener) {
                listeners.remove(i);
                break;
            }
        }
    }

    /**
     * get uploading app name.
     *
     * @return app name.
     */
    public String getAppName() {
        return appName;
    }

    /**
     * get uploading app icon file path.
     *
     * @return icon path.
     */
    public String getIconPath() {
        return iconPath;
    }

    /**
     * get uploading app icon.
     *
     * @return icon.
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * get uploading file path.
     *
     * @return file path.
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * get uploading app id.
     *
     * @return app id.
     */
    public String getAppId() {
        return appId;
    }

    /**
     * get uploading status.
     *
     * @return status
     */
    public UploadStatus getStatus() {
        return status;
    }

    /**
     * S_Uploading is set by startUpload and resumeUpload, S_Succeed and S_Fail by the callbacks;
     * only S_Fail lets resumeUpload proceed.
     */
    public enum UploadStatus {
        S_None,
        S_Uploading,
        S_Succeed,
        S_Fail
    }
}
