package garvalix;

import org.json.JSONObject;

import com.garretix.sdk.common.HttpUtils;

/**
 * Plain holder; fields keep Java defaults until set.
 */
public class ResultInfo {
	public String sessionId;
	public String message;
	public JSONObject payload;
	public HttpUtils.HttpCallback mode;
	public int errorCode;

}
