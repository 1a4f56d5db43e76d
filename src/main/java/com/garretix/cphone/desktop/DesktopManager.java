/*
 * Holds one process-wide desktop state and a cached list of menu entries. getMenuItems and
 * getMenuItemCount build the list on first use, and calling buildMenuItems again rebuilds it from
 * current flags. Which entries appear depends on the test-server setting, a cloud switch list and
 * the current device's VIP eligibility. A change between normal and delete mode is posted as an
 * ApkInfoEvent on the default EventBus.
 */
package com.garretix.cphone.desktop;

import android.text.TextUtils;

import com.garretix.cphone.R;
import com.garretix.cphone.api.ServerConfig;
import com.garretix.cphone.api.UploadEvents.ApkInfoEvent;
import com.garretix.cphone.core.model.AppEntry;
import com.garretix.cphone.core.model.DeviceRecord;
import com.garretix.cphone.request.CPhoneManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class DesktopManager {
    public enum DesktopState {
        S_Normal,
        S_Delete,
    };

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static DesktopManager instance = new DesktopManager();
    private ArrayList<AppEntry> menuItems = null;
    private DesktopState state = DesktopState.S_Normal;

    static DesktopManager getInstance() {
        return instance;
    }

    /**
     * True only when the cloud switch list exists, holds the displayCommunity2 key and maps it to
     * 1; a missing list or key means hidden.
     */
    private boolean isCommunityVisible() {
        CPhoneManager cphone = CPhoneManager.getInstance();
        boolean visible = false;
        HashMap<String, Integer> visibleMap = cphone.getCloudInfo().getSwitchList();
        if (visibleMap != null && visibleMap.containsKey("displayCommunity2")) {
            visible = visibleMap.get("displayCommunity2") == 1;
        }
        return visible;
    }

    private boolean isVipAvailable() {
        CPhoneManager cphone = CPhoneManager.getInstance();
        DeviceRecord deviceRecord = cphone.getCurrentDevice();
        // Parsed as !hasUserPhone || (isInitialized && isFree). A user with no phone always
        // qualifies; otherwise the current device must be both initialized and free.
        boolean eligible = !cphone.hasUserPhone() || deviceRecord.isInitialized() && deviceRecord.isFree();
        if (!eligible || !cphone.getCloudInfo().needShowReceiveVipItem()) {
            return false;
        }
        return true;
    }

    /**
     * Posts an event only on a real change, so setting the current state again is silent.
     */
    void setState(DesktopState state) {
        if (this.state != state) {
            this.state = state;
            EventBus.getDefault().post(new ApkInfoEvent());
        }
    }

    /**
     * Same as setState, except the event carries the entry that caused the change.
     */
    void setStateWithItem(DesktopState state, AppEntry entry) {
        if (this.state != state) {
            this.state = state;
            EventBus.getDefault().post(new ApkInfoEvent(entry));
        }
    }

    public int getSpanCount() {
        return 16;
    }

    public ArrayList<AppEntry> getMenuItems() {
        if (menuItems == null) {
            buildMenuItems();
        }
        return menuItems;
    }

    public void buildMenuItems() {
        // Replaces any earlier list instead of appending to it, so a rebuild cannot duplicate
        // entries; the order of the adds is the order of the entries.
        menuItems = new ArrayList<>();
        String iconPath = CPhoneManager.getInstance().getLastAction();

        boolean isTest = ServerConfig.isTestServer();
        if (!isTest) {
            menuItems.add(new AppEntry("guide", "使用手册", R.drawable.main_page_user_guide_icon, 1));
        }
        menuItems.add(new AppEntry("setting", "设置", R.drawable.main_page_setting_icon, 1));
        menuItems.add(new AppEntry("uploadApp", "上传APP", R.drawable.main_page_upload_app_icon, 1));
        if (isVipAvailable()) {
            menuItems.add(new AppEntry("freeGetVip", "限时抢", R.drawable.desktop_item_receive_vip, 1));
        }
        if (!isTest) {
            if (isCommunityVisible()) {
                menuItems.add(new AppEntry("comunity", "共享社区", R.drawable.desktop_item_comunity, 1));
            }
            menuItems.add(new AppEntry("invite", "邀请奖励", R.drawable.desktop_item_invite, 1));
            menuItems.add(new AppEntry("wechat", "微信小号", R.drawable.desktop_wechat, 1));
            menuItems.add(new AppEntry("xiaoi", "开箱助手", R.drawable.desktop_item_xiaoi, 1));
        }
        // The recommend entry always comes last. With no saved last-action path it uses a bundled
        // drawable; otherwise the path becomes its icon.
        if (TextUtils.isEmpty(iconPath)) {
            menuItems.add(new AppEntry("recommend", "推荐应用", R.drawable.default_recommend_icon, 1));
        } else {
            menuItems.add(new AppEntry("recommend", "推荐应用", iconPath, 1, -1));
        }
    }

    public int getMenuItemCount() {
        if (menuItems == null) {
            buildMenuItems();
        }
        return menuItems.size();
    }

    DesktopState getState() {
        return state;
    }

    boolean isDeleteMode() {
        return getState() == DesktopState.S_Delete;
    }
}
