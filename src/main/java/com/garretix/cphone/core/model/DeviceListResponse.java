/*
 * Response whose "data" array Gson reads into DeviceDetail entries, alongside the code and message
 * from BaseResponse. Each entry is a flat set of strings describing one cloud device's hardware,
 * network, OS and identifiers, tied to a device by its virtual id.
 */
package com.garretix.cphone.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceListResponse extends BaseResponse {
    @SerializedName("data")
    public List<DeviceDetail> devices;


    /**
     * Every field starts as an empty string, so keys missing from the JSON read as "" rather than
     * null.
     */
    public static class DeviceDetail {
        @SerializedName("tag")
        public String tag="";
        @SerializedName("model")
        public String model="";
        @SerializedName("mac")
        public String mac="";
        @SerializedName("net")
        public String net="";
        @SerializedName("osv")
        public String osVersion="";
        @SerializedName("android_ver")
        public String androidVersion="";
        @SerializedName("android_id")
        public String androidId="";
        @SerializedName("serial")
        public String serial="";
        @SerializedName("imei")
        public String imei="";
        @SerializedName("imsi")
        public String imsi="";
        @SerializedName("os")
        public String os="";
        @SerializedName("sdkver")
        public String sdkVersion="";
        @SerializedName("virtualid")
        public String virtualId="";
    }
}
