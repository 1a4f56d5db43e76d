/*
 * Fetches recommended apps page by page into the AppInfoList that taskManager.getDeviceInfo
 * returns. doExecute posts the stored list unless enabled is set or the list is empty. onResult
 * replaces the list on the first page, appends later pages and saves the reply's icon value
 * through setLastAction. It requests again while the reply's index is positive and runs the
 * callbacks once at the end.
 */
package com.garretix.cphone.request;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.AppInfo;
import com.garretix.cphone.core.model.AppInfoList;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.util.log.LogManager;

import java.util.ArrayList;

/**
 * Get recommended app list from server.
 */
class RecommendAppRequest extends ApiTask<AppInfoList> {

    /**
     * Package-private; RequestManager sets it to 0 through setIndex before use.
     */
    int index = 0;

    private int runRequest() {
        LogManager.debug("request recommend app list. index: " + String.valueOf(index));
        showToast("Request_RecommendApp");
        return buildRequest()
                .addParam("index", index)
                .execute(RecommendAppResponse.class, this);
    }

    @Override
    protected void doExecute() {
        AppInfoList appList = taskManager.getDeviceInfo();
        if (enabled || appList.isEmpty()) {
            runRequest();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendResult(taskManager.getDeviceInfo());
                }
            });
        }
    }

    @Override
    protected void onResult(BaseResponse response) {
        RecommendAppResponse r = null;
        if (response.isSuccess()) {
            r = (RecommendAppResponse) response;

            AppInfoList appList = taskManager.getDeviceInfo();

            // Logs the stored list as it was before this page is applied.
            if (appList != null && !appList.isEmpty()) {
                for (AppInfo app : appList) {
                    LogManager.debugFormat(TAG, "%s  %s  %s", app.appId, app.appName, app.packageName);
                }
            }

            // Example: with index 0 the list is replaced by the first page; once a reply carries
            // index 10, the next reply is appended.
            if (index == 0) {
                appList.setItems(r.appList);
            } else {
                appList.addAll(r.appList);
            }
            // Written on every page, so the last page's icon value is kept.
            taskManager.setLastAction(r.iconUrl);

        } else {
            showToast("Request_RecommendAppFail");
        }

        // A failure leaves r null, which ends paging and notifies the callbacks.
        if (r != null && r.index > 0) {
            index = r.index;
            runRequest();
        } else {
            notifyCallbacks(response,  taskManager.getDeviceInfo());
        }
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getAttachedAppUrl();
    }

    RecommendAppRequest setIndex(int index) {
        this.index = index;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal, so RequestManager.requestRecommendApps returns any pending
        // RecommendAppRequest.
        return o instanceof RecommendAppRequest;
    }

    /**
     * app list response
     */
    static class RecommendAppResponse extends BaseResponse {
        @SerializedName("index")
        int index;
        @SerializedName("icon")
        String iconUrl;
        @SerializedName("applist")
        ArrayList<AppInfo> appList;
    }
}
