/*
 * Holds the account's devices, with at least one entry kept at all times (possibly a dummy
 * placeholder). It is changed only through addMainDevice, addDummyDevice, update and clear; the
 * generic mutators throw. update(ArrayList) merges a server list by virtualId, filling dummy slots
 * first, then sorts by creation time, assigns default names and posts DeviceListChangedEvent.
 * Per-device changes go through doUpdateDeviceInfo, which posts DeviceInfoChangedEvent only when
 * the compared fields differ.
 */
package com.garretix.cphone.core.typedef;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garretix.cphone.core.DataDef;
import com.garretix.cphone.core.EventDef;
import com.garretix.cphone.core.commondef.ListDataSet;
import com.garretix.corassist.Utils.klog.KLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class DeviceList extends ListDataSet<DeviceInfo> {
    public static final String MultiDeviceName = "云手机";
    public static final String SingleDeviceName = "小白云手机";
    private static final String LogTag = DataDef.LogTag;

    /**
     * Exact virtualId match; an empty id returns -1, so dummies are never found this way.
     */
    public int getIndex(String virtualId) {
        if (m_listValues == null || TextUtils.isEmpty(virtualId)) {
            return -1;
        }

        int retValue = 0;
        for (DeviceInfo info : m_listValues) {
            if (info.getVirtualId().equals(virtualId)) {
                return retValue;
            }
            retValue++;
        }

        return -1;
    }

    public DeviceInfo getDevice(String virtualId) {
        int devIndex = getIndex(virtualId);

        return devIndex < 0 ? null : m_listValues.get(devIndex);
    }

    public DeviceInfo getDevice(int index) {
        if (m_listValues == null || m_listValues.isEmpty() || index < 0 || index >= m_listValues.size()) {
            return null;
        }

        return m_listValues.get(index);
    }

    /**
     * Returns false without changing anything when no device carries the same virtualId.
     */
    public boolean update(DeviceInfo deviceInfo) {
        DeviceInfo local = getDevice(deviceInfo.getVirtualId());
        if (local == null) {
            return false;
        }

        doUpdateDeviceInfo(local, deviceInfo);
        return true;
    }

    private void doUpdateDeviceInfo(DeviceInfo source, DeviceInfo update) {
        if (!source.equals(update)) {
            // Computed before source.update, because after copying both sides would report the
            // same state. This call may also trigger the expiry refresh in DeviceInfo.
            boolean isPrivilegeChanged = source.isOrdinary() != update.isOrdinary();
            source.update(update);

            EventBus.getDefault().post(new EventDef.DeviceInfoChangedEvent(source.getVirtualId(), isPrivilegeChanged));
        }
    }

    // index of the device with this id, else the first dummy slot, else -1
    private int getSlot(String virtualId) {
        // For [dummy, A, B]: looking up B gives 2, looking up C gives 0, and with no dummy, C
        // gives -1. An exact match found after a dummy overrides the remembered dummy.
        if (m_listValues == null || TextUtils.isEmpty(virtualId)) {
            return -1;
        }

        int retValue = -1;

        int index = 0;
        for (DeviceInfo info : m_listValues) {
            if (info.isDummy()) {
                if (retValue == -1) {
                    retValue = index;
                }
            } else if (info.getVirtualId().equals(virtualId)) {
                retValue = index;
                break;
            }
            index++;
        }

        return retValue;
    }

    private void doAddOrUpdate(@NonNull DeviceInfo deviceInfo) {
        // 找不到slot则添加
        int index = getSlot(deviceInfo.getVirtualId());
        if (index < 0) {
            // Uses the base-class add, because this class's add throws.
            super.add(deviceInfo);
        } else {
            DeviceInfo local = m_listValues.get(index);
            // When the slot is a dummy, this copies the incoming fields into it, so the
            // placeholder becomes the real device in place.
            doUpdateDeviceInfo(local, deviceInfo);
        }
    }

    private void sort() {
        // isEmpty is overridden to be true for one entry, so single-entry lists are not sorted.
        if (isEmpty()) {
            return;
        }

        Collections.sort(m_listValues);
    }

    public void update(@NonNull ArrayList<DeviceInfo> deviceList) {
        if (deviceList != null && deviceList.size() > 0) {
            for (DeviceInfo deviceInfo : deviceList) {
                doAddOrUpdate(deviceInfo);
            }
        } else {
            // A null or empty argument replaces the backing list with that same object; no merge
            // happens.
            m_listValues = deviceList;
        }

        sort();

        int count = size();
        if (count == 1) {
            DeviceInfo device = m_listValues.get(0);
            // A lone device always takes the single-device name, overwriting any name it had.
            device.setName(SingleDeviceName);
        } else if (count > 1) {
            KLog.i(LogTag, "device count > 1. update name");

            int index = 0;
            for (DeviceInfo device : m_listValues) {
                String name = device.getName();

                if (TextUtils.isEmpty(name)) {
                    KLog.fi(LogTag, "device(%d) name is null", index);
                    // Only blank names are filled, numbered from 1 by position after sorting; for
                    // example, the third device becomes MultiDeviceName + "3".
                    device.setName(MultiDeviceName + (index + 1));
                } else {
                    KLog.fi(LogTag, "device(%d) name not null(%s)", index, name);
                }

                index++;
            }
        }

        EventBus.getDefault().post(new EventDef.DeviceListChangedEvent());
    }

    public void addMainDevice(DeviceInfo device) {
        // Calls ListDataSet.clear, not the overridden clear, so every entry is dropped before the
        // main device is added.
        super.clear();

        super.add(device);
    }

    public void addDummyDevice() {
        super.add(new DeviceInfo());
    }

    public int validCount() {
        int count = 0;

        if (!isEmpty()) {
            for (DeviceInfo device : m_listValues) {
                // Dummy placeholders are not counted, so a list holding only a dummy yields 0.
                if (!device.isDummy()) {
                    count++;
                }
            }
        }

        return count;
    }

    @Override
    public boolean isEmpty() {
        // 永远至少有一个, 只有一个时算作空处理
        return (size() <= 1);
    }

    @Override
    public void clear() {
        // DeviceInfo.clear empties the first device's virtualId, so after clearing, the list holds
        // one dummy.
        if (m_listValues != null && !m_listValues.isEmpty()) {
            // 只保留第一个设备并清空其数据
            while (m_listValues.size() > 1) {
                m_listValues.remove(m_listValues.size() - 1);
            }

            DeviceInfo device = m_listValues.get(0);
            device.clear();
        }
    }

    // 不允许外部直接修改列表, 用addMainDevice/update
    @Override
    public void add(DeviceInfo data) {
        // Internal code reaches ListDataSet's add through super; only outside callers hit this
        // exception.
        throw new RuntimeException("forbidden");
    }

    @Override
    public boolean set(int index, DeviceInfo data) {
        throw new RuntimeException("forbidden");
    }

    @Override
    public void rawSet(ArrayList<DeviceInfo> listValues) {
        throw new RuntimeException("forbidden");
    }

    @Override
    public DeviceInfo remove(int index) {
        throw new RuntimeException("forbidden");
    }

    @Override
    public void addAll(Collection<DeviceInfo> datas) {
        throw new RuntimeException("forbidden");
    }
}
