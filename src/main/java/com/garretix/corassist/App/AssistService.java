/*
 * Runs as a started service that holds a partial wake lock while it initializes the app, requests
 * assist info, and then flips the assist between active and frozen. onStartCommand takes the lock
 * and resets the shared retry counter. Process and the toggle callback both draw on that counter,
 * and each releases the lock when it finishes or gives up.
 */
package com.garretix.corassist.App;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import garvalix.ErrorCode;

public class AssistService extends Service {
	public static final String ServiceExtract_Source = "Source";
	public static final String ServiceExtract_NotificationId = "NotificationId";
	public static final int Source_OpeButton = 1;
	public static final int Source_OpenNotificationDeleted = 2;
	private static String WeakLockTag = "CrAssistServiceWeakLock";
	int m_nTryTimes = 0;
	/**
	 * FreezeAssist and ActiveAssist share this callback. A failure reruns UpdateAssist, which
	 * rereads IsAssistActive, so each retry picks its action from the current state.
	 */
	AppRequester.RequestCallback m_activeFreezeCallback = new AppRequester.RequestCallback(){
		@Override
		public void OnRequestComplete(int nStatusCode, AppRequester.ResultInfo resultInfo ) {
			if (resultInfo.IsSucceed()) {
				ReleaseWeakLock();
			}
			else {
				if (m_nTryTimes++ < 3)
					UpdateAssist();
				else
					ReleaseWeakLock();
			}
		}
	};
	private PowerManager.WakeLock m_weakLock = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void ReleaseWeakLock() {
		if (m_weakLock != null) {
			m_weakLock.release();
			m_weakLock = null;
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start while the lock is held reuses it instead of acquiring another.
		if (m_weakLock == null) {
		m_weakLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, WeakLockTag);
		m_weakLock.acquire();
		}
		m_nTryTimes = 0;
		
        Process(getApplicationContext());
		// 0 is the value of Service.START_STICKY_COMPATIBILITY.
		return 0;
	}
	
	public void Process(final Context pContext) {
		final XiaoiApplication app = XiaoiApplication.getInstance();
		app.Intialize(pContext, new XiaoiApplication.AppInitCallback(){
			@Override
			public void OnInitComplete(ErrorCode errorCode) {
				if (app.IsAssistInfoReady()) {
					app.RequestAssistInfo(getApplicationContext(), new AppRequester.RequestCallback() {
								@Override
								public void OnRequestComplete(int nStatusCode, AppRequester.ResultInfo resultInfo ) {
									if (resultInfo.IsSucceed()) {
										// Resets the counter so the toggle gets its own retry
										// budget, not whatever the request retries left over.
										m_nTryTimes = 0;
										UpdateAssist();
									}
									else {
										if (m_nTryTimes++ < 3)
											Process(pContext);
										else
											ReleaseWeakLock();
									}
								}});
				}
				else {
					// If assist info isn't ready, nothing is requested and the lock is dropped.
					ReleaseWeakLock();
				}
			}
		});
	}
	
	public void UpdateAssist() {
		XiaoiApplication app = XiaoiApplication.getInstance();
		Context pContext = getApplicationContext();

		// toggle the assist state
		if (app.IsAssistActive()) {
			app.FreezeAssist(pContext, m_activeFreezeCallback);
		}
		else{
			app.ActiveAssist(pContext, m_activeFreezeCallback);
		}
	}
}
