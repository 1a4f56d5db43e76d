package com.garretix.corassist.base;

import garvalix.SdkConfig;

/**
 * The assist service's addresses (App/AppRequester). The system property "cphone.cloud"
 * (scheme://host:port), where set, takes the place of the host, as for the SDK's hosts.
 */
public class UrlConfig {
	private static final String Host = "http://service.example";

	public static String Url(String url) {
		return SdkConfig.host(url);
	}

	private static String Assist(String action) {
		return Url(Host + "/assist/" + action);
	}

	public static String GetCreateAssistUrl() {
		return Assist("create_assist");
	}

	public static String GetStartAssistUrl() {
		return Assist("start_assist");
	}

	public static String GetActiveAssistUrl() {
		return Assist("active_assist");
	}

	public static String GetFreezeAssistUrl() {
		return Assist("freeze_assist");
	}

	public static String GetCloseAssistUrl() {
		return Assist("close_assist");
	}

	public static String GetAssistListUrl() {
		return Assist("get_assist_list");
	}

	public static String GetBoxListUrl() {
		return Assist("get_box_list");
	}

	public static String GetPackListUrl() {
		return Assist("get_package_list");
	}

	public static String GetGameReportUrl() {
		return Assist("report_game");
	}
}
