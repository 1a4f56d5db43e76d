/*
 * Gson-mapped record of one app: id, package name, display name and icon URL, with JSON keys set
 * by the annotations.
 */
package com.garretix.cphone.core.typedef;

import com.google.gson.annotations.SerializedName;

public class AppInfo {
    @SerializedName("id")
    public String appId;
    @SerializedName("packname")
    public String packName;
    @SerializedName("appname")
    public String appName;
    @SerializedName("icon")
    public String iconUrl;

    /**
     * Starts every field as an empty string rather than null, so fields absent from the JSON stay
     * empty instead of null.
     */
    public AppInfo() {
        appId = "";
        appName = "";
        packName = "";
        iconUrl = "";
    }

    public AppInfo(String Id, String pack, String name, String url) {
        appId = Id;
        appName = name;
        packName = pack;
        iconUrl = url;
    }
}
