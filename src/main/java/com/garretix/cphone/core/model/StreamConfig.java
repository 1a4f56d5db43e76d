package com.garretix.cphone.core.model;

import android.text.TextUtils;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.config.AppPrefs;

import java.util.HashMap;

/**
 * Holds stream timeouts, retry count, region and device id; the no-arg constructor keeps these
 * field defaults, and region is read from ApiUrls.getSiteUrl() when the object is built.
 */
public class StreamConfig {
    int shortTimeout=300;
    int longTimeout=600;
    boolean enabled=true;
    int retryCount=0;
    String region=ApiUrls.getSiteUrl();
    String  deviceId="";

    private HashMap<String,Integer> extras;

    public StreamConfig(){

    }
    public StreamConfig(String devId,int shortTimeout,int longTimeout,boolean enabled,String region,HashMap<String,Integer> extras,int retryCount){
        this.deviceId=devId;
        this.shortTimeout=shortTimeout;
        this.longTimeout=longTimeout;
        this.enabled=enabled;
        this.region=region;
        this.extras=extras;
        this.retryCount=retryCount;
    }

    public int getLongTimeout(){
        return longTimeout;
    }
    public int getShortTimeout(){
        return shortTimeout;
    }

    public boolean isEnabled(){
        return enabled;
    }
    public String getDeviceId(){
        // An empty device id is filled from AppPrefs on first read and then kept in the field, so
        // later reads skip the lookup.
        if(TextUtils.isEmpty(deviceId)){
            deviceId= AppPrefs.getInstance().getAppInfoPageUrl();
        }
        return deviceId;
    }

    public int getRetryCount(){
        return retryCount;
    }

    /**
     * Null unless the full constructor supplied a map.
     */
    public HashMap<String,Integer> getExtras(){
      return extras;
    }

    public String getRegion() {
        return region;
    }
}
