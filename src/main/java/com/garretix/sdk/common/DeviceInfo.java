/*
 * Collects device and app identifiers for the SDK's requests. getDeviceInfo fills the shared
 * DeviceInfo held by DataCenter: it reads each cached field from the system once, and overwrites
 * app, ver and idfa on every call. getLoginDeviceInfo builds a fresh JSON login payload each time.
 * Most values pass through getUTF8Str, which URL-encodes them in UTF-8 but leaves ':' separators
 * intact.
 */
package com.garretix.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class DeviceInfo {

	public static enum ScreenProportion {
		ScreenProportion_1_7_8, // 1:7/8
		ScreenProportion_1_6, //  1:6
		ScreenProportion_1_6_4, // 1:6.4
		ScreenProportion_1_6_7, //1:6.7
	}
	public static ScreenProportion screenProportion = ScreenProportion.ScreenProportion_1_7_8;

	private static DeviceInfo mDeviceInfo = null;
	public String imei = "";				// imei
	public String android_id = "";			// android_id
	public String idfa = "";				// idfa
	public String mac = "";					// mac地址
	public String platform = ""; 			// 安卓手机平台标识
	public String app = ""; 				// app标识符
	public String ver = "";					// 客户端版本号
	public String model = "";			// 手机型号
	public String os = "";			// os  手机的操作系统
	public String osv = "";			//	"12.2.3NMK25"
	public String android_ver="";//Android5.0 SDK:21
	public String net = "";					// 网络类型
	public String resolution = "";        //eg.1216x720

	public static void setDeviceInfo(DeviceInfo deviceInfo){
		mDeviceInfo = deviceInfo;
	}
	/**
	 * Returns the DataCenter instance rather than a new object, so all callers share and mutate
	 * the same fields. A field is read from the system only while it still holds its initial empty
	 * value, so later calls reuse the cached result.
	 */
	public static DeviceInfo getDeviceInfo(Context context, String app_type, String app_ver) {
		DeviceInfo deviceInfo = DataCenter.getInstance().getDeviceInfo();

		if(deviceInfo.imei == "") {
			deviceInfo.imei = Common.getDeviceId(context);
		}
		if(deviceInfo.android_id == "") {
			deviceInfo.android_id = getUTF8Str(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		}

		// Reset to empty on every call.
		deviceInfo.idfa = "";


		if(deviceInfo.mac == "") {
			deviceInfo.mac = getUTF8Str(Common.getMac(context));
		}

		if(deviceInfo.platform == "") {
			deviceInfo.platform = getUTF8Str(Common.PLATFORM);
		}
		// Replaced on every call, so the most recent caller's values win.
		deviceInfo.app = app_type;
		deviceInfo.ver = app_ver;
		if(deviceInfo.model == "") {
			deviceInfo.model = getUTF8Str(Build.MODEL);
		}
		if(deviceInfo.android_ver == "") {
			deviceInfo.android_ver = getUTF8Str(Build.VERSION.RELEASE);
		}
		if(deviceInfo.net == "") {
			deviceInfo.net = Common.getNetWorkType(context);
		}
		if(deviceInfo.os == "") {
			deviceInfo.os = getUTF8Str(Build.DISPLAY);
		}
		if(deviceInfo.resolution == ""){
			// Width comes first: 720 wide by 1216 high gives "720x1216".
			deviceInfo.resolution = Common.getScreenWidth(context) + "x" + Common.getScreenHeight(context);
		}
		return deviceInfo;
	}

	// URL-encodes each ":"-separated part, keeping the separators
	public static String getUTF8Str(String str) {
		// Each part is encoded separately, so "a b:c" becomes "a+b:c", because URLEncoder turns
		// spaces into '+'. A null input throws here, the catch below handles it, and the result is
		// "err_encode".
		try {
			String outstr = "";
			if(str.contains(":")) {
				String[] strs = str.split(":");
				for(String per : strs) {
					outstr += URLEncoder.encode(per, "UTF-8") + ":";
				}
				// Drops the ':' appended after the last part.
				outstr = outstr.substring(0, outstr.lastIndexOf(":"));
			}else{
				outstr = URLEncoder.encode(str, "UTF-8");
			}
			return outstr;
		} catch (Exception e) {
			e.printStackTrace();
			return "err_encode";
		}
	}

	/**
	 * Rebuilt from live system values on each call rather than from the cached DeviceInfo. userid
	 * and open_udid are sent empty, and a null login ticket becomes an empty string.
	 */
	public static JSONObject getLoginDeviceInfo(String appkey, Context context) {
		JSONObject obj = new JSONObject();
		String loginticket = Common.getLoginTicket(context);
		try {
			obj.put("login_ticket", loginticket == null ? "" : loginticket);
			obj.put("userid", "");
			JSONObject devinfo = new JSONObject();
			devinfo.put("imei", getUTF8Str(Common.getDeviceId(context)));
			devinfo.put("android_id", getUTF8Str(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
			devinfo.put("mac", getUTF8Str(Common.getMac(context)));
			devinfo.put("app_key", appkey);
			devinfo.put("os_version", getUTF8Str(Build.VERSION.RELEASE));
			devinfo.put("model", getUTF8Str(Build.MODEL));
			devinfo.put("device_name", getUTF8Str(Build.MANUFACTURER + " " + Build.MODEL));
			devinfo.put("language", getUTF8Str(Locale.getDefault().getLanguage()));
			devinfo.put("open_udid", "");
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
				devinfo.put("client_version", getUTF8Str(info.versionCode + ""));
			} catch(Exception e) {
				devinfo.put("client_version", "1.0");
			}
			devinfo.put("network", Common.getNetWorkType(context));
			obj.put("device_info", devinfo);
		} catch (Exception e) {

		}
		// An exception in the block above is swallowed, so the object may hold only the entries
		// put before it.
		return obj;
	}
}
