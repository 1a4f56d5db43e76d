/*
 * Sorts the active connection into none, wifi, 2G, 3G, 4G, unidentified mobile or unknown,
 * returning one of seven shared NetworkType instances. Callers test the result with the is methods
 * or read its label.
 */
package com.garretix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    /**
     * These labels are compared with equals in NetworkType, so changing one changes what its is
     * method matches.
     */
    private static String TYPE_NONE = "none";
    private static String TYPE_WIFI = "wifi";
    private static String TYPE_2G = "2G";
    private static String TYPE_3G = "3G";
    private static String TYPE_4G = "4G";
    private static String TYPE_MOBILE = "移动";                                // 未识别制式的移动网络
    private static String TYPE_UNKNOWN = "未知";                              // 未知的网络

    /**
     * Wraps a label string; the is methods compare it against the constant labels, and no method
     * tests the mobile or unknown labels.
     */
    public static class NetworkType {
        private String value;

        public NetworkType(String value) {
            this.value = value;
        }

        public boolean isNone() {
            return value.equals(TYPE_NONE);
        }

        public boolean isWifi() {
            return value.equals(TYPE_WIFI);
        }

        public boolean is2G() {
            return value.equals(TYPE_2G);
        }

        public boolean is3G() {
            return value.equals(TYPE_3G);
        }

        public boolean is4G() {
            return value.equals(TYPE_4G);
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return getValue();
        }
    }

    private final static NetworkType UNKNOWN_INFO = new NetworkType(TYPE_UNKNOWN);
    private final static NetworkType NONE_INFO = new NetworkType(TYPE_NONE);
    private final static NetworkType NET_2G_INFO = new NetworkType(TYPE_2G);
    private final static NetworkType NET_3G_INFO = new NetworkType(TYPE_3G);
    private final static NetworkType NET_4G_INFO = new NetworkType(TYPE_4G);
    private final static NetworkType WIFI_INFO = new NetworkType(TYPE_WIFI);
    private final static NetworkType MOBILE_INFO = new NetworkType(TYPE_MOBILE);

    /**
     * Needs AppContext.appContext. Any exception, including an unset context, yields NONE_INFO.
     * Connections that are neither wifi nor mobile keep UNKNOWN_INFO.
     */
    public static NetworkType getNetworkType() {
        NetworkType result = UNKNOWN_INFO;
        try {
            final ConnectivityManager connectivityManager =
                    (ConnectivityManager) AppContext.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable()) {	// 没有网络
                result = NONE_INFO;
            } else {								// 有网络连接
                final int netType = networkInfo.getType();
                if (netType == ConnectivityManager.TYPE_WIFI) {//wifi
                    result = WIFI_INFO;
                } else if (netType == ConnectivityManager.TYPE_MOBILE) {//Mobile
                    int subType = networkInfo.getSubtype();
                    // The subtype name is only consulted in the default branch, for radio types
                    // not listed by constant.
                    String subTypeName = networkInfo.getSubtypeName();
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_LTE://4G
                            result = NET_4G_INFO;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:		//移动2G
                        case TelephonyManager.NETWORK_TYPE_EDGE:		//移动2G
                        case TelephonyManager.NETWORK_TYPE_CDMA:		//电信2G
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            result = NET_2G_INFO;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:		//联通3G
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:	//电信3G
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:	//电信3G
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            result = NET_3G_INFO;
                            break;
                        default:
                            // Name matching on the subtype covers 3G variants reported under codes
                            // not handled above.
                            if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName.equalsIgnoreCase("WCDMA")
                                    || subTypeName.equalsIgnoreCase("CDMA2000")) {
                                result = NET_3G_INFO;
                            } else if (subTypeName.equals("LTE_CA") || subTypeName.equals("LTE_A")) {
                                result = NET_4G_INFO;
                            } else {
                                result = MOBILE_INFO;
                            }
                    }
                }
            }
        } catch (final Exception e) {
            result = NONE_INFO;
        }

        return result;
    }
}
