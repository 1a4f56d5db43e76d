/*
 * TaskListInfo is a list of TaskInfo built on ListDataSet, using its m_listValues, isEmpty, add
 * and iteration. It adds lookups by session id and by package name, removal by session id, local
 * dummy entries and a total of consumed points. Each lookup returns the first match, or null when
 * the list is empty or nothing matches.
 */
package com.garretix.cphone.core.typedef;

import com.garretix.cphone.core.CpUtil;
import com.garretix.cphone.core.commondef.ListDataSet;

/***
 * Session列表信息管理
 */
public class TaskListInfo extends ListDataSet<TaskInfo> {

    //删除
    public TaskInfo remove(String sessionId) {
        // Only the first entry with this session id is removed. The index is counted by hand
        // because for-each gives none. The break right after remove matters, because continuing
        // the for-each over the changed list would throw ConcurrentModificationException.
        TaskInfo res = null;

        if (m_listValues != null) {

            int nIndex = 0;
            for (TaskInfo item : m_listValues) {
                if (item.sessionId.equals(sessionId)) {
                    res = item;
                    m_listValues.remove(nIndex);
                    break;
                }
                nIndex++;
            }
        }

        return res;
    }

    //查找
    public TaskInfo getByPackNameWithoutVerCode(String packName) {

        TaskInfo res = null;
        if (!isEmpty()) {
            // Both the argument and each entry's packName go through CpUtil.getRawPackName, so
            // they compare after the same normalization.
            packName = CpUtil.getRawPackName(packName);
            for (TaskInfo item : m_listValues) {
                String itemPackName = CpUtil.getRawPackName(item.packName);
                if (itemPackName.equals(packName)) {
                    res = item;
                    break;
                }
            }
        }

        return res;
    }

    //查找
    public TaskInfo getBySession(String sessionId) {

        TaskInfo res = null;
        if (!isEmpty()) {
            for (TaskInfo item : m_listValues) {
                if (item.sessionId.equals(sessionId)) {
                    res = item;
                    break;
                }
            }
        }

        return res;
    }

    //添加
    public void addDummy(String packName, String appName, int usedHp) {

        // The dummy's sessionId stays "", so getBySession and remove never find it by a non-empty
        // session id. It is still found by package name and counted by getUsedHp.
        TaskInfo dummySession = new TaskInfo();
        dummySession.packName = packName;
        dummySession.appName = appName;
        dummySession.usedHp = usedHp;
        dummySession.status = TaskInfo.TaskStatus_Dummy;

        add(dummySession);
    }

    public int getUsedHp() {

        int nUsedHp = 0;
        if (!isEmpty()) {
            for (TaskInfo item : this) {
                // Points are summed over running, background and dummy entries. For example,
                // running 3 + dummy 2 + queueing 4 gives 5.
                if (item.isOk()||item.isDummy()) {
                    nUsedHp += item.usedHp;
                }

            }
        }
        return nUsedHp;
    }

}
