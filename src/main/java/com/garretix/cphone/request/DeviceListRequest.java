/*
 * Fetches the user's device list and stores it in taskManager's shared DeviceList. doExecute
 * reuses the stored list, posted through the handler, unless the task has timed out or
 * getOnlineCount() is 2 or lower. onResult puts the reply's devices into the shared DeviceList and
 * passes that object to the callbacks, or passes null on failure.
 */
package com.garretix.cphone.request;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.DeviceList;
import com.garretix.cphone.core.model.DeviceRecord;
import com.garretix.util.log.LogManager;

import java.util.ArrayList;

/**
 * Get app device list from server.
 */
public class DeviceListRequest extends ApiTask<DeviceList> {

    DeviceListRequest() {
        // Passes 3 to the inherited applyPageSize.
        applyPageSize(3);
    }

    private int runRequest() {
        LogManager.infoTagged(TAG, "request device list");
        return buildRequest().execute(DeviceListResponse.class, this);
    }

    @Override
    protected void doExecute() {

        DeviceList deviceList = taskManager.getDeviceGroup();
        // Example: with 3 online devices and no timeout the cached list is sent; with 2 online
        // devices a request is made.
        if (isTimeout() || deviceList.getOnlineCount() <= 2) {
            showToast("Request_DeviceList");
            LogManager.infoTagged(TAG, "request device list info.");
            runRequest();
        } else {
            LogManager.infoTagged(TAG, "request device list info. use cache data.");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendResult(taskManager.getDeviceGroup());
                }
            });
        }
    }

    @Override
    protected void onResult(BaseResponse response) {
        DeviceList deviceList = null;
        if (response.isSuccess()) {
            ArrayList<DeviceRecord> inputList = ((DeviceListResponse) response).deviceList;
            // The reply is written into the same object that taskManager holds, so every holder of
            // it sees the change.
            deviceList = taskManager.getDeviceGroup();
            if (inputList != null) {
                // 输出云设备列表
                LogManager.infoFormat(TAG, "request device list complete.  device count(%d)", inputList.size());
                for (DeviceRecord device : inputList) {
                    LogManager.verboseFormat(TAG, device.toString());
                }
            } else {
                    LogManager.infoTagged(TAG,  "request device list complete. no devices");
            }

            // Called even when inputList is null, so setDevices receives null when the reply had
            // no list.
            deviceList.setDevices(inputList);
        } else {
            LogManager.errorTagged(TAG,
                    "request device list fail -> " + response.toString());
            showToast("Request_DeviceListFail");
        }

        // deviceList stays null on failure, so callbacks get null alongside the failed response.
        notifyCallbacks(response, deviceList);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getVirtualListUrl();
    }

    /**
     * Device list response
     */
    static class DeviceListResponse extends BaseResponse {
        /**
         * Parsed from the JSON key list; unlike the other response fields in this package, it is
         * public.
         */
        @SerializedName("list")
        public ArrayList<DeviceRecord> deviceList;
    }
}
