/*
 * Fetches account details for a virtual id and splits them. The user name goes into a new UserInfo
 * stored by the data manager, while total HP, VIP end time and VIP type are written onto the main
 * device. doExecute uses the cached UserInfo unless an update is forced or the cache is empty.
 * Listeners get the new UserInfo on success and null on failure.
 */
package com.garretix.cphone.core.data;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.typedef.DeviceInfo;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.cphone.core.typedef.UserInfo;
import com.garretix.sak.Util;
import com.garretix.corassist.Utils.klog.KLog;

class TaskGetUserInfo extends TaskBase<UserInfo> {

    /**
     * Virtual id sent with the request. equals ignores it.
     */
    private String virtualId;

    TaskGetUserInfo() {
        super.tryTimes(2);
    }

    public TaskGetUserInfo set(String virtualId) {
        this.virtualId = virtualId;
        return this;
    }

    @Override
    protected void onRequestComplete(Result result) {
        UserInfo userInfo = null;
        if (result.isSucceed()) {
            userInfo = new UserInfo();
            UserInfoResult userInfoResult = (UserInfoResult) result;
            userInfo.setUserName(userInfoResult.userName);

            // HP and VIP data are stored on the main device, not on the UserInfo passed to
            // listeners.
            DeviceInfo sysDeviceInfo = m_dataManager.getMainDevice();
            sysDeviceInfo.setTotalHP(userInfoResult.totalHP);
            sysDeviceInfo.setVipEndTime(userInfoResult.vipEndTime);
            sysDeviceInfo.setVipType(userInfoResult.vipType);

            // The VIP end time is multiplied by 1000 before formatting, so it is treated as
            // seconds. For example, 1500000000 is formatted as 1500000000000 ms. The nick slot is
            // always logged as an empty string.
            KLog.fi(LogTag, "request user info succeed  name(%s)  nick(%s)   vipType(%s)  vipEndTime(%d-%s)  totalHp(%d)",
                    userInfo.getUserName(),
                    "",
                    sysDeviceInfo.getVipType().toString(),
                    sysDeviceInfo.getVipEndTime(),
                    Util.formatTimestamp(sysDeviceInfo.getVipEndTime() * 1000L),
                    sysDeviceInfo.getTotalHP());

            m_dataManager.updateUserInfo(userInfo);
        } else {
            KLog.e(LogTag, "request user info fail -> " + result.toString());
            reportEvent("Request_UserInfoFail");
        }
        // userInfo stays null on failure, so listeners must handle a null result.
        fireComplete(result, userInfo);
    }

    @Override
    protected void doExecute() {
        // The cache is used only when no update is forced and the stored UserInfo is not empty.
        if (isForceUpdate() || m_dataManager.getUserInfo().isEmpty()) {
            KLog.i(LogTag, "request user info.");
            request();
        } else {
            KLog.i(LogTag, "request user info. use cache data.");
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    fireComplete(m_dataManager.getUserInfo());
                }
            });
        }
    }

    @Override
    protected String getUrl() {
        return UrlConfig.userInfoUrl();
    }

    int request() {
        KLog.d(LogTag, "request user info");
        reportEvent("Request_UserInfo");
        return newRequest().add("virtualid", virtualId)
                .request(UserInfoResult.class, this);
    }

    @Override
    public boolean equals(Object obj) {
        // Any two user-info tasks compare equal, even with different virtual ids.
        return obj instanceof TaskGetUserInfo;
    }

    static class UserInfoResult extends Result {
        @SerializedName(value = "username")
        String userName = "";

        @SerializedName(value = "maxp")
        int totalHP;

        @SerializedName(value = "vipend")
        long vipEndTime;

        @SerializedName(value = "viplvl")
        int vipLevel;

        @SerializedName(value = "viptype")
        int vipType;
    }
}
