/*
 * Classifies the device's active connection as none, wifi, 2G, 3G, 4G, generic mobile or unknown
 * by reading ConnectivityManager through AppContext.appContext. getNetworkType always returns one
 * of seven shared NetworkType constants. Callers test the result with the is* methods, which
 * compare the stored label against these static strings.
 */
package com.garretix.sak;

import com.garretix.util.AppContext;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态的检测
 *
 */
public class NetUtil
{
    /**
     * These labels serve both as the display names and as the keys that the NetworkType checks
     * compare against.
     */
    private static String Network_None = "none";
    private static String Network_Wifi = "wifi";
    private static String Network_2G = "2G";
    private static String Network_3G = "3G";
    private static String Network_4G = "4G";
    private static String Network_Mobile = "移动";
    private static String NetWork_Unknown = "未知";

    /**
     * s_unknown and s_mobile answer false to every is* check; only getName tells them apart.
     */
    private static final NetworkType s_unknown = new NetworkType(NetWork_Unknown);
    private static final NetworkType s_none = new NetworkType(Network_None);
    private static final NetworkType s_2g = new NetworkType(Network_2G);
    private static final NetworkType s_3g = new NetworkType(Network_3G);
    private static final NetworkType s_4g = new NetworkType(Network_4G);
    private static final NetworkType s_wifi = new NetworkType(Network_Wifi);
    private static final NetworkType s_mobile = new NetworkType(Network_Mobile);

    public static NetworkType getNetworkType()
	{
        NetworkType network = s_unknown;
		try
		{
			ConnectivityManager connectMgr = (ConnectivityManager) AppContext.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectMgr.getActiveNetworkInfo();
			// No active network, or one reported as unavailable, counts as none.
			if (info == null || !info.isAvailable())
			{
                network = s_none;
			}
			else
			{
				// A connected type other than wifi or mobile leaves the result at s_unknown.
				int nType = info.getType();
				if (nType == ConnectivityManager.TYPE_WIFI)
				{
                    network = s_wifi;
				}
				else if (nType == ConnectivityManager.TYPE_MOBILE)
				{
					int nSubType = info.getSubtype();
					String strSubTypeName = info.getSubtypeName();
					switch (nSubType)
					{
						case TelephonyManager.NETWORK_TYPE_GPRS: network = s_2g; break;
						case TelephonyManager.NETWORK_TYPE_CDMA: network = s_2g; break;
						case TelephonyManager.NETWORK_TYPE_EDGE: network = s_2g; break;
						case TelephonyManager.NETWORK_TYPE_IDEN: network = s_2g; break;

						case TelephonyManager.NETWORK_TYPE_UMTS: network = s_3g; break;     // 3G
						case TelephonyManager.NETWORK_TYPE_EVDO_0: network = s_3g; break;
						case TelephonyManager.NETWORK_TYPE_EVDO_A: network = s_3g; break;
						case TelephonyManager.NETWORK_TYPE_HSDPA: network = s_3g; break;
						case TelephonyManager.NETWORK_TYPE_HSUPA: network = s_3g; break;
						case TelephonyManager.NETWORK_TYPE_HSPA: network = s_3g; break;
						case TelephonyManager.NETWORK_TYPE_EVDO_B: network = s_3g; break;
						case TelephonyManager.NETWORK_TYPE_EHRPD: network = s_3g; break;
						case TelephonyManager.NETWORK_TYPE_HSPAP: network = s_3g; break;

						case 13: network = s_4g; break; // 4G

						default:
							// Subtypes not listed above fall back to the subtype name. The 3G
							// family names are matched ignoring case, the LTE names are matched
							// exactly, and anything else is generic mobile. A null name throws
							// here and ends up as none through the catch.
							if (strSubTypeName.equalsIgnoreCase("TD-SCDMA") || strSubTypeName.equalsIgnoreCase("WCDMA") || strSubTypeName.equalsIgnoreCase("CDMA2000"))
							{
                                network = s_3g;
							}
							else if(strSubTypeName.equals("LTE_CA") || strSubTypeName.equals("LTE_A"))
							{
                                network = s_4g;
							}
							else
							{
								network = s_mobile;
							}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, including a missing system service or a null AppContext.appContext,
			// reports no network rather than unknown.
			network = s_none;
		}
		return network;
	}



    /**
     * Type checks compare labels, so a separately built NetworkType("wifi") also answers true to
     * isWifi.
     */
    public static class NetworkType
    {
        private String m_name;

        public NetworkType(String name)
        {
            m_name = name;
        }

        public boolean isNone()
        {
            return m_name.equals(Network_None);
        }

        public boolean isWifi()
        {
            return  m_name.equals(Network_Wifi);
        }

        public boolean is2G()
        {
            return  m_name.equals(Network_2G);
        }

        public boolean is3G()
        {
            return  m_name.equals(Network_3G);
        }

        public boolean is4G()
        {
            return  m_name.equals(Network_4G);
        }

        public String getName()
        {
            return m_name;
        }

        @Override
		public String toString()
		{
			return getName();
		}
    }
}
