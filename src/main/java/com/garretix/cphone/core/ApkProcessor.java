/*
 * Runs one apk upload at a time through a shared instance, with status moving from S_None to
 * S_Uploading and ending in S_Succeed or S_Fail. uploadApk records the apk's details and calls
 * preupload, which asks the server through a preupload task whether the file must be sent.
 * Depending on that result it either finishes at once or builds an upload URL and posts the file
 * as multipart form data in uploadFile. Byte counts from the counting sink feed throttled progress
 * events, and each progress or completion event is posted to the main thread for every registered
 * UploadCallback. clear resets all state and cancels any running call; parseApk separately
 * extracts apk info asynchronously.
 */
package com.garretix.cphone.core;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garretix.cphone.core.commondef.TaskCallback;
import com.garretix.cphone.core.data.DataManager;
import com.garretix.cphone.core.data.TaskFactory;
import com.garretix.cphone.core.data.TaskPreupload;
import com.garretix.cphone.core.typedef.DesktopAppInfo;
import com.garretix.cphone.core.typedef.DeviceInfo;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.sak.ApkInfo;
import com.garretix.sak.ApkUtil;
import com.garretix.sak.JsonUtil;
import com.garretix.sak.PathFileUtil;
import com.garretix.sak.Util;
import com.garretix.corassist.Utils.klog.KLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ApkProcessor {
    private static final String LogTag = DataDef.LogTag + "ApkUpload";
    private static ApkProcessor m_instance = null;

    /**
     * Preupload completion and the counting sink treat S_None as a sign that the upload was
     * cleared, and skip their work.
     */
    public enum TaskStatus {
        S_None,
        S_Uploading,
        S_Succeed,
        S_Fail
    }

    private Handler m_handler = null;
    /**
     * Time of the last progress dispatch, used to limit progress events to one per 300 ms.
     */
    private long m_lastFireProgressTime = 0;
    private TaskStatus m_status = TaskStatus.S_None;
    private String m_filePath = "";
    private String m_appName = "";
    private String m_packName = "";
    private int m_verCode = 0;
    private String m_fileMd5 = "";
    private String m_iconPath = "";
    private Drawable m_icon = null;
    private long m_totalSize = 0;
    /**
     * Last byte counts seen by the counting sink, for callers that poll instead of listening; both
     * are reset by clear.
     */
    private long m_completeSize = 0;
    private Result m_result;
    /**
     * Listeners for the current upload; clear empties the list, so starting a different upload
     * drops every listener of the previous one.
     */
    private ArrayList<UploadCallback> m_uploadCallbacks = new ArrayList<>();

    public interface ParseCallback extends ApkUtil.ParseCallback {
    }

    public interface  UploadCallback {
        void onUploadProgressChanged(String filePath, long completeSize, long totalSize);
        void onUploadComplete(String filePath, Result result);
    }

    public static ApkProcessor getInstance() {
        if (m_instance == null) {
            m_instance = new ApkProcessor();
        }
        return m_instance;
    }

    public ApkProcessor() {
    }

    /**
     * This client carries only the file upload itself; the preupload step goes through
     * TaskFactory.
     */
    private OkHttpClient m_httpClient = new OkHttpClient();
    /**
     * The running upload call, held so cancel and clear can stop it; set to null once completion
     * is dispatched.
     */
    private Call m_okHttpUploadCall = null;

    public void parseApk(String path, ParseCallback callback) {
        // Icons are extracted into an apkicon folder under the cache path, the temp path is passed
        // along, and the result is delivered asynchronously to the callback.
        String iconCachePath = PathManager.getCachePath() + "/apkicon";
        PathFileUtil.checkDirExist(iconCachePath);
        String tempPath = PathManager.getTempPath();
        ApkUtil.parseApkInfoAsync(path, iconCachePath, tempPath, callback);
    }

    public void uploadApk(String path, ApkInfo apkInfo, UploadCallback callback) {
        // The main-thread handler is created lazily on the first upload; both fire methods post
        // through it.
        if (m_handler == null) {
            m_handler = new Handler(Looper.getMainLooper());
        }

        KLog.fi(LogTag, "updateApk. status(%s)  pack(%s)  path(%s) ",
                m_status.toString(), apkInfo.packName, path);

        // A repeat call for the path already uploading only joins as another listener, without the
        // null check the fresh path applies; null entries are skipped with a log when events fire.
        if (path.equals(m_filePath) && m_status == TaskStatus.S_Uploading) {
            KLog.i(LogTag, "uploading.  attach callback");
            m_uploadCallbacks.add(callback);
            return;
        }

        // Any other upload in progress is cancelled and its listeners dropped before this one
        // starts.
        clear();
        reportEvent("Operation_UploadApk");

        m_status = TaskStatus.S_Uploading;
        m_filePath = path;
        m_appName = apkInfo.appName;
        m_packName = apkInfo.packName;
        m_verCode = apkInfo.verCode;
        m_fileMd5 = apkInfo.fileMd5;
        m_iconPath = apkInfo.iconPath;
        m_icon = apkInfo.icon;

        if (callback != null) {
            m_uploadCallbacks.add(callback);
        }

        preupload();
    }

    /**
     * Only a failed upload can be retried; the retry keeps the stored file details and listeners
     * and runs the preupload step again from zero progress.
     */
    public boolean retryUpload(UploadCallback callback) {
        if (m_status != TaskStatus.S_Fail) {
            return false;
        }
        m_status = TaskStatus.S_Uploading;
        if (callback != null) {
            m_uploadCallbacks.add(callback);
        }
        preupload();
        return true;
    }

    /**
     * Returns false when nothing is uploading; otherwise adds the listener at most once, comparing
     * by identity, and returns true even if the listener was already present.
     */
    public boolean attach(UploadCallback callback) {
        if (m_status != TaskStatus.S_Uploading) {
            return false;
        }
        boolean isExist = false;
        for (int i = 0, count = m_uploadCallbacks.size(); i < count; ++i) {
            if (m_uploadCallbacks.get(i) == callback) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            m_uploadCallbacks.add(callback);
        }
        return true;
    }

    /**
     * Removes only the first identical entry, so a listener added twice stays registered once.
     */
    public void detach(UploadCallback callback) {
        for (int  i = 0, count = m_uploadCallbacks.size(); i < count; ++i) {
            if (m_uploadCallbacks.get(i) == callback) {
                m_uploadCallbacks.remove(i);
                break;
            }
        }
    }

    public void cancel() {
        if (m_okHttpUploadCall != null) {
            m_okHttpUploadCall.cancel();
            m_okHttpUploadCall = null;
        }
        clear();
    }

    public int getResultCode() {
        // Returns 0 before any completion or after clear, and otherwise the code of the last
        // dispatched Result.
        return m_result == null ? 0 : m_result.getRes();
    }

    public String getIconPath() {
        return m_iconPath;
    }

    public Drawable getIcon() {
        return m_icon;
    }

    public String getFilePath() {
        return m_filePath;
    }
    public String getFileMd5() { return m_fileMd5; }

    public String getAppName() {
        return m_appName;
    }
    public String getPackName() {
        return m_packName;
    }

    public TaskStatus getStatus() {
        return m_status;
    }

    public long getTotalSize() {
        return m_totalSize;
    }

    public long getcompleteSize() {
        return m_completeSize;
    }

    private void preupload() {
        // Reports 0 out of 100 before the real byte total is known.
        fireProgressChanged(0, 100);
        KLog.i(LogTag, "preUpload filePath :  " + m_filePath);

        DataManager dataManager = DataManager.getInstance();
        // The desktop index from getNewIndex and the current virtual id are sent with the
        // preupload request.
        int pos = dataManager.getCurrentDesktopInfo().getNewIndex();
        String virtualId = dataManager.getCurrentVirtualId();
        TaskFactory.getInstance().newPreuploadTask().set(
                m_filePath, m_packName, m_verCode, m_fileMd5, pos, virtualId)
                .execute(new TaskCallback<TaskPreupload.PreuploadApkResult>() {
            @Override
            public void onTaskComplete(Result result, TaskPreupload.PreuploadApkResult preuploadApkResult) {
                do {
                    // If clear ran while the request was pending, the result is dropped and the
                    // already cleared listeners hear nothing.
                    if (m_status == TaskStatus.S_None) {
                        KLog.i(LogTag, "pre upload apk succeed. status == S_None. return");
                        break;
                    }
                    KLog.i(LogTag, "preupload complete " + result.toString());
                    if (!result.isSucceed()) {
                        reportEvent("Request_PreUploadFail");
                        m_status = TaskStatus.S_Fail;
                        // Listeners see a failed preupload as Result code 100, not as the task's
                        // own result.
                        fireUploadComplete(new Result(100, ""));
                        break;
                    }
                    DeviceInfo deviceInfo = DataManager.getInstance().getCurrentDevice();
                    int res = result.getRes();
                    // Results 213 and 211 both finish as succeeded without sending the file; only
                    // 213 also adds the returned app to the current device's desktop and posts
                    // DesktopChangedEvent.
                    if (res == 213 || res == 211) {
                        fireProgressChanged(100, 100);
                        if (res == 213) {
                            KLog.fi(LogTag, "preUpload complete. apk already exist. packName(%s)  appName(%s)   " +
                                            "needHp(%d)  url(%s)  status(%d)  pos(%d)",
                                    preuploadApkResult.packName, preuploadApkResult.appName,
                                    preuploadApkResult.needHp, preuploadApkResult.iconUrl,
                                    preuploadApkResult.status,
                                    pos);
                            DesktopAppInfo desktopAppInfo = new DesktopAppInfo(
                                    preuploadApkResult.packName,
                                    preuploadApkResult.appName,
                                    preuploadApkResult.iconUrl,
                                    preuploadApkResult.lockStatus,
                                    pos);
                            desktopAppInfo.needHp = preuploadApkResult.needHp;
                            desktopAppInfo.status = preuploadApkResult.status;
                            // The local desktop list is updated directly, using the index computed
                            // before the request.
                            deviceInfo.getDesktopInfo().add(desktopAppInfo);
                            EventBus.getDefault().post(new EventDef.DesktopChangedEvent());
                            reportEvent("Operation_UploadAlreadyExist");
                        } else {
                            reportEvent("Operation_UploadAppAlreadyExist");
                        }
                        m_status = TaskStatus.S_Succeed;
                        fireUploadComplete(result);
                        break;
                    }
                    // When the server reports no existing file, the upload URL carries uid,
                    // virtual id, session token, md5 and a desktop index.
                    if (!preuploadApkResult.isExists()) {
                        DataManager dataManager = DataManager.getInstance();
                        // The index is read again here, so it can differ from the one sent in the
                        // preupload request if the desktop changed meanwhile.
                        int pos = dataManager.getCurrentDesktopInfo().getNewIndex();
                        String url = String.format("%s?uid=%s&virtualid=%s&session_token=%s&md5=%s&pos=%d",
                                preuploadApkResult.uploadUrl,
                                dataManager.getUid(),
                                dataManager.getCurrentVirtualId(),
                                dataManager.getToken(),
                                m_fileMd5, pos);
                        uploadFile(url);
                    } else {
                        // Completes with a default Result, and m_status follows that Result.
                        Result existResult = new Result();
                        m_status = existResult.isSucceed() ? TaskStatus.S_Succeed : TaskStatus.S_Fail;
                        fireUploadComplete(existResult);
                    }
                } while (false);
            }
        });
    }

    private void uploadFile(String uploadUrl) {
        // fileSize is only logged; the multipart part declares file.length() as its length.
        final long fileSize = PathFileUtil.getFileSize(m_filePath);
        // the session token is masked before logging
        KLog.fi(LogTag, "uploadFile. size(%s) packName(%s)  url(%s)",
                Util.formatSize(fileSize), m_packName,
                uploadUrl.replaceAll("session_token=[^&]*", "session_token=***"));
        reportEvent("Request_UploadApk");
        File file = new File(m_filePath);
        MediaType mediaType = MediaType.parse("application/octet-stream");
        // The file part is wrapped so it reports the file's length, which lets MultipartBody
        // compute a total length for the header and for progress.
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uploadname", m_packName, new CustomRequestBody(
                        RequestBody.create(mediaType, file), file.length()))
                .build();
        // Stays -1 when computing the length fails; this value feeds both the Content-Length
        // header and the progress total.
        long contentLength = -1;
        try {
            contentLength = requestBody.contentLength();
        } catch (IOException e) {
            KLog.e(e);
        }
        KLog.fi(LogTag, "fileSize(%d)  contentLength(%d) ", fileSize, contentLength);
        Request request = new Request.Builder()
                .url(uploadUrl)
                .header("Content-Type", "multipart/form-data")
                .header("Content-Length", String.valueOf(contentLength))
                .post(new ProgressRequestBody(requestBody, contentLength))
                .build();
        m_okHttpUploadCall = m_httpClient.newCall(request);
        m_okHttpUploadCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call returns without reporting, since cancel or clear has already
                // reset the state and listeners.
                if (call.isCanceled()) {
                    return;
                }
                m_status = TaskStatus.S_Fail;
                reportEvent("Request_UploadApkFail");
                fireUploadComplete(new Result().parseException(e));
            }

            @Override
            public void onResponse(Call call, Response response)
            throws IOException {
                // A non-200 code becomes a Result built from the HTTP code; on 200 the JSON body's
                // rtn and err_msg become the Result.
                int httpCode = response.code();
                if (httpCode != 200) {
                    reportEvent("Request_UploadApkFail");
                    KLog.i(LogTag, "apk upload fail.  httpCode -> " + httpCode);
                    response.body().close();
                    m_status = TaskStatus.S_Fail;
                    fireUploadComplete(new Result().parseHttpCode(httpCode));
                } else {
                    String resp = response.body().string();
                    KLog.i(LogTag, "update apk complete . resp ->  " + resp);
                    Result result;
                    try {
                        JsonParser jsonParser = new JsonParser();
                        JsonElement rootElement = jsonParser.parse(resp);
                        JsonObject respObj = rootElement.getAsJsonObject();
                        int code = JsonUtil.getInt(respObj, "rtn");
                        String errMsg = JsonUtil.getString(respObj, "err_msg");
                        KLog.fi(LogTag, "update apk file onComplete %d %s", code, errMsg);
                        // The message not allowed overrides rtn with code 218.
                        if (errMsg.equals("not allowed")) {
                            code = 218;
                        }
                        result = new Result(code, errMsg);
                    } catch (Exception e) {
                        // Any exception while parsing the body yields Result code 103.
                        result = new Result().parseRes(103);
                    }
                    if (result.isSucceed()) {
                        // On success a desktop-info task runs with forceUpdate set, so the desktop
                        // list is refetched from the server.
                        TaskFactory.getInstance().newDesktopInfoTask()
                                .forceUpdate(true).execute(null);
                    } else {
                        reportEvent("Request_UploadApkFail");
                    }
                    KLog.fi(LogTag, "update apk file complete %d  %s ", result.getRes(), result.getMsg());
                    m_status = result.isSucceed() ? TaskStatus.S_Succeed : TaskStatus.S_Fail;

                    // The final 100 of 100 is sent only on success, and it always passes the
                    // throttle because both sizes are equal.
                    if (result.isSucceed()) {
                        fireProgressChanged(100, 100);
                    }

                    fireUploadComplete(result);
                }
            }
        });
    }

    private void fireProgressChanged(final long completeSize, final long totalSize) {
        long now = System.currentTimeMillis();
        // Drops updates that come within 300 ms of the last one sent, unless completeSize equals
        // totalSize; with writes at 0, 120 and 350 ms, only the ones at 0 and 350 are sent.
        if (now - m_lastFireProgressTime >= 300L
                || completeSize == totalSize) {
            m_lastFireProgressTime = now;

            // The sizes are captured as final values, but m_filePath and the listener list are
            // read when the runnable runs on the main thread, so a clear in between changes what
            // is delivered.
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    for (UploadCallback callback : m_uploadCallbacks) {
                        if (callback != null) {
                            callback.onUploadProgressChanged(m_filePath, completeSize, totalSize);
                        } else {
                            KLog.i("fire complete. event handler is null");
                        }
                    }
                }
            });
        }
    }

    private void fireUploadComplete(final Result res) {
        // Each failure also reports Operation_UploadApkFail, on top of any event reported for the
        // specific step.
        if (!res.isSucceed()) {
            reportEvent("Operation_UploadApkFail");
        }

        // Stored before posting, so getResultCode reflects the result immediately.
        m_result = res;
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                for (UploadCallback callback : m_uploadCallbacks) {
                    if (callback != null) {
                        callback.onUploadComplete(m_filePath, res);
                    } else {
                        KLog.i("fire complete. event handler is null");
                    }
                }
            }
        });
        // Dropping the reference after completion leaves cancel with nothing to cancel.
        m_okHttpUploadCall = null;
    }

    private void clear() {
        m_filePath = "";
        m_status = TaskStatus.S_None;
        m_appName = "";
        m_verCode = 0;
        m_packName = "";
        m_fileMd5 = "";
        m_iconPath = "";
        m_icon = null;
        m_totalSize = 0;
        m_completeSize = 0;
        m_result = null;
        m_uploadCallbacks.clear();
        if (m_okHttpUploadCall != null) {
            // Cancelling makes the upload's onFailure see isCanceled and return without reporting.
            m_okHttpUploadCall.cancel();
        }
        m_okHttpUploadCall = null;
    }

    private void reportEvent(String eventName) {
        StatisticsCtrl.reportEvent(eventName);
    }

    /**
     * Delegates the content type and the writing to the file body, but reports the length given at
     * construction, here the file's size.
     */
    private class CustomRequestBody extends RequestBody {
        private RequestBody m_realBody = null;
        private long m_contentLength = 0;

        CustomRequestBody(RequestBody realBody, long contentLength) {
            m_realBody = realBody;
            m_contentLength = contentLength;
        }

        @Override
        public MediaType contentType() {
            return  m_realBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return m_contentLength;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            m_realBody.writeTo(sink);
        }
    }

    /**
     * Streams the wrapped multipart body through a counting sink, so each write reports progress
     * against the length passed in.
     */
    private class ProgressRequestBody extends RequestBody {
        private RequestBody m_realBody = null;
        private long m_contentLength = 0;
        private CountingSink m_countingSink;

        ProgressRequestBody(RequestBody realBody, long contentLength) {
            m_realBody = realBody;
            m_contentLength = contentLength;
        }

        @Override
        public long contentLength() throws IOException {
            long contentLength = m_realBody.contentLength();
            return contentLength;
        }

        @Override
        public MediaType contentType() {
            return m_realBody.contentType();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Each call to writeTo creates a new counting sink, so counting starts again from
            // zero.
            m_countingSink = new CountingSink(sink);
            BufferedSink bufferedSink = Okio.buffer(m_countingSink);
            m_realBody.writeTo(bufferedSink);
            // The flush pushes the buffered tail through the counting sink, so the last bytes are
            // both sent and counted.
            bufferedSink.flush();
        }

        protected final class CountingSink extends ForwardingSink {
            private long bytesWritten = 0;

            public CountingSink(Sink delegate) {
                super(delegate);
            }

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The count is cumulative across writes within one writeTo.
                bytesWritten += byteCount;

                // After clear, bytes are still forwarded but no progress is stored or fired.
                if (m_status == TaskStatus.S_None) {
                    KLog.i(LogTag, "update process.  status == S_None");
                } else {
                    m_completeSize = bytesWritten;
                    m_totalSize = m_contentLength;
                    fireProgressChanged(bytesWritten, m_contentLength);
                }
            }
        }
    }
}
