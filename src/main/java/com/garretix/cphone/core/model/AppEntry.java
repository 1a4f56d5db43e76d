/*
 * Holds one app as exchanged in JSON through Gson, with its package, display name, icon link,
 * plugin flag, priority, status, lock state, position, slot and folder. The two constructors fill
 * either the position-based or the slot-based subset.
 */
package com.garretix.cphone.core.model;

import com.google.gson.annotations.SerializedName;

public class AppEntry {
    @SerializedName("packname")
    public String packageName="";
    @SerializedName("appname")
    public String appName="";
    @SerializedName("icon")
    public String iconUrl="";
    @SerializedName("plugin")
    public boolean plugin =false;
    @SerializedName("pval")
    public int priorityValue=0;
    @SerializedName("status")
    public int status=0;

    /**
     * Package-private, so outside this package the lock state is read only through isUnlocked,
     * where 0 means unlocked and any other value means locked.
     */
    @SerializedName("lock")
    int locked=0;
    @SerializedName("pos")
    public int position;


    /**
     * With no SerializedName, Gson uses the field name "slot" as its JSON key.
     */
    public int slot=0;
    @SerializedName("folder")
    public String  folder="";

    public AppEntry(String packageName, String name, String iconUrl, int lockStatus, int position) {
        this.appName=name;
        this.packageName=packageName;
        this.iconUrl=iconUrl;
        this.locked=lockStatus;
        this.position=position;
    }

    public boolean isUnlocked(){
        return locked==0;
    }

    public AppEntry(String packageName, String name, int slot, int locked) {
        this.appName=name;
        this.packageName=packageName;
        this.slot=slot;
        this.locked=locked;
    }
}
