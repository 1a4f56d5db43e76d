package garvalix;

import android.content.Context;
import android.util.Log;

import com.garretix.sdk.common.CommonUtils;
import com.garretix.sdk.common.LogManager;
import com.garretix.sdk.common.PlayStats;
import com.garretix.sdk.common.PortalClient;
import com.garretix.sdk.common.PortalClient.HttpCallback;
import com.garretix.sdk.common.PrefsHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds status reports and posts them through PortalClient; failed plain-text reports are
 * appended to log files that reportSdcardLogs can resend.
 */
public class StatusReporter {

	private static StatusReporter _instance = null;

	/**
	 * Created lazily on first call, without locking.
	 */
	public static StatusReporter getInstance() {
		if (_instance == null) {
			_instance = new StatusReporter();
		}
		return _instance;
	}

	public void reportConnectionStatus(final Context ctx) {
		long startTime = PrefsHelper.getLongPref(ctx, "call_start_method_time");
		long responseTime = PrefsHelper.getLongPref(ctx, "start_resp_time");
		long responseDelay = responseTime - startTime;
		int startRtn = PrefsHelper.getIntPref(ctx, "start_resp_rtn");
		long connectStream = PrefsHelper.getLongPref(ctx, "connect_stream_time");
		long getViewTime = PrefsHelper.getLongPref(ctx, "get_view_time");// getview的时间
		long connectTime = getViewTime - connectStream;
		long endTime = PrefsHelper.getLongPref(ctx, "end_time");// 结束时间

		long spTime = getViewTime - startTime;
		long ttTime = endTime - startTime;// 总时间
		long videosOne = PrefsHelper.getLongPrefWithDefault(ctx, "video_data_one", 0);
		long videosTwo = PrefsHelper.getLongPrefWithDefault(ctx, "video_data_two", 0);
		long videosThree = PrefsHelper.getLongPrefWithDefault(ctx, "video_data_three", 0);
		String debugInfo = PlayStats.getInstance().getDebugInfo();
		String cid = PlayStats.getInstance().getClientId();
		String ss = PlayStats.getInstance().serverIp;
		String scn = PlayStats.getInstance().getSourceTag();

		// -1 marks a count that was never recorded.
		int counts_one_min = PrefsHelper.getIntPrefWithDefault(ctx, "video_count_one_min", -1);
		int counts_three_mins = PrefsHelper.getIntPrefWithDefault(ctx, "video_count_three_mins", -1);
		int counts_five_mins = PrefsHelper.getIntPrefWithDefault(ctx, "video_count_five_mins", -1);

		String net = CommonUtils.getNetworkType(ctx);
		
		int proto = PlayStats.getInstance().getConnectType();
		int action = PrefsHelper.getIntPrefWithDefault(ctx, "action", -1);

		// f1 to f3 are the gaps between consecutive video stamps, starting from
		// connect_stream_time. For example, 1000, 1200, 1500 and 1900 give f1=200, f2=300, f3=400.
		// Values are appended as-is, without encoding.
		final String tag = "type=con_status" + "&st=" + startTime + "&rt=" + responseDelay + "&rtn=" + startRtn + "&ak=" + debugInfo + "&cc=" + cid + "&ss=" + ss + "&scn=" + scn + "&ctm=" + connectTime + "&spt=" + spTime + "&ttt=" + ttTime + "&f1=" + (videosOne - connectStream) + "&f2=" + (videosTwo - videosOne) + "&f3=" + (videosThree - videosTwo) + "&c1=" + counts_one_min + "&c3=" + counts_three_mins + "&c5=" + counts_five_mins+
				"&net=" + net + "&proto="+proto+
				"&action="+action+
				"&version=" + "1.0";
		Log.d("QCDebug", "tag :" + tag);
		// Runs after every stored value has been read and before the post. The stamps are
		// therefore used by one report only, even if the post then fails.
		PrefsHelper.clearPrefs(ctx);
		this.post(tag, new HttpCallback() {

			@Override
			public void onSuccess(String response) {
			}

			@Override
			public void onError(int code, String response) {
				Log.d("QCDebug", "report code = " + code + " response=" + response);
				// The file name con_report is the only one that reportSdcardLogs resends.
				LogManager.getInstance().writeLog("con_report", tag + "\n");
			}

		});
	}

	public void reportStatus(final Context ctx, HttpCallback callback, final String dg) {
		JSONObject params = PlayStats.getInstance().buildReportJson(dg);
		// No data means the strings are not reset and the duration is not cleared.
		if (params == null) {
			Log.d("QCDebug", "statusReport no data");
			return;
		}
		if (ctx != null) {
			try {
				params.put("net_type", CommonUtils.getNetworkType(ctx));
				params.put("delay_time", PlayStats.getInstance().getTotalDuration());
				// The duration is reset only when ctx is given; with a null ctx, net_type and
				// delay_time are left out and the duration keeps adding up.
				PlayStats.getInstance().resetDuration();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Log.d("QCDebug", "statusReport params = " + params.toString());
		this.post(params, "GARRETIX", callback);

		PlayStats.getInstance().resetStrings();
	}

	public void reportHttpError(Context ctx, String dg, int rtn, String msg, int code) {
		long startTime = PrefsHelper.getLongPref(ctx, "call_start_method_time");
		long responseTime = PrefsHelper.getLongPref(ctx, "start_resp_time");
		long responseDelay = responseTime - startTime;
		String cid = PlayStats.getInstance().getClientId();
		String ss = PlayStats.getInstance().serverIp;
		String scn = PlayStats.getInstance().getSourceTag();
		String imei = CommonUtils.getDeviceId3(ctx);

		final String tag = "type=http_info" + "&st=" + startTime + "&rt=" + responseDelay + "&rtn=" + rtn + "&ak=" + dg + "&cc=" + cid + "&ss=" + ss + "&scn=" + scn + "&net=" + CommonUtils.getNetworkType(ctx) + "&msg=" + msg + "&http_code=" + code + "&imei=" + imei +"&proto="+PlayStats.getInstance().getConnectType()
				+ "&version=1.0";
		Log.d("QCDebug", "tag :" + tag);
		this.post(tag, new HttpCallback() {

			@Override
			public void onSuccess(String response) {
			}

			@Override
			public void onError(int code, String response) {
				Log.d("QCDebug", "report code = " + code + " response=" + response);
				LogManager.getInstance().writeLog("err_report", tag + "\n");
			}

		});
	}

	public void reportDisconnect(Context ctx, String tag, final String cid, String ss, String info, int code) {
		// st falls back to -1 when no start stamp was stored.
		final String request = "type=" + info + "&info=" + code + "&ak=" + tag + "&ss=" + ss + "&cc=" + cid + "&net=" + CommonUtils.getNetworkType(ctx)+"&proto="+PlayStats.getInstance().getConnectType() + "&st=" + PrefsHelper.getLongPrefWithDefault(ctx, "call_start_method_time", -1L) + "&version=1.0";
		this.post(request, new HttpCallback() {

			@Override
			public void onSuccess(String response) {
			}

			@Override
			public void onError(int code, String response) {
				Log.d("QCDebug", "report code = " + code + " response=" + response);
				LogManager.getInstance().writeLog("disconnect", request + "\n");
			}
		});
	}

	public void post(String tag, HttpCallback callback) {
		PortalClient.getInstance().reportStat(tag, callback);
	}

	public void post(JSONObject params, String path, HttpCallback callback) {
		PortalClient.getInstance().reportStatData(params, path, callback);
	}

	/**
	 * Walks the log root two directory levels deep. Each file's lines are joined with commas and
	 * posted as one body, and the file is deleted only after a successful post.
	 */
	public void reportSdcardLogs() {
		StringBuffer sb = new StringBuffer("");
		try {
			File logFile = new File(LogManager.getInstance().getLogRootPath());
			Log.d("QCDebug", "logFile path: " + LogManager.getInstance().getLogRootPath());
			File[] files = logFile.listFiles();
			// listFiles returns null when the path is missing or is not a directory. The resulting
			// exception is caught below.
			if (files.length > 0) {
				for (File f : files) {
					File[] subFiles = f.listFiles();
					// An empty subdirectory is skipped and the scan goes on with the remaining
					// directories.
					if (subFiles.length == 0) {
						continue;
					}
					for (File ff : subFiles) {
						Log.d("QCDebug", "f name :" + ff.getName());
						InputStreamReader reader = new InputStreamReader(new FileInputStream(ff), "UTF-8");
						BufferedReader bReader = new BufferedReader(reader);
						String line;

						// sb is cleared for each file, so a file's posted text holds only its own
						// lines.
						sb.setLength(0);
						try {
							while ((line = bReader.readLine()) != null) {
								sb.append(line).append(",");
							}
						} finally {
							bReader.close();
						}
						// Drops the trailing comma, so lines "a" and "b" give "a,b". If nothing
						// has been read yet, the index is -1 and the scan ends in the catch.
						String result = sb.substring(0, sb.lastIndexOf(",")).toString();
						Log.d("QCDebug", "line msg: " + result);
						// Other files are read but neither posted nor deleted.
						if(ff.getName().equalsIgnoreCase("con_report")){
							this.post(result, new HttpCallback() {
	
								@Override
								public void onSuccess(String response) {
									ff.delete();
								}
	
								@Override
								public void onError(int code, String response) {
									Log.d("QCDebug", "report_sdcard_log code = " + code + " message = " + response);
								}
	
							});
						}
					}
				}
			} else {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
