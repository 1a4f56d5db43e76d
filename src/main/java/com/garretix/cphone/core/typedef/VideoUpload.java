/*
 * VideoUpload holds two Gson-mapped values, read from the "upload" and "recordTime" JSON keys and
 * exposed through plain getters and setters. They stay false and 0 when a key is absent.
 */
package com.garretix.cphone.core.typedef;

import com.google.gson.annotations.SerializedName;

/***
 * 录像权限信息管理
 */
public class VideoUpload {

    //验证权限
    @SerializedName(value = "upload")
    boolean upload;
    @SerializedName(value = "recordTime")
    int recordTime;

    //Getter/Setter
    public boolean isUpload() {
        return upload;
    }
    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    //Getter/Setter
    public int getRecordTime() {
        return recordTime;
    }
    public void setRecordTime(int pRecordTime) {
        this.recordTime = pRecordTime;
    }
}
