/*
 * Holds app-level play settings: the per-trial time limit, the maximum play time, the info-page
 * URL, the share URL, whether to show the VIP item, and a map of named switches. The no-argument
 * constructor keeps the field defaults and leaves the switch map null. The full constructor
 * overwrites every field at once. getAppInfoPageUrl is the only getter with logic.
 */
package com.garretix.cphone.core.typedef;

import android.text.TextUtils;

import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.setting.SettingManager;

import java.util.HashMap;

public class AppConfig {
    public static final String ENABLE_CLEAR_DEVICE = "enableClearDevice";
    int trialTimeLimit = 5 * 60;  //每次试玩时间限制(s)
    int maxPlayTime = 10 * 60; //最大试玩时间(s)
    String appInfoPageUrl = "";
    boolean needShowReceVipItem = true; //是否需要显示领取vip
    String appShareUrl = UrlConfig.getShareUrl();
    /**
     * Stays null when the no-argument constructor is used, so callers of getSwitchList must handle
     * null.
     */
    private HashMap<String, Integer> mSwitchList;

    public AppConfig() {
    }

    public AppConfig(String appInfoPageUrl, int trialTimeLimitSecond, int maxPlayTimeSecond, boolean needShowReceVipItem, String appShareUrl, HashMap<String, Integer> switchList) {
        this.appInfoPageUrl = appInfoPageUrl;
        this.trialTimeLimit = trialTimeLimitSecond;
        this.maxPlayTime = maxPlayTimeSecond;
        this.needShowReceVipItem = needShowReceVipItem;
        this.appShareUrl = appShareUrl;
        this.mSwitchList = switchList;
    }

    public int getMaxPlayTime() {
        return maxPlayTime;
    }

    public int getTrialTimeLimit() {
        return trialTimeLimit;
    }

    public boolean needShowReceiveVipItem() {
        return needShowReceVipItem;
    }

    /**
     * Lazily falls back to the value from SettingManager when the URL is null or empty, and caches
     * it in the field, so later calls skip the lookup unless that value was empty too.
     */
    public String getAppInfoPageUrl() {
        if (TextUtils.isEmpty(appInfoPageUrl)) {
            appInfoPageUrl = SettingManager.getInstance().getAppInfoPageUrl();
        }

        return appInfoPageUrl;
    }

    public HashMap<String, Integer> getSwitchList() {
        return mSwitchList;
    }

    public String getAppShareUrl() {
        return appShareUrl;
    }
}
