/*
 * Base for server-sent messages, which inherit version filtering and must supply execute.
 */
package com.garretix.corassist.base;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.garretix.corassist.Activity.MainActivity;
import com.garretix.sak.IdManager;

public class CloudMsgDef
{
	public abstract static class CloudMsg extends DataDef.AppFileterInfo
	{
		public abstract boolean execute(Activity activity);
		
		protected PendingIntent NewIntent(Context context)
		{
			Intent intent = new Intent(context, MainActivity.class);
			// The request code comes from IdManager.newId(); FLAG_UPDATE_CURRENT reuses a
			// PendingIntent only when one with a matching intent and code already exists.
			return PendingIntent.getActivity(context, IdManager.newId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
	}
}
