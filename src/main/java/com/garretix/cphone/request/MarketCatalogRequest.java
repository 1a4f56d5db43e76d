/*
 * Loads the market category list into taskManager's shared KeyValueList. doExecute posts the
 * stored list unless enabled is set or the list is empty. On success, onResult clears the list and
 * refills it with one KeyValueItem per category id and name. The callbacks get the shared list
 * whether or not the request succeeded.
 */
package com.garretix.cphone.request;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.KeyValueItem;
import com.garretix.cphone.core.model.KeyValueList;
import com.garretix.util.log.LogManager;

import java.util.ArrayList;

/**
 * 获得app商店分类表.
 */
class MarketCatalogRequest extends ApiTask<KeyValueList> {

    private int runRequest() {
        LogManager.debug("request market catalog");
        showToast("Request_MarketCatalog");
        return buildRequest()
                .addParam("channel", channel)
                .execute(MarketCatalogRequest.MarketCatalogResponse.class, this);
    }

    @Override
    protected void doExecute() {
        KeyValueList appCatalogs = taskManager.getTaskInfo();
        // enabled forces a fetch even when categories are stored.
        if (enabled || appCatalogs.isEmpty()) {
            runRequest();
        } else {
            // 发送结果
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendResult(taskManager.getTaskInfo());
                }
            });
        }
    }

    @Override
    protected void onResult(BaseResponse response) {
        if (response.isSuccess()) {

            MarketCatalogResponse r = (MarketCatalogResponse) response;
            KeyValueList appCatalogs = taskManager.getTaskInfo();
            // Cleared only on success, so a failed request leaves the previous categories in
            // place.
            appCatalogs.clear();
            if (r.categories != null) {
                for (CatalogCategory category : r.categories) {
                    // The id becomes the item's key; MarketAppListRequest finds its category's
                    // item in this same list by key.
                    appCatalogs.add(new KeyValueItem(category.categoryId, category.categoryName));
                }
            }
        } else {
            showToast("Request_MarketCatalogFail");
        }

        // On failure callers still get the list, holding whatever it held before.
        notifyCallbacks(response, taskManager.getTaskInfo());
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getClassifyUrl();
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal, so equality lookups treat them as one request.
        return o instanceof MarketCatalogRequest;
    }

    /**
     * Market content response
     */
    static class MarketCatalogResponse extends BaseResponse {
        @SerializedName("classify")
        ArrayList<CatalogCategory> categories;
    }

    /**
     * One element of the classify array in the reply.
     */
    static class CatalogCategory {
        @SerializedName("id")
        String categoryId;
        @SerializedName("name")
        String categoryName;
    }
}
