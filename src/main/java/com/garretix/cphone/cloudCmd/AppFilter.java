/*
 * Decides whether a cloud item applies to this install. It checks three things in order: the user
 * category bitmask against the main device, a semicolon-separated channel list against the app's
 * channel, and the version name and code ranges against the running version. The criteria come
 * from JSON-mapped fields or from the setters. isEnable logs each step, returns false at the first
 * check that fails, and returns true only when all three pass.
 */
package com.garretix.cphone.cloudCmd;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.core.DataDef;
import com.garretix.cphone.core.data.DataManager;
import com.garretix.cphone.core.typedef.DeviceInfo;
import com.garretix.corassist.Utils.klog.KLog;

public class AppFilter {
    /**
     * Bit flags combined in userType. UserType_All is 0x7, and isEnable treats both 0 and 0x7 as
     * no user-category restriction.
     */
    protected static final int UserType_Ordinary = 0x1;
    protected static final int UserType_Vip = 0x2;
    protected static final int UserType_SVip = 0x4;
    protected static final int UserType_All = UserType_Ordinary | UserType_Vip | UserType_SVip;

    protected final static String LogTag = DataDef.LogTag + "Filter";

    /**
     * Each default lets every install pass its check: an empty channel, zero version codes, null
     * version names and all user types.
     */
    @Expose
    @SerializedName("channel")
    protected String channel = "";

    @Expose
    @SerializedName("minVerCode")
    protected int minVerCode;

    @Expose
    @SerializedName("maxVerCode")
    protected int maxVerCode;

    @Expose
    @SerializedName("minVer")
    protected String minVer;

    @Expose
    @SerializedName("maxVer")
    protected String maxVer;

    @Expose
    @SerializedName("userType")
    protected int userType = UserType_All;

    public void setMaxVer(String maxVer) {
        this.maxVer = maxVer;
    }

    public void setMinVer(String minVer) {
        this.minVer = minVer;
    }

    public void setMaxVerCode(int maxVerCode) {
        this.maxVerCode = maxVerCode;
    }

    public void setMinVerCode(int minVerCode) {
        this.minVerCode = minVerCode;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }


    public void debugUpdate() {
    }

    // "major.minor" -> (major << 16 | minor); defVal when missing or malformed
    private int getVersionValue(String verString, int defVal) {
        int value = defVal;
        if (!TextUtils.isEmpty(verString)) {
            int pos = verString.indexOf('.');
            if (pos >= 0) {
                try {
                    final int pri = Integer.valueOf(verString.substring(0, pos));
                    final int sub = Integer.valueOf(verString.substring(pos + 1, verString.length()));
                    // Shift binds tighter than |, so "2.19" gives (2 << 16) | 19 = 131091. For
                    // "2.19.3" the minor part is "19.3", which throws and leaves defVal, and "2"
                    // with no dot also returns defVal.
                    value = pri << 16 | sub;
                } catch (Exception ignored) {
                }
            }
        }
        return value;
    }

    private String getUserTypeDesc() {
        String desc = "";
        // Used only for logging. For example, userType 3 gives "ordinary;vip;", and bits outside
        // 0x7 add nothing.
        if (userType == 0 || userType == UserType_All) desc = "All";
        else {
            if ((userType & UserType_Ordinary) != 0)
                desc += "ordinary;";
            if ((userType & UserType_Vip) != 0)
                desc += "vip;";
            if ((userType & UserType_SVip) != 0)
                desc += "svip;";
        }
        return desc;
    }

    public boolean isEnable() {
        KLog.d(LogTag, "-------- AppFilter  --------");
        KLog.d(LogTag, "userType -> " + getUserTypeDesc());
        //user type first
        if (userType != 0 && userType != UserType_All) {
            // A device is rejected only when it is in a category whose bit is cleared. A device
            // that reports none of the three categories passes all three tests.
            DeviceInfo deviceInfo = DataManager.getInstance().getMainDevice();
            if (deviceInfo.isOrdinary() && (userType & UserType_Ordinary) == 0) {
                KLog.d(LogTag, "not ordinary user.  disable");
                return false;
            }

            if (deviceInfo.isVip() && (userType & UserType_Vip) == 0) {
                KLog.d(LogTag, "not vip user.  disable");
                return false;
            }

            if (deviceInfo.isSVip() && (userType & UserType_SVip) == 0) {
                KLog.d(LogTag, "not svip user.  disable");
                return false;
            }
        }

        KLog.d(LogTag, "channle -> " + channel);
        //channel second
        if (!TextUtils.isEmpty(channel)) {
            // The appended ';' is written back into the field, and the endsWith test stops
            // repeated calls from adding a second one.
            if (!channel.endsWith(";")) channel += ";";
            String current = ThisApplication.getInstance().getChannel() + ";";
            // Wrapping both sides in ';' forces a whole-entry match. With channel "a;b;" and
            // current "b;", ";b;" is found in ";a;b;". With current "ab;" nothing is found, since
            // ";ab;" does not occur.
            if (-1 == (";" + channel).indexOf(";" + current)) {
                KLog.d(LogTag, " channel not match . " + current);
                return false;
            }
        }

        //version last
        int thisVer = getVersionValue("2.19", 0);
        int thisVerCode = 141;
        int min = getVersionValue(minVer, 0);
        int max = getVersionValue(maxVer, Integer.MAX_VALUE);
        int minCode = minVerCode;
        int maxCode = maxVerCode == 0 ? Integer.MAX_VALUE : maxVerCode;
        KLog.fd(LogTag, "thisVer(%s.%d)", "2.19", thisVerCode);
        KLog.fd(LogTag, "verName[%s - %s]", minVer, maxVer);
        KLog.fd(LogTag, "verCode[%d - %d]", minVerCode, maxVerCode);
        if (thisVer >= min && thisVer <= max && thisVerCode >= minCode && thisVerCode <= maxCode) {
            KLog.d(LogTag, "isEnable() == true");
            return true;
        } else {
            KLog.d(LogTag, "version not match");
            return false;
        }
    }
}
