/*
 * Static helpers read device identifiers and Wi-Fi details from Android system services and
 * settings. The Android ID, IMSI and IMEI helpers catch any exception, log it through KLog and
 * return an empty string for a failure or a null value. The Wi-Fi helpers give an empty string
 * only when no connection info is returned.
 */
package com.garretix.sak;

import com.garretix.util.AppContext;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.garretix.corassist.Utils.klog.KLog;

/**
 * Every method except getSerial and isAndoird6 reads AppContext.appContext, which must be set before they
 * are called.
 */
public class DeviceUtil {

    /**
     * 获取bssid
     * @return String
     */
    public static String getBssid(){
        WifiManager wm = (WifiManager) AppContext.appContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        // Only a null WifiInfo becomes an empty string; a null BSSID from it is returned as is.
        return null == wi? "" : wi.getBSSID();
    }

    /**
     * 获取MacAddrss
     * @return String
     */
    public static String getMacAddrss(){
        WifiManager wm = (WifiManager) AppContext.appContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        return null == wi? "" : wi.getMacAddress();
    }

    /**
     * 获取android id
     * @return String
     */
    public static String getAndroidId(){
        String androidid = "";

        try {
            // On an exception, androidid keeps its empty initial value.
            androidid = Settings.Secure.getString(AppContext.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            KLog.e(e);
        }

        return null == androidid ? "" : androidid;
    }

    /**
     * 获取imsi
     * @return String
     */
    public static String getImsi(){
        String imsi = "";
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.appContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission this can throw SecurityException. It is caught
            // and logged, and imsi stays empty.
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
            KLog.e(e);
        }
        return null == imsi ? "" : imsi;
    }

    /**
     * 获取serial
     * @return String
     */
    public static String getSerial() {
        return android.os.Build.SERIAL;
    }

    /**
     * 是否是andoird6 以上
     */
    public static boolean isAndoird6() {
        // API level 23 is Android 6.0.
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * 获取imei
     * @return String
     */
    public static String getImei() {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.appContext.getSystemService(Context.TELEPHONY_SERVICE);
            // As in getImsi, a failure or a null result yields an empty string.
            imei = tm.getDeviceId();
        } catch (Exception e) {
            KLog.e(e);
        }
        return null == imei ? "" : imei;
    }

}
