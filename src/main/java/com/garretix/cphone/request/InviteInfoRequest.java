/*
 * Fetches the user's invite code and balance with a GET request, unless the server config is in
 * debug mode or the account has no phone. In that case the session list info held by taskManager
 * is posted back through the handler with no network call. On success the invite code and money go
 * into a new FileInfo, as its name and size, which is stored as the device group and passed to
 * callbacks; on failure the callbacks get an empty FileInfo.
 */
package com.garretix.cphone.request;

import com.google.gson.annotations.SerializedName;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.api.ServerConfig;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.FileInfo;

class InviteInfoRequest extends ApiTask<FileInfo>
{
    private int runRequest(){
        return buildRequest().setMethod(ApiRequest.HttpMethod.Get).execute(InviteInfoResponse.class, this);
    }

    @Override
    protected void doExecute() {
        if (ServerConfig.isDebugMode() || !taskManager.hasUserPhone()){
            // Posting defers delivery to the handler's queue, so the result arrives after
            // doExecute returns, as it would on the network path.
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    sendResult(taskManager.getSessionListInfo());
                }
            });
        } else {
            runRequest();
        }
    }

    @Override
    protected void onResult(BaseResponse response){

        FileInfo fileInfo = new FileInfo();
        if (response.isSuccess()) {
            InviteInfoResponse inviteInfoResponse = (InviteInfoResponse) response;
            fileInfo.setName(inviteInfoResponse.userInfo.inviteCode);
            fileInfo.setSize(inviteInfoResponse.userInfo.money);
            taskManager.setDeviceGroup(fileInfo);
        }
        notifyCallbacks(response, fileInfo);
    }

    @Override
    protected String getUrl(){
        return ApiUrls.getUserConfigUrl();
    }

    @Override
    public boolean equals(Object o) {
        // All InviteInfoRequest instances compare equal.
        return (o instanceof InviteInfoRequest);
    }

    public static class InviteInfoResponse extends BaseResponse
    {

        @SerializedName("userinfo")
        public InviteUserInfo userInfo;


        static class InviteUserInfo
        {
            @SerializedName("invite_code")
            public String inviteCode;

            @SerializedName("money")
            public String money;
        }


    }
}
