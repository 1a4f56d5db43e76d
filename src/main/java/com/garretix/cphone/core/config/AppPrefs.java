/*
 * Keeps the app's settings in preferences through PrefsUtils, with typed getters and setters on
 * one shared instance. Account and device values (user name, auto-login key, channel, device index
 * and the two device ids) go under keys prefixed with "d_" while ServerConfig reports debug mode,
 * so debug and normal values never overwrite each other. All other settings use one key in both
 * modes. A value never written reads back as "", 0 or the flag's default, which is true for every
 * read flag except SuperMode. A stored message text and a count together track how often a startup
 * message was shown.
 */
package com.garretix.cphone.core.config;

import android.content.Context;
import android.text.TextUtils;

import com.garretix.cphone.api.ServerConfig;
import com.garretix.util.PrefsUtils;

public class AppPrefs {
	/**
	 * Created eagerly when the class loads; getInstance always hands out this same object.
	 */
	private static AppPrefs instance = new AppPrefs();
	/**
	 * Set by init; each init call replaces it with a fresh holder.
	 */
	private ContextHolder contextHolder = null;

	private String getStartupMsgContent() {
		return PrefsUtils.getString2("StartupMsgContent", "");
	}

	private int getStartUpMsgShowTimes() {
		return PrefsUtils.getInt2("StartUpMsgShowTimes", 0);
	}

	public static AppPrefs getInstance() {
		return instance;
	}

	private void setStartUpMsgShowTimes(int showTimes) {
		PrefsUtils.putInt("StartUpMsgShowTimes", showTimes);
	}

	private void setStartupMsgContent(String content) {
		PrefsUtils.putString("StartupMsgContent", content);
	}

	// Debug mode keeps its account and device values under separate keys.
	private String getKeyPrefix() {
		return ServerConfig.isDebugMode() ? "d_" : "";
	}

	public void setCurrentDeviceIndex(int deviceIndex) {
		// The prefix is looked up on every call, so after debug mode changes, reads and writes
		// move to the other key and values written before stop being visible.
		PrefsUtils.putInt(getKeyPrefix() + "CurrentDeviceIndex", deviceIndex);
	}

	public void setAutoLoginKey(String key) {
		PrefsUtils.putString(getKeyPrefix() + "AutoLoginKey", key);
	}

	/**
	 * Writes under the exact key given, with no debug prefix; getString reads it back the same
	 * way.
	 */
	public void setPreference(String keyName, String keyValue) {
		PrefsUtils.putString(keyName, keyValue);
	}

	public void setEnableNotify(boolean enable) {
		PrefsUtils.putBoolean("EnableNotify", enable);
	}

	/**
	 * Returns what ContextHolder.setContext returns, which is true for any context, null included.
	 */
	public boolean init(Context context) {
		this.contextHolder = new ContextHolder();
		boolean OK = this.contextHolder.setContext(context);
		return OK;
	}

	public String getAutoLoginKey() {
		return PrefsUtils.getString2(getKeyPrefix() + "AutoLoginKey", "");
	}

	public void setDefinition(int definition) {
		PrefsUtils.putInt("Definition", definition);
	}

	public void setUserName(String userName) {
		PrefsUtils.putString(getKeyPrefix() + "UserName", userName);
	}

	public void setShowMainNewTips(boolean show) {
		PrefsUtils.putBoolean("ShowMainNewTips", show);
	}

	public String getUserName() {
		return PrefsUtils.getString2(getKeyPrefix() + "UserName", "");
	}

	public void setPlayPageLanFloatBtnHeight(int height) {
		PrefsUtils.putInt("PlayPageLanFloatBtnHeight", height);
	}

	public void setChannel(String channel) {
		PrefsUtils.putString(getKeyPrefix() + "Channel", channel);
	}

	public void setFirstStartup(boolean bIsFirst) {
		PrefsUtils.putBoolean("FirstStartup", bIsFirst);
	}

	public String getChannel() {
		return PrefsUtils.getString2(getKeyPrefix() + "Channel", "");
	}

	public void setPlayPageLanFloatBtnWidth(int width) {
		PrefsUtils.putInt("PlayPageLanFloatBtnWidth", width);
	}

	public void setCurrentVirtualDeviceId(String virtualDeviceId) {
		PrefsUtils.putString(getKeyPrefix() + "CurrentVirtualDeviceId", virtualDeviceId);
	}

	public void setIsUploadAppStartVideo(boolean enabled) {
		PrefsUtils.putBoolean("IsUploadAppStartVideo", enabled);
	}

	public String getCurrentVirtualDeviceId() {
		return PrefsUtils.getString2(getKeyPrefix() + "CurrentVirtualDeviceId", "");
	}

	public void setPlayPagePorFloatBtnHeight(int height) {
		PrefsUtils.putInt("PlayPagePorFloatBtnHeight", height);
	}

	public void setVirtualDeviceId(String virtualDeviceId) {
		PrefsUtils.putString(getKeyPrefix() + "VirtualDeviceId", virtualDeviceId);
	}

	public void setSuperMode(boolean enabled) {
		PrefsUtils.putBoolean("SuperMode", enabled);
	}

	public int getCurrentDeviceIndex() {
		return PrefsUtils.getInt2(getKeyPrefix() + "CurrentDeviceIndex", 0);
	}

	public void setPlayPagePorFloatBtnWidth(int width) {
		PrefsUtils.putInt("PlayPagePorFloatBtnWidth", width);
	}

	public void setAppInfoPageUrl(String url) {
		PrefsUtils.putString("AppInfoPageUrl", url);
	}

	public void setIsShowStartAppWith4GTipsWarning(boolean bIshow) {
		PrefsUtils.putBoolean("IsShowStartAppWith4GTipsWarning", bIshow);
	}

	public String getVirtualDeviceId() {
		return PrefsUtils.getString2(getKeyPrefix() + "VirtualDeviceId", "");
	}

	/**
	 * Returns "" for a missing key; in debug mode, keys written by the prefixed setters are only
	 * found here if the caller includes the "d_" prefix.
	 */
	public String getString(String key) {
		return PrefsUtils.getString2(key, "");
	}

	public void setUploadAppStartRecordTime(int recordTime) {
		PrefsUtils.putInt("UploadAppStartRecordTime", recordTime);
	}

	public void setIsShowCommunityGuide(boolean bIsShow) {
		PrefsUtils.putBoolean("IsShowCommunityGuide", bIsShow);
	}

	public String getAppInfoPageUrl() {
		return PrefsUtils.getString2("AppInfoPageUrl", "");
	}

	public void setAppShareFriendUrl(String url) {
		PrefsUtils.putString("AppShareFriendUrl", url);
	}

	public void setShowCommunityNewTips(boolean show) {
		PrefsUtils.putBoolean("ShowCommunityNewTips", show);
	}

	public void setCloudMsgShowId(String showId) {
		PrefsUtils.putString("CloudMsgShowId", showId);
	}

	public void setShowWechatNewTips(boolean show) {
		PrefsUtils.putBoolean("ShowWechatNewTips", show);
	}

	public boolean isEnableNotify() {
		// Notifications count as enabled until setEnableNotify(false) has been stored.
		return PrefsUtils.getBoolean2("EnableNotify", true);
	}

	public int getDefinition() {
		return PrefsUtils.getInt2("Definition", 0);
	}

	public void setIsShowProGuide(boolean IsShow) {
		PrefsUtils.putBoolean("IsShowProGuide", IsShow);
	}

	public boolean isSameCloudMsgShowId(String showId) {
		// Null or empty ids never match, so an unset stored id, which reads as "", can't count as
		// a match.
		if (TextUtils.isEmpty(showId)) {
			return false;
		}
		return showId.equals(PrefsUtils.getString2("CloudMsgShowId", ""));
	}

	public int getMsgShowTimes(String msgContent) {
		// The count belongs only to the stored message: with "Hi" stored and a count of 3,
		// getMsgShowTimes("Hi") gives 3, while any other text or an empty one gives 0.
		if ((!TextUtils.isEmpty(msgContent)) && (msgContent.equals(getStartupMsgContent()))) {
			return getStartUpMsgShowTimes();
		}
		return 0;
	}

	public void setIsUploadBuildProp(boolean bIsUpload) {
		PrefsUtils.putBoolean("IsUploadBuildProp", bIsUpload);
	}

	public boolean isShowMainNewTips() {
		return PrefsUtils.getBoolean2("ShowMainNewTips", true);
	}

	public int getPlayPageLanFloatBtnHeight() {
		return PrefsUtils.getInt2("PlayPageLanFloatBtnHeight", 0);
	}

	// Counts how often the same startup message was shown; a new message restarts the count.
	public void recordStartupMsg(String msgContent){
		// Null or empty text leaves the stored message and its count untouched.
		if(TextUtils.isEmpty(msgContent)){
			return;
		}
		if(msgContent.equals(getStartupMsgContent())){
			// Example: with "Hi" stored and a count of 2, recording "Hi" writes 3, while recording
			// "Bye" replaces the text and writes 1.
			setStartUpMsgShowTimes(getStartUpMsgShowTimes()+1);
		}else{
			setStartupMsgContent(msgContent);
			setStartUpMsgShowTimes(1);
		}
	}

	public int getPlayPageLanFloatBtnWidth() {
		return PrefsUtils.getInt2("PlayPageLanFloatBtnWidth", 0);
	}

	public void setSuperCode(String code) {
		PrefsUtils.putString("SuperCode", code);
	}

	public int getPlayPagePorFloatBtnHeight() {
		return PrefsUtils.getInt2("PlayPagePorFloatBtnHeight", 0);
	}

	public int getPlayPagePorFloatBtnWidth() {
		return PrefsUtils.getInt2("PlayPagePorFloatBtnWidth", 0);
	}

	public boolean isFirstStartup() {
		// Reads true until setFirstStartup(false) has been stored.
		return PrefsUtils.getBoolean2("FirstStartup", true);
	}
	
	public void clearStartupMsg(){
		// After this, any non-empty message differs from the stored "", so the next
		// recordStartupMsg starts again at 1.
		setStartupMsgContent("");
		setStartUpMsgShowTimes(0);
	}

	public boolean isSuperMode() {
		// Unlike the other read flags, super mode defaults to off.
		return PrefsUtils.getBoolean2("SuperMode", false);
	}

	public String getSuperCode() {
		return PrefsUtils.getString2("SuperCode", "");
	}

	public String getAppShareFriendUrl() {
		return PrefsUtils.getString2("AppShareFriendUrl", "");
	}

	public boolean isShowCommunityGuide() {
		return PrefsUtils.getBoolean2("IsShowCommunityGuide", true);
	}

	public boolean isShowCommunityNewTips() {
		return PrefsUtils.getBoolean2("ShowCommunityNewTips", true);
	}

	public boolean isShowWechatNewTips() {
		return PrefsUtils.getBoolean2("ShowWechatNewTips", true);
	}

	public boolean isShowProGuide() {
		return PrefsUtils.getBoolean2("IsShowProGuide", true);
	}

	public boolean isUploadBuildProp() {
		return PrefsUtils.getBoolean2("IsUploadBuildProp", true);
	}
}
