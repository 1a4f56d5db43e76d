/*
 * Carries the update record from the server JSON (version, download URL, file MD5, description and
 * numeric updateType) and turns it into an UpdateType after the inherited AppFilter check.
 */
package com.garretix.cphone.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateInfo extends AppFilter {
    /**
     * 版本号
     */
    @SerializedName("ver")
    @Expose
    public String version;

    /**
     * 下载地址
     */
    @SerializedName("url")
    @Expose
    public String url;

    /**
     * apk文件md5
     */
    @SerializedName("md5")
    @Expose
    public String md5;

    /**
     * 描述
     */
    @SerializedName("desc")
    @Expose
    public String description;

    /**
     * updateType
     * 0: None
     * 1: Normal
     * 2: Recommend
     * 3: Force
     */
    @SerializedName("updateType")
    @Expose
    private int updateType = 0;

    /**
     * 根据当前已安装的app版本返回不同的更新类型
     *
     * @return 更新类型
     */
    public UpdateType describeUserType() {
        userType = 7;
        // fromCode maps unknown codes to None, and even a valid type such as 3 (Force) becomes
        // None when isEnabled() rejects this install.
        UpdateType type = UpdateType.fromCode(updateType);
        if (!isEnabled()) {
            return UpdateType.None;
        }
        return type;
    }
}
