package garvalix;

/**
 * The SDK's host settings. debug picks the portal's debug host; the system property
 * "cphone.cloud" (scheme://host:port), where set, takes the place of every portal, action and stat
 * host, debug or not.
 */
public class SdkConfig {
	public static boolean debug = false;

	public static final String CLOUD_PROPERTY = "cphone.cloud";

	public static String cloud() {
		String cloud = System.getProperty(CLOUD_PROPERTY);
		return cloud == null || cloud.length() == 0 ? null : cloud;
	}

	/** url with its scheme://host:port replaced by the setting's, same path; unchanged when unset. */
	public static String host(String url) {
		String cloud = cloud();
		if (cloud == null || url == null) {
			return url;
		}
		return url.replaceFirst("^([a-zA-Z]+://)?[^/?]*", cloud);
	}
}
