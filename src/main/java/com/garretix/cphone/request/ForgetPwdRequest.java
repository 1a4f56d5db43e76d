/*
 * Posts a username, a verification code and a new password to the reset-password URL. Callbacks
 * receive only the response, with a null result. setCredentials needs to run before execution; the
 * mobile parameter is always sent empty.
 */
package com.garretix.cphone.request;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;

/**
 * 忘记密码: 凭验证码给账号设新密码
 */
public class ForgetPwdRequest extends ApiTask<Void> {

    private String username, captcha, password;

    @Override
    protected void doExecute() {
        // mobile is sent as an empty string whatever the caller supplies.
        buildRequest().addParam("username", username)
                .addParam("mobile", "")
                .addParam("captcha", captcha)
                .addParam("password", password)
                .execute(BaseResponse.class, this);
    }

    @Override
    protected void onResult(BaseResponse response) {
        // As a Void task the result is always null, so callers read success or failure from the
        // response.
        notifyCallbacks(response, null);
    }

    public ForgetPwdRequest setCredentials(String username, String captcha, String password) {
        this.username = username;
        this.captcha = captcha;
        this.password = password;
        return this;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getResetPasswordUrl();
    }
}
