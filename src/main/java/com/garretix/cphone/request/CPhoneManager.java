package com.garretix.cphone.request;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garretix.cphone.api.ServerConfig;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.core.config.AppPrefs;
import com.garretix.cphone.api.UploadEvents.ApkClearEvent;
import com.garretix.cphone.api.UploadEvents.ApkDeleteEvent;
import com.garretix.cphone.api.UploadEvents.ApkEnabledEvent;
import com.garretix.cphone.api.UploadEvents.ApkRefreshEvent;
import com.garretix.cphone.api.UploadEvents.ApkRemoveEvent;
import com.garretix.cphone.api.UploadEvents.ApkScanEvent;
import com.garretix.cphone.core.model.AppEntryList;
import com.garretix.cphone.core.model.AppInfoList;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.DeviceList;
import com.garretix.cphone.core.model.DeviceListResponse;
import com.garretix.cphone.core.model.DeviceRecord;
import com.garretix.cphone.core.model.FileInfo;
import com.garretix.cphone.core.model.KeyValueList;
import com.garretix.cphone.core.model.PathSelection;
import com.garretix.cphone.core.model.PromptConfig;
import com.garretix.cphone.core.model.RecordSettings;
import com.garretix.cphone.core.model.AppConfig;
import com.garretix.cphone.core.model.TransferQueue;
import com.garretix.cphone.base.CodeUtils;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.message.UpdateInfo;
import com.garretix.cphone.message.UpdateManager;
import com.garretix.cphone.storage.DeviceStore;
import com.garretix.sdk.common.RegisterPayload;
import com.garretix.util.log.LogManager;

import garvalix.ConfigManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设置一些基本变量和login时的一些关联设置
 */
public class CPhoneManager {
    private static CPhoneManager instance = null;
    private PathSelection sessionInfo = new PathSelection();
    private AppInfoList deviceInfo = new AppInfoList();
    private KeyValueList taskInfo = new KeyValueList();
    private AppConfig currentCloudInfo = new AppConfig();
    private PromptConfig deviceList = new PromptConfig();
    private Handler mainHandler = null;
    private Context context;

    /**
     * Index into deviceGroup. getCurrentDevice reads deviceGroup.get(currentIndex), so this must
     * point at an existing entry whenever the current device is read.
     */
    private int currentIndex = 0;
    private DeviceList deviceGroup = new DeviceList();
    private FileInfo sessionListInfo = new FileInfo();
    /**
     * account and loginKey are static, so a new instance does not reset them. Only resetState and
     * onRegistered change them after init.
     */
    private static String account = "";
    private static String loginKey = "";
    private String userAlias = "";
    private String userPhone = "";
    private String lastAction = "";
    private String lastServerAddress = null;
    private String sessionKey;
    private HashMap<String, DeviceListResponse.DeviceDetail> appMap = new HashMap<>();

    /**
     * Each construction replaces the shared instance returned by getInstance, so the last one
     * built wins. Until one is built, getInstance returns null.
     */
    public CPhoneManager() {
        instance = this;
    }

    /**
     * Keeps the stored warning flags for the current device in step with its end time. A device
     * not yet stored, or one whose end time changed, is saved with all three warnings on.
     * Otherwise the stored flags are copied back onto the device record.
     */
    private void syncDeviceInfo() {
        DeviceStore store = new DeviceStore();
        DeviceStore.DeviceRecord record = store.queryDevice(getCurrentImei());
        DeviceRecord device = getCurrentDevice();
        if (record == null || record.endTime != device.getEndTime()) {
            store.saveDevice(device.getVirtualId(), true, true, true, device.getEndTime());
        } else {
            device.setNotifyNormal(record.showVipEndTimeFirstWarn, false);
            device.setNotifyVip(record.showVipEndTimeSecondWarn, false);
            device.setNotifySVip(record.showVipExpiredWarn, false);
        }
    }

    /**
     * Posts on the main thread, and only when UpdateManager reports an update.
     */
    private void postDeviceChangedIfEnabled() {
        if (UpdateManager.getInstance().hasUpdate()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    postDeviceChanged();
                }
            });
        }
    }

    private void postDeviceChanged() {
        EventBus.getDefault().post(new ApkRemoveEvent());
    }

    public static CPhoneManager getInstance() {
        return CPhoneManager.instance;
    }

    /**
     * Tracks the two refreshes a device switch waits for. Success needs both ready flags, and a
     * failure sets neither of them. failed lets only the first error through, so a listener hears
     * at most one result per switch.
     */
    private static class SwitchState {
        boolean appListReady = false;
        boolean stateReady = false;
        boolean failed = false;

        boolean isComplete() {
            return appListReady && stateReady;
        }
    }

    public interface SwitchListener {
        // 0 == 成功
        // 1 == 读取当前状态失败
        // 2 == 刷新应用列表失败
        // 3 == 错误的参数
        // 4 == 切换到当前的
        void onSwitchResult(int error);
    }

    /**
     * Called after each refresh callback and once more at the end of the switch. Whichever step
     * finishes last reports success and clears the apps.
     */
    private void notifySwitchResult(SwitchState state, SwitchListener listener) {
        if (state.isComplete()) {
            notifyListener(listener, 0);
            EventBus.getDefault().post(new ApkClearEvent());
        }
    }

    /**
     * Persists both the virtual id and the index so that init can restore the selection.
     */
    private void switchDeviceIndex(int index) {
        String name = deviceGroup.get(index).getVirtualId();
        AppPrefs.getInstance().setCurrentVirtualDeviceId(name);
        currentIndex = index;
        AppPrefs.getInstance().setCurrentDeviceIndex(currentIndex);
    }

    public AppConfig getCloudInfo() {
        return this.currentCloudInfo;
    }

    public PromptConfig getDeviceList() {
        return this.deviceList;
    }

    public DeviceRecord getDevice(int index) {
        return this.deviceGroup.getDevice(index);
    }

    /**
     * The listener always runs on the main thread through mainHandler, so init must have run
     * first. A null listener is ignored.
     */
    void notifyListener(final SwitchListener listener, final int err) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSwitchResult(err);
                }
            });
        }
    }

    // Keeps digits of the first 15 characters and replaces letters by their offset from 'a'
    private String imeiToNumeric(String virtualId) {
        // Returns an empty string for a null id or one shorter than 15 characters. Characters past
        // the fifteenth are ignored.
        String ret = "";
        if (virtualId != null && virtualId.length() >= 15) {
            StringBuilder sb = new StringBuilder(15);
            virtualId = virtualId.toLowerCase();
            for (int i = 0; i < 15; ++i) {
                char c = virtualId.charAt(i);
                if (c >= '0' && c <= '9') {
                    sb.append(c);
                } else {
                    // Each letter adds its offset from 'a' in decimal: 'a' adds "0" and 'k' adds
                    // "10". The result can therefore be longer than 15 characters.
                    sb.append(String.valueOf(c - 'a'));
                }
            }
            ret = sb.toString();
        }
        return ret;
    }

    /**
     * The given id becomes the first device's id, both in AppPrefs and on deviceGroup's first
     * record.
     */
    private void saveUserInfo(String virtualId) {
        AppPrefs.getInstance().setVirtualDeviceId(virtualId);
        getFirstDevice().setVirtualId(virtualId);
    }

    /**
     * Replaces the current app config and merges the prompt config. Recording settings go to
     * both AppPrefs and ConfigManager so the two agree. A null rs or ui leaves those settings as
     * they were.
     */
    void applyCloudState(AppConfig config, UpdateInfo ui,
                         PromptConfig dl, RecordSettings rs, String shareUrl) {
        AppPrefs.getInstance().setAppInfoPageUrl(config.getAppInfoPageUrl());
        currentCloudInfo = config;
        deviceList.updateFrom(dl);
        AppPrefs.getInstance().setAppShareFriendUrl(shareUrl);
        if (rs != null) {
            AppPrefs.getInstance().setIsUploadAppStartVideo(rs.isUpload());
            AppPrefs.getInstance().setUploadAppStartRecordTime(rs.getRecordTime());
            ConfigManager.getInstance().saveStoreSettings(ThisApplication.getInstance(), rs.isUpload(), rs.getRecordTime());
        }
        if (ui != null) {
            UpdateManager.getInstance().applyUpdateInfo(ui);
            postDeviceChangedIfEnabled();
        }
    }

    /**
     * Rebuilds the lookup from scratch, keyed by virtual id; a later entry with the same id
     * replaces an earlier one. switchDeviceByIndex reads it for devices at or past the create-time
     * cutoff.
     */
    public void setAppList(DeviceListResponse response) {
        appMap = new HashMap<>();
        for (int i = 0; i < response.devices.size(); i++) {
            DeviceListResponse.DeviceDetail deviceDetail = response.devices.get(i);
            appMap.put(deviceDetail.virtualId, deviceDetail);
        }
    }

    void setDeviceGroup(FileInfo dg) {
        this.sessionListInfo = dg;
    }

    void setSessionInfo(PathSelection si) {
        DeviceRecord userInfo = getFirstDevice();
        boolean enab = this.hasUserPhone() && userInfo.isFree() && !userInfo.isFree();
        this.sessionInfo = si;
        EventBus.getDefault().post(new ApkEnabledEvent(enab));
    }

    /**
     * ApkClearEvent is posted only if the package was actually removed from the current device's
     * app list.
     */
    void checkDeviceExists(String packName) {
        if (getCurrentAppList().removeByPackage(packName) != null) {
            EventBus.getDefault().post(new ApkClearEvent());
        }
    }

    /**
     * The uid is kept as lastServerAddress, which LoginRequest sends as client_id.
     */
    public void saveLoginInfo(String uid, String token) {
        ApiTask.setDeviceInfo(uid, token);
        lastServerAddress = uid;
        this.sessionKey = token;
    }

    public void saveRegisterInfo(String uid, String token, String virtualId) {
        ApiTask.setClientInfo(uid, token, virtualId);
    }

    /**
     * Restores state from AppPrefs and always returns true. It must run before any switch or
     * listener notification, because mainHandler is created here.
     */
    public boolean init(Context context) {
        this.context = context;
        AppPrefs.getInstance().init(context);
        currentIndex = 0;
        account = AppPrefs.getInstance().getUserName();
        loginKey = AppPrefs.getInstance().getAutoLoginKey();

        String firstVirtualId = AppPrefs.getInstance().getVirtualDeviceId();
        // Index 0 is always the account's own device, built from the stored first virtual id.
        deviceGroup.resetWith(new DeviceRecord(true, "小白云手机", firstVirtualId));

        String currentVirtualId = AppPrefs.getInstance().getCurrentVirtualDeviceId();
        currentIndex = AppPrefs.getInstance().getCurrentDeviceIndex();
        // With no stored current id, the selection falls back to index 0 and is persisted.
        if (TextUtils.isEmpty(currentVirtualId)) {
            switchDeviceIndex(0);
        }

        // Loops until the restored index falls inside deviceGroup.
        while (deviceGroup.size() <= currentIndex) {
            deviceGroup.resetToDefault();
        }


        // Only extra devices take the saved current id. Index 0 keeps the id from the first-device
        // preference.
        if (currentIndex != 0) {
            getCurrentDevice().setVirtualId(currentVirtualId);
        }

        mainHandler = new Handler(Looper.getMainLooper());
        ApiTask.init(this, mainHandler);
        return true;
    }

    /**
     * Result codes are as listed in SwitchListener. Returns false only for an out-of-range index;
     * switching to the current index reports 4 and still returns true.
     */
    public boolean switchDeviceByIndex(int idx, boolean forceRefresh, SwitchListener listener) {
        if (idx < 0 || idx >= deviceGroup.size()) {
            notifyListener(listener, 3);
            return false;
        }

        if (currentIndex == idx) {
            notifyListener(listener, 4);
        } else {
            switchDeviceIndex(idx);

            RegisterPayload payload = new RegisterPayload();
            // Devices created before this cutoff get a fixed payload. Newer ones take their
            // details from appMap, which setAppList must have filled for the current id.
            if (getCurrentDevice().getCreateTime() < 1497409261) {
                payload.resolution = "720x1280";
                payload.model = "cphoneWin";
                payload.sdkVersion = "32";
                payload.androidVersion = "";
                payload.os = "win10";
                payload.osVersion = "5.0";
            } else {
                DeviceListResponse.DeviceDetail deviceDetail = appMap.get(getCurrentImei());
                payload.resolution = "720x1280";
                payload.osVersion = "";
                payload.model = deviceDetail.model;
                payload.sdkVersion = deviceDetail.sdkVersion;
                payload.androidVersion = deviceDetail.androidVersion;
                payload.mac = deviceDetail.mac;
                payload.os = deviceDetail.os;
                payload.osVersion = deviceDetail.osVersion;
            }
            // The CodeUtils values replace the imei and model set above, so these lines must stay
            // after the branch.
            String imei = getCurrentImei();
            payload.imei = imeiToNumeric(imei);
            payload.imei = CodeUtils.getEncodedId(imei);
            payload.idPart = CodeUtils.extractIdPart(imei);
            payload.model = CodeUtils.getPlatform(imei);
            LogManager.infoFormat("CPhoneImei", "set %s imei to  %s", imei, payload.imei);
            // The payload is handed over before the refreshes start, so the new device's identity
            // is in place first.
            ConfigManager.getInstance().setDataCallback(payload);
            syncDeviceInfo();

            DeviceRecord profile = getCurrentDevice();
            final SwitchState state = new SwitchState();

            // 刷新app列表
            if (forceRefresh || profile.getAppList().isEmpty()) {
                RequestManager.getInstance().requestDefaultDesktops()
                        .setEnabled(forceRefresh)
                        .setCallback(new ResultCallback<AppEntryList>() {
                            @Override
                            public void onResult(BaseResponse result, AppEntryList list) {
                                if (result.isSuccess()) {
                                    state.appListReady = true;
                                    notifySwitchResult(state, listener);
                                } else if (!state.failed) {
                                    state.failed = true;
                                    notifyListener(listener, 2);
                                }
                            }
                        });
            } else {
                state.appListReady = true;
            }

            // 刷新用户数据
            if (forceRefresh || profile.getStateInfo().isEmpty()) {
                RequestManager.getInstance().requestUserProfile()
                        .setEnabled(forceRefresh)
                        .setCallback(new ResultCallback<TransferQueue>() {
                            @Override
                            public void onResult(BaseResponse result, TransferQueue list) {
                                if (result.isSuccess()) {
                                    state.stateReady = true;
                                    notifySwitchResult(state, listener);
                                } else if (!state.failed) {
                                    state.failed = true;
                                    notifyListener(listener, 1);
                                }
                            }
                        });
            } else {
                state.stateReady = true;
            }

            // Covers the case where neither refresh was needed, so success is reported without
            // waiting.
            notifySwitchResult(state, listener);
        }
        return true;
    }

    /**
     * Test servers take the full payload path; other servers use switchDeviceLocal.
     */
    public boolean switchDeviceByName(String identity, boolean refresh, SwitchListener listen) {
        int index = deviceGroup.indexOfVirtualId(identity);
        if (ServerConfig.isTestServer()) {
            return switchDeviceByIndex(index, refresh, listen);
        } else {
            return switchDeviceLocal(index, refresh, listen);
        }
    }

    /**
     * Same flow as switchDeviceByIndex, but the payload is built locally. Index 0 sends an empty
     * payload. Other indices send the numeric imei, Build.MODEL with the index appended (model "X"
     * at index 2 gives "X2"), and the first 16 characters of the id.
     */
    public boolean switchDeviceLocal(int idx, boolean forceRefresh, SwitchListener listener) {
        if (idx < 0 || idx >= deviceGroup.size()) {
            notifyListener(listener, 3);
            return false;
        }

        if (currentIndex == idx) {
            notifyListener(listener, 4);
        } else {

            switchDeviceIndex(idx);

            RegisterPayload payload = new RegisterPayload();
            if (idx != 0) {
                String imei = getCurrentImei();
                payload.imei = imeiToNumeric(imei);
                payload.model = Build.MODEL + String.valueOf(idx);
                payload.idPart = imei.substring(0, 16);
                LogManager.infoFormat("CPhoneImei", "set %s imei to  %s", imei, payload.imei);
            }
            ConfigManager.getInstance().setDataCallback(payload);
            syncDeviceInfo();

            DeviceRecord profile = getCurrentDevice();
            final SwitchState state = new SwitchState();

            // 刷新app列表
            if (forceRefresh || profile.getAppList().isEmpty()) {
                RequestManager.getInstance().requestDefaultDesktops()
                        .setEnabled(forceRefresh)
                        .setCallback(new ResultCallback<AppEntryList>() {
                            @Override
                            public void onResult(BaseResponse result, AppEntryList list) {
                                if (result.isSuccess()) {
                                    state.appListReady = true;
                                    notifySwitchResult(state, listener);
                                } else if (!state.failed) {
                                    state.failed = true;
                                    notifyListener(listener, 2);
                                }
                            }
                        });
            } else {
                state.appListReady = true;
            }

            // 刷新用户数据
            if (forceRefresh || profile.getStateInfo().isEmpty()) {
                RequestManager.getInstance().requestUserProfile()
                        .setEnabled(forceRefresh)
                        .setCallback(new ResultCallback<TransferQueue>() {
                            @Override
                            public void onResult(BaseResponse result, TransferQueue list) {
                                if (result.isSuccess()) {
                                    state.stateReady = true;
                                    notifySwitchResult(state, listener);
                                } else if (!state.failed) {
                                    state.failed = true;
                                    notifyListener(listener, 1);
                                }
                            }
                        });
            } else {
                state.stateReady = true;
            }
            notifySwitchResult(state, listener);
        }

        return true;
    }

    /**
     * Empty values are ignored, and so are values equal to the current one.
     */
    public void setLastAction(String lastAction) {
        if (!TextUtils.isEmpty(lastAction) &&
                (this.lastAction == null || !this.lastAction.equals(lastAction))) {
            this.lastAction = lastAction;
        }
    }

    public void setUserAlias(String name, String phone) {
        userAlias = name;
        userPhone = phone;
    }

    /**
     * Order matters here. Index 0 is selected and its id saved before the device list request,
     * whose callback switches to that id.
     */
    void onRegistered(String userName, String loginKey, String imei) {
        CPhoneManager.account = userName;
        CPhoneManager.loginKey = loginKey;

        AppPrefs.getInstance().setUserName(userName);
        AppPrefs.getInstance().setAutoLoginKey(loginKey);

        switchDeviceIndex(0);

        saveUserInfo(imei);

        LogManager.info("set user registered");

        RequestManager manager = RequestManager.getInstance();

        manager.requestUserDevices().setEnabled(true)
                .setCallback(new ResultCallback<DeviceList>() {
                    @Override
                    public void onResult(BaseResponse result, DeviceList response) {
                        if (result.isSuccess() && ServerConfig.isTestServer()) {
                            // The test server's switch reads each device's profile (setAppList), so
                            // the profiles come first, as BaseActivity.syncDeviceInfo fetches them.
                            ArrayList<String> identities = new ArrayList<>();
                            for (int i = 0, n = response.size(); i < n; ++i) {
                                identities.add(response.get(i).getVirtualId());
                            }
                            RequestManager.getInstance().requestVirtualProInfo(identities).setCallback(new ResultCallback<DeviceListResponse>() {
                                @Override
                                public void onResult(BaseResponse o, DeviceListResponse n) {
                                    switchDeviceByIdentity(getFirstDevice().getVirtualId());
                                }
                            });
                        } else if (result.isSuccess()) {
                            switchDeviceByIdentity(getFirstDevice().getVirtualId());
                        }
                        if (result.isSuccess()) {
                            RequestManager manager = RequestManager.getInstance();
                            // 获取所有设备信息
                            for (int i = 1, n = response.size(); i < n; ++i) {
                                String imei = response.get(i).getVirtualId();
                                manager.requestDeviceInfo(imei)
                                        .setCallback(null);
                            }
                        }
                    }
                });

        if (!ServerConfig.isTestServer()) {
            manager.requestUserConfig().setEnabled(true).setCallback(null);
        }
        manager.requestDefaultDesktops().setEnabled(true).setCallback(null);
        manager.requestUserProfile().setEnabled(true).setCallback(null);
        EventBus.getDefault().post(new ApkDeleteEvent());
    }

    /**
     * Logged in requires a non-empty account, login key and first device id.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(loginKey) &&
                !TextUtils.isEmpty(getFirstDevice().getVirtualId());
    }

    public DeviceRecord getDeviceByName(String name) {
        return deviceGroup.getDeviceByVirtualId(name);
    }

    public boolean hasUserPhone() {
        return !TextUtils.isEmpty(userPhone);
    }

    public KeyValueList getTaskInfo() {
        return this.taskInfo;
    }

    /**
     * -1 never equals a valid index, so the switch always runs, even to the device already
     * selected.
     */
    public void switchDeviceByIdentity(String identity) {
        currentIndex = -1;
        this.switchDeviceByName(identity, false, null);
    }

    public PathSelection getSessionInfo() {
        return sessionInfo;
    }

    public AppInfoList getDeviceInfo() {
        return deviceInfo;
    }

    public FileInfo getSessionListInfo() {
        return sessionListInfo;
    }

    /**
     * Clears in-memory state only. logout also clears the stored user name and login key.
     */
    public void resetState() {
        account = "";
        loginKey = "";
        this.userAlias = "";
        this.userPhone = "";

        deviceGroup.clear();
        currentIndex = 0;

        sessionInfo.clear();
        taskInfo.clear();
        sessionListInfo.clearName();
    }

    public void logout() {
        resetState();

        AppPrefs.getInstance().setUserName("");
        AppPrefs.getInstance().setAutoLoginKey("");

        //clean apps
        EventBus.getDefault().post(new ApkClearEvent());
        //disable upload button
        EventBus.getDefault().post(new ApkEnabledEvent(false));

        EventBus.getDefault().post(new ApkRefreshEvent());
        EventBus.getDefault().post(new ApkScanEvent());

    }

    /**
     * The device's p value minus the total size of its state info.
     */
    public int getRemainingDays() {
        DeviceRecord current = getCurrentDevice();
        return current.getPVal() - current.getStateInfo().totalSize();
    }

    public AppEntryList getCurrentAppList() {
        return getCurrentDevice().getAppList();
    }

    public TransferQueue getCurrentAccountInfo() {
        return getCurrentDevice().getStateInfo();
    }

    public String getCurrentImei() {
        return getCurrentDevice().getVirtualId();
    }

    public DeviceRecord getCurrentDevice() {
        return deviceGroup.get(currentIndex);
    }

    public DeviceRecord getFirstDevice() {
        return deviceGroup.get(0);
    }

    public int getDeviceCount() {
        return deviceGroup.size();
    }

    public DeviceList getDeviceGroup() {
        return this.deviceGroup;
    }

    public Context getAppContext() {
        return ThisApplication.getInstance().getApplicationContext();
    }

    public String getAccount() {
        return account;
    }

    /**
     * Accounts of 7 characters or fewer give an empty string. Otherwise every occurrence of
     * characters 3 to 5 is replaced: "13812345678" gives "138****45678".
     */
    public String getMaskedAccount() {
        if (!TextUtils.isEmpty(account) && account.length() > 7) {
            return account.replace(account.substring(3, 6), "****");
        }
        return "";
    }

    public String getLoginKey() {
        return loginKey;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getLastAction() {
        return lastAction;
    }

    public String getLastServerAddress() {
        return lastServerAddress;
    }

    public String getSessionKey() {
        return sessionKey;
    }
}
