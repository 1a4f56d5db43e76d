/*
 * Names one market category and lists its apps, with lookup by app id. catalogId is
 * package-private so that MarketInfo can match on it directly.
 */
package com.garretix.cphone.core.typedef;

import com.garretix.cphone.core.commondef.ListDataSet;

import java.util.Iterator;

public class MarketCatalog extends ListDataSet<AppInfo> {
    String catalogId;
    private String catalogName = "";

    public MarketCatalog(String cId, String cName) {
        super();
        catalogId = cId;
        catalogName = cName;
    }

    /**
     * Returns the first app whose appId equals the argument, else null. It returns null early when
     * isEmpty reports the catalog empty.
     */
    public AppInfo getAppInfoById(String appId) {
        AppInfo appInfo = null;
        if (isEmpty()) {
            return appInfo;
        }

        Iterator<AppInfo> iterator = iterator();
        while (iterator.hasNext()) {
            AppInfo info = iterator.next();
            if (info.appId.equals(appId)) {
                appInfo = info;
                break;
            }
        }

        return appInfo;
    }

    public String getId() {
        return catalogId;
    }

    public String getName() {
        return catalogName;
    }
}
