/*
 * Holds a startup message parsed from JSON and decides whether it may be shown. It needs a title
 * and content and must pass the base MessageInfo check, and the current time must lie within
 * validBegin..validEnd, both ends inclusive. The getters fill in defaults: zero show times for
 * fatal messages, and 4000 when livetime is missing or not positive.
 */
package com.garretix.cphone.message;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.garretix.util.DateUtils;

/**
 * 启动消息封装类
 */
public class StartupMessage extends MessageInfo {
    @SerializedName("validBegin")
    private String validBegin;

    @SerializedName("validEnd")
    private String validEnd;

    // 展示次数
    @SerializedName("showtimes")
    private int showTimes;

    // 展示类型 popup 或 toast
    @SerializedName("type")
    private String type = "popup";

    // 是否为致命提示
    @SerializedName("fatal")
    private boolean fatal;

    // toast显示时长
    @SerializedName("livetime")
    private int livetime;


    public StartupMessage() {
        super("CmdStartupMessage");
    }

    @Override
    public boolean isEnabled() {
        userType = 7;
        if (TextUtils.isEmpty(getTitle()) || TextUtils.isEmpty(getContent())) {
            return false;
        }

        boolean result = super.isEnabled();
        if (result) {
            long startTime = DateUtils.parseTime(validBegin);
            long endTime = DateUtils.parseTime(validEnd);
            long currentTime = System.currentTimeMillis();

            result = startTime <= currentTime && currentTime <= endTime;
        }
        return result;
    }

    public boolean isToast() {
        // Only the exact value "toast" selects a toast; any other value, including the "popup"
        // default, does not.
        return !TextUtils.isEmpty(type) && type.equals("toast");
    }

    public boolean isFatal() {
        return fatal;
    }

    public int getShowTimes() {
        return isFatal() ? 0 : showTimes;
    }

    public int getLiveTime() {
        if (livetime <= 0) {
            // The default is written back into the field, so later calls return it directly.
            livetime = 4000;
        }
        return livetime;
    }
}
