/*
 * Removes an app from a virtual device's desktop on the server, then mirrors the removal locally.
 * On success the app is dropped from the data manager. If the current task list holds a task for
 * the same package, a close task is started for its host and session. Listeners get a null payload
 * whether or not the removal worked.
 */
package com.garretix.cphone.core.data;

import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.cphone.core.typedef.TaskInfo;
import com.garretix.corassist.Utils.klog.KLog;

class TaskRemoveDesktopApp extends TaskBase<Void> {

    private String packName;
    private String virtualId;

    TaskRemoveDesktopApp set(String virtualId, String packName) {
        this.virtualId = virtualId;
        this.packName = packName;

        return this;
    }

    @Override
    protected void onRequestComplete(Result res) {
        if (res.isSucceed()) {
            m_dataManager.removeDesktopApp(packName);

            // The lookup uses the current device's task list, while the close task is addressed to
            // this task's virtualId.
            TaskInfo taskInfo = m_dataManager.getCurrentTaskListInfo().getByPackNameWithoutVerCode(packName);
            if (taskInfo != null) {
                KLog.i("remove desktop app succeed. close task.  " + taskInfo.getSessionId());
                TaskFactory.getInstance()
                        .newCloseTask(virtualId, taskInfo.getHostName(), taskInfo.getSessionId())
                        .execute(null);
            } else {
                KLog.i("remove desktop app succeed.  task not found. " + packName);
            }
        }

        fireComplete(res, null);
    }

    @Override
    protected void doExecute() {
        request();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TaskRemoveDesktopApp)) {
            return false;
        }

        TaskRemoveDesktopApp task = (TaskRemoveDesktopApp) obj;
        // Tasks with the same package name compare equal, whatever their virtual id.
        return packName.equals(task.packName);
    }

    @Override
    protected String getUrl() {
        return UrlConfig.removeDesktopAppUrl();
    }

    private int request() {
        KLog.d(LogTag, "request remove desktop app ->" + packName);
        reportEvent("Request_AddMarketApp");
        return newRequest().add("virtualid", virtualId)
                .add("packname", packName)
                .request(RemoveDesktopAppResult.class, this);
    }

    static class RemoveDesktopAppResult extends Result {
    }
}
