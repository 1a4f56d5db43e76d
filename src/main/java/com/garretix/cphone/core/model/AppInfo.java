/*
 * Carries one app's id, name, package and icon link as read from or written to JSON through Gson.
 */
package com.garretix.cphone.core.model;

import com.google.gson.annotations.SerializedName;

public class AppInfo {
    @SerializedName("id")
    public String appId="";
    @SerializedName("appname")
    public String appName="";

    @SerializedName("packname")
    public String packageName="";
    @SerializedName("icon")
    public String iconUrl="";
}
