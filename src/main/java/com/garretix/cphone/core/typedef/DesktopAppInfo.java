/*
 * Gson-mapped description of one desktop icon: its package, name, icon (either a URL or a local
 * resource id), lock state, required points, folder, review status, multitask flag and position.
 * The AppStatus_ constants name the values of status.
 */
package com.garretix.cphone.core.typedef;

import com.google.gson.annotations.SerializedName;

public class DesktopAppInfo {
    public static final int AppStatus_OK = 0;
    public static final int AppStatus_Reviewing = 1;
    public static final int AppStatus_Denied = 2;
    @SerializedName("appname")
    public String appName = "";
    @SerializedName("packname")
    public String packName = "";
    @SerializedName("icon")
    public String iconUrl = "";
    @SerializedName("lock")
    int lockStatus = 0;
    public int iconResId = 0;
    @SerializedName("pval")
    public int needHp = 0;
    @SerializedName("folder")
    public String folderName = "";
    @SerializedName("status")
    public int status = 0;

    @SerializedName("plugin")
    public boolean multiTask = false;
    @SerializedName("pos")
    public int index;

    public DesktopAppInfo(String pack, String name, String url, int lockStatus, int pos) {
        appName = name;
        packName = pack;
        iconUrl = url;

        this.lockStatus = lockStatus;
        index = pos;
    }

    /**
     * Variant for icons drawn from a local resource; it leaves iconUrl empty and index at 0.
     */
    public DesktopAppInfo(String pack, String name, int resId, int lockStatus) {
        appName = name;
        packName = pack;
        iconResId = resId;

        this.lockStatus = lockStatus;
    }

    public boolean canDelete() {
        return lockStatus == 0;
    }
}
