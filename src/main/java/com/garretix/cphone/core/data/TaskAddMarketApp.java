/*
 * Adds a market app to a virtual device's desktop at a given position with one POST request. On
 * success it appends the returned app to the cached desktop and posts DesktopChangedEvent. set
 * must be called before execute, since both the request parameters and equals read its fields.
 * equals matches on package name and position only and ignores virtualId.
 */
package com.garretix.cphone.core.data;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.core.EventDef;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.typedef.DesktopAppInfo;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.corassist.Utils.klog.KLog;

import de.greenrobot.event.EventBus;

class TaskAddMarketApp extends TaskBase<Void> {

	private String packName;
	private String virtualId;
	private int position = 0;

	TaskAddMarketApp set(String virtualId, String packName, int position) {
		this.virtualId = virtualId;
		this.packName = packName;
		this.position = position;
		return this;
	}

	@Override
	public boolean equals(Object obj) {
		boolean t = false;
		if (obj instanceof TaskAddMarketApp) {
			TaskAddMarketApp other = (TaskAddMarketApp) obj;
			// Dereferences packName, so set must have been called on this task first.
			t = packName.equals(other.packName) && position == other.position;
		}
		return t;
	}

	@Override
	protected void doExecute() {
		request();
	}

	@Override
	protected void onRequestComplete(Result result) {
		// This cast holds for every result from Requester: success results are parsed into
		// AddMarketAppResult, and error results are built from that same class through
		// newInstance.
		if (result.getRes() == 0) {
			AddMarketAppResult tmpRes = (AddMarketAppResult) result;
			// Names and icon come from the server reply, while position comes from this task
			// rather than the server.
			DesktopAppInfo addApp = new DesktopAppInfo(tmpRes.packName, tmpRes.appName, tmpRes.icon, 0, position);
			addApp.needHp = tmpRes.m_needHp;
			m_dataManager.getCurrentDesktopInfo().add(addApp);
			EventBus.getDefault().post(new EventDef.DesktopChangedEvent());
		} else {
			reportEvent("Request_AddMarketAppFail");
			KLog.i(LogTag, "request fail. msg: " + result.getMsg());
		}
		// Runs on both branches with null data, so callers see the outcome only through result.
		fireComplete(result, null);
	}

	@Override
	protected String getUrl() {
		return UrlConfig.addDesktopApp();
	}

	private int request() {
		KLog.fd(LogTag, "add market app->(%s)  position(%d) ", packName, position);
		reportEvent("Request_AddMarketApp");
		// Parameter order here becomes the key order in the JSON body; uid and session_token
		// follow.
		return newRequest().add("pos", position).add("virtualid", virtualId).add("packname", packName).request(AddMarketAppResult.class, this);
	}

	/**
	 * Maps the reply fields appname, icon, packname and pval; pval is copied into
	 * DesktopAppInfo.needHp.
	 */
	static class AddMarketAppResult extends Result {

		@SerializedName("appname")
		String appName;

		@SerializedName("icon")
		String icon;

		@SerializedName("packname")
		String packName;

		@SerializedName("pval")
		int m_needHp;
	}

}
