/*
 * Holds, for the whole process, the desktop state that every DesktopAppPanel shares: a lazily
 * built, cached list of built-in entries and the current item mode (normal or delete). Panels ask
 * it for the page size and the built-in count to work out paging, and they copy the built-in
 * entries onto page 0. Mode changes post an ItemModeChangedEvent on EventBus, and each panel
 * answers that event by refreshing its deletable items.
 */
package com.garretix.cphone.desktop;

import android.text.TextUtils;

import com.garretix.cphone.R;
import com.garretix.cphone.core.EventDef;
import com.garretix.cphone.core.data.DataManager;
import com.garretix.cphone.core.typedef.DesktopAppInfo;
import com.garretix.cphone.core.typedef.DeviceInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class DesktopControler {
    /**
     * Items per page, counting the built-in entries on the first page.
     */
    private static final int DesktopAppCountPerPage = 16;
    private static DesktopControler m_instance = new DesktopControler();
    /**
     * Null until getBuildInAppInfos or getBuildInAppCount first needs it; after that it is
     * replaced only by updateBuildinAppInfo.
     */
    private ArrayList<DesktopAppInfo> m_buildInAppInfos = null;
    private ItemMode m_mode = ItemMode.S_Normal;

    /**
     * Package-name keys for the built-in entries; panels compare packName against the guide and
     * recommend keys.
     */
    static final String DesktopItem_UserGuide = "guide";
    static final String DesktopItem_UploadApp = "uploadApp";
    static final String DesktopItem_Setting = "setting";
    static final String DesktopItem_Recommend = "recommend";
    static final String DesktopItem_Invite = "invite";
    static final String DesktopItem_ReceiveVip = "freeGetVip";
    static final String DesktopItem_Community = "comunity";
    static final String DesktopItem_XiaoI = "xiaoi";

    static DesktopControler getInstance() {
        return m_instance;
    }

    public int getItemCountPerPage() {
        return DesktopAppCountPerPage;
    }

    /**
     * When the mode is unchanged, no event is posted, so panels are not refreshed again. The event
     * carries the entry that caused the change.
     */
    void setCurrentMode(ItemMode mode, DesktopAppInfo pAppInfo) {
        if (m_mode == mode)
            return;
        m_mode = mode;
        EventBus.getDefault().post(new EventDef.ItemModeChangedEvent(pAppInfo));
    }

    /**
     * Same as the overload above, but the event carries no entry.
     */
    void setCurrentMode(ItemMode mode) {
        if (m_mode == mode)
            return;
        m_mode = mode;
        EventBus.getDefault().post(new EventDef.ItemModeChangedEvent());
    }

    public ArrayList<DesktopAppInfo> getBuildInAppInfos() {
        if (m_buildInAppInfos == null)
            updateBuildinAppInfo();

        return m_buildInAppInfos;
    }

    /**
     * Builds a new list, so callers still holding the previous list keep the old entries. The
     * guide entry must stay first, because DesktopAppPanel.onResume checks index 0. Six entries
     * are always added, and community and VIP are optional, so the size is 6 to 8. The recommend
     * entry uses the cached icon URL when there is one and the default drawable otherwise.
     */
    public void updateBuildinAppInfo() {
        m_buildInAppInfos = new ArrayList<>();
        String recommendIconUrl = DataManager.getInstance().getRecommendAppIconUrl();
        m_buildInAppInfos.add(new DesktopAppInfo(DesktopItem_UserGuide, "使用手册", R.drawable.main_page_user_guide_icon, 1));
        m_buildInAppInfos.add(new DesktopAppInfo(DesktopItem_Setting, "设置", R.drawable.main_page_setting_icon, 1));
        m_buildInAppInfos.add(new DesktopAppInfo(DesktopItem_UploadApp, "上传APP", R.drawable.main_page_upload_app_icon, 1));
        if (showShareCommunity())
            m_buildInAppInfos.add(new DesktopAppInfo(DesktopItem_Community, "共享社区", R.drawable.desktop_item_comunity, 1));
        if (showFreeGetVipItem())
            m_buildInAppInfos.add(new DesktopAppInfo(DesktopItem_ReceiveVip, "限时抢", R.drawable.desktop_item_receive_vip, 1));
        m_buildInAppInfos.add(new DesktopAppInfo(DesktopItem_Invite, "邀请奖励", R.drawable.desktop_item_invite, 1));
        if (TextUtils.isEmpty(recommendIconUrl))
            m_buildInAppInfos.add(new DesktopAppInfo(DesktopItem_Recommend, "推荐应用", R.drawable.default_recommend_icon, 1));
        else {
            m_buildInAppInfos.add(new DesktopAppInfo(DesktopItem_Recommend, "推荐应用", recommendIconUrl, 1, -1));
        }

        m_buildInAppInfos.add(new DesktopAppInfo(DesktopItem_XiaoI, "开箱助手", R.drawable.desktop_item_xiaoi, 1));
    }

    private boolean showShareCommunity() {
        // Community is shown only when the switch list has "displayCommunity" set to 1; a missing
        // list or key gives false.
        HashMap<String, Integer> switches = DataManager.getInstance().getAppConfg().getSwitchList();
        boolean result = false;
        if (switches != null && switches.containsKey("displayCommunity")) {
            Integer value = switches.get("displayCommunity");
            result = (value.intValue() == 1);
        }
        return result;
    }

    private boolean showFreeGetVipItem() {
        DataManager dataManager = DataManager.getInstance();
        DeviceInfo devInfo = dataManager.getCurrentDevice();
        // All three conditions must hold: main device, ordinary device, and the config asks for
        // the item.
        return devInfo.isMainDevice() && devInfo.isOrdinary() && dataManager.getAppConfg().needShowReceiveVipItem();
    }

    /**
     * DesktopAppPanel subtracts this count from each later page's start index, so a change in the
     * list moves every page after the first.
     */
    public int getBuildInAppCount() {
        if (m_buildInAppInfos == null)
            updateBuildinAppInfo();

        return m_buildInAppInfos.size();
    }

    DesktopControler.ItemMode getCurrentMode() {
        return m_mode;
    }

    boolean isDeleteMode() {
        return (getCurrentMode() == ItemMode.S_Delete);
    }

    public static enum ItemMode {
        S_Normal,
        S_Delete
    }
}
