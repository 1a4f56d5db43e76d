/*
 * Keeps the app icons of one device's desktop in a ListDataSet and tracks a running app count
 * beside the list. Lookups and removal match on package name, either exactly or by the prefix
 * before a '-' version suffix. add, addAll, remove and clear keep totalAppCount in step, while
 * setTotalAppCount can override it with a value taken from elsewhere. getNewIndex derives the next
 * free position from the last entry.
 */
package com.garretix.cphone.core.typedef;

import android.text.TextUtils;

import com.garretix.cphone.core.commondef.ListDataSet;
import com.garretix.corassist.Utils.klog.KLog;

import java.util.ArrayList;
import java.util.Collection;

public class DesktopInfo extends ListDataSet<DesktopAppInfo> {
    /**
     * Can differ from the list size: setTotalAppCount sets it directly, add and remove adjust it
     * by one, and addAll resets it to the list size.
     */
    private int totalAppCount;

    public DesktopInfo() {
        totalAppCount = 0;
    }

    public void setTotalAppCount(int pTotalCount) {
        totalAppCount = pTotalCount;
    }

    public int getTotalAppCount() {
        return totalAppCount;
    }

    /**
     * Removes only the first entry whose package matches exactly. It removes by the tracked
     * position and then breaks, so the loop never continues on the modified list. The count drops
     * only when something is removed.
     */
    public DesktopAppInfo remove(String packName) {
        if (m_listValues == null || TextUtils.isEmpty(packName)) {
            return null;
        }

        DesktopAppInfo deleted = null;
        int index = 0;
        for (DesktopAppInfo info : m_listValues) {
            if (info.packName != null && info.packName.equals(packName)) {
                deleted = m_listValues.remove(index);
                totalAppCount--;
                break;
            }

            index++;
        }

        return deleted;
    }

    public DesktopAppInfo get(String packName) {
        if (m_listValues == null || TextUtils.isEmpty(packName)) {
            return null;
        }

        DesktopAppInfo retValue = null;
        for (DesktopAppInfo info : m_listValues) {
            if (info.packName != null && info.packName.equals(packName)) {
                retValue = info;
                break;
            }
        }

        return retValue;
    }

    /**
     * Resolves through getIndexIgnoreVer, so a non-negative index implies m_listValues is
     * non-null.
     */
    public DesktopAppInfo getIgnoreVer(String packName) {
        DesktopAppInfo retVal = null;
        int index = getIndexIgnoreVer(packName);
        if (index >= 0) {
            retVal = m_listValues.get(index);
        }

        return retVal;
    }

    // matches packages by the name part before the '-' version delimiter
    public int getIndexIgnoreVer(String packName) {
        if (m_listValues == null || TextUtils.isEmpty(packName)) {
            return -1;
        }
        int verDelimiterIndex = packName.indexOf('-');
        // Builds the prefix with the dash kept. For example, "com.a-2.0" gives "com.a-" and
        // "com.a" also gives "com.a-". A dash at position 0 is not treated as a delimiter, so "-x"
        // gives "-x-".
        String packBaseName = verDelimiterIndex > 0 ? packName.substring(0, verDelimiterIndex+1) : (packName + "-");

        int index = 0;
        int retValue = -1;
        for (DesktopAppInfo info : m_listValues) {
            // Matches a stored package such as "com.a-1.3" for either query above. A stored name
            // with no dash, such as "com.a", does not start with "com.a-" and so does not match.
            if (info.packName != null && info.packName.startsWith(packBaseName)) {
                retValue = index;
                break;
            }

            index++;
        }

        return retValue;
    }

    @Override
    public void add(DesktopAppInfo data) {
        super.add(data);
        // Counts up on each single add, on top of whatever setTotalAppCount stored.
        totalAppCount++;
    }

    @Override
    public void addAll(Collection<DesktopAppInfo> datas) {
        if (m_listValues == null) {
            m_listValues = new ArrayList<>();
        }

        m_listValues.addAll(datas);

        // Resets the count to the list size, replacing any earlier setTotalAppCount value.
        totalAppCount = m_listValues.size();
    }

    @Override
    public void clear() {
        if (m_listValues != null) {
            m_listValues.clear();
        }
        totalAppCount = 0;
    }

    public int getNewIndex() {
        if (m_listValues == null || m_listValues.isEmpty()) {
            KLog.d("getNewIndex: " + m_listValues);
            return 0;
        }

        // Uses the last list entry, not the largest index. If the last entry has pos 7, the result
        // is 8 whatever the earlier positions are.
        DesktopAppInfo lastInfo = m_listValues.get(m_listValues.size()-1);
        KLog.fi(null, "last app pack(%s) name(%s)  status(%s)   pos(%d)", lastInfo.packName, lastInfo.appName, lastInfo.status, lastInfo.index);

        return lastInfo.index+1;
    }
}
