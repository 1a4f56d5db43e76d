/*
 * Handles an alarm broadcast by holding a partial wake lock while the app initializes and requests
 * assist info, then releasing the lock. onReceive takes the lock and posts UpdateAssistInfo to a
 * Handler. That method chains Intialize into RequestAssistInfo and releases the lock on success or
 * once the retries run out.
 */
package com.garretix.corassist.App;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import garvalix.ErrorCode;

import com.garretix.corassist.base.DataDef;

public class AlamReceiver extends BroadcastReceiver {
	private static String Tag = "CorAlarmReceiver";
	private static String WeakLockTag = "CrAssistWeakLock";
	/**
	 * Static, so a lock still held from an earlier broadcast's receiver instance can be released
	 * by the next one.
	 */
	private static PowerManager.WakeLock m_weakLock = null;
	private int m_nTryTimes = 0;
	
	private void ReleaseWeakLock() {
		Log.i(DataDef.LogTag, "AlamReceiver.ReleaseWeakLock");
		if (m_weakLock != null) {
			Log.i(DataDef.LogTag, "AlamReceiver.ReleaseWeakLock");
			m_weakLock.release();
			m_weakLock = null;
		}
	}
	
	/**
	 * Each failed request restarts from Intialize. m_nTryTimes is compared before it is
	 * incremented, so failures at counts 0, 1 and 2 retry and the fourth failure releases the
	 * lock.
	 */
	private void UpdateAssistInfo(Context pContext) {
		final XiaoiApplication app = XiaoiApplication.getInstance();
		Log.i(DataDef.LogTag, "AlamReceiver.UpdateAssistInfo");
		app.Intialize(pContext, new XiaoiApplication.AppInitCallback(){
			@Override
			public void OnInitComplete(ErrorCode errCode) {
				Log.i(DataDef.LogTag, "AlamReceiver.IntializeSDK Succeed! call RequestAssistInfo");
				app.RequestAssistInfo(pContext, new AppRequester.RequestCallback() {
					@Override
					public void OnRequestComplete(int nStatusCode, AppRequester.ResultInfo resultInfo ) {
						if (resultInfo.IsSucceed()) {
							ReleaseWeakLock();
						}
						else {
							// retry up to three times before giving up the wake lock
							if (m_nTryTimes++ < 3)
								UpdateAssistInfo(pContext);
							else
								ReleaseWeakLock();
						}
					}
				});
			}
		});
	}
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		// Drops any lock still held from a previous alarm before taking a new one.
		ReleaseWeakLock();
		m_weakLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, WeakLockTag);
		m_weakLock.acquire();
		
		Log.i(DataDef.LogTag, "AlamReceiver.onReceive");
		Handler handler = new Handler();
        handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					UpdateAssistInfo(context);
				}
				catch (Exception e) {
					// A synchronous exception from the init chain would otherwise leave the lock
					// held.
					ReleaseWeakLock();
				}
			}
        });
	}
}
