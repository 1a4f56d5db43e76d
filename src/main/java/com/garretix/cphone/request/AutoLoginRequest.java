/*
 * Performs an automatic login. runRequest reads the stored account and auto-login key from
 * taskManager, clears uid, and sends them with device identifiers and client metadata, decoding
 * the reply as AutoLoginResponse. onResult either records the returned uid and session token plus
 * the username and mobile in the session info, or, on failure, shows a toast and logs out for one
 * specific result code. Either way the registered callbacks are notified with a null payload,
 * since the task's result type is Void.
 */
package com.garretix.cphone.request;

import com.google.gson.annotations.SerializedName;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.api.PackNameUtils;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.sak.DeviceUtil;
import com.garretix.util.log.LogManager;

class AutoLoginRequest extends ApiTask<Void>
{
    /**
     * Returns the int from execute; doExecute ignores it.
     */
    private int runRequest()
    {
        String userName = taskManager.getAccount();
        String loginKey = taskManager.getLoginKey();
        LogManager.info("requestLogin  userName: " + userName);
        // the auto-login key is a credential, so only its presence is logged
        LogManager.verbose("loginKey: " + (loginKey == null || loginKey.isEmpty() ? "<empty>" : "<hidden>"));

        // uid is cleared before the request goes out, so it holds the empty string until a
        // successful reply is handled.
        uid = "";

        showToast("Request_AutoLogin");

        return buildRequest()
                .addParam("mac", DeviceUtil.getMacAddrss())
                .addParam("imei", DeviceUtil.getImei())
                .addParam("deviceid", deviceId)
                .addParam("android_id", DeviceUtil.getAndroidId())
                .addParam("autologin_key", loginKey)
                .addParam("section", section)
                .addParam("username", userName)
                .addParam("client_ver", clientVersion)
                .addParam("signature", signature)
                .addParam("channel", channel)
                .execute(AutoLoginResponse.class, this);
    }

    @Override
    protected void doExecute()
    {
        runRequest();
    }

    @Override
    protected void onResult(BaseResponse response)
    {
        if (!response.isSuccess()) {
            showToast("Request_AutoLoginFail");
            LogManager.infoTagged(TAG, "request login fail. " + response.toString());
            // Result code 209 is the only failure that also logs the account out; any other
            // failure keeps the current login state and only toasts and logs.
            if (response.getResultCode() == 209) {
                taskManager.logout();
            }
        } else {
            final AutoLoginResponse entity = (AutoLoginResponse) response;
            // The uid and token are handed to setLoginInfo before the session info is filled, and
            // both are passed through PackNameUtils.trimLastThree before being logged.
            setLoginInfo(entity.uid, entity.sessionToken);

            taskManager.getSessionInfo().setPath(entity.username);
            taskManager.getSessionInfo().setTag(entity.mobile);
            LogManager.infoFormat(TAG, "Task login complete user(%s) uid(%s)  token(%s)",
                    taskManager.getAccount(), PackNameUtils.trimLastThree(entity.uid), PackNameUtils.trimLastThree(entity.sessionToken));

        }
        // Runs on both branches, so callers hear about failures as well as successes.
        notifyCallbacks(response, null);
    }

    @Override
    protected String getUrl()
    {
        return ApiUrls.getAutoLoginUrl();
    }

    @Override
    public boolean equals(Object o)
    {
        // Any two AutoLoginRequest instances compare equal, so code comparing requests with equals
        // treats every auto-login as the same request.
        return (o instanceof AutoLoginRequest);
    }


    static class AutoLoginResponse extends BaseResponse
    {
        @SerializedName("uid")
        String uid;

        @SerializedName("session_token")
        String sessionToken;

        @SerializedName("username")
        String username;

        @SerializedName("mobile")
        String mobile;
    }
}
