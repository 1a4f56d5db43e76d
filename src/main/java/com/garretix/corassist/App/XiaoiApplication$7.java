/*
 * Stores the device user ID returned by a request into settings when the result reports success.
 * Failed results are ignored, and the request id is not used; the held application reference is
 * stored but never read here.
 */
package com.garretix.corassist.App;

import android.content.Context;

import com.garretix.corassist.base.SettingStorage;

class XiaoiApplication$7
        implements AppRequester.RequestCallback {

    final XiaoiApplication application;
    final Context context;

    XiaoiApplication$7(XiaoiApplication application, Context context) {
        this.application = application;
        this.context = context;
    }

    @Override
    public void OnRequestComplete(final int reqId, final AppRequester.ResultInfo resultInfo) {
        if (resultInfo.IsSucceed()) {
            AppRequester.GetDeviceUserIDInfo deviceUserIDInfo = (AppRequester.GetDeviceUserIDInfo) resultInfo;
            SettingStorage.setDeviceUserID(context, deviceUserIDInfo.mDeviceUserID);
        }
    }
}
