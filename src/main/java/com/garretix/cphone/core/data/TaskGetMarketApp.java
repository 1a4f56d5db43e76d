/*
 * Loads the apps of one market catalog, page by page, into the matching MarketCatalog inside
 * DataManager's MarketInfo. doExecute uses stored apps unless forced or empty. Each successful
 * page is appended, with page 0 clearing first, and a positive next-page index from the server
 * triggers another request. Listeners are notified only once paging stops, or when a request
 * fails. Two tasks are equal when they load the same catalog, which lets the factory reuse a
 * running load.
 */
package com.garretix.cphone.core.data;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.typedef.AppInfo;
import com.garretix.cphone.core.typedef.MarketCatalog;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.corassist.Utils.klog.KLog;

import java.util.ArrayList;

class TaskGetMarketApp extends TaskBase<MarketCatalog> {
    private String catalogId;
    /**
     * Page sent as "index". It starts at the value passed to set, then follows the server's
     * next-page index.
     */
    private int pageIndex = 0;

    TaskGetMarketApp set(String catalogId, int pageIndex) {
        this.catalogId = catalogId;
        this.pageIndex = pageIndex;

        return this;
    }

    @Override
    protected void onRequestComplete(Result result) {

        MarketAppListResult detail = null;

        if (result.isSucceed()) {

            detail = (MarketAppListResult) result;

            // If MarketInfo has no catalog with this id, the apps are only logged, although paging
            // still continues.
            MarketCatalog catalogInfo = m_dataManager.getMarketInfo().getById(catalogId);
            if (catalogInfo != null) {
                if(detail.listAppInfo != null) {
                    // Pages are appended; page 0 clears the catalog first.
                    if(pageIndex == 0) {
                        catalogInfo.clear();
                    }
                    catalogInfo.addAll(detail.listAppInfo);
                }else{
                    // A successful reply with no "applist" calls alloc on the catalog instead of
                    // adding apps.
                    catalogInfo.alloc();
                }
            }

            if (detail.listAppInfo != null) {
                for (AppInfo appInfo: detail.listAppInfo) {
                    KLog.fd(LogTag, "%s  %s  %s  ", appInfo.appId, appInfo.packName, appInfo.appName);
                }
            }


        } else {
            reportEvent("Request_MarketAppFail");
            KLog.i(LogTag, "request fail. msg: " + result.getMsg());
        }


        // A failed request leaves detail null and completes at once. Otherwise, for example,
        // nextPage 2 fetches page 2, and 0 ends paging with a single completion.
        if (detail != null && detail.nextPage > 0) {
            pageIndex = detail.nextPage;
            request();
        } else {
            fireComplete(result, m_dataManager.getMarketInfo().getById(catalogId));
        }
    }

    @Override
    protected void doExecute() {

        MarketCatalog marketCatalog = m_dataManager.getMarketInfo().getById(catalogId);
        // An unknown or empty catalog always goes to the network.
        if (m_forceUpdate || marketCatalog == null || marketCatalog.isEmpty()) {
            request();
        } else {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    fireComplete(m_dataManager.getMarketInfo().getById(catalogId));
                }
            });
        }
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof TaskGetMarketApp)) {
            return false;
        }

        TaskGetMarketApp other = (TaskGetMarketApp) object;
        // catalogId must be non-null on the task whose equals is called.
        return catalogId.equals(other.catalogId);
    }

    @Override
    protected String getUrl() {
        return UrlConfig.marketAppListUrl();
    }



    private int request() {
        KLog.fd(LogTag, "request market app list catalog(%s)  index(%d)", catalogId, pageIndex);
        reportEvent("Request_MarketApp");
        return newRequest()
                .add("type", catalogId)
                .add("index", pageIndex)
                .add("channel", m_appChannel)
                .request(MarketAppListResult.class, this);
    }

    static class MarketAppListResult extends Result {
        @SerializedName("applist")
        ArrayList<AppInfo> listAppInfo;
        @SerializedName("index")
        int nextPage;
    }


}
