package com.garretix.cphone.core.model;

import android.text.TextUtils;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.config.AppPrefs;

import java.util.HashMap;

/**
 * Holds the trial and play time limits, the save-overdue days, the app share URL and the app info
 * page URL; the no-arg constructor keeps these field defaults, and appShareUrl is read from
 * ApiUrls.getSiteUrl() when the object is built.
 */
public class AppConfig {
    int trialTimeLimit=300;
    int maxPlayTime=600;
    boolean needShowReceVipItem=true;
    int saveOverdue=0;
    String appShareUrl=ApiUrls.getSiteUrl();
    String  appInfoPageUrl="";

    private HashMap<String,Integer> switchList;

    public AppConfig(){

    }
    public AppConfig(String appInfoPageUrl,int trialTimeLimit,int maxPlayTime,boolean needShowReceVipItem,String appShareUrl,HashMap<String,Integer> switchList,int saveOverdue){
        this.appInfoPageUrl=appInfoPageUrl;
        this.trialTimeLimit=trialTimeLimit;
        this.maxPlayTime=maxPlayTime;
        this.needShowReceVipItem=needShowReceVipItem;
        this.appShareUrl=appShareUrl;
        this.switchList=switchList;
        this.saveOverdue=saveOverdue;
    }

    public int getMaxPlayTime(){
        return maxPlayTime;
    }
    public int getTrialTimeLimit(){
        return trialTimeLimit;
    }

    public boolean needShowReceiveVipItem(){
        return needShowReceVipItem;
    }
    public String getAppInfoPageUrl(){
        // An empty URL is filled from AppPrefs on first read and then kept in the field, so
        // later reads skip the lookup.
        if(TextUtils.isEmpty(appInfoPageUrl)){
            appInfoPageUrl= AppPrefs.getInstance().getAppInfoPageUrl();
        }
        return appInfoPageUrl;
    }

    public int getSaveOverdue(){
        return saveOverdue;
    }

    /**
     * Null unless the full constructor supplied a map.
     */
    public HashMap<String,Integer> getSwitchList(){
      return switchList;
    }

    public String getAppShareUrl() {
        return appShareUrl;
    }
}
