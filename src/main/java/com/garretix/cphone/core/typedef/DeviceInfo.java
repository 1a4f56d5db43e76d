/*
 * Models one cloud device: its server fields (id, name, VIP type and end time, points, creation
 * time), plus a desktop and task list, and three local warning flags. The VIP checks compare the
 * end time, in seconds, with the current clock. When it has passed they report the device as
 * non-VIP and trigger a forced device-list refresh, capped per object. Equality and update cover
 * the same six server fields, which DeviceList uses to detect and apply changes. The warning
 * setters can persist the flags, together with the end time, through DeviceDao keyed by virtualId.
 */
package com.garretix.cphone.core.typedef;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.core.data.TaskFactory;
import com.garretix.cphone.db.DeviceDao;
import com.garretix.sak.Util;

public class DeviceInfo implements Comparable<DeviceInfo> {
    @SerializedName("cre_time")
    private long createTime;
    /**
     * Counts expired-VIP checks on this object; it is never reset by clear or update, so at most
     * three refreshes fire in the object's lifetime.
     */
    private int m_autoUpdateTimes = 0;
    /**
     * Seconds since the epoch, compared with currentTimeMillis/1000 in checkVipByEndTime.
     */
    @SerializedName("end_time")
    private long vipEndTime;

    private DesktopInfo desktopInfo;
    private TaskListInfo taskListInfo;
    private boolean isMainDevice;
    @SerializedName("virtualid")
    private String virtualId;
    @SerializedName("last_viptype")
    private int lastVipType;

    @SerializedName("type")
    private int vipType;
    @SerializedName("p_val")
    private int totalHP;
    @SerializedName("name")
    private String name;

    /**
     * These three flags default to true and are the only state written back by updateDataBase,
     * along with vipEndTime.
     */
    private boolean m_IsShowVipEndTimeFirstWarn = true;
    private boolean m_IsShowVipEndTimeSecondWarn = true;
    private boolean m_IsShowVipExpiredWarn = true;

    /**
     * Leaves virtualId empty, so a default-constructed device is a dummy placeholder.
     */
    public DeviceInfo() {
        desktopInfo = new DesktopInfo();
        taskListInfo = new TaskListInfo();
        isMainDevice = false;
        vipType = VipType.T_None.value();
        lastVipType = VipType.T_None.value();
        vipEndTime = 0;
        totalHP = 100;
        virtualId = "";
        name = "";
    }

    public DeviceInfo(boolean isMainDevice, String name, String vid) {
        desktopInfo = new DesktopInfo();
        this.taskListInfo = new TaskListInfo();
        this.isMainDevice = isMainDevice;
        this.name = name;
        virtualId = vid;

        this.vipType = VipType.T_None.value();
        lastVipType = VipType.T_None.value();
        vipEndTime = 0;
        totalHP = 100;
    }

    /**
     * A device without a virtual id is a placeholder slot, as used by DeviceList.getSlot and
     * validCount.
     */
    public boolean isDummy() {
        return TextUtils.isEmpty(virtualId);
    }

    public boolean isMainDevice() {
        return isMainDevice;
    }

    public DesktopInfo getDesktopInfo() {
        return desktopInfo;
    }

    public TaskListInfo getTaskListInfo() {
        return taskListInfo;
    }

    public void setVirtualId(String vid) {
        virtualId = vid;
    }

    public String getVirtualId() {
        return virtualId;
    }

    public void clear() {
        desktopInfo.clear();
        taskListInfo.clear();
        isMainDevice = false;
        vipType = VipType.T_None.value();
        lastVipType = VipType.T_None.value();
        vipEndTime = 0;
        // Sets points to 0 here, unlike the constructors, which start at 100.
        totalHP = 0;

        virtualId = "";
        name = "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Total points minus the points the task list reports as used; for example, 100 total with 30
     * used gives 70.
     */
    public int getRemainHp() {
        int remainHp = getTotalHP() - taskListInfo.getUsedHp();
        return remainHp;
    }

    /**
     * The result is false once the end time is earlier than now, even by one second. Because of
     * the refresh side effect, isOrdinary, isVip and isSVip are not pure queries.
     */
    private boolean checkVipByEndTime() {
        boolean vaild = true;

        long time = System.currentTimeMillis()/1000;
        if (vipEndTime < time) {
            // expired: refresh the device list, at most 3 times
            if (m_autoUpdateTimes++ < 3) {
                TaskFactory.getInstance().newDeviceListTask().forceUpdate(true).execute(null);
            }
            vaild = false;
        }

        return vaild;
    }

    public boolean isOrdinary() {
        // Short-circuits, so a T_None device never reaches the expiry check or its refresh.
        return vipType == VipType.T_None.value() || !checkVipByEndTime();
    }

    public boolean isVip() {
        // Valid only for an exact T_Vip type whose end time has not passed; T_SVip devices return
        // false here.
        return vipType == VipType.T_Vip.value() ? checkVipByEndTime() : false;
    }

    public boolean isSVip() {
        return vipType == VipType.T_SVip.value() ? checkVipByEndTime() : false;
    }

    public VipType getVipType() {
        return VipType.valueOf(vipType);
    }

    public void setVipType(int vt) {
        vipType = vt;
    }

    public VipType getLastVipType() {
        return VipType.valueOf(lastVipType);
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreateTimeStr() {
        // Seconds are converted to milliseconds for Util.formatTimestamp.
        return Util.formatTimestamp(createTime * 1000);
    }

    public void setVipEndTime(long endTime) {
        vipEndTime = endTime;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    public String getVipEndTimeStr() {
        return Util.formatTimestamp(vipEndTime * 1000);
    }

    public void setTotalHP(int hp) {
        totalHP = hp;
    }

    public int getTotalHP() {
        return totalHP;
    }

    public boolean isShowVipEndTimeFirstWarn() {
        return m_IsShowVipEndTimeFirstWarn;
    }

    /**
     * Passing true for pIsSyncDB writes all three flags, not only this one, plus vipEndTime.
     */
    public void setShowVipEndTimeFirstWarn(boolean pShowVipEndTimeFirstWarn, boolean pIsSyncDB) {
        m_IsShowVipEndTimeFirstWarn = pShowVipEndTimeFirstWarn;

        if (pIsSyncDB) {
            updateDataBase();
        }
    }

    @Override
    public String toString() {
        return String.format("device name(%s) vid(%s)  type(%s) createTime(%s)  endTime(%s) ",
                name, virtualId, getVipType().toString(), getCreateTimeStr(), getVipEndTimeStr());
    }

    public boolean isShowVipEndTimeSecondWarn() {
        return m_IsShowVipEndTimeSecondWarn;
    }

    public void setShowVipEndTimeSecondWarn(boolean pShowVipEndTimeSecondWarn, boolean pIsSyncDB) {
        m_IsShowVipEndTimeSecondWarn = pShowVipEndTimeSecondWarn;

        if (pIsSyncDB) {
            updateDataBase();
        }
    }

    public boolean isShowVipExpiredWarn() {
        return m_IsShowVipExpiredWarn;
    }

    public void setShowVipExpiredWarn(boolean pIsShowVipExpiredWarn, boolean pIsSyncDB) {
        m_IsShowVipExpiredWarn = pIsShowVipExpiredWarn;

        if (pIsSyncDB) {
            updateDataBase();
        }
    }

    private void updateDataBase() {
        DeviceDao lDeviceDao = new DeviceDao();
        lDeviceDao.update(virtualId, m_IsShowVipEndTimeFirstWarn, m_IsShowVipEndTimeSecondWarn, m_IsShowVipExpiredWarn, vipEndTime);
    }

    @Override
    public boolean equals(Object object) {
        boolean retVal = false;
        if (object != null && object instanceof DeviceInfo) {
            DeviceInfo rightDevInfo = (DeviceInfo)object;
            // Compares only the server-provided fields, the same six that update copies, so
            // DeviceList treats a difference in desktop, task list, lastVipType or warning flags
            // as no change.
            retVal = virtualId.equals(rightDevInfo.virtualId) && (totalHP == rightDevInfo.totalHP) &&
                    (vipEndTime == rightDevInfo.vipEndTime) && (vipType == rightDevInfo.vipType) && name.equals(rightDevInfo.name) &&
                    (createTime == rightDevInfo.createTime);
        }

        return retVal;
    }

    @Override
    public int compareTo(DeviceInfo another) {
        long anotherCreateTime = another.getCreateTime();
        // Orders by creation time ascending, so sorting a device list puts the oldest device
        // first.
        return (createTime == anotherCreateTime) ? 0 : (createTime < anotherCreateTime ? -1 : 1);
    }

    /**
     * Copies exactly the fields equals compares, so afterwards the two devices are equal. Local
     * state (desktop, tasks, main flag, lastVipType, warning flags) is kept. A dummy updated this
     * way gains the new virtualId and stops being a dummy.
     */
    void update(DeviceInfo deviceInfo) {
        name = deviceInfo.name;
        vipType = deviceInfo.vipType;
        virtualId = deviceInfo.virtualId;
        vipEndTime = deviceInfo.vipEndTime;
        totalHP = deviceInfo.totalHP;
        createTime = deviceInfo.createTime;
    }

}
