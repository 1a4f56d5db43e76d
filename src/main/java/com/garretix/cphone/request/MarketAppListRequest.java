/*
 * Fetches the app list of one market category page by page into the KeyValueItem that
 * taskManager's task info holds under that category key. doExecute posts the stored item through
 * the handler unless enabled is set or the item is missing or empty. onResult appends each page
 * and keeps requesting while the reply's index is positive. It notifies the callbacks once, after
 * the last page or after a failure.
 */
package com.garretix.cphone.request;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.AppInfo;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.KeyValueItem;
import com.garretix.util.log.LogManager;

import java.util.ArrayList;

/**
 * Get market app list from server.
 */
class MarketAppListRequest extends ApiTask<KeyValueItem> {

    /**
     * Category key used for the lookup in task info, the type parameter and equals.
     */
    private String catalog;
    /**
     * 0 requests the first page; each reply with a positive index replaces it.
     */
    private int index = 0;

    private int runRequest() {
        LogManager.debugFormat(TAG, "request market app list catalog(%s)  index(%d)", catalog, index);
        showToast("Request_MarketApp");


        return buildRequest()
                .addParam("type", catalog)
                .addParam("index", index)
                .addParam("channel", channel)
                .execute(MarketAppListRequest.MarketAppListResponse.class, this);
    }

    MarketAppListRequest configure(String catalog, int index) {
        this.catalog = catalog;
        this.index = index;
        return this;
    }

    @Override
    protected void doExecute() {
        KeyValueItem appListItem = taskManager.getTaskInfo().findByKey(catalog);

        // enabled forces a network fetch even when stored data exists.
        if (enabled || appListItem == null || appListItem.isEmpty()) {
            runRequest();
        } else {
            // 发送结果
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Looks the item up again when the runnable runs instead of reusing
                    // appListItem.
                    sendResult(taskManager.getTaskInfo().findByKey(catalog));
                }
            });
        }
    }

    @Override
    protected void onResult(BaseResponse response) {
        MarketAppListResponse r = null;
        if (response.isSuccess()) {
            r = (MarketAppListResponse) response;
            KeyValueItem appListItem = taskManager.getTaskInfo().findByKey(catalog);
            // With no item stored under this category, the reply is only logged, nothing is kept
            // and the callbacks receive null.
            if (appListItem != null) {
                if (r.appList != null) {
                    // Pages are appended. The entry is cleared before the first page, and
                    // a reply with no list clears it.
                    if (index == 0) {
                        appListItem.clear();
                    }
                    appListItem.addAll(r.appList);
                } else {
                    appListItem.clear();
                }
            }

            if (r.appList != null) {
                for (AppInfo app : r.appList) {
                    LogManager.debugFormat(TAG, "%s  %s  %s  ",
                            app.appId,
                            app.packageName,
                            app.appName);
                }
            }
        } else {
            showToast("Request_MarketAppFail");
            LogManager.infoTagged(TAG,  "request fail. msg: " + response.getErrorMessage());
        }

        // Example: a reply with index 40 sets index to 40 and requests again; a reply with index 0
        // or a failure stops paging and notifies. Unlike DesktopInfoRequest, intermediate pages
        // produce no callback.
        if (r != null && r.index > 0) {
            index = r.index;
            runRequest();
        } else {
            notifyCallbacks(response, taskManager.getTaskInfo().findByKey(catalog));
        }
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getAppStoreUrl();
    }

    @Override
    public boolean equals(Object o) {
        // Requests are equal when they share a category, so RequestManager.findRequest can return
        // a pending request for the same category.
        return o instanceof MarketAppListRequest && catalog.equals(((MarketAppListRequest) o).catalog);
    }

    /**
     * Market App List response
     */
    static class MarketAppListResponse extends BaseResponse {
        @SerializedName("index")
        int index;
        @SerializedName("applist")
        ArrayList<AppInfo> appList;
    }
}
