package com.garretix.cphone.request;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.util.log.LogManager;

/**
 * 预上传
 *
 */

public class PreUploadRequest extends ApiTask<PreUploadRequest.PreUploadResponse> {
    private String userName;
    private String packageBase;
    private int versionCode;
    private String md5;
    private int position;
    private String virtualId;

    /**
     * packname is the base joined to the version code by a dash: "com.x.app" with 12 gives
     * "com.x.app-12".
     */
    private int runRequest() {
        String packName = packageBase + "-" + String.valueOf(versionCode);

        LogManager.infoFormat(TAG, "request preupload apk, packName(%s)  md5(%s)  position(%d)",
                packName, md5, position);
        showToast("Request_PreUpload");
        return buildRequest().
                addParam("virtualid", virtualId).
                addParam("uploadname", userName).
                addParam("md5", md5).
                addParam("packname", packName).
                addParam("pos", position).
                addParam("section", section).
                execute(PreUploadResponse.class, this);
    }

    public PreUploadRequest setParams(String userName, String packName,
                                      int versionCode, String md5, int pos, String virtualId) {
        this.userName = userName;
        this.packageBase = packName;
        this.versionCode = versionCode;
        this.md5 = md5;
        this.position = pos;
        this.virtualId = virtualId;
        return this;
    }

    @Override
    protected void doExecute() {
        runRequest();
    }

    @Override
    protected void onResult(BaseResponse response) {
        // Callbacks get the typed response only on success; otherwise they get null alongside the
        // raw result.
        notifyCallbacks(response, response.isSuccess() ? (PreUploadResponse) response : null);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getUploadApkUrl();
    }

    /**
     * Gson fills these fields from the JSON keys named in SerializedName.
     */
    public static class PreUploadResponse extends BaseResponse {
        @SerializedName(value = "status")
        public int status;
        @SerializedName(value = "url")
        public String url;
        @SerializedName(value = "appname")
        public String appName;
        @SerializedName(value = "packname")
        public String packName;
        @SerializedName(value = "pval")
        public int progressValue;
        @SerializedName(value = "lock")
        public int lock = 0;
        @SerializedName(value = "icon")
        public String icon;

        /**
         * Only status 1 counts as OK. This check is separate from isSuccess on the base response.
         */
        public boolean isStatusOk() {
            return status == 1;
        }
    }
}
