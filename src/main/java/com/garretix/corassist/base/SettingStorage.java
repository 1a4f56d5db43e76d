package com.garretix.corassist.base;

import android.content.Context;
import android.content.SharedPreferences;

/** The helper's own settings, kept in its shared preferences. */
public class SettingStorage {
	private static final String Name = "corassist_setting";
	private static final String Key_ShowNotification = "show_notification";
	private static final String Key_HasReportLocalGame = "has_report_local_game";

	private static SharedPreferences Get(Context context) {
		return context.getSharedPreferences(Name, Context.MODE_PRIVATE);
	}

	/** Whether the assist's status notification is shown; on unless turned off. */
	public static boolean ShowNotification(Context context) {
		return Get(context).getBoolean(Key_ShowNotification, true);
	}

	public static boolean HasReportLocalGame(Context context) {
		return Get(context).getBoolean(Key_HasReportLocalGame, false);
	}

	public static void SetHasReportLocalGame(Context context) {
		Get(context).edit().putBoolean(Key_HasReportLocalGame, true).apply();
	}
}
