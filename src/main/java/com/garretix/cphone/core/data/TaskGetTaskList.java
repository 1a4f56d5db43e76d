/*
 * Loads the list of running tasks for one virtual device and stores it on that device's
 * DeviceInfo. doExecute returns the cached list unless an update is forced or the list is empty;
 * otherwise request posts the virtual id. On success onRequestComplete replaces the device's list
 * and posts TaskListChangedEvent, but only when that device is the current one. It then completes
 * with the device's list whether or not the request succeeded. The virtual id must be given
 * through set before execute, since every step looks up the device by it.
 */
package com.garretix.cphone.core.data;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.core.EventDef;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.typedef.DeviceInfo;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.cphone.core.typedef.TaskInfo;
import com.garretix.cphone.core.typedef.TaskListInfo;
import com.garretix.corassist.Utils.klog.KLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

class TaskGetTaskList extends TaskBase<TaskListInfo> {

    private String m_virtualId;

    TaskGetTaskList() {
        tryTimes(2);
    }

    public TaskGetTaskList set(String virtualId) {
        m_virtualId = virtualId;
        return this;
    }

    @Override
    protected void onRequestComplete(Result res) {
        DeviceInfo deviceInfo = m_dataManager.getDevice(m_virtualId);
        // If the device is no longer known when the reply arrives, the task returns without
        // calling fireComplete, so its listeners get no callback.
        if (null == deviceInfo) {
            return;
        }

        KLog.i(LogTag, "request task list complete. " + m_virtualId + "  " + res.toString());

        if (res.isSucceed()) {
            TaskListResult result = (TaskListResult) res;
            if (result.listTaskInfo == null || result.listTaskInfo.isEmpty()) {
                KLog.i("task list empty");
            } else {
                for (TaskInfo info : result.listTaskInfo) {
                    KLog.fd(LogTag, "packName(%s), hostName(%s)  session(%s)  status(%d)  usedHp(%s)",
                            info.getPackName(), info.getHostName(),
                            info.getSessionId(), info.getStatus(), info.getUsedHp());
                    //  截图url
                    KLog.d(LogTag, info.getImageUrl());
                }
            }

            // The server list, even an empty one, goes straight to rawSet, so the stored list
            // follows the reply. An empty reply is only logged above, not skipped.
            deviceInfo.getTaskListInfo().rawSet(result.listTaskInfo);
            KLog.fi(LogTag, "GetTaskList task list complete. vid(%s) taskCount(%d)  ", m_virtualId,
                    deviceInfo.getTaskListInfo().size());

            // The change event goes out only for the device currently selected. Refreshing another
            // device's list updates its data without an event.
            if (m_virtualId.equals(m_dataManager.getCurrentVirtualId())) {
                EventBus.getDefault().post(new EventDef.TaskListChangedEvent());
            }

        } else {
            KLog.e(LogTag, "request task list fail -> " + res.toString());
            reportEvent("Request_TaskListFail");
        }

        // Completes with the device's stored list in both cases. After a failure, that is whatever
        // list was stored before the request.
        fireComplete(res, deviceInfo.getTaskListInfo());
    }

    @Override
    protected void doExecute() {
        DeviceInfo deviceInfo = m_dataManager.getDevice(m_virtualId);
        final TaskListInfo taskListInfo = deviceInfo.getTaskListInfo();
        // The cache is used only when no update is forced and the list has entries, so an empty
        // list always triggers a request.
        if (!isForceUpdate() && !taskListInfo.isEmpty()) {
            KLog.i(LogTag, "request task list info. use cache data.");
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    fireComplete(taskListInfo);
                }
            });
        } else {
            KLog.i(LogTag, "request task list info.");
            request();
        }
    }

    @Override
    protected String getUrl() {
        return UrlConfig.taskListUrl();
    }

    private int request() {
        KLog.d(LogTag, "request task list, virtualId: " + m_virtualId);
        reportEvent("Request_TaskList");
        return newRequest().add("virtualid", m_virtualId)
                .request(TaskListResult.class, this);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TaskGetTaskList)) {
            return false;
        }

        TaskGetTaskList task = (TaskGetTaskList) obj;
        // Tasks for the same virtual id compare equal. The other task's id is dereferenced, so it
        // must have been set.
        return task.m_virtualId.equals(m_virtualId);
    }

    static class TaskListResult extends Result {
        @SerializedName(value = "tasklist")
        ArrayList<TaskInfo> listTaskInfo;
    }
}
