/*
 * Sends a logout request with no extra parameters. Only a successful reply clears the local login
 * through taskManager.logout; a failure just shows a toast and leaves the login in place.
 * Callbacks are notified in both cases with a null payload.
 */
package com.garretix.cphone.request;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.util.log.LogManager;

class LogoutRequest extends ApiTask<Void>
{
    @Override
    protected void doExecute()
    {
        runRequest();
    }

    @Override
    protected void onResult(BaseResponse response)
    {
        if (response.isSuccess()) {
            taskManager.logout();
        } else {
            showToast("Request_LogoutFail");
        }
        notifyCallbacks(response, null);
    }

    @Override
    protected String getUrl()
    {
        return ApiUrls.getLogoutUrl();
    }

    @Override
    public boolean equals(Object o)
    {
        // All LogoutRequest instances compare equal.
        return (o instanceof LogoutRequest);
    }


    int runRequest()
    {
        LogManager.infoTagged(TAG, "request logout");
        showToast("Request_Logout");
        return buildRequest()
                .execute(LogoutResponse.class, this);
    }

    static class LogoutResponse extends BaseResponse
    {
    }

}
