/*
 * Coordinates app self-update as a process-wide singleton. Callers run init with a context and
 * storage directory, then setUpdateUrl, then checkUpdate. UpdateChecker fetches the config over
 * OkHttp and posts a result code back on the main thread, and onResult applies the parsed
 * UpdateInfo. That sets updateType and, in silent mode on Wi-Fi, may start a background download
 * to a per-version APK path. download, cancelDownload, ignoreCurrent and installApk all use the
 * same ApkDownloader and path.
 */
package com.garretix.cphone.message;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.api.AppConstants;
import com.garretix.cphone.api.ServerConfig;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.request.HttpClientHolder;
import com.garretix.util.ApkInstaller;
import com.garretix.util.FileUtils;
import com.garretix.util.NetworkUtils;
import com.garretix.util.PrefsUtils;
import com.garretix.util.log.LogManager;

import java.io.File;
import java.io.IOException;

public class UpdateManager implements DownloadListener, UpdateFetcher.UpdateCallback {
    private static UpdateManager instance = null;

    private Context context;

    private String baseDir = null;
    private String updateUrl = null;

    /**
     * Created lazily on first call; the same instance is shared by the dialog and all other
     * callers.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    // 版本描述
    private UpdateInfo info;

    // 更新类型
    private UpdateType updateType = UpdateType.None;
    private StatusListener statusListener = null;
    private boolean silentMode = false;

    /**
     * Ignore flags are kept per version in preferences under "lupdate" plus the version, so a
     * newer version is offered again.
     */
    public static void markIgnored(String version) {
        PrefsUtils.putBoolean("lupdate" + version, true);
    }

    // 是否忽略当前版本更新
    private static boolean isIgnored(String version) {
        return PrefsUtils.getBoolean2("lupdate" + version, false);
    }

    private void tryAutoDownload() {
        // shouldSkip is checked first, so isApkReady, which needs info to build the path, is
        // reached only when info is present; a file already on disk is not fetched again.
        final boolean canDownload = !shouldSkip() && !isApkReady();
        if (canDownload) {
            if (NetworkUtils.getNetworkType().isWifi()) {
                // The manager is its own listener here; its onProgress and onFinish do nothing, so
                // this download ends silently and just leaves the file ready.
                download(this);
            }
        }
    }

    @Override
    public void onProgress(float progress) {

    }

    @Override
    public void onResult(int code, UpdateInfo result) {
        // Only code 0 applies info; the status listener still receives every code: -1 request
        // failed, -2 non-200 status, -3 parse error.
        if (code == 0) {
            applyUpdateInfo(result);
        }
        if (statusListener != null) {
            statusListener.onStatus(code);
        }
    }

    private ApkDownloader downloader = new ApkDownloader();
    private UpdateFetcher checker = null;
    private OkHttpClient httpClient = null;

    public void init(Context context, String dir) {
        this.context = context;
        this.baseDir = dir;
    }

    /**
     * With no info yet this returns without notifying the listener.
     */
    public void download(DownloadListener listener) {
        if (info == null) {
            return;
        }
        String path = getApkPath();
        LogManager.infoFormat(AppConstants.APP_NAME, "download apk. path(%s)  url(%s)  md5(%s)", path, info.url, info.md5);
        this.downloader.download(path, info.url, info.md5, listener);
    }

    public void applyUpdateInfo(UpdateInfo info) {
        if (info != null) {
            this.info = info;
            updateType = info.describeUserType();
            // On the test server the type is forced to None, so hasUpdate is false and no auto
            // download happens.
            if (ServerConfig.isTestServer()) {
                updateType = UpdateType.None;
            }
            // Auto download is limited to Force and Recommend types and to checks started
            // silently.
            boolean needAutoDownload = (updateType == UpdateType.Force || updateType == UpdateType.Recommend) && silentMode;
            if (needAutoDownload) {
                tryAutoDownload();
            }
        }
    }

    @Override
    public void onFinish(BaseResponse result, String path) {

    }

    public void setUpdateUrl(String url) {
        updateUrl = url;
    }

    /**
     * The checker is created once with the URL set at that time; later setUpdateUrl calls do not
     * change it. If no URL is set on the first call, a RuntimeException is thrown. Returns true
     * whenever it does not throw.
     */
    public boolean checkUpdate(boolean silently, StatusListener listener) {
        silentMode = silently;
        statusListener = listener;
        if (checker == null) {
            if (TextUtils.isEmpty(updateUrl)) {
                throw new RuntimeException("no param");
            }
            checker = new UpdateChecker(context, updateUrl);
        }
        checker.fetch(this);
        return true;
    }

    public UpdateType getUpdateType() {
        return updateType;
    }

    public String getApkPath() {
        // Requires info to be set; new File(...).getName() keeps only the last name segment, so
        // version "2.1" maps to baseDir + "/liveupdate/2.1.apk".
        String path = baseDir + "/liveupdate/";
        FileUtils.createDir(path);
        return path + new File(info.version + ".apk").getName();
    }

    public void cancelDownload() {
        downloader.cancel();
    }

    public boolean shouldSkip() {
        if (info == null) {
            return true;
        }
        // A forced update is never skipped because of an earlier ignore.
        return !isForce() && isIgnored(info.version);
    }

    public void ignoreCurrent() {
        // Forced versions cannot be marked as ignored.
        if (info != null && updateType != UpdateType.Force) {
            markIgnored(info.version);
        }
    }

    public boolean isApkReady() {
        boolean ready = FileUtils.exists2(getApkPath());
        LogManager.infoTagged(AppConstants.APP_NAME, "is apk ready: %b  path->", ready, getApkPath());
        return ready;
    }

    /**
     * Returns false without calling the installer when the file is missing.
     */
    public boolean installApk() {
        String path = getApkPath();
        LogManager.infoFormat(AppConstants.APP_NAME, "install update apk.  path->(%s)", path);
        boolean succeed = false;
        if (FileUtils.exists2(path)) {
            boolean b = ApkInstaller.installApk(context, path);
            if (!b) {
                LogManager.infoFormat(AppConstants.APP_NAME, "install apk fail");
            } else {
                LogManager.infoFormat(AppConstants.APP_NAME, "install apk succeed");
                succeed = true;
            }
        }
        return succeed;
    }

    public boolean isForce() {
        return updateType == UpdateType.Force;
    }

    public boolean hasUpdate() {
        return updateType != UpdateType.None;
    }

    public String getDesc() {
        return info == null ? "" : info.description;
    }

    /**
     * The app config answer, which carries the update info under liveUpdate.
     */
    private static class UpdateResponse {
        @SerializedName("liveUpdate")
        UpdateInfo liveUpdate;
    }

    private static class UpdateChecker implements UpdateFetcher {
        private Handler handler = new Handler(Looper.getMainLooper());
        private Context context = null;
        private String url = null;

        UpdateChecker(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        private void postResult(final UpdateCallback callback, final int code, final UpdateInfo info) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(code, info);
                }
            });
        }

        @Override
        public void fetch(final UpdateCallback callback) {
            Request request = new Request.Builder().url(url).get().build();
            HttpClientHolder.getInstance().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    postResult(callback, -1, null);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    int code = response.code();
                    LogManager.infoFormat(AppConstants.APP_NAME, "request manager onResponse code %d", code);
                    if (code != 200) {
                        response.close();
                        postResult(callback, -2, null);
                        return;
                    }

                    UpdateInfo result = null;
                    try {
                        String text = response.body().string();
                        UpdateResponse wrapper = new Gson().fromJson(text, UpdateResponse.class);
                        // A body that Gson parses to null still posts code 0, with null info,
                        // which applyUpdateInfo ignores.
                        result = wrapper == null ? null : wrapper.liveUpdate;
                        postResult(callback, 0, result);
                    } catch (Exception e) {
                        postResult(callback, -3, null);
                    }
                }
            });
        }
    }
}
