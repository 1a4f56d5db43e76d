package com.garretix.corassist.Utils;

import android.app.Activity;
import android.content.Intent;

import com.garretix.corassist.Activity.PlayActivity;

public class UIHelper {
	/** Opens the play screen that logs the assist in with the picked game package. */
	public static void ShowPlayActivity(Activity activity, String packName, int verCode) {
		Intent intent = new Intent(activity, PlayActivity.class);
		intent.putExtra(PlayActivity.Param_PackName, packName);
		activity.startActivity(intent);
	}
}
