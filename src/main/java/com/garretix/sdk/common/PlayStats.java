package com.garretix.sdk.common;

import android.util.Log;

import java.util.HashMap;

import garvalix.config.EntryListConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton, created lazily in getInstance. startTime, totalDuration, sessionKey,
 * endDesc and the decode errors are static. initMaps and reset leave them as they are.
 */
public class PlayStats {
	public int port = -1;
	public String clientId = null;
	public String deviceId = null;
	public String loginTicket = null;
	public String loginUser = null;
	public String serverIp = null;
	public String serverHost = null;
	public String tag = "";
	public int connectState = 0;
	public int connectType = 0;
	public static long startTime;
	public static long totalDuration;
	public static String sessionKey;
	public static String endDesc = "";
	public static String videoDecodeErr = "";
	public static String audioDecodeErr = "";
	private static PlayStats instance;
	private HashMap<String, Long> startTimes;
	private HashMap<String, Long> responseTimes;
	private HashMap<String, Long> showTimes;
	private HashMap<String, Long> endTimes;
	private HashMap<String, EntryListConfig> handles;
	private HashMap<String, String> keys;
	private RegisterPayload listener;
	private JSONObject reportJson = new JSONObject();
	private String playUrl;
	private String sourceTag = "";
	private String debugInfo = "";
	private long startOffset;

	private HashMap<Integer, Boolean> sessionFlags = new HashMap<Integer, Boolean>();
	private HashMap<Integer, Boolean> stopFlags = new HashMap<Integer, Boolean>();

	private PlayStats() {
		initMaps();
	}

	public static PlayStats getInstance() {
		if (instance == null) {
			instance = new PlayStats();
		}

		return instance;
	}

	public EntryListConfig getHandle(String key) {
		return handles.get(key);
	}

	public void setStartTime(long time) {
		startTime = time;
	}

	public void setListener(RegisterPayload listener) {
		this.listener = listener;
	}

	public void putStartTime(String id, long time) {
		startTimes.put(id, time);
	}

	public void putHandle(String id, EntryListConfig object) {
		handles.put(id, object);
	}

	public void putKey(String id, String key) {
		keys.put(id, key);
	}

	public void setServer(String ip, String hostName, int connState, int port,
			int connectType) {
		this.serverIp = ip;
		this.port = port;
		this.serverHost = hostName;
		this.connectState = connState;
		this.connectType = connectType;

		Log.w("TCP", hostName);
	}

	public String getKey(String tag) {
		if (keys == null) {
			return null;
		}
		return keys.get(tag);
	}

	/**
	 * Replaces all six per-id maps and discards every recorded time, key and handle. sessionFlags,
	 * stopFlags and the static fields are not touched.
	 */
	public void initMaps() {
		startTimes = new HashMap<String, Long>();
		responseTimes = new HashMap<String, Long>();
		showTimes = new HashMap<String, Long>();
		keys = new HashMap<String, String>();
		endTimes = new HashMap<String, Long>();
		handles = new HashMap<String, EntryListConfig>();
	}

	/**
	 * Accumulates into a static total until resetDuration sets it back to 0.
	 */
	public void addDuration(long duration) {
		totalDuration += duration;
	}

	public void putShowTime(String id, long val) {
		showTimes.put(id, val);
	}

	public void putResponseTime(String id, long val) {
		responseTimes.put(id, val);
	}

	public void setUser(String loginTicket, String loginUser) {
		this.loginTicket = loginTicket;
		this.loginUser = loginUser;
	}

	/**
	 * 0 stands for "not recorded" for a null or unknown id, and buildReportJson relies on that.
	 */
	public long getRequestTime(String id) {
		if ((id == null) || (startTimes.get(id)) == null) {
			return 0;
		}

		return startTimes.get(id);
	}

	public void resetDuration() {
		totalDuration = 0;
	}
	
	public void setStartOffset(long offset) {
		startOffset = offset;
	}

	public void putEndTime(String id, long val) {
		endTimes.put(id, val);
	}

	public long getTotalDuration() {
		return totalDuration;
	}

	public long getResponseTime(String id) {
		if ((responseTimes != null) && (responseTimes.get(id) != null)) {
			return responseTimes.get(id);
		}

		return 0;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getShowTime(String id) {
		if ((showTimes == null) || (showTimes.get(id) == null)) {
			return 0;
		}
		return showTimes.get(id);
	}

	public void resetStrings() {
		endDesc = "";
		sessionKey = "";
		videoDecodeErr = "";
		audioDecodeErr = "";
	}
	
	public long getEndTime(String id) {
		if ((endTimes == null) || (endTimes.get(id) == null)) {
			return 0;
		}

		return endTimes.get(id);
	}

	public String getClientId() {
		return clientId;
	}

	public void setEndDesc(String end) {
		endDesc = end;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setVideoDecodeErr(String videoErr) {
		videoDecodeErr = videoErr;
	}

	/**
	 * Clears only the server fields. connectType, the ids, the user and the maps keep their
	 * values.
	 */
	public void reset() {
		serverIp = null;
		serverHost = null;
		port = -1;
		connectState = 0;
	}

	public void setAudioDecodeErr(String audioErr) {
		audioDecodeErr = audioErr;
	}

	public int getConnectType() {
		return connectType;
	}

	/**
	 * The start time is looked up through the key mapped from this payload id; show, response and
	 * end times use the id directly. If any of the three times is 0, both durations are the string
	 * "-1". Example: request 1000, show 1800, response 1300 gives start_show 800 and
	 * response_duration 300.
	 */
	public JSONObject buildReportJson(String listenerPayloadId) {

		JSONObject json = new JSONObject();
		if (listenerPayloadId == null) {
			return null;
		}

		try {
			String keyStr = getKey(listenerPayloadId);
			long showTime = getShowTime(listenerPayloadId);
			long requestTime = getRequestTime(keyStr);
			long responseTime = getResponseTime(listenerPayloadId);

			json.put("client_id", clientId);
			json.put("device_id", deviceId);
			json.put("start_time", requestTime);
			json.put("end_time", getEndTime(listenerPayloadId));
			json.put("end_desc", endDesc);
			json.put("key", keyStr);

			if ((showTime == 0) || (requestTime == 0) || (responseTime == 0)) {
				json.put("start_show", "-1");
				json.put("response_duration", "-1");
			} else {
				json.put("start_show", showTime - requestTime);
				json.put("response_duration", responseTime - requestTime);
			}
			json.put("video_decode_err", videoDecodeErr);
			json.put("audio_decode_err", audioDecodeErr);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public RegisterPayload getDeviceInfo() {
		return listener;
	}

	public void setDeviceId(String id) {
		deviceId = id;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setClientId(String cid) {
		clientId = cid;
	}
	
	public long getStartOffset() {
		return startOffset;
	}

	public void setPlayUrl(String url) {
		playUrl = url;
	}

	public String getSourceTag() {
		return sourceTag;
	}

	public void setSourceTag(String tag) {
		sourceTag = tag;
	}
	
	public String getDebugInfo() {
		return debugInfo;
	}
	
	public void setDebugInfo(String info) {
		debugInfo = info;
	}
}
