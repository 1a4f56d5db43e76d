/*
 * Sends a user name and SMS check code, along with device and client details, to the login verify
 * URL. On success the returned uid and session token become the static login info shared by all
 * later tasks. The manager is then told of the registration with the auto-login key and virtual
 * id. On failure a toast is shown, and callbacks are notified with a null result in both cases.
 */
package com.garretix.cphone.request;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.sak.DeviceUtil;
import com.garretix.util.log.LogManager;

class VerifySmsTask extends ApiTask<Void> {
    private String userName;
    private String checkCode;

    private int runRequest() {
        LogManager.verboseFormat(TAG, "request verify userName(%s)  smsCode(%s)",
                userName, checkCode);
        showToast("Request_VerifySms");
        // deviceId, section, clientVersion, signature and channel are the static values set by
        // setDeviceInfo and setClientInfo. StringValueWriter drops any of them that are null or
        // empty.
        return buildRequest()
                .addParam("username", userName)
                .addParam("checkcode", checkCode)
                .addParam("deviceid", deviceId)
                .addParam("mac", DeviceUtil.getMacAddrss())
                .addParam("imei", DeviceUtil.getImei())
                .addParam("section", section)
                .addParam("android_id", DeviceUtil.getAndroidId())
                .addParam("client_ver", clientVersion)
                .addParam("signature", signature)
                .addParam("channel", channel)
                .execute(VerifySmsResponse.class, this);
    }

    @Override
    protected void doExecute() {
        runRequest();
    }

    @Override
    protected void onResult(BaseResponse response) {
        if (response.isSuccess()) {
            VerifySmsResponse verifyRes = (VerifySmsResponse) response;
            LogManager.verboseFormat(TAG, "verifySucceed.  name(%s) uid(%s)",
                    userName, verifyRes.uid);
            // setLoginInfo also hands the uid and token to the manager through setUserAlias,
            // before onRegistered runs.
            ApiTask.setLoginInfo(verifyRes.uid, verifyRes.sessionToken);
            taskManager.onRegistered(userName, verifyRes.autoLoginKey, verifyRes.virtualId);
        } else {
            showToast("Request_VerifySmsFail");
            LogManager.infoTagged(TAG, "request fail. msg: " + response.getErrorMessage());
        }
        notifyCallbacks(response, null);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getLoginVerifyUrl();
    }

    VerifySmsTask setArguments(String userName, String checkCode) {
        this.userName = userName;
        this.checkCode = checkCode;
        return this;
    }

    /**
     * Gson fills these fields from the JSON keys uid, session_token, virtualid and autologin_key.
     */
    static class VerifySmsResponse extends BaseResponse {
        @SerializedName("uid")
        String uid;
        @SerializedName("session_token")
        String sessionToken;
        @SerializedName("virtualid")
        String virtualId;
        @SerializedName("autologin_key")
        String autoLoginKey;
    }
}
