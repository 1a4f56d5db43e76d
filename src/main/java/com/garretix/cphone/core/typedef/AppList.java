/*
 * Typed list of AppInfo entries, with no behaviour beyond ListDataSet.
 */
package com.garretix.cphone.core.typedef;

import com.garretix.cphone.core.commondef.ListDataSet;

public class AppList extends ListDataSet<AppInfo> {
    public AppList() {
        super();
    }
}
