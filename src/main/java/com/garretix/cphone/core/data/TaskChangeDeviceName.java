/*
 * Renames a virtual device by POSTing virtualid and name. On success it updates the cached
 * DeviceInfo and posts DeviceInfoChangedEvent. The callback receives the requested name whether or
 * not the request succeeded.
 */
package com.garretix.cphone.core.data;

import com.garretix.cphone.core.EventDef;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.typedef.DeviceInfo;
import com.garretix.cphone.core.typedef.Result;

import de.greenrobot.event.EventBus;

public class TaskChangeDeviceName extends TaskBase<String> {

	private String mVirtualId;

	private String mNewName;

	public TaskChangeDeviceName set(String virtualId, String newName) {
		mVirtualId = virtualId;
		mNewName = newName;

		return this;
	}

	@Override
	protected void onRequestComplete(Result result) {
		if (result.isSucceed()) {
			// Uses the lookup result directly, so the device must be in the cached device list.
			DeviceInfo deviceInfo = m_dataManager.getDeviceList().getDevice(mVirtualId);
			deviceInfo.setName(mNewName);
			EventBus.getDefault().post(new EventDef.DeviceInfoChangedEvent(mVirtualId, false));
		}
		fireComplete(result, mNewName);
	}

	@Override
	protected String getUrl() {
		return UrlConfig.changeDeviceNameUrl();
	}

	@Override
	protected void doExecute() {
		// Plain Result is enough as the parse target because no reply fields beyond the status are
		// read.
		newRequest().add("virtualid", mVirtualId).add("name", mNewName).request(Result.class, this);
	}
}
