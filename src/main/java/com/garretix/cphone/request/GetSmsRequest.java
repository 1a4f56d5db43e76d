package com.garretix.cphone.request;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;

/**
 * 发送验证码
 *
 */

class GetSmsRequest extends ApiTask<Void> {
    private String userName;

    private int runRequest() {
        showToast("Request_GetSms");
        return buildRequest().
                addParam("username", userName).
                execute(GetSmsResponse.class, this);
    }

    GetSmsRequest setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    @Override
    protected void doExecute() {
        runRequest();
    }

    /**
     * A failure only shows a toast. Callbacks still run with null data.
     */
    @Override
    protected void onResult(BaseResponse result) {
        if (!result.isSuccess()) {
            showToast("Request_GetSmsFail");
        }
        GetSmsRequest.GetSmsResponse response = (GetSmsRequest.GetSmsResponse) result;
        notifyCallbacks(result, null);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getCheckCodeUrl();
    }

    static class GetSmsResponse extends BaseResponse {
    }
}
