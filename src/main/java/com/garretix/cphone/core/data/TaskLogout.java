/*
 * Sends a logout request and clears the login state in the data manager only if the server reports
 * success. A failure is reported as an event and leaves the login state as it was. Listeners
 * always get a null payload.
 */
package com.garretix.cphone.core.data;

import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.corassist.Utils.klog.KLog;

class TaskLogout extends TaskBase<Void> {

    @Override
    protected void onRequestComplete(Result result) {
        if (result.isSucceed()) {
            m_dataManager.setLogout();
        } else {
            reportEvent("Request_LogoutFail");
        }

        fireComplete(result, null);
    }

    @Override
    protected void doExecute() {
        request();
    }

    @Override
    protected String getUrl() {
        return UrlConfig.logoutUrl();
    }

    int request() {
        KLog.i(LogTag, "request logout");
        reportEvent("Request_Logout");
        return newRequest().request(LogoutResult.class, this);
    }

    @Override
    public boolean equals(Object obj) {
        // Any two logout tasks compare equal.
        return obj instanceof TaskLogout;
    }

    static class LogoutResult extends Result {
    }
}
