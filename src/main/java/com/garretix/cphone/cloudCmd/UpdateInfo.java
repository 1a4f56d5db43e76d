/*
 * Update description parsed from JSON: version, text, MD5, download URL and a numeric update type.
 */
package com.garretix.cphone.cloudCmd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateInfo extends AppFilter {

    public @Expose @SerializedName("ver") String ver;
    public @Expose @SerializedName("desc") String desc;
    public @Expose @SerializedName("md5") String md5;
    public @Expose @SerializedName("url") String url;

    @Expose @SerializedName("updateType")
    private int uType = 0;

    public UpdateInfo(){

    }

    /**
     * Maps the numeric updateType to an UpdateType, but returns None when the inherited isEnable()
     * rejects this entry.
     */
    public UpdateType getUpdateType(){
        this.userType = 7;
        UpdateType updateType = UpdateType.valueOf(uType);

        if(!isEnable()){
            updateType = UpdateType.None;
        }

        return updateType;
    }


    public void debugUpdate(){
        super.debugUpdate();
    }

}
