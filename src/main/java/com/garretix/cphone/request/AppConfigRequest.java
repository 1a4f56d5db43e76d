/*
 * Fetches app configuration with a GET request and applies the reply to CPhoneManager. doExecute
 * starts the request. onResult receives the parsed AppConfigResponse, builds an AppConfig from
 * seven of its fields and passes it to applyCloudState together with the update, prompt, upload
 * and share-url fields. It then hands the startup message to the callbacks. On failure the
 * callbacks still run, with a null message. The URL is built from the two constructor arguments
 * plus the inherited channel and clientVersion.
 */
package com.garretix.cphone.request;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.PromptConfig;
import com.garretix.cphone.core.model.RecordSettings;
import com.garretix.cphone.core.model.AppConfig;
import com.garretix.cphone.message.StartupMessage;
import com.garretix.cphone.message.UpdateInfo;
import com.garretix.util.log.LogManager;

import java.util.HashMap;

/**
 * Request app configure information from server.
 */
public class AppConfigRequest extends ApiTask<StartupMessage> {

    /**
     * The empty-string defaults are always overwritten by the constructor, so null arguments end
     * up stored as null.
     */
    private String clientId = "", channel2 = "";

    public AppConfigRequest(String clientId, String channel2) {
        this.clientId = clientId;
        this.channel2 = channel2;
    }

    /**
     * The reply is parsed as AppConfigResponse with this task as the result handler; the int that
     * execute returns is discarded by doExecute.
     */
    private int runRequest()
    {
        LogManager.debugTagged(TAG, "request app config");
        showToast("Request_AppConfig");

        return buildRequest().setMethod(ApiRequest.HttpMethod.Get)
                .execute(AppConfigResponse.class, this);
    }

    @Override
    protected void doExecute() {
        runRequest();
    }

    @Override
    protected void onResult(BaseResponse response) {
        StartupMessage message = null;

        // The cast is done only on success; a failed response need not be an AppConfigResponse.
        if (response.isSuccess()) {
            final AppConfigResponse configResponse = (AppConfigResponse) response;

            // Argument order must match the AppConfig constructor: details url, trial time, play
            // time, rush flag, share url, switch list, save overdue.
            AppConfig cloudState = new AppConfig(configResponse.appDetailsUrl,
                    configResponse.trialTime,
                    configResponse.playTime,
                    configResponse.rushFlag,
                    configResponse.appShareUrl,
                    configResponse.switchList,
                    configResponse.saveOverdue);

            // appShareUrl goes in twice: inside AppConfig and as a separate argument.
            CPhoneManager.getInstance().applyCloudState(cloudState,
                    configResponse.liveUpdate,
                    configResponse.playPrompt,
                    configResponse.videoUploadConfig,
                    configResponse.appShareUrl);

            message = configResponse.startupMessage;
        } else {
            showToast("Request_AppConfigFail");
        }

        // Runs on both branches so callers always hear back; message is null on failure and also
        // when the reply has no startupMsg key.
        notifyCallbacks(response, message);
    }

    @Override
    protected String getUrl() {
       return ApiUrls.getAppConfigUrl(clientId, channel2,  channel, clientVersion);
    }

    @Override
    public boolean equals(Object o) {
        // Any two AppConfigRequest instances are equal, so equality-based lookups treat all of
        // them as one request.
        return o instanceof AppConfigRequest;
    }

    /**
     * app config response
     */
    static class AppConfigResponse extends BaseResponse {
        // app live update information
        @SerializedName("liveUpdate")
        UpdateInfo liveUpdate;

        @SerializedName("startupMsg")
        StartupMessage startupMessage;

        @SerializedName("appdetailsurl")
        String appDetailsUrl;

        // trial time
        @SerializedName("trialtime")
        int trialTime;

        // play time
        @SerializedName("userPlayTime")
        int playTime;

        @SerializedName("rushflag")
        boolean rushFlag;

        @SerializedName("videoUpload")
        RecordSettings videoUploadConfig;

        @SerializedName("playPrompt")
        PromptConfig playPrompt;

        @SerializedName("appshareurl")
        String appShareUrl;

        /**
         * Gson fills this from a JSON object with string keys and integer values; it stays null
         * when the key is absent.
         */
        @SerializedName("switchlist")
        HashMap<String, Integer> switchList;

        @SerializedName("saveOverdue")
        int saveOverdue;

    }
}
