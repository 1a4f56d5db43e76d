/*
 * Plain holder of a session id, a message, a JSON payload, an HTTP callback and an integer error
 * code, all public and mutable.
 */
package garvalix;

import org.json.JSONObject;

import com.garretix.sdk.common.PortalClient;

public class ResultInfo {
	public String sessionId;
	public String message;
	public JSONObject payload;
	public PortalClient.HttpCallback mode;
	public int errorCode;

}
