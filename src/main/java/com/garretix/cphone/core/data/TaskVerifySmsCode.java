/*
 * Checks an SMS code for a user name and, when the server accepts it, completes registration.
 * setUserInfo stores the uid and session token, and the data manager records the user name, the
 * auto-login key and the virtual device id. The request carries the same device identifiers and
 * app details as the auto-login request. Listeners get a null payload either way; a failure also
 * reports an event and logs the server message.
 */
package com.garretix.cphone.core.data;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.core.CpUtil;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.sak.DeviceUtil;
import com.garretix.corassist.Utils.klog.KLog;

class TaskVerifySmsCode extends TaskBase<Void> {

    private String userName;
    private String smsCode;

    TaskVerifySmsCode set(String userName, String smsCode) {
        this.userName = userName;
        this.smsCode = smsCode;

        return this;
    }

    @Override
    protected void onRequestComplete(Result res) {
        if (res.isSucceed()) {
            VerifySmsCodeResult loginResult = (VerifySmsCodeResult) res;

            KLog.fv(LogTag, "verifySucceed.  name(%s) loginkey(%s) uid(%s)  token(%s)",
                    userName,
                    CpUtil.getSafePrintString(loginResult.loginKey),
                    loginResult.userId, CpUtil.getSafePrintString(loginResult.token));

            // The session is stored before the registration record, and both happen before
            // fireComplete, so listeners see the new user state.
            setUserInfo(loginResult.userId, loginResult.token);
            m_dataManager.setUserRegistered(userName, loginResult.loginKey, loginResult.virtualDeviceId);

        } else {
            reportEvent("Request_VerifySmsFail");
            KLog.i(LogTag, "request fail. msg: " + res.getMsg());
        }

        fireComplete(res, null);
    }

    @Override
    protected void doExecute() {
        request();
    }

    @Override
    protected String getUrl() {
        return UrlConfig.verifySmsCodeUrl();
    }

    private int request() {
        // The SMS code reaches the log only through getSafePrintString.
        KLog.fv(LogTag, "request verify userName(%s)  smsCode(%s)", userName, CpUtil.getSafePrintString(smsCode));
        reportEvent("Request_VerifySms");
        return newRequest().add("username", userName)
                .add("checkcode", smsCode)
                .add("deviceid", m_clientId)
                .add("mac", DeviceUtil.getMacAddrss())
                .add("imei", DeviceUtil.getImei())
                .add("section", m_garreTixSection)
                .add("android_id", DeviceUtil.getAndroidId())
                .add("client_ver", m_appVersion)
                .add("signature", m_appSign)
                .add("channel", m_appChannel)
                .request(VerifySmsCodeResult.class, this);
    }

    static class VerifySmsCodeResult extends Result {
        @SerializedName(value = "uid")
        String userId;

        @SerializedName(value = "session_token")
        String token;

        /**
         * Auto-login key returned on success and passed to setUserRegistered.
         */
        @SerializedName("autologin_key")
        String loginKey;

        @SerializedName("virtualid")
        String virtualDeviceId;
    }
}
