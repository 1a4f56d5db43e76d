/*
 * Coordinates app self-update: it fetches update info through a pluggable requester, keeps the
 * latest info and its UpdateType, and can download, install or skip the offered apk. initialize
 * must come before requestUpdateInfo. requestUpdateInfo uses the requester set by
 * setUpdateInfoRequester, or else builds the inner Requester from the URL given to setRequestUrl.
 * The requester reports back through onRequestComplete, which stores the info and, for Force or
 * Recommend updates with auto-download on, starts a download only on Wi-Fi. Skipped versions
 * persist in shared preferences, keyed by version string.
 */
package com.garretix.cphone.cloudCmd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.core.data.RequestManager;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.sak.NetUtil;
import com.garretix.sak.PackUtil;
import com.garretix.sak.PathFileUtil;
import com.garretix.sak.SharedPrefUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateManager implements PackDownloadEvent, UpdateInfoRequester.RequesterCallback
{
	/**
	 * Prefix for the shared-preference key that marks a version as skipped; the version string is
	 * appended, so version 2.1 uses the key lupdate2.1.
	 */
	private static final String DiscardVersionPrix = "lupdate";

	private static UpdateManager m_instance = null;

	private Context             m_context = null;
	private String              m_cacheDir = null;
	private String              m_requestUrl = null;
	private UpdateType          m_updateType = UpdateType.None;
	private UpdateInfo          m_updateInfo;
	private UpdateEvent         m_eventHandler = null;
	/**
	 * Set on each requestUpdateInfo call and read when info arrives, to decide whether to start
	 * the download.
	 */
	private boolean             m_bAutoDownload = false;
	private PackDownloader      m_downloader = new PackDownloader();

	private UpdateInfoRequester m_updateInfoRequester = null;

	private OkHttpClient        m_httpClient = null;

	public static UpdateManager getInstance()
	{
		if (m_instance == null) {
			m_instance = new UpdateManager();
		}
		return m_instance;
	}

	public void initialize(Context context, String cacheDir) {
		m_context = context;
		m_cacheDir = cacheDir;
	}

	public void setUpdateInfoRequester(UpdateInfoRequester requester) {
		m_updateInfoRequester = requester;
	}

	public void setRequestUrl(String str) {
		m_requestUrl = str;
	}

	// 开始请求更新信息
	public boolean requestUpdateInfo(boolean bAutoDownloadApk, UpdateEvent handler)
	{
		m_bAutoDownload = bAutoDownloadApk;
		m_eventHandler = handler;

		// A requester is built from the URL only when none exists; once built it is kept, so a
		// later setRequestUrl has no effect unless setUpdateInfoRequester replaces the requester.
		if (m_updateInfoRequester == null) {
			if (TextUtils.isEmpty(m_requestUrl)) {
				// Thrown when neither a requester nor a URL has been provided.
				throw new RuntimeException("no param");
			}
			m_updateInfoRequester = new Requester(m_context, m_requestUrl);
		}
		// The result arrives asynchronously in onRequestComplete; returning true only means the
		// request was started.
		m_updateInfoRequester.requestUpdateInfo(this);
		return true;
	}

	public void setUpdateInfo(UpdateInfo info)
	{
		// A null info leaves the previous info and update type in place.
		if (info != null) {
			info.debugUpdate();
			m_updateInfo = info;
			m_updateType = m_updateInfo.getUpdateType();

			// Normal updates never auto-download; only Force and Recommend do, and only when the
			// caller asked for it.
			if ((m_updateType == UpdateType.Force || m_updateType == UpdateType.Recommend) && m_bAutoDownload) {
				checkAndDownloadApk();
			}
		}
	}

	public UpdateType getUpdateType()
	{
		return m_updateType;
	}

	// 请求协议返回
	@Override
	public void onRequestComplete(int res, UpdateInfo updateInfo)
	{
		// Info is applied only on result 0, but the handler hears about every result, including -1
		// (network failure), -2 (non-200) and -3 (unreadable body) from Requester.
		if (res == 0) {
			setUpdateInfo(updateInfo);
		}

		if (m_eventHandler != null) {
			m_eventHandler.onUpdateInfoChanged(res);
		}
	}

	public String getApkPath()
	{
		// The apk is cached under liveupdate in the cache dir and named by version, so version 3.2
		// gives cacheDir/liveupdate/3.2.apk and a file cached for one version is not picked up for
		// another.
		String strCachePath = m_cacheDir + "/liveupdate/";
		PathFileUtil.checkDirExist(strCachePath);

		return strCachePath + m_updateInfo.ver + ".apk";
	}

	public boolean isForceUpdate() {
		return m_updateType == UpdateType.Force;
	}

	public boolean needUpdate()
	{
		return m_updateType != UpdateType.None;
	}

	// 下载最新Apk
	public void downloadApk(PackDownloadEvent event)
	{
		if (m_updateInfo != null) {
			// The downloader receives the expected md5 along with the URL and target path;
			// progress and completion go to the given event.
			m_downloader.downloadApk(getApkPath(), m_updateInfo.url, m_updateInfo.md5, event);
		}
	}

	@Override
	public void onProgress(float percent) {

	}

	@Override
	public void onComplete(Result result, String savePath) {

	}

	public void cancelDownload()
	{
		m_downloader.cancelDownload();
	}

	public boolean isDiscard()
	{
		// True when there is no info, or when the update is not forced and its version was
		// skipped; a forced update never counts as discarded.
		return m_updateInfo == null || !isForceUpdate() && isVersionDiscard(m_updateInfo.ver);
	}

	public void discard() {
		// Forced updates cannot be skipped, so this does nothing for them.
		if (m_updateInfo != null && m_updateType != UpdateType.Force) {
			setVersionDiscard(m_updateInfo.ver);
		}
	}

	public boolean isApkReady() {
		return PathFileUtil.exists(getApkPath());
	}

	private void checkAndDownloadApk() {
		// Downloads only when the version was not skipped, no apk is cached yet and the device is
		// on Wi-Fi; otherwise nothing happens and nothing is scheduled for later.
		if (!isDiscard() && !isApkReady()) {
			if (NetUtil.getNetworkType().isWifi()) {
				downloadApk(this);
			}
		}
	}

	public boolean install()
	{
		boolean bInstalled = false;
		String strApkPath = getApkPath();

		if (PathFileUtil.exists(strApkPath)) {
			bInstalled = PackUtil.installApk(m_context, strApkPath);
			// A failed install deletes the cached apk, so the next checkAndDownloadApk fetches it
			// again.
			if (!bInstalled) {
				PathFileUtil.deleteFile(strApkPath);
			}
		}

		return bInstalled;
	}

	public String getUpdateDesc() {
		return m_updateInfo == null ? "" : m_updateInfo.desc;
	}

	public String getUpdateVersion() {
		return m_updateInfo == null ? "" : m_updateInfo.ver;
	}

	private static boolean isVersionDiscard(String ver) {
		return SharedPrefUtil.read(DiscardVersionPrix + ver, false);
	}

	public static void setVersionDiscard(String ver) {
		SharedPrefUtil.write(DiscardVersionPrix + ver, true);
	}

	/**
	 * Default requester: one GET of the configured URL through the RequestManager client, with the
	 * outcome posted to the main thread.
	 */
	private static class Requester implements UpdateInfoRequester
	{
		private Context m_context = null;
		private String  m_requestUrl = null;
		private Handler m_handler = new Handler(Looper.getMainLooper());

		Requester(Context context, String requestUrl) {
			m_context = context;
			m_requestUrl = requestUrl;
		}

		private static class UpdateResp {
			@SerializedName("liveUpdate")
            UpdateInfo updateInfo;
        }

		private void fireComplete(final RequesterCallback callback, final int res, final UpdateInfo updateInfo)
		{
			// Posting to the main looper means onRequestComplete, and so setUpdateInfo and the
			// event handler, run on the UI thread instead of the OkHttp callback thread.
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onRequestComplete(res, updateInfo);
				}
			});
		}

		@Override
		public void requestUpdateInfo(final RequesterCallback callback) {
			Request request = new Request.Builder().url(m_requestUrl).get().build();
			RequestManager.instance().newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e)
				{
					fireComplete(callback, -1, null);
				}
				@Override
				public void onResponse(Call call, Response response) throws IOException
				{
					// The body is never read on this path, so the response is closed here before
					// reporting -2.
					if (response.code() != 200) {
						response.close();
						fireComplete(callback, -2, null);
						return;
					}
					try {
						String strResp = response.body().string();
						Gson gson = new Gson();
						// The update info sits under liveUpdate. Gson returns null for an empty
						// body, which reaches the callback as result 0 with null info.
						UpdateResp updateResp = gson.fromJson(strResp, UpdateResp.class);

						fireComplete(callback, 0, updateResp == null ? null : updateResp.updateInfo);
					} catch (Exception e) {
						// Any failure while reading or parsing the body reports -3 with no info.
						fireComplete(callback, -3, null);
					}
				}
			});
		}
	}
}
