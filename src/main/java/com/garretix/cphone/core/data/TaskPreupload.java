/*
 * Asks the server about an APK before uploading it, sending its path, MD5, version-tagged package
 * name, position and virtual id. The reply object itself is the task's result. It carries the
 * upload URL, app details, HP cost, lock state and whether the server already has the file. All
 * parameters must be given through set before execute, since doExecute sends them at once.
 */
package com.garretix.cphone.core.data;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.corassist.Utils.klog.KLog;

public class TaskPreupload extends TaskBase<TaskPreupload.PreuploadApkResult>{

    private String filePath;

    @Override
    protected void onRequestComplete(Result res) {
        // Stays null on failure, so listeners get the reply only when it succeeded.
        PreuploadApkResult preuploadApkResult = null;
        if (res.isSucceed()) {
            preuploadApkResult = (PreuploadApkResult) res;
        }

        fireComplete(res, preuploadApkResult);
    }

    @Override
    protected void doExecute() {
        request();
    }

    private String packName;
    private int verCode;
    private String fileMd5;
    private int position;
    private String virtualId;

    public TaskPreupload set(String filePath, String packName,
                             int verCode, String fileMd5, int position, String virtualId) {
        this.filePath = filePath;
        this.packName = packName;
        this.verCode = verCode;
        this.fileMd5 = fileMd5;
        this.position = position;
        this.virtualId = virtualId;
        return this;
    }

    @Override
    protected String getUrl() {
        return UrlConfig.preuploadApkUrl();
    }

    private int request() {
        // Package name and version code are joined with a hyphen. For example, com.example.app and
        // 12 give com.example.app-12.
        String realPackName = packName + "-" + verCode;
        KLog.fi(LogTag, "request preupload apk, packName(%s)  md5(%s)  position(%d)", realPackName, fileMd5, position);
        reportEvent("Request_PreUpload");
        return newRequest().add("virtualid", virtualId)
                .add("uploadname", filePath)
                .add("md5", fileMd5).add("packname", realPackName)
                .add("pos", position).
                        add("section", m_garreTixSection)
                .request(PreuploadApkResult.class, this);
    }

    public static class PreuploadApkResult extends Result {
        @SerializedName(value = "url")
        public String uploadUrl;

        @SerializedName(value = "packname")
        public String packName;

        @SerializedName(value = "appname")
        public String appName;

        @SerializedName(value = "pval")
        public int needHp;

        @SerializedName(value = "status")
        public int status;

        @SerializedName(value = "icon")
        public String iconUrl;

        @SerializedName(value = "lock")
        public int lockStatus = 0;

        /**
         * Status 1 means the server already has the file; any other value counts as not present.
         */
        public boolean isExists() {
            return status == 1;
        }
    }
}
