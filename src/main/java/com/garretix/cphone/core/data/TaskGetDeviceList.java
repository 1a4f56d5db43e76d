/*
 * Loads the user's device list into the DeviceList held by DataManager, trying up to three times.
 * doExecute goes to the network only when an update is forced or the stored list has two or fewer
 * valid entries. Otherwise it posts the stored list back through the handler. A successful
 * response is merged into the stored list with update, and listeners get that shared list. A
 * failure reports an event and completes with null.
 */
package com.garretix.cphone.core.data;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.typedef.DeviceInfo;
import com.garretix.cphone.core.typedef.DeviceList;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.corassist.Utils.klog.KLog;

import java.util.ArrayList;

public class TaskGetDeviceList extends TaskBase<DeviceList> {

    TaskGetDeviceList() {
        tryTimes(3);
    }

    @Override
    protected void doExecute() {

        // For example, a validCount of 2 triggers a request, while 3 serves the cache.
        if (isForceUpdate() || m_dataManager.getDeviceList().validCount() <= 2) {
            reportEvent("Request_DeviceList");
            KLog.i(LogTag, "request device list info.");
            request();
        } else {
            KLog.i(LogTag, "request device list info. use cache data.");
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    fireComplete(m_dataManager.getDeviceList());
                }
            });
        }
    }

    @Override
    protected void onRequestComplete(Result result) {

        // Null on failure, so listeners then get no list.
        DeviceList deviceInfos = null;

        if (result.isSucceed()) {

            DeviceListResult deviceListResult = (DeviceListResult) result;

            ArrayList<DeviceInfo> resultDeviceList = deviceListResult.deviceInfos;
            // The stored list is updated in place and handed to listeners, not replaced.
            deviceInfos = m_dataManager.getDeviceList();
            if (resultDeviceList != null) {
                KLog.fi(LogTag, "request device list complete.  device count(%d)", resultDeviceList.size());
                for (DeviceInfo deviceInfo : resultDeviceList) {
                    KLog.fv(LogTag, deviceInfo.toString());
                }
            } else {
                KLog.i(LogTag, "request device list complete. no devices");
            }

            // Runs even when the response had no "list" field, in which case update receives null.
            deviceInfos.update(resultDeviceList);

        } else {
            KLog.e(LogTag, "request device list fail -> " + result.toString());
            reportEvent("Request_DeviceListFail");
        }

        fireComplete(result, deviceInfos);
    }

    @Override
    protected String getUrl() {
        return UrlConfig.deviceListUrl();
    }

    private int request() {
        KLog.i(LogTag, "request device list");
        return newRequest().request(DeviceListResult.class, this);
    }

    static class DeviceListResult extends Result {
        @SerializedName("list")
        public ArrayList<DeviceInfo> deviceInfos;
    }
}
