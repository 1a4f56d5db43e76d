/*
 * Loads the account's profile and plan details. doExecute answers from the cached session info
 * when the timer has not expired and its path is set; otherwise runRequest sends virtualId to the
 * person-info endpoint. On success onResult builds a fresh PathSelection holding the username,
 * writes the max product count, VIP end time and VIP type onto the first device, and stores the
 * new selection as the session info; on failure it shows a toast. Callbacks receive the new
 * selection, or null.
 */
package com.garretix.cphone.request;

import com.google.gson.annotations.SerializedName;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.DeviceRecord;
import com.garretix.cphone.core.model.PathSelection;
import com.garretix.util.DateUtils;
import com.garretix.util.log.LogManager;

class UserInfoRequest extends ApiTask<PathSelection>
{
    private String virtualId;

    UserInfoRequest()
    {
        // Set once at construction, so every user-info request uses a page size of 2.
        super.applyPageSize(2);
    }

    @Override
    protected void doExecute()
    {
        // Both conditions must hold to use the cache; an expired timer or an empty path forces a
        // network request.
        if (!isTimeout() && !taskManager.getSessionInfo().isPathEmpty()) {
            LogManager.infoTagged(TAG, "request user info. use cache data.");
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    sendResult(taskManager.getSessionInfo());
                }
            });
        } else {
            LogManager.infoTagged(TAG, "request user info.");
            runRequest();
        }
    }

    @Override
    protected void onResult(BaseResponse response)
    {
        PathSelection session = null;

        if (response.isSuccess()) {
            session = new PathSelection();
            final UserInfoResponse entity = (UserInfoResponse) response;
            session.setPath(entity.username);

            final DeviceRecord first = taskManager.getFirstDevice();
            // These values go to taskManager's first device, not to the device named by virtualId.
            first.setPVal(entity.maxProductCount);
            first.setEndTime(entity.vipEndTime);
            first.setType(entity.vipType);

            // vipEndTime is read as seconds and multiplied by 1000 before formatting, so
            // 1700000000 becomes 1700000000000 ms; the nickname slot is logged as an empty string.
            LogManager.infoFormat(TAG, "request user info succeed  name(%s)  nick(%s)   vipType(%s)  vipEndTime(%d-%s)  totalHp(%d)",
                    session.getPath(), "", first.getType().toString(), first.getEndTime(), DateUtils.formatTime(first.getEndTime() * 1000L), first.getPVal());

            // Replacing the session info here lets a later doExecute take the cached branch, as
            // long as isPathEmpty reports false and the timeout has not passed.
            taskManager.setSessionInfo(session);
        } else {
            LogManager.errorTagged(TAG, "request user info fail -> " + response.toString());
            showToast("Request_UserInfoFail");
        }
        notifyCallbacks(response, session);
    }

    @Override
    protected String getUrl()
    {
        return ApiUrls.getPersonInfoUrl();
    }

    public UserInfoRequest setVirtualId(String virtualId)
    {
        this.virtualId = virtualId;
        return this;
    }

    @Override
    public boolean equals(Object o)
    {
        // All UserInfoRequest instances compare equal, whatever their virtualId.
        return (o instanceof UserInfoRequest);
    }

    int runRequest()
    {
        LogManager.debugTagged(TAG, "request user info");
        showToast("Request_UserInfo");
        return buildRequest()
                .addParam("virtualid", virtualId)
                .execute(UserInfoResponse.class, this);
    }

    static class UserInfoResponse extends BaseResponse
    {
        @SerializedName("username")
        String username = "";

        @SerializedName("viptype")
        int vipType;

        @SerializedName("vipend")
        long vipEndTime;

        @SerializedName("maxp")
        int maxProductCount;
    }
}
