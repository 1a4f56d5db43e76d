/*
 * Performs auto-login with the stored user name and login key, plus device identifiers and app
 * details. On success, setUserInfo records the returned user id and session token. A failure with
 * code 209 sets the data manager to logged out. Listeners are notified with a null payload in
 * every case.
 */
package com.garretix.cphone.core.data;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.core.CpUtil;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.sak.DeviceUtil;
import com.garretix.corassist.Utils.klog.KLog;

class TaskLogin extends TaskBase<Void> {

    @Override
    protected void onRequestComplete(Result result) {
        if (!result.isSucceed()) {
            reportEvent("Request_AutoLoginFail");
            KLog.i(LogTag, "request login fail. " + result.toString());
            // auto-login key rejected by the server
            if (result.getRes() == 209) {
                // Any other failure code leaves the login state untouched and only reports the
                // event.
                m_dataManager.setLogout();
            }
        } else {
            LoginResult loginResult = (LoginResult) result;
            // The new uid and token are stored before fireComplete, so listeners already see the
            // logged-in state.
            setUserInfo(loginResult.userId, loginResult.token);
            // The user id and token reach the log only through getSafePrintString.
            KLog.fi(LogTag, "Task login complete user(%s) uid(%s)  token(%s)",
                    m_dataManager.getUserName(),
                    CpUtil.getSafePrintString(loginResult.userId),
                    CpUtil.getSafePrintString(loginResult.token));
        }
        fireComplete(result, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Any two login tasks compare equal.
        return obj instanceof TaskLogin;
    }

    @Override
    protected void doExecute() {
        // Always calls the server; login has no cached path.
        request();
    }

    @Override
    protected String getUrl() {
        return UrlConfig.loginUrl();
    }

    private int request() {
        final String userName = m_dataManager.getUserName();
        final String loginKey = m_dataManager.getLoginKey();
        // m_userId is reset to an empty string before the request is sent, so no earlier id
        // remains while the login is pending.
        final String userId = "";

        m_userId = userId;
        KLog.i("requestLogin  userName: " + userName);
        KLog.v("loginKey: " + CpUtil.getSafePrintString(loginKey));

        reportEvent("Request_AutoLogin");
        return newRequest().add("mac", DeviceUtil.getMacAddrss())
                .add("imei", DeviceUtil.getImei())
                .add("deviceid", m_clientId)
                .add("android_id", DeviceUtil.getAndroidId())
                .add("autologin_key", loginKey)
                .add("section", m_garreTixSection)
                .add("username", userName)
                .add("client_ver", m_appVersion)
                .add("signature", m_appSign)
                .add("channel", m_appChannel)
                .request(LoginResult.class, this);
    }

    static class LoginResult extends Result {

        @SerializedName(value = "uid")
        String userId;

        @SerializedName(value = "session_token")
        String token;
    }
}
