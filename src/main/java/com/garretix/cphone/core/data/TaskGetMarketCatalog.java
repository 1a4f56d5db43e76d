/*
 * Loads the list of market catalogs into DataManager's MarketInfo. doExecute requests it only when
 * MarketInfo is empty or an update is forced; otherwise it posts the stored data back through the
 * handler. A successful response replaces every catalog with new ones built from each entry's id
 * and name. TaskGetMarketApp later finds these by id to fill their apps. All instances compare
 * equal.
 */
package com.garretix.cphone.core.data;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.typedef.MarketCatalog;
import com.garretix.cphone.core.typedef.MarketInfo;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.corassist.Utils.klog.KLog;

import java.util.ArrayList;

class TaskGetMarketCatalog extends TaskBase<MarketInfo> {

    @Override
    protected void onRequestComplete(Result result) {

        if (result.isSucceed()) {
            MarketCatatlogResult detail = (MarketCatatlogResult) result;
            MarketInfo marketInfo = m_dataManager.getMarketInfo();
            // Cleared only on success, so a failed request leaves the previous catalogs, and their
            // loaded apps, in place.
            marketInfo.clear();
            if (detail.listCatalog != null) {
                for (Catalog catalog : detail.listCatalog ) {
                    // Each catalog is created fresh, so apps loaded earlier are dropped when the
                    // catalog list is refreshed.
                    marketInfo.add(new MarketCatalog(catalog.id, catalog.name));
                }
            }

        } else {
            reportEvent("Request_MarketCatalogFail");
        }
        // Completes with the shared MarketInfo in both branches, which after a failure still holds
        // the earlier catalogs.
        fireComplete(result, m_dataManager.getMarketInfo());
    }

    @Override
    protected void doExecute() {
        MarketInfo marketInfo = m_dataManager.getMarketInfo();
        if (marketInfo.isEmpty() || m_forceUpdate) {
            request();
        } else  {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    fireComplete(m_dataManager.getMarketInfo());
                }
            });
        }
    }

    @Override
    protected String getUrl() {
        return UrlConfig.marketCatalogUrl();
    }

    private int request() {
        KLog.d("request market catalog");
        reportEvent("Request_MarketCatalog");
        return newRequest()
                .add("channel", m_appChannel)
                .request(MarketCatatlogResult.class, this);
    }

    @Override
    public boolean equals(Object object) {
        return (object instanceof TaskGetMarketCatalog);
    }

    /**
     * Gson maps "classify" to this list. It is null when the field is absent, in which case
     * MarketInfo ends up empty.
     */
    static class MarketCatatlogResult extends Result {
        @SerializedName("classify")
        ArrayList<Catalog> listCatalog;
    }

    static class Catalog{
        @SerializedName("id")
        String id;
        @SerializedName("name")
        String name;
    }

}
