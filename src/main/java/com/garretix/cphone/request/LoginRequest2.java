/*
 * Logs in with credentials and, on success, stores session and account state and builds a
 * credential-binding request. doExecute sends the four credential fields plus a fixed platform,
 * the app channel and two values read from taskManager. On success onResult records the uid and
 * token, registers the user with taskManager, sets the session path and tag and creates an
 * ActivateRequest through RequestManager. It then passes the LoginResponse to the callbacks; on
 * failure it shows a toast and passes null.
 */
package com.garretix.cphone.request;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.sak.DeviceUtil;
import com.garretix.util.log.LogManager;

/**
 * 登录请求
 */
public class LoginRequest2 extends ApiTask<LoginRequest2.LoginResponse> {

    /**
     * All four stay null until setCredentials sets them together.
     */
    private String username, captcha, password, mobile;

    public LoginRequest2 setCredentials(String username, String captcha, String password, String mobile) {
        this.username = username;
        this.captcha = captcha;
        this.password = password;
        this.mobile = mobile;
        return this;
    }

    @Override
    protected void doExecute() {
        // platform is fixed, while client_id and section are read from taskManager's last server
        // address and session key at execution time.
        buildRequest()
                .addParam("username", username)
                .addParam("captcha", captcha)
                .addParam("password", password)
                .addParam("mobile", mobile)
                .addParam("platform", "mobile")
                .addParam("channel", ThisApplication.getInstance().getChannelName())
                .addParam("client_id", taskManager.getLastServerAddress())
                .addParam("section", taskManager.getSessionKey())
                .execute(LoginResponse.class, this);
    }

    @Override
    protected void onResult(BaseResponse response) {
        if (response.isSuccess()) {
            LoginResponse loginResponse = (LoginResponse) response;
            LogManager.verboseFormat(TAG, "LoginSuccess.  name(%s) uid(%s)",
                    loginResponse.username,
                    loginResponse.uid);

            // Stored before notifyCallbacks runs, so listeners see the new session state.
            setLoginInfo(loginResponse.uid, loginResponse.sessionToken);
            taskManager.onRegistered(loginResponse.username, loginResponse.autoLoginKey,
                    loginResponse.virtualId);
            taskManager.getSessionInfo().setPath(loginResponse.username);
            taskManager.getSessionInfo().setTag(loginResponse.mobile);
            // 绑定alias
            RequestManager.getInstance().requestBindCredentials(DeviceUtil.getImei(),
                    taskManager.getUserAlias(),
                    ThisApplication.getInstance().getChannelName(),
                    ThisApplication.getInstance().getVersionName())
                    .setEnabled(true).setCallback(null);

            // The callback result is the full LoginResponse, whose fields are package-private.
            notifyCallbacks(response, loginResponse);
        } else {
            showToast("Request_VerifySmsFail");
            LogManager.infoTagged(TAG,  "request fail. msg: " + response.getErrorMessage());
            notifyCallbacks(response, null);
        }
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getAccountUrl();
    }

    /**
     * Login response
     */
    public static class LoginResponse extends BaseResponse {
        @SerializedName("session_token")
        String sessionToken;

        @SerializedName("autologin_key")
        String autoLoginKey;

        @SerializedName("mobile")
        String mobile;

        @SerializedName("uid")
        String uid;

        @SerializedName("virtualid")
        String virtualId;

        @SerializedName("username")
        String username;
    }
}
