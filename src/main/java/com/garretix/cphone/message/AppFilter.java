/*
 * Decides whether a server-sent item should be acted on in this install of the app. Gson fills the
 * fields from the JSON keys named in the annotations. isEnabled then checks, in order, the
 * user-type bitmask against the first device record, the channel list against the application's
 * channel name, and a packed "major.minor" version plus a numeric code against the configured
 * ranges. It returns false at the first mismatch, and subclasses such as MessageInfo add their own
 * checks on top.
 */
package com.garretix.cphone.message;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.api.AppConstants;
import com.garretix.cphone.core.model.DeviceRecord;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.util.log.LogManager;

public class AppFilter {

    protected static final String TAG = AppConstants.APP_NAME + "Filter";

	/** 指定用户. All 表示不限制
        1 : 普通用户
        2 : VIP
        4 : SVIP    */
    @Expose
    @SerializedName("userType")
    protected int userType = 7;


    /** 最小版本 (也包含此版本)   */
    @Expose
    @SerializedName("minVer")
    protected String minVersion;

    /** 最大版本 (也包含此版本)   */
    @Expose
    @SerializedName("maxVer")
    protected String maxVersion;

    /** 最小版本编号 (也包含此版本)   */
    @Expose
    @SerializedName("minVerCode")
    protected int minVersionCode;

    /** 最大版本编号 (也包含此版本)   */
    @Expose
    @SerializedName("maxVerCode")
    protected int maxVersionCode;

    /** 空字符串表示无限制.  以 ; 分隔 */
    @Expose
    @SerializedName("channel")
    protected String channel = "";


    public AppFilter() {
    }

    /**
     * Packs "major.minor" into one int as (major << 16) | minor, so versions compare with plain
     * integer operators: "2.19" gives (2 << 16) | 19 = 131091. Null, empty, dot-less or
     * non-numeric input returns defaultVal. So does a string with a second dot such as "2.1.5",
     * whose "1.5" tail fails to parse.
     */
    private int parseVersion(String verStr, int defaultVal) {
        int result =  defaultVal;
        if (!TextUtils.isEmpty(verStr)) {
            int pos = verStr.indexOf('.');
            if (pos >= 0) {
                try {
                    int major2 = Integer.valueOf(verStr.substring(0, pos));
                    int minor2 = Integer.valueOf(verStr.substring(pos+1, verStr.length()));
                    result = (major2 << 16) | minor2;
                } catch (Exception ex) {
                }
            }
        }

        return result;
    }


    private String describeUserType() {

        StringBuilder sb = new StringBuilder();

        // 0 and 7 (all three bits set) both mean no restriction, matching the check in isEnabled.
        if (userType == 0 || userType == 7) {
            sb.append("All");
        } else {

            // Because of the else-if chain only the lowest set bit is named, so a value of 3
            // prints "ordinary;" alone. The text is used only for the debug log.
            if ((userType & 1) != 0) {
                sb.append("ordinary;");
            }
            else if ((userType & 2) != 0) {
                sb.append("vip;");
            }
            else if ((userType & 4) != 0) {
                sb.append("svip;");
            }
        }

        return sb.toString();
    }

    public boolean isEnabled() {

        LogManager.debugTagged(TAG, "-------- AppFilter  --------");
        LogManager.debugTagged(TAG, new Object[] { "userType -> " + describeUserType() });

        // The tier checks run only when some bit is missing. Each check rejects when the device's
        // current tier has its bit cleared, so userType 2 (VIP only) rejects a free device.
        if (userType != 0 && userType != 7) {

            DeviceRecord deviceRecord = CPhoneManager.getInstance().getFirstDevice();
            // B01, B02 and B03 are 1, 2 and 4, the same bits listed in the userType field's
            // documentation.
            final int  B01 = 1, B02 = B01 << 1, B03 = B02 << 1;

            if (deviceRecord.isFree() && ((userType & B01) == 0)) {
                LogManager.debugTagged(TAG, "not ordinary user.  disable");
                return false;
            }
            if (deviceRecord.isActiveVip() && ((userType & B02) == 0)) {
                LogManager.debugTagged(TAG, "not vip user.  disable");
                return false;
            }

            if (deviceRecord.isActiveSVip() && ((userType & B03) == 0)) { LogManager.debugTagged(TAG, "not svip user.  disable");
                return false;
            }
        }

        // 渠道判断
        LogManager.debugTagged(TAG, new Object[] { "channle -> " + channel });
        if (!TextUtils.isEmpty(channel)) {

            // This appends the trailing separator to the field itself, so the change persists and
            // later calls find it already present.
            if (!channel.endsWith(";"))
                channel += ";";

            String currCh = ThisApplication.getInstance().getChannelName() + ";";
            // Wrapping both sides in separators makes the search match whole entries only. Channel
            // "a;bc" becomes ";a;bc;", so a current channel "b" searches for ";b;" and is
            // rejected, while "bc" matches.
            if ((";" + channel).indexOf(";" + currCh) < 0) {
                LogManager.debugTagged(TAG, " channel not match . "+currCh);
                return false;
            }
        }


        // 版本号判断
        final int API_VERSION_VALUE = 141;
        final int DEFAULT_MIN_VER = 0;
        final int DEFAULT_MAX_VER = Integer.MAX_VALUE;

        // The current version is the literal "2.19". Missing or unparsable bounds fall back to 0
        // for the minimum and Integer.MAX_VALUE for the maximum, so an absent bound never rejects.
        int current = parseVersion("2.19", DEFAULT_MIN_VER);
        int maxVer  = parseVersion(maxVersion, DEFAULT_MAX_VER);
        int minVer  = parseVersion(minVersion, DEFAULT_MIN_VER);

        // A maxVersionCode of 0, which is also the value when the key is absent, means no upper
        // bound. A minVersionCode of 0 already admits every code.
        int maxVerCode = maxVersionCode == 0 ? DEFAULT_MAX_VER : maxVersionCode;
        int minVerCode = minVersionCode;

        LogManager.debugFormat(TAG, "", "2.19", API_VERSION_VALUE);
        LogManager.debugFormat(TAG, "", minVersion, maxVersion);
        LogManager.debugFormat(TAG, "", minVersionCode, maxVersionCode);

        // Both ranges are inclusive at each end, as the field docs state.
        boolean ok = current >= minVer && current <= maxVer
                && API_VERSION_VALUE >= minVerCode && API_VERSION_VALUE <= maxVerCode;

        if (ok) {
            LogManager.debugTagged(TAG, "isEnable() == true");
        } else {
            LogManager.debugTagged(TAG, "version not match");
        }

        return ok;
    }

}
