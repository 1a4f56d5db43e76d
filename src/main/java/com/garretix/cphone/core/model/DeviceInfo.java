/*
 * Describes the local device for JSON through Gson. It carries identity, hardware and build
 * fields, screen density and resolution, RAM, network and phone type, operator and SIM operator
 * names, numbers and countries, and the filesystem block size and count. Only clientId starts with
 * a value, so the other strings stay null and the numbers stay zero until they are assigned.
 */
package com.garretix.cphone.core.model;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    @SerializedName("device_id")
    public String deviceId;


    @SerializedName("manufacturer")
    public String manufacturer;
    @SerializedName("model")
    public String model;
    @SerializedName("ram")
    public long ram;
    @SerializedName("dpi")
    public int dpi;
    @SerializedName("resolution")
    public String resolution;
    @SerializedName("brand")
    public String brand;
    @SerializedName("board")
    public String board;
    @SerializedName("device")
    public String device;
    @SerializedName("bootloader")
    public String bootloader;
    @SerializedName("display")
    public String display;
    @SerializedName("fingerprint")
    public String fingerprint;
    @SerializedName("hardware")
    public String hardware;

    @SerializedName("host")
    public String host;

    @SerializedName("product")
    public String product;
    @SerializedName("release")
    public String release;
    @SerializedName("serial")
    public String serial;
    @SerializedName("tags")
    public String tags;
    @SerializedName("user")
    public String user;

    @SerializedName("networkType")
    public String networkType;
    @SerializedName("phoneType")
    public String phoneType;
    /**
     * The operator fields use short JSON keys such as "opeAlpha" that differ from their Java
     * names; the key is what goes on the wire.
     */
    @SerializedName("opeAlpha")
    public String operatorAlpha;
    @SerializedName("opeNumeric")
    public String operatorNumeric;
    @SerializedName("opeCountry")
    public String operatorCountry;

    @SerializedName("simOpeAlpha")
    public  String simOperatorAlpha;
    @SerializedName("simOpeNumeric")
    public String simOperatorNumeric;
    @SerializedName("simOpeCountry")
    public String  simOperatorCountry;

    /**
     * Block size and count are longs, so values beyond the int range fit.
     */
    @SerializedName("fsBlockSize")
    public long fsBlockSize;
    @SerializedName("fsBlockCount")
    public long fsBlockCount;

    @SerializedName("cid")
    public String clientId="";

}
