/*
 * Collects launch parameters for a cloud app: a URL and token pair, an enabled flag, and a public
 * JSON array of name/value objects. The array grows by one entry with each addParam call.
 */
package garvalix;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryParams {

	private boolean enabled=false;
	private String url;
	private String token;
	public JSONArray params = new JSONArray();

	private JSONObject item;

	public String getUrl() {
		return url;
	}

	public void setUrlAndToken(String url, String token) {
		this.url = url;
		this.token = token;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Every call appends a fresh object with "name" and "value", so repeated names are kept as
	 * separate entries. If put throws, the trace is printed and the partly filled object is still
	 * appended. item only ever holds the latest entry.
	 */
	public void addParam(String name, String value) {
		item = new JSONObject();
		try {
			item.put("value", value);
			item.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put(item);
	}

	public boolean isEnabled() {
		return enabled;
	}

}
