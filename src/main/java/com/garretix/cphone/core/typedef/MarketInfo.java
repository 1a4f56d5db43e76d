/*
 * Holds the market's catalogs in order and finds either a catalog by id or an app across all
 * catalogs.
 */
package com.garretix.cphone.core.typedef;

import com.garretix.cphone.core.commondef.ListDataSet;

import java.util.Iterator;

public class MarketInfo extends ListDataSet<MarketCatalog> {
    public MarketInfo() {
        super();
    }

    /**
     * Returns the first catalog with an equal catalogId, else null.
     */
    public MarketCatalog getById(String catalogId) {
        MarketCatalog marketCatalog = null;
        if (isEmpty()) {
            return marketCatalog;
        }

        for (MarketCatalog catalog : m_listValues) {
            if (catalog.catalogId.equals(catalogId)) {
                marketCatalog = catalog;
                break;
            }
        }

        return marketCatalog;
    }

    /**
     * Searches the catalogs in list order and returns the first hit, so an app listed in two
     * catalogs resolves to the earlier one.
     */
    public AppInfo getAppInfoById(String appId) {
        AppInfo findAppInfo = null;

        if (isEmpty())
            return findAppInfo;

        Iterator<MarketCatalog> iterator = iterator();
        while (iterator.hasNext()) {
            MarketCatalog marketCatalog = iterator.next();
            findAppInfo = marketCatalog.getAppInfoById(appId);
            if (findAppInfo != null)
                break;
        }
        return findAppInfo;
    }
}
