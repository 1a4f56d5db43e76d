package com.garretix.sdk.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The device's identity as the SDK hands it to the cloud: the register body and each start's
 * client_info. One set through ConfigManager.setDataCallback (the chosen virtual device's imei,
 * model, ...) is kept by PlayStats; its set fields take the place of this device's, and its
 * getters give the "extra" profile of a start.
 */
public class RegisterPayload {
	public String imei;
	public String androidId;
	public String mac;
	public String platform;
	public String app;
	public String ver;
	public String model;
	public String os;
	public String osVersion;
	public String androidVersion;
	public String sdkVersion;
	public String net;
	public String resolution;
	public String idPart;

	private static String pick(String set, String own) {
		return set != null && set.length() > 0 ? set : own;
	}

	/** This device's identity for app pkg at verCode, with the set payload's fields over it. */
	public static RegisterPayload create(Context context, String pkg, String verCode) {
		RegisterPayload set = PlayStats.getInstance().getDeviceInfo();
		if (set == null) {
			set = new RegisterPayload();
		}
		RegisterPayload info = new RegisterPayload();
		info.imei = pick(set.imei, CommonUtils.getDeviceId3(context));
		info.androidId = pick(set.androidId, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		info.mac = pick(set.mac, CommonUtils.getMacAddress(context));
		info.platform = pick(set.platform, CommonUtils.platformAndroid);
		info.app = pick(set.app, pkg);
		info.ver = pick(set.ver, verCode);
		info.model = pick(set.model, Build.MODEL);
		info.os = pick(set.os, Build.DISPLAY);
		info.osVersion = pick(set.osVersion, Build.VERSION.INCREMENTAL);
		info.androidVersion = pick(set.androidVersion, Build.VERSION.RELEASE);
		info.sdkVersion = pick(set.sdkVersion, String.valueOf(Build.VERSION.SDK_INT));
		info.net = pick(set.net, CommonUtils.getNetworkType(context));
		info.resolution = pick(set.resolution, CommonUtils.getScreenWidth(context) + "x" + CommonUtils.getScreenHeight(context));
		info.idPart = set.idPart;
		return info;
	}

	/** The register (android_login) body for the app key. */
	public static JSONObject build(String device, Context context) {
		JSONObject obj = new JSONObject();
		try {
			String verCode;
			try {
				verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
			} catch (Exception e) {
				verCode = "1.0";
			}
			RegisterPayload info = create(context, context.getPackageName(), verCode);
			String loginTicket = CommonUtils.getLoginTicket(context);
			obj.put("login_ticket", loginTicket == null ? "" : loginTicket);
			obj.put("userid", "");
			JSONObject devinfo = new JSONObject();
			devinfo.put("imei", info.imei);
			devinfo.put("android_id", info.androidId);
			devinfo.put("mac", info.mac);
			devinfo.put("app_key", device);
			devinfo.put("os_version", info.androidVersion);
			devinfo.put("model", info.model);
			devinfo.put("device_name", Build.MANUFACTURER + " " + info.model);
			devinfo.put("language", Locale.getDefault().getLanguage());
			devinfo.put("open_udid", "");
			devinfo.put("client_version", info.ver);
			devinfo.put("network", info.net);
			obj.put("device_info", devinfo);
		} catch (Exception e) {
		}
		return obj;
	}

	// The profile CommonUtils.deviceInfoToJson sends as a start's "extra": the set model and
	// network; build properties of this device; null (left out) for what the payload does not hold.
	public String getProductBrand() { return Build.BRAND; }
	public String getBrand() { return Build.BRAND; }
	public String getProductManufacturer() { return Build.MANUFACTURER; }
	public String getManufacturer() { return Build.MANUFACTURER; }
	public String getProductName() { return Build.PRODUCT; }
	public String getProduct() { return Build.PRODUCT; }
	public String getProductDevice() { return Build.DEVICE; }
	public String getBuildProduct() { return Build.PRODUCT; }
	public String getProductBoard() { return Build.BOARD; }
	public String getBuildFingerprint() { return Build.FINGERPRINT; }
	public String getBuildHost() { return Build.HOST; }
	public String getBuildId() { return Build.ID; }
	public String getBuildTags() { return Build.TAGS; }
	public String getBuildUser() { return Build.USER; }
	public String getProductModel() { return pick(model, Build.MODEL); }
	public String getHardware() { return Build.HARDWARE; }
	public String getBootloader() { return Build.BOOTLOADER; }
	public String getDisplay() { return pick(os, Build.DISPLAY); }
	public String getDpi() { return null; }
	public String getPhoneNumber() { return null; }
	public String getPhoneType() { return null; }
	public String getNetworkType() { return net; }
	public String getOperatorAlpha() { return null; }
	public String getOperatorNumeric() { return null; }
	public String getOperatorIsoCountry() { return null; }
	public String getSimOperatorNumeric() { return null; }
	public String getSimOperatorAlpha() { return null; }
	public String getSimOperatorIsoCountry() { return null; }
}
