package com.garretix.cphone.request;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.util.log.LogManager;

/**
 * 登录
 *
 */

public class LoginRequest extends ApiTask<LoginRequest.LoginResponse> {
    private String password;
    private String userName;

    @Override
    protected void doExecute() {
        // client_id is whatever CPhoneManager holds as last server address, which saveLoginInfo
        // sets from a uid.
        buildRequest().addParam("username", userName)
                .addParam("client_id", taskManager.getLastServerAddress())
                .addParam("password", password)
                .addParam("platform", "mobile")
                .execute(LoginResponse.class, this);
    }

    @Override
    protected void onResult(BaseResponse result) {
        if (result.isSuccess()) {
            LoginResponse response = (LoginResponse) result;
            LogManager.verboseFormat(TAG, "LoginSuccess.  name(%s) uid(%s)",
                    userName, response.uid);

            // Login info is stored before onRegistered, which starts the follow-up requests.
            setLoginInfo(response.uid, response.sessionToken);

            taskManager.onRegistered(userName, response.autoLoginKey, response.virtualId);
            taskManager.getSessionInfo().setPath(response.userName);
            taskManager.getSessionInfo().setTag(response.mobile);
        } else {
            showToast("Request_VerifySmsFail");
            LogManager.infoTagged(TAG, "request fail. msg: " + result.getErrorMessage());
        }

        // Callbacks get null data in both cases; callers read success from the result.
        notifyCallbacks(result, null);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getLoginUrl();
    }

    /**
     * The phone number is sent as username and the captcha code as password.
     */
    public LoginRequest setCredentials(String phoneNumber, String captchaCode) {
        userName = phoneNumber;
        password = captchaCode;

        return this;
    }

    static public class LoginResponse extends BaseResponse {
        @SerializedName(value = "username")
        String userName;

        @SerializedName(value = "autologin_key")
        String autoLoginKey;

        @SerializedName(value = "mobile")
        String mobile;

        @SerializedName(value = "session_token")
        String sessionToken;

        @SerializedName(value = "uid")
        String uid;

        @SerializedName(value = "virtualid")
        String virtualId;
    }
}
