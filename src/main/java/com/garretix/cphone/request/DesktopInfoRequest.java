/*
 * Loads the app list of one device page by page into that device's own AppEntryList. doExecute
 * reuses the stored list when the device has a non-empty one and the task has not timed out;
 * otherwise runRequest asks for the page at index. onResult clears the list on the first page,
 * appends items, records the total count and posts an ApkClearEvent when the device is the current
 * one. A positive index in the reply triggers the next page. Callbacks receive taskManager's
 * current app list after every reply.
 */
package com.garretix.cphone.request;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.api.UploadEvents.ApkClearEvent;
import com.garretix.cphone.core.model.AppEntry;
import com.garretix.cphone.core.model.AppEntryList;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.DeviceRecord;
import com.garretix.util.log.LogManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Get desktop app information from server.
 */
class DesktopInfoRequest extends ApiTask<AppEntryList> {

    /**
     * Key for getDeviceByName, the virtualid request parameter and the basis of equals.
     */
    private String virtualId;
    /**
     * Page index sent to the server; 0 is the first page and makes onResult clear the stored list.
     * Each reply with a positive index replaces it.
     */
    private int index;

    DesktopInfoRequest() {
        // Passes 2 to the inherited applyPageSize; RequestManager.requestDesktopList passes the
        // same value again.
        applyPageSize(2);
    }

    private int runRequest() {
        LogManager.debugFormat(TAG, "request desktop app info. virtualId(%s) index(%d)", virtualId, index);
        showToast("Request_DesktopInfo");

        return buildRequest().addParam("virtualid", virtualId)
                .addParam("index", index)
                .execute(DesktopInfoResponse.class, this);
    }

    /**
     * RequestManager calls this with index 0 before findRequest, so virtualId is set before equals
     * reads it.
     */
    DesktopInfoRequest configure(String virtualId, int index) {
        this.virtualId = virtualId;
        this.index = index;
        return this;
    }

    @Override
    protected void doExecute() {
        // The device is looked up under virtualId; when none is registered, the network is used.
        // Its app list is read directly to decide between cache and network.
        DeviceRecord device = taskManager.getDeviceByName(virtualId);
        // A missing device and an empty list both fall through to the network request.
        AppEntryList desktopEntries = device == null ? null : device.getAppList();
        if (isTimeout() || desktopEntries == null || desktopEntries.isEmpty()) {
            LogManager.infoTagged(TAG, "request desktop info.");
            runRequest();
        } else {
            LogManager.infoTagged(TAG, "request desktop info. use cache data.");
            // 延迟发送消息
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendResult(taskManager.getCurrentAppList());
                }
            });
        }
    }

    @Override
    protected void onResult(BaseResponse response) {
        LogManager.infoTagged(TAG, "get Desktop Complete. " + virtualId + " " + response.toString());
        // Stays -1 when the reply failed, so the paging check further down cannot fire for a
        // failure.
        int nextIndex = -1;
        if (response.isSuccess()) {
            DesktopInfoResponse r = (DesktopInfoResponse) response;

            if (r.desktopItems != null) {
                for (AppEntry item  : r.desktopItems) {
                    LogManager.debugFormat(TAG, "%s  %s  status(%d) pos(%d)  needHp(%d) multiTask(%s)",
                            item.appName,
                            item.packageName,
                            item.status,
                            item.position,
                            item.priorityValue,
                            item.plugin);
                }
            }

            // A positive index from the server means more pages remain; 0 or below ends paging.
            nextIndex = r.index;
            int maxCount = r.maxCount;

            DeviceRecord device = taskManager.getDeviceByName(virtualId);
            // When the device is gone, this notifies the callbacks and returns without fetching
            // further pages.
            if (device == null) {
                notifyCallbacks(response, taskManager.getCurrentAppList());
                return;
            }

            AppEntryList desktopEntries = device.getAppList();
            // Example: the first call with index 0 clears the list; if that reply carries index
            // 20, the follow-up request sends 20 and its items are appended.
            if (index == 0) {
                desktopEntries.clear();
            }

            if (r.desktopItems != null && !r.desktopItems.isEmpty()) {
                desktopEntries.addAll(r.desktopItems);
            }

            // maxcnt is written on every page, so the last reply's value is the one kept.
            desktopEntries.setCount(maxCount);
            // 刷新桌面数据
            if (virtualId.equals(taskManager.getCurrentImei())) {
                EventBus.getDefault().post(new ApkClearEvent());
            }
        } else {
            LogManager.errorTagged(TAG, "request desktop info fail -> " + response.toString());
            showToast("Request_DesktopInfoFail");
        }

        // The next page is requested before the callbacks run, so callers get one notification per
        // page, each showing the list as filled so far.
        if (nextIndex > 0) {
            index = nextIndex;
            runRequest();
        }

        notifyCallbacks(response, taskManager.getCurrentAppList());
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getDesktopUrl();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DesktopInfoRequest)) {
            return false;
        }

        DesktopInfoRequest desktopInfo = (DesktopInfoRequest) o;
        // Equal only to another DesktopInfoRequest for the same virtualId, which lets
        // RequestManager.findRequest hand back a pending request for that device.
        return desktopInfo.virtualId.equals(virtualId);
    }

    /**
     * Desktop App Information response
     */
    static class DesktopInfoResponse extends BaseResponse {

        @SerializedName("index")
        int index;
        @SerializedName("maxcnt")
        int maxCount;
        @SerializedName("desktop")
        ArrayList<AppEntry> desktopItems;
    }
}
