package com.garretix.cphone.request;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.util.log.LogManager;

/**
 * 发送验证码
 *
 */

public class SendCaptchaRequest extends ApiTask<Void> {
    /**
     * These defaults apply when setParams is not called: empty receiver and user name, and both
     * types set to 1.
     */
    private String receiver = "";
    private String userName = "";
    private int receiveType = 1;
    private int captchaType = 1;

    /**
     * recv_type, recv and capt_type are sent under those names, along with username.
     */
    public SendCaptchaRequest setParams(int recv_type, String userName, String recv, int capt_type) {
        this.receiveType = recv_type;
        this.userName = userName;
        this.receiver = recv;
        this.captchaType = capt_type;
        return this;
    }

    @Override
    protected void doExecute() {
        LogManager.verboseFormat(TAG, "request send captcha recv_type(%d) rece(%s) capt_type(%d)", receiveType, receiver, captchaType);

        buildRequest().
                addParam("recv_type", receiveType).
                addParam("recv", receiver).
                addParam("capt_type", captchaType).
                addParam("username", userName).
                execute(BaseResponse.class, this);
    }

    @Override
    protected void onResult(BaseResponse result) {
        notifyCallbacks(result, null);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getCaptchaUrl();
    }
}
