/*
 * Fetches the application configuration with a GET request. On success it builds an AppConfig from
 * the trial time, play time, VIP flag, share URL, detail-page URL and switch list, then stores it
 * in DataManager together with update info, play prompt and video-upload settings. Listeners then
 * receive the startup message carried in the response. On failure it reports an event and
 * completes with a null message. Any two instances compare equal, so only one config request is
 * ever matched in the factory's working list.
 */
package com.garretix.cphone.core.data;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.cloudCmd.StartupMessage;
import com.garretix.cphone.cloudCmd.UpdateInfo;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.typedef.AppConfig;
import com.garretix.cphone.core.typedef.PlayPrompt;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.cphone.core.typedef.VideoUpload;
import com.garretix.corassist.Utils.klog.KLog;

import java.util.HashMap;

public class TaskGetAppConfig extends TaskBase<StartupMessage> {
    /**
     * Gson fills these fields by their serialized names. Fields absent from the response keep Java
     * defaults: 0, false or null.
     */
    static class AppConfigResult  extends Result {
        @SerializedName("userPlayTime")
        int maxPlayTime;
        @SerializedName("liveUpdate")
        UpdateInfo updateInfo;
        @SerializedName("rushflag")
        boolean showReceiveVip;
        @SerializedName("playPrompt")
        PlayPrompt playPrompt;
        @SerializedName("videoUpload")
        VideoUpload videoUpload;
        @SerializedName("appdetailsurl")
        String appInfoPageUrl;
        @SerializedName("appshareurl")
        String appshareurl;
        @SerializedName("startupMsg")
        StartupMessage startupMsg;
        @SerializedName("switchlist")
        HashMap<String,Integer> switchlist;

        @SerializedName("trialtime")
        int trialTime;  //试用的秒数
    }


    @Override
    protected void onRequestComplete(Result result) {
        // Stays null when the request fails, so listeners receive the failed result with no
        // message.
        StartupMessage startupMsg = null;
        if (result.isSucceed()){
            // The cast holds because request() names AppConfigResult as the response class.
            AppConfigResult detail = (AppConfigResult)result;

            AppConfig config = new AppConfig(detail.appInfoPageUrl, detail.trialTime, detail.maxPlayTime,detail.showReceiveVip,detail.appshareurl,detail.switchlist);
            DataManager.getInstance().updateAppConfig(config,detail.updateInfo, detail.playPrompt, detail.videoUpload, detail.appshareurl);

            startupMsg = detail.startupMsg;
        } else {
            reportEvent("Request_AppConfigFail");
        }

        // Runs in both branches, so every request ends with exactly one completion.
        fireComplete(result, startupMsg);
    }



    @Override
    protected void doExecute() {
        request();
    }

    @Override
    protected String getUrl() {
        return UrlConfig.appConfigUrl(m_appChannel, m_appVersion);
    }

    @Override
    public boolean equals(Object o) {
        // Equality by type alone, with no arguments to compare.
        return (o instanceof  TaskGetAppConfig);
    }

    private int request() {

        KLog.d(LogTag, "request app config");
        reportEvent("Request_AppConfig");

        return newRequest()
                .setMethod(Requester.Method.Get)
                .request(AppConfigResult.class, this);
    }


}
