/*
 * Gson-mapped object exposing the JSON field url_prefix as a String.
 */
package garvalix.config;

import com.google.gson.annotations.SerializedName;

public class UrlConfig2 {

	@SerializedName("url_prefix")
	private String urlPrefix;

	public String getUrlPrefix() {
		return urlPrefix;
	}
}
