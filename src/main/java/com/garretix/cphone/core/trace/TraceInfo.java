/*
 * Gathers five identifying values (uid, user name, current virtual id, client id, app version)
 * into a map that report senders turn into form fields.
 */
package com.garretix.cphone.core.trace;

import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.core.data.DataManager;

import java.util.HashMap;
import java.util.Map;

public class TraceInfo {
    /**
     * 收集上报所需的用户和设备信息
     */
    public static Map<String, String> getTranceInfo()
    {
        DataManager dataManager = DataManager.getInstance();
        // A new map is built on every call, so each report gets the values current at that moment,
        // and callers may change the map without touching shared state.
        HashMap<String, String> mapTraceInfo = new HashMap();
        mapTraceInfo.put("uid", dataManager.getUid());
        mapTraceInfo.put("userName", dataManager.getUserInfo().getUserName());
        mapTraceInfo.put("virtualId", dataManager.getCurrentVirtualId());
        mapTraceInfo.put("clientId", dataManager.getClientId());
        mapTraceInfo.put("version", ThisApplication.getInstance().getVersion());
        return mapTraceInfo;
    }
}
