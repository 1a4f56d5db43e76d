/*
 * Fetches the recommended-app list page by page and merges it into the list held by the data
 * manager. doExecute either serves the cached list or starts request at the current page index.
 * Each successful reply either replaces the shared list (page 0) or extends it, and a positive
 * next-page value from the server chains another request. Listeners are notified once, with the
 * whole list, after the last page. The page index is state carried between these calls.
 */
package com.garretix.cphone.core.data;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.typedef.AppInfo;
import com.garretix.cphone.core.typedef.AppList;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.corassist.Utils.klog.KLog;

import java.util.ArrayList;

class TaskGetRecommendApp extends
        TaskBase<AppList> {

    /**
     * Page sent as the index parameter. A value of 0 marks the first page, whose results replace
     * the stored list rather than being appended to it.
     */
    int pageIndex = 0;

    TaskGetRecommendApp set(int index) {
        pageIndex = index;
        return this;
    }

    @Override
    protected void onRequestComplete(Result res) {
        RecommendAppResult result = null;
        if (res.isSucceed()) {
            result = (RecommendAppResult) res;

            AppList appList = m_dataManager.getRecommendAppList();
            if (appList != null && !appList.isEmpty()) {
                for (AppInfo app : appList) {
                    KLog.fd(LogTag, "%s  %s  %s", app.appId, app.appName, app.packName);
                }
            }

            // Page 0 replaces the stored list so earlier entries drop out, and later pages append.
            // For example, a first reply with 20 apps and next page 3 leaves 20 entries, and the
            // reply for page 3 then adds to those.
            if (0 == pageIndex) {
                appList.rawSet(result.listAppInfo);
            } else {
                appList.addAll(result.listAppInfo);
            }
            m_dataManager.setRecommendAppIconUrl(result.iconUrl);

        } else {
            reportEvent("Request_RecommendAppFail");
        }

        // A failed reply leaves result null, so it always ends the chain. fireComplete runs only
        // once, after the last page.
        if (result != null && result.nextPage > 0) {
            pageIndex = result.nextPage;
            request();
        } else {
            fireComplete(res, m_dataManager.getRecommendAppList());
        }

    }

    @Override
    protected void doExecute() {
        AppList appList = m_dataManager.getRecommendAppList();
        // The network is skipped only when no update is forced and the cached list already has
        // entries. The cached result is still delivered through the handler, so listeners are
        // called after execute returns rather than inside it.
        if (m_forceUpdate || appList.isEmpty()) {
            request();
        } else {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    fireComplete(m_dataManager.getRecommendAppList());
                }
            });
        }
    }

    @Override
    protected String getUrl() {
        return UrlConfig.recommendAppListUrl();
    }

    private int request() {
        KLog.d("request recommend app list. index: " + pageIndex);
        reportEvent("Request_RecommendApp");
        return newRequest().add("index", pageIndex)
                .request(RecommendAppResult.class, this);
    }

    @Override
    public boolean equals(Object obj) {
        // All instances compare equal whatever their page index.
        return obj instanceof TaskGetRecommendApp;
    }

    static class RecommendAppResult extends Result {
        /**
         * Server's next page. A value of zero or less ends the paging loop in onRequestComplete.
         */
        @SerializedName("index")
        int nextPage;

        @SerializedName("applist")
        ArrayList<AppInfo> listAppInfo;

        @SerializedName("icon")
        String iconUrl;
    }
}
