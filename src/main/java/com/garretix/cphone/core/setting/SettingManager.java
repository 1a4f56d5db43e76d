/*
 * Stores the app's settings as key-value pairs through SharedPrefUtil, behind one singleton
 * created when the class loads. Each getter reads a preference with a default, and each setter
 * writes it straight back. Account and device keys get a debug prefix from getKeyPrefix, so debug
 * and release values are kept apart; all other keys are shared. A startup message and its show
 * count are kept as a pair, so the count follows one message text. A separate CloudSetting object
 * is made in initialize and flushed by commit, so initialize must run before commit.
 */
package com.garretix.cphone.core.setting;

import android.content.Context;
import android.text.TextUtils;

import com.garretix.cphone.core.EnvConfig;
import com.garretix.sak.SharedPrefUtil;

public class SettingManager {

    /**
     * These string values are the names the data is saved under, so renaming one leaves values
     * already saved under the old name unread.
     */
    private static final String Key_FirstStartup = "FirstStartup";
    private static final String Key_StartupMsgContent = "StartupMsgContent";
    private static final String Key_StartupMsgShowTimes = "StartUpMsgShowTimes";
    private static final String Key_ShowMainNewTips = "ShowMainNewTips";
    private static final String Key_AutoLoginKey = "AutoLoginKey";
    private static final String Key_Channel = "Channel";
    private static final String Key_UserName = "UserName";
    private static final String Key_CurrentVirtualDeviceId = "CurrentVirtualDeviceId";
    private static final String Key_CurrentDeviceIndex = "CurrentDeviceIndex";
    private static final String Key_MainVirtualDeviceId = "VirtualDeviceId";
    private static final String Key_AppInfoPageUrl = "AppInfoPageUrl";
    private static final String Key_EnableNotify = "EnableNotify";
    private static final String Key_EnableRoot = "EnableRoot";
    private static final String Key_Definition = "Definition";
    private static final String Key_PlayPageLanFloatBtnHeight = "PlayPageLanFloatBtnHeight";
    private static final String Key_PlayPageLanFloatBtnWidth = "PlayPageLanFloatBtnWidth";
    private static final String Key_PlayPagePorFloatBtnHeight = "PlayPagePorFloatBtnHeight";
    private static final String Key_PlayPagePorFloatBtnWidth = "PlayPagePorFloatBtnWidth";
    private static final String Key_IsUploadAppStartVideo = "IsUploadAppStartVideo";
    private static final String Key_UploadAppStartRecordTime = "UploadAppStartRecordTime";
    private static final String Key_AppShareFriendUrl = "AppShareFriendUrl";
    private static final String Key_CloudMsgShowId = "CloudMsgShowId";
    private static final String Key_SuperMode = "SuperMode";
    private static final String Key_SuperCode = "SuperCode";
    private static final String Key_IsShowStartAppWith4GTipsWarning = "IsShowStartAppWith4GTipsWarning";

    /**
     * Stays null until initialize runs; commit dereferences it, so calling commit first throws a
     * NullPointerException.
     */
    private CloudSetting m_cloudSetting = null;

    /**
     * Created eagerly when the class loads, so getInstance never returns null. The cloud part
     * still needs its own initialize call.
     */
    private static SettingManager m_instance = new SettingManager();

    public static SettingManager getInstance() {
        return m_instance;
    }

    /**
     * Each call builds a new CloudSetting and replaces any earlier one, then returns whatever that
     * object's initialize reports.
     */
    public boolean initialize(Context context) {
        m_cloudSetting = new CloudSetting();
        boolean res = m_cloudSetting.initialize(context);
        if (res) {
            res = true;
        }
        return res;
    }

    /**
     * In a debug environment "UserName" is stored as "d_UserName"; otherwise the plain name is
     * used. Only the auto-login key, user name, channel, current virtual id, device index and main
     * virtual id go through this prefix.
     */
    private String getKeyPrefix() {
        return EnvConfig.isDebugEnv() ? "d_" : "";
    }

    /**
     * Forwards only to the cloud setting; the SharedPrefUtil reads and writes in this class do not
     * go through it.
     */
    public void commit() {
        m_cloudSetting.commit();
    }

    /**
     * Returns an empty string when no key was ever saved for the current environment.
     */
    public String getAutoLoginKey() {
        return SharedPrefUtil.read(getKeyPrefix() + Key_AutoLoginKey, "");
    }

    public void setAutoLoginKey(String key) {
        SharedPrefUtil.write(getKeyPrefix() + Key_AutoLoginKey, key);
    }

    public String getUserName() {
        return SharedPrefUtil.read(getKeyPrefix() + Key_UserName, "");
    }

    public void setUserName(String userName) {
        SharedPrefUtil.write(getKeyPrefix() + Key_UserName, userName);
    }

    public String getChannel() {
        return SharedPrefUtil.read(getKeyPrefix() + Key_Channel, "");
    }

    public void setChannel(String channel) {
        SharedPrefUtil.write(getKeyPrefix() + Key_Channel, channel);
    }

    public String getCurrentVirtualId() {
        return SharedPrefUtil.read(getKeyPrefix() + Key_CurrentVirtualDeviceId, "");
    }

    public void setCurrentVirtualId(String virtualDeviceId) {
        SharedPrefUtil.write(getKeyPrefix() + Key_CurrentVirtualDeviceId, virtualDeviceId);
    }

    /**
     * Returns 0 until an index has been written.
     */
    public int getCurrentDeviceIndex() {
        return SharedPrefUtil.read(getKeyPrefix() + Key_CurrentDeviceIndex, 0);
    }

    public void setCurrentDeviceIndex(int currentDeviceIndex) {
        SharedPrefUtil.write(getKeyPrefix() + Key_CurrentDeviceIndex, currentDeviceIndex);
    }

    public String getMainVirtualId() {
        return SharedPrefUtil.read(getKeyPrefix() + Key_MainVirtualDeviceId, "");
    }

    public void setMainVirtualId(String virtualDeviceId) {
        SharedPrefUtil.write(getKeyPrefix() + Key_MainVirtualDeviceId, virtualDeviceId);
    }

    /**
     * Unprefixed, so debug and release builds read and write the same value.
     */
    public String getAppInfoPageUrl() {
        return SharedPrefUtil.read(Key_AppInfoPageUrl, "");
    }

    public void setAppInfoPageUrl(String url) {
        SharedPrefUtil.write(Key_AppInfoPageUrl, url);
    }

    /**
     * Defaults to true, so notifications count as enabled until setNotifyEnable(false) is stored.
     */
    public boolean isEnableNotify() {
        return SharedPrefUtil.read(Key_EnableNotify, true);
    }

    public void setNotifyEnable(boolean enable) {
        SharedPrefUtil.write(Key_EnableNotify, enable);
    }

    /**
     * Also defaults to true when never written.
     */
    public boolean isEnableRoot() {
        return SharedPrefUtil.read(Key_EnableRoot, true);
    }

    public void setRootEnable(boolean enable) {
        SharedPrefUtil.write(Key_EnableRoot, enable);
    }

    /**
     * Returns 0 when no definition has been stored.
     */
    public int getDefinition() {
        return SharedPrefUtil.read(Key_Definition, 0);
    }

    public void setDefinition(int definition) {
        SharedPrefUtil.write(Key_Definition, definition);
    }

    /**
     * Defaults to true until it is switched off.
     */
    public boolean isShowMainNewTips() {
        return SharedPrefUtil.read(Key_ShowMainNewTips, true);
    }

    public void setShowMainNewTips(boolean enable) {
        SharedPrefUtil.write(Key_ShowMainNewTips, enable);
    }

    /**
     * 设置播放页游戏横屏时浮球的高度
     *
     * @param pPlayPageFloatBtnHeight
     */
    public void setPlayPageLanFloatBtnHeight(int pPlayPageFloatBtnHeight) {
        SharedPrefUtil.write(Key_PlayPageLanFloatBtnHeight, pPlayPageFloatBtnHeight);
    }

    /**
     * 设置播放页游戏横屏时浮球的长度
     *
     * @param pPlayPageFloatBtnWidth
     */
    public void setPlayPageLanFloatBtnWidth(int pPlayPageFloatBtnWidth) {
        SharedPrefUtil.write(Key_PlayPageLanFloatBtnWidth, pPlayPageFloatBtnWidth);
    }

    /**
     * 获取播放页游戏横屏浮球的高度
     */
    public int getPlayPageLanFloatBtnHeight() {
        // Each float button size getter returns 0 until its matching setter has stored a value.
        // Landscape and portrait sizes use separate keys.
        return SharedPrefUtil.read(Key_PlayPageLanFloatBtnHeight, 0);
    }

    /**
     * 获取播放页游戏横屏浮球的长度
     */
    public int getPlayPageLanFloatBtnWidth() {
        return SharedPrefUtil.read(Key_PlayPageLanFloatBtnWidth, 0);
    }

    /**
     * 设置播放页游戏竖屏时浮球的高度
     *
     * @param pPlayPageFloatBtnHeight
     */
    public void setPlayPagePorFloatBtnHeight(int pPlayPageFloatBtnHeight) {
        SharedPrefUtil.write(Key_PlayPagePorFloatBtnHeight, pPlayPageFloatBtnHeight);
    }

    /**
     * 设置播放页游戏竖屏时浮球的长度
     *
     * @param pPlayPageFloatBtnWidth
     */
    public void setPlayPagePorFloatBtnWidth(int pPlayPageFloatBtnWidth) {
        SharedPrefUtil.write(Key_PlayPagePorFloatBtnWidth, pPlayPageFloatBtnWidth);
    }

    /**
     * 获取播放页游戏竖屏浮球的高度
     */
    public int getPlayPagePorFloatBtnHeight() {
        return SharedPrefUtil.read(Key_PlayPagePorFloatBtnHeight, 0);
    }

    /**
     * 获取播放页游戏竖屏浮球的长度
     */
    public int getPlayPagePorFloatBtnWidth() {
        return SharedPrefUtil.read(Key_PlayPagePorFloatBtnWidth, 0);
    }

    /**
     * 是否是第一次启动
     */
    public boolean isFirstStartup() {
        // Defaults to true, so every launch counts as first until setIsFirstStartup(false) is
        // written.
        return SharedPrefUtil.read(Key_FirstStartup, true);
    }

    /**
     * 设置是否是第一次启动
     *
     * @param pIsFirstStartup
     */
    public void setIsFirstStartup(boolean pIsFirstStartup) {
        SharedPrefUtil.write(Key_FirstStartup, pIsFirstStartup);
    }

    /**
     * 是否需要上传启动的视频
     */
    public boolean isUploadAppStartVideo() {
        // Defaults to false when never set.
        return SharedPrefUtil.read(Key_IsUploadAppStartVideo, false);
    }

    /**
     * 设置是否需要上传启动的视频
     */
    public void setIsUploadAppStartVideo(boolean IsUploadAppStartVideo) {
        SharedPrefUtil.write(Key_IsUploadAppStartVideo, IsUploadAppStartVideo);
    }

    /**
     * 设置需要录制的时间
     */
    public void setUploadAppStartRecordTime(int recordTime) {
        SharedPrefUtil.write(Key_UploadAppStartRecordTime, recordTime);
    }

    /**
     * 获取需要录制的时间
     */
    public int getUploadAppStartRecordTime() {
        // Returns 0 when no record time was stored.
        return SharedPrefUtil.read(Key_UploadAppStartRecordTime, 0);
    }

    /**
     * 设置域名和IP映射关系
     *
     * @param host
     * @param ip
     */
    public void setHostIp(String host, String ip) {
        // The host string itself is the preference key, with no prefix. So each host gets one
        // slot, and a later write for the same host replaces the earlier ip.
        SharedPrefUtil.write(host, ip);
    }

    public String getHostIp(String host) {
        // Returns an empty string for a host that was never stored.
        return SharedPrefUtil.read(host, "");
    }

    /**
     * 设置邀请好友页面的分享地址
     *
     * @param pUrl
     */
    public void setAppShareFriendUrl(String pUrl) {
        SharedPrefUtil.write(Key_AppShareFriendUrl, pUrl);
    }

    /**
     * 记录已显示的云消息id
     *
     * @param id
     */
    public void setCloudMsgShow(String id) {
        // Only one id is kept: each call overwrites the previous one, so only the most recently
        // recorded id is known.
        SharedPrefUtil.write(Key_CloudMsgShowId, id);
    }

    /**
     * 判断该云消息id是否是已记录的id
     *
     * @param id
     */
    public boolean isCloudMsgShow(String id) {
        String saveId = "";
        // A null or empty id returns false before anything is read.
        if (TextUtils.isEmpty(id)) return false;
        saveId = SharedPrefUtil.read(Key_CloudMsgShowId, "");
        // Compares against the single saved id: after setCloudMsgShow("7"), isCloudMsgShow("7") is
        // true, and after setCloudMsgShow("8") it is false.
        return id.equals(saveId);
    }

    //////////////////////////////////启动页显示相关的
    /**
     * 读取启动消息内容
     */
    private String readStartupMsg() {
        return SharedPrefUtil.read(Key_StartupMsgContent, "");
    }

    /**
     * 写入消息提示内容
     */
    private void writeStartupMsg(String content) {
        SharedPrefUtil.write(Key_StartupMsgContent, content);
    }

    /**
     * 读取消息提示的显示次数
     */
    private int readStartupMsgShowTimes() {
        return SharedPrefUtil.read(Key_StartupMsgShowTimes, 0);
    }

    /**
     * 写入消息提示显示次数
     */
    private void writeStartupMsgShowTimes(int showTimes) {
        SharedPrefUtil.write(Key_StartupMsgShowTimes, showTimes);
    }

    /**
     * 清理启动消息
     */
    public void resetStartupMsg() {
        // Clears both halves of the pair together, so a later message starts counting from zero.
        writeStartupMsg("");
        writeStartupMsgShowTimes(0);
    }

    /**
     * @param content 启动消息内容
     * @return 该消息已显示的次数
     */
    public int getStartupMsgShowTimes(String content) {
        // The stored count belongs only to the stored text. With "A" saved at count 2, passing "A"
        // returns 2, while "B", null or an empty string returns 0.
        if (!TextUtils.isEmpty(content)) {
            String saveContent = readStartupMsg();
            if (content.equals(saveContent)) {//只有消息内容与记录的相同时，才返回记录的次数
                return readStartupMsgShowTimes();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * 自增启动消息的显示次数
     *
     * @param content 消息内容
     */
    public void incStartupMsgShowTimes(String content) {
        // Null or empty content changes nothing.
        if (TextUtils.isEmpty(content)) return;
        String saveContent = readStartupMsg();
        // With "A" saved at count 2, calling again with "A" stores 3.
        if (content.equals(saveContent)) {//服务器内容没变就增加计数
            int showTimes = readStartupMsgShowTimes();
            showTimes++;
            writeStartupMsgShowTimes(showTimes);
            return;
        }

        //服务器消息不相同，内容需要重置
        writeStartupMsg(content);
        writeStartupMsgShowTimes(1);
    }


    public boolean isSuperMode()
    {
        // Defaults to false when never written.
        return SharedPrefUtil.read(Key_SuperMode, false);
    }

    public void setIsSuperMode( boolean superMode)
    {
        SharedPrefUtil.write(Key_SuperMode, superMode);
    }

    public void setSuperCode(String superCode)
    {
        SharedPrefUtil.write(Key_SuperCode, superCode);
    }

    public String getSuperCode()
    {
        // Returns an empty string when no code was saved.
        return SharedPrefUtil.read(Key_SuperCode, "");
    }


    public String getAppShareFriendUrl() {
        // Returns an empty string until setAppShareFriendUrl has stored a URL.
        return SharedPrefUtil.read(Key_AppShareFriendUrl, "");
    }

    /**
     * 是否显示4G提示
     */
    public boolean isShowStartAppWith4GTipsWarning() {
        // Defaults to true, so the warning shows until it is turned off.
        return SharedPrefUtil.read(Key_IsShowStartAppWith4GTipsWarning, true);
    }

    /**
     * 设置是否显示4G提示
     */
    public void setIsShowStartAppWith4GTipsWarning(boolean pIsShowStartAppWith4GTipsWarning) {
        SharedPrefUtil.write(Key_IsShowStartAppWith4GTipsWarning, pIsShowStartAppWith4GTipsWarning);
    }

}
