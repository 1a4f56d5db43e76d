package com.garretix.sdk.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
	static String logTag = "Common";
	public static String playmodeWidthKey = "playmode_width";
	public static String bufferSizeKey = "BUFFER_SIZE";
	public static String sessionIdKey = "SESSION_ID";
	public static String clientIdKey = "CLIENT_ID";
	public static String loginTicketKey = "LOGIN_TICKET";
	public static String delayKey = "DEALY";
	public static String appId = "1528";
	public static String platformAndroid = "android";
	public static String wifiType = "wifi";
	public static String invalidValue = "invalid";
	public static String resolutionKey = "RESOLUTION";
	public static String statListKey = "statlist";
	public static String statKey = "stat";
	/**
	 * new Handler() binds to the looper of the thread that first loads this class, and throws if
	 * that thread has no looper. That failure surfaces as ExceptionInInitializerError on first use
	 * of CommonUtils.
	 */
	private static Handler handler = new Handler();

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout",
				context.getPackageName());
	}

	/**
	 * Little-endian decode of the first four bytes, with bytes[0] least significant. Each mask
	 * strips the sign extension of the shifted byte. The array must hold at least four bytes.
	 * Example: {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513.
	 */
	public static int bytesToInt(byte[] bytes) {
		return bytes[0] & 0xff | (bytes[1] << 8) & 0xff00
				| (bytes[2] << 16) & 0xff0000 | (bytes[3] << 24) & 0xff000000;
	}

	/**
	 * Animates along one axis only. Equal left margins mean a vertical move; any other case moves
	 * only horizontally, and a vertical difference is then ignored. The delta is current minus
	 * target: leftMargin 200 to 0 gives toXDelta 200. The move is linear over 120 ms.
	 */
	public static TranslateAnimation createSlideAnimation(
			RelativeLayout.LayoutParams currentParams,
			RelativeLayout.LayoutParams targetParams,
			Animation.AnimationListener animationListener) {
		TranslateAnimation slideAnim;

		if (targetParams.leftMargin == currentParams.leftMargin) {
			slideAnim = new TranslateAnimation(0, 0, 0,
					currentParams.topMargin - targetParams.topMargin);
		} else {
			slideAnim = new TranslateAnimation(0, currentParams.leftMargin
					- targetParams.leftMargin, 0, 0);
		}

		slideAnim.setInterpolator(new LinearInterpolator());
		slideAnim.setDuration(120);
		slideAnim.setStartOffset(0);
		slideAnim.setAnimationListener(animationListener);

		return slideAnim;
	}

	/**
	 * Snaps the view to the nearest parent edge, judged by the view's centre. The centre picks a
	 * quadrant, and within it the closer of that quadrant's two edges wins; the other margin is
	 * kept. Sizes read as 0 before layout. Example: parent 1000x600, view 100x100 at left 700, top
	 * 50. The centre (750, 100) is top-right, 250 from the right and 100 from the top, so it snaps
	 * to top with topMargin 0.
	 */
	public static RelativeLayout.LayoutParams getSnapLayoutParams(View view, View parent) {
		/* get original horizontal and vertical position */
		RelativeLayout.LayoutParams curLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		int curHorizontalPosition = curLayoutParams.leftMargin
				+ view.getWidth() / 2;
		int curVerticalPosition = curLayoutParams.topMargin + view.getHeight()
				/ 2;

		/* get parent size */
		int parentWidth = parent.getWidth();
		int parentHeight = parent.getHeight();

		// A fresh params object, so the view's own params are left untouched until the caller
		// applies this.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = curLayoutParams.leftMargin;
		layoutParams.topMargin = curLayoutParams.topMargin;

		// A centre exactly on a midline falls into the first branch that matches.
		if ((curHorizontalPosition <= (parentWidth / 2))
				&& (curVerticalPosition <= (parentHeight / 2))) {
			if (curHorizontalPosition > curVerticalPosition) {
				// top
				layoutParams.leftMargin = curLayoutParams.leftMargin;
				layoutParams.topMargin = 0;
			} else {
				// left
				layoutParams.leftMargin = 0;
				layoutParams.topMargin = curLayoutParams.topMargin;
			}
		} else if ((curHorizontalPosition >= (parentWidth / 2))
				&& (curVerticalPosition <= (parentHeight / 2))) {
			if ((parentWidth - curHorizontalPosition) >= (curVerticalPosition)) {
				// top
				layoutParams.leftMargin = curLayoutParams.leftMargin;
				layoutParams.topMargin = 0;
			} else {
				// right
				layoutParams.leftMargin = parentWidth - view.getWidth();
				layoutParams.topMargin = curLayoutParams.topMargin;
			}
		} else if ((curHorizontalPosition <= (parentWidth / 2))
				&& (curVerticalPosition >= (parentHeight / 2))) {
			if (curHorizontalPosition <= (parentHeight - curVerticalPosition)) {
				// left
				layoutParams.leftMargin = 0;
				layoutParams.topMargin = curLayoutParams.topMargin;
			} else {
				// bottom
				layoutParams.leftMargin = curLayoutParams.leftMargin;
				layoutParams.topMargin = parentHeight - view.getHeight();
			}
		} else {
			if ((parentWidth - curHorizontalPosition) > (parentHeight - curVerticalPosition)) {
				// bottom
				layoutParams.leftMargin = curLayoutParams.leftMargin;
				layoutParams.topMargin = parentHeight - view.getHeight();
			} else {
				// right
				layoutParams.leftMargin = parentWidth - view.getWidth();
				layoutParams.topMargin = curLayoutParams.topMargin;
			}
		}
		return layoutParams;
	}

	/**
	 * The mkdirs result is not checked; the same File comes back whether the directory was
	 * created, already existed or could not be made.
	 */
	public static File createDirOnSdCard(String dirname) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		File dir = new File(path + File.separator + dirname + File.separator);
		Log.v("createDirOnSDCard", path + File.separator + dirname + File.separator);
		dir.mkdirs();
		return dir;
	}

	/**
	 * createNewFile leaves an existing file and its contents alone. An IOException is only
	 * printed, so the returned File may not exist.
	 */
	public static File createFileOnSdCard(String filename, String dir) {

		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		File file = new File(path + File.separator + dir + File.separator
				+ filename); // 构造路径
		Log.v("createFileOnSDCard", path + File.separator + dir + File.separator + filename);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * FileOutputStream truncates an existing file. Content is encoded with the platform default
	 * charset. Errors are printed, not thrown; the result is null if the failure came before the
	 * file was created.
	 */
	public static File writeFileOnSdCard(String dir, String filename, String content) {
		FileOutputStream outStream = null;
		File fileOnSdCard = null;
		try {
			createDirOnSdCard(dir);
			fileOnSdCard = createFileOnSdCard(filename, dir);
			outStream = new FileOutputStream(fileOnSdCard);
			String msg = content;
			outStream.write(msg.getBytes());
			outStream.close();
			Log.d("jason", "写入成功");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				outStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return fileOnSdCard;
	}

	/**
	 * Returns null on any exception, including a missing file. The buffer size comes from
	 * available(), and the bytes are decoded with the default charset.
	 */
	public static String readFileFromSdCard(String dirName, String fileName) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		File file = null;
		String result = null;
		FileInputStream fileInputStream = null;

		try {
			file = new File(path + File.separator + dirName + File.separator, fileName);
			fileInputStream = new FileInputStream(file);
			byte[] data = new byte[fileInputStream.available()];
			fileInputStream.read(data);
			result = new String(data);
			Log.d("jason", "result = " + result);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean fileExistsOnSdCard(String dirName, String fileName) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		File file = new File(path + File.separator + dirName + File.separator + fileName);

		return file.exists();
	}

	/**
	 * Posting to the main looper lets this be called from any thread.
	 */
	public static void showToast(final Context context, final String value) {
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, value, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A stored value that is blank, whitespace only, or the literal text "null" is treated as
	 * absent and yields null. Other values come back untrimmed.
	 */
	public static String getPreference(String keyName, Context context) {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		String value = sharedPrefs.getString(keyName, null);
		if (value == null || value.trim().length() <= 0
				|| value.equals("null")) {
			return null;
		}

		return value;
	}

	/**
	 * getPreference already maps empty to null, so an unset key yields the "1024" default.
	 */
	public static String getBufferSize(Context context) {
		String strBufferSize = CommonUtils.getPreference(
				CommonUtils.bufferSizeKey, context);
		if (strBufferSize == null || strBufferSize.length() <= 0) {
			strBufferSize = "1024";
		}
		return strBufferSize;
	}

	public static String getLoginTicket(Context context) {
		String loginTicket = CommonUtils.getPreference(
				CommonUtils.loginTicketKey, context);
		if (loginTicket == null || loginTicket.length() <= 0) {
			loginTicket = null;
		}
		return loginTicket;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * Little-endian, the inverse of bytesToInt: 513 gives {1, 2, 0, 0}.
	 */
	public static byte[] intToBytes(int num) {
		byte[] bt4 = new byte[4];
		bt4[3] = (byte) (num >>> 24);
		bt4[2] = (byte) (num >>> 16);
		bt4[1] = (byte) (num >>> 8);
		bt4[0] = (byte) (num);
		return bt4;
	}

	/**
	 * Defaults to 50 when unset. Integer.parseInt does not trim, so a stored value like " 40" or
	 * any non-numeric text throws NumberFormatException.
	 */
	public static int getDelay(Context context) {
		int delay = 50; /* initial value */
		String strDelay = CommonUtils.getPreference(CommonUtils.delayKey, context);
		if (strDelay != null && strDelay.length() > 0) {
			Log.w("Common", strDelay);
			delay = Integer.parseInt(strDelay);
		} else {
			Log.w("Common", "50");
			delay = 50;
		}
		return delay;
	}

	/**
	 * Fallback order: IMEI, then ANDROID_ID, then the saved garretix/imei file. If none exists, a
	 * random 15-character id is written there so later calls return the same value.
	 */
	public static String getDeviceId3(Context context) {
		String szImei = null;
		String m_szAndroidID = null;

		// 获取IMEI：特定的手机的id
		TelephonyManager tmpTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		szImei = tmpTelephonyManager.getDeviceId();

		String deviceID = null;
		if (!TextUtils.isEmpty(szImei)) {
			deviceID = szImei;
		} else {
			// 获取AndroidID（Settings.Secure.ANDROID_ID）
			m_szAndroidID = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (!TextUtils.isEmpty(m_szAndroidID)) {
				deviceID = m_szAndroidID;
			} else if (fileExistsOnSdCard("garretix", "imei")) {
				deviceID = readFileFromSdCard("garretix", "imei");
			} else {
				deviceID = randomString(15);
				writeFileOnSdCard("garretix", "imei", deviceID);
			}
		}

		return deviceID;
	}

	/**
	 * Returns "" with no fallback when there is no Wi-Fi service or connection info. Only a null
	 * or empty MAC falls back to the garretix/mac file, or to a new random 15-character value saved
	 * there.
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			return "";
		}

		WifiInfo info = wifi.getConnectionInfo();
		if (info == null) {
			return "";
		}

		String macAddress = info.getMacAddress();
		if (macAddress == null) {
			macAddress = "";
		}

		if (TextUtils.isEmpty(macAddress)) {
			if (fileExistsOnSdCard("garretix", "mac")) {
				macAddress = readFileFromSdCard("garretix", "mac");
			} else {
				macAddress = randomString(15);
				writeFileOnSdCard("garretix", "mac", macAddress);
			}
		}

		return macAddress;
	}

	/**
	 * Result is "invalid" with no manager, no active network or no connection, and "wifi" for
	 * Wi-Fi. Mobile gives the subtype name; any other type gives "".
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan == null) {
			Log.v("QC", invalidValue);
			return invalidValue;
		}

		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		String netType = invalidValue;
		if (netInfo == null) {
			Log.v("QC", netType);
			return netType;
		}
		if (!netInfo.isConnected()) {
			Log.v("QC", netType);
			return netType;
		}

		String typeName = netInfo.getTypeName();
		if (typeName.equalsIgnoreCase("WIFI")) {
			netType = wifiType;
		} else if (typeName.equalsIgnoreCase("MOBILE")) {
			/* If mobile connected, subtype name got */
			netType = netInfo.getSubtypeName();
		} else {
			netType = "";
		}
		Log.v("QC", netType);
		return netType;
	}

	/**
	 * Result has the form "basePackage-TopActivityClass". getRunningTasks is queried twice, and
	 * get(0) throws on an empty list.
	 */
	public static String getTopActivityInfo(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		return activityManager.getRunningTasks(1).get(0).baseActivity.getPackageName()
				+ "-"
				+ activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
	}

	/**
	 * "package-status-TopActivityClass" of the task on top, status "foreground"; "" when no task
	 * is known, which KeepAliveClient's check reports nothing for.
	 */
	public static String getForegroundActivity(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		java.util.List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.getPackageName() + "-foreground-"
				+ tasks.get(0).topActivity.getClassName();
	}

	/**
	 * Draws from 36 symbols, lowercase letters and digits. A length of 0 gives "".
	 * java.util.Random is not a cryptographic generator.
	 */
	public static String randomString(int length) {
		Random random = new Random();
		String string = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(string.length());
			sb.append(string.charAt(number));
		}
		return sb.toString();
	}

	/**
	 * The returned object holds "time" plus one entry keyed by jsonType. With org.json, a null
	 * errMsg leaves that key out.
	 */
	public static JSONObject buildErrorJson(String jsonType, String errMsg) {
		JSONObject reportJson = new JSONObject();
		JSONObject errMsgJson = new JSONObject();

		try {
			errMsgJson.put("time", formatTime(0));
			errMsgJson.put(jsonType, errMsg);
			reportJson.put("err_msg", errMsgJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return errMsgJson;
	}

	/**
	 * Zero stands for "now", so the epoch instant itself cannot be formatted through this method.
	 */
	public static String formatTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
		if (0 == time) {
			time = System.currentTimeMillis();
		}
		return sdf.format(time);
	}

	public static String getSdkVersion() {
		return "1.2.1";
	}

	/**
	 * Keys mirror system property names. With org.json, a getter returning null drops its key
	 * instead of writing JSON null.
	 */
	public static JSONObject deviceInfoToJson(RegisterPayload info) {
		JSONObject jsObj = new JSONObject();

		if (info == null) {
			return null;
		}

		try {
			jsObj.put("ro.product.brand", info.getProductBrand());
			jsObj.put("brand", info.getBrand());
			jsObj.put("ro.product.manufacturer", info.getProductManufacturer());
			jsObj.put("manufacturer", info.getManufacturer());
			jsObj.put("ro.product.name", info.getProductName());
			jsObj.put("product", info.getProduct());
			jsObj.put("ro.product.device", info.getProductDevice());
			jsObj.put("ro.build.product", info.getBuildProduct());
			jsObj.put("ro.product.board", info.getProductBoard());
			jsObj.put("ro.build.fingerprint", info.getBuildFingerprint());
			jsObj.put("ro.build.host", info.getBuildHost());
			jsObj.put("ro.build.id", info.getBuildId());
			jsObj.put("ro.build.tags", info.getBuildTags());
			jsObj.put("ro.build.user", info.getBuildUser());

			jsObj.put("ro.product.model", info.getProductModel());
			jsObj.put("hardware", info.getHardware());
			jsObj.put("bootloader", info.getBootloader());
			jsObj.put("display", info.getDisplay());
			jsObj.put("dpi", info.getDpi());
			jsObj.put("phone.number", info.getPhoneNumber());
			jsObj.put("phonetype", info.getPhoneType());
			jsObj.put("network.type", info.getNetworkType());

			jsObj.put("gsm.operator.alpha", info.getOperatorAlpha());
			jsObj.put("gsm.operator.numeric", info.getOperatorNumeric());
			jsObj.put("gsm.operator.iso-country", info.getOperatorIsoCountry());
			jsObj.put("gsm.sim.operator.numeric", info.getSimOperatorNumeric());
			jsObj.put("gsm.sim.operator.alpha", info.getSimOperatorAlpha());
			jsObj.put("gsm.sim.operator.iso-country", info.getSimOperatorIsoCountry());

		} catch(JSONException e) {
			e.printStackTrace();
		}

		return jsObj;
	}

	/**
	 * InetAddress.getByName does a blocking DNS lookup, and Android rejects it on the main thread.
	 * Only a non-empty address is stored under "temp_name". An unresolvable host returns false.
	 */
	public static boolean resolveHost(String hostName, Context context) {
		boolean retVal = true;

		try {
			InetAddress ip = InetAddress.getByName(hostName);
			String hostAddr = ip.getHostAddress();
			Log.d("jason", "ip :" + hostAddr);
			if (hostAddr != null && hostAddr.length() > 0) {
				retVal = true;
				PrefsHelper.putTempString(context, "temp_name", hostAddr);
			} else {
				retVal = false;
			}
		} catch (UnknownHostException e) {
			retVal = false;
			e.printStackTrace();
		}

		return retVal;
	}
}
