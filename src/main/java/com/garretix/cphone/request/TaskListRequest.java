/*
 * Loads the task list of one device, identified by virtualId, and keeps it in that device's
 * TransferQueue. doExecute looks the device up and goes to the network only when the cache has
 * timed out or the queue is empty; otherwise the cached queue is posted back through the handler.
 * onResult writes the returned SessionInfo list into the queue, logs each entry, and posts an
 * ApkRefreshEvent when the device is the current one. setVirtualId must be called before
 * execution, because both paths and equals read virtualId.
 */
package com.garretix.cphone.request;

import com.google.gson.annotations.SerializedName;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.api.UploadEvents;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.DeviceRecord;
import com.garretix.cphone.core.model.SessionInfo;
import com.garretix.cphone.core.model.TransferQueue;
import com.garretix.util.log.LogManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

class TaskListRequest extends ApiTask<TransferQueue>
{
    private String virtualId;

    TaskListRequest()
    {
        // Set once at construction, so every task-list request uses a page size of 2.
        applyPageSize(2);
    }

    private int runRequest()
    {
        LogManager.debugTagged(TAG, "request task list, virtualId: " + virtualId);
        showToast("Request_TaskList");
        return buildRequest()
                .addParam("virtualid", virtualId)
                .execute(TaskListResponse.class, this);
    }

    @Override
    protected void doExecute()
    {
        final DeviceRecord device = taskManager.getDeviceByName(virtualId);
        TransferQueue queue = device.getStateInfo();

        // The device's queue doubles as the cache: a non-empty queue that has not timed out is
        // answered locally without a request.
        if (isTimeout() || queue.isEmpty()) {
            LogManager.infoTagged(TAG, "request task list info.");
            runRequest();
        } else {
            LogManager.infoTagged(TAG, "request task list info. use cache data.");
            // Posting defers the cached answer to the handler's queue, so callers get it after
            // doExecute returns.
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    sendResult(device.getStateInfo());
                }
            });
        }
    }

    @Override
    protected void onResult(BaseResponse response)
    {

        final DeviceRecord device = taskManager.getDeviceByName(virtualId);
        // If no device matches virtualId when the reply arrives, the method returns without
        // notifying any callback.
        if (device == null) {
            return;
        }

        LogManager.infoTagged(TAG, "request task list complete. " + virtualId + "  " + response.toString());
        if (response.isSuccess()) {
            final TaskListResponse entity = (TaskListResponse) response;
            if (entity.taskList == null || entity.taskList.isEmpty()) {
                LogManager.info("task list empty");
            } else {
                for (SessionInfo task : entity.taskList) {
                    LogManager.debugFormat(TAG, "packName(%s), hostName(%s)  session(%s)  status(%d)  usedHp(%s)",
                            task.getPackageName(), task.getHostName(), task.getSessionId(), task.getStatus(), task.getPriority());
                    LogManager.debugTagged(TAG, task.getPicUrl());
                }
            }
            // Called for every successful reply, including one whose task list is null or empty.
            device.getStateInfo().setItems(entity.taskList);

            LogManager.infoFormat(TAG, "GetTaskList task list complete. vid(%s) taskCount(%d)  ",
                    virtualId, device.getStateInfo().size());
            // Only the device whose id equals the current IMEI triggers the refresh event on the
            // default EventBus; other devices just update their queue.
            if (virtualId.equals(taskManager.getCurrentImei())){
                EventBus.getDefault().post(new UploadEvents.ApkRefreshEvent());
            }
        } else {
            LogManager.errorTagged(TAG, "request task list fail -> " + response.toString());
            showToast("Request_TaskListFail");
        }
        // On failure callbacks still get the device's queue, holding whatever items it had before.
        notifyCallbacks(response, device.getStateInfo());
    }

    @Override
    protected String getUrl()
    {
        return ApiUrls.getTaskUrl();
    }

    public TaskListRequest setVirtualId(String virtualId)
    {
        this.virtualId = virtualId;
        return this;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equal only when both requests target the same virtualId, so task-list requests for
        // different devices stay distinct.
        return !(o instanceof TaskListRequest) ? false
                : ((TaskListRequest) o).virtualId.equals(this.virtualId);
    }

    static class TaskListResponse extends BaseResponse
    {
        @SerializedName("tasklist")
        ArrayList<SessionInfo> taskList;
    }
}
