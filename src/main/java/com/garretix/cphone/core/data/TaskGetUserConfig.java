/*
 * Fetches the user's invite code and balance with a GET request and stores them through the data
 * manager. doExecute only calls the server when the user is logged in; otherwise it hands back the
 * stored config through the handler.
 */
package com.garretix.cphone.core.data;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.cphone.core.typedef.UserConfig;

class TaskGetUserConfig extends TaskBase<UserConfig> {

    @Override
    protected void onRequestComplete(Result result) {
        // A fresh config is always built. On failure, listeners receive an empty UserConfig rather
        // than null, and the stored config is left unchanged.
        UserConfig userConfig = new UserConfig();
        if (result.isSucceed()) {
            UserConfigResult userConfigResult = (UserConfigResult) result;
            userConfig.setInviteCode(userConfigResult.userinfo.invite_code);
            userConfig.setMoney(userConfigResult.userinfo.money);

            m_dataManager.updateUserConfig(userConfig);
        }
        fireComplete(result, userConfig);
    }

    @Override
    protected void doExecute() {
        // Without a login the server is not asked. The stored config is then delivered
        // asynchronously through the handler.
        if (m_dataManager.hasLogin()) {
            request();
        } else {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    fireComplete(m_dataManager.getUserConfig());
                }
            });
        }
    }

    @Override
    protected String getUrl() {
        return UrlConfig.getUserConfig();
    }

    private int request() {
        return newRequest().setMethod(Requester.Method.Get)
                .request(UserConfigResult.class, this);
    }

    @Override
    public boolean equals(Object obj) {
        // Any two user-config tasks compare equal.
        return obj instanceof TaskGetUserConfig;
    }

    public static class UserConfigResult extends Result {
        @SerializedName(value = "userinfo")
        public UserInfo userinfo;

        static class UserInfo {
            @SerializedName(value = "money")
            public String money;

            @SerializedName(value = "invite_code")
            public String invite_code;
        }
    }
}
