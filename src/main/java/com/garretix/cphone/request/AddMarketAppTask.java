/*
 * Adds a market app by package name and position through a POST to the add-to-desktop URL. On a
 * zero result code it appends a new AppEntry, built from the reply, to the manager's current app
 * list and posts an ApkClearEvent. setArguments must run before execution, because runRequest only
 * reads the stored fields. ApiTask calls doExecute and later routes the reply into onResult.
 */
package com.garretix.cphone.request;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.api.UploadEvents.ApkClearEvent;
import com.garretix.cphone.core.model.AppEntry;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.util.log.LogManager;

import de.greenrobot.event.EventBus;

class AddMarketAppTask extends ApiTask<Void> {
    private String virtualId;
    private String packName;
    private int position;
    /**
     * Starts at 0, but setArguments always overwrites it.
     */
    private int shareFlag = 0;

    private int runRequest() {
        LogManager.debugFormat(TAG, "add market app->(%s)  position(%d) ", packName, position);
        showToast("Request_AddMarketApp");
        // Returns the id from ApiRequest.execute. This task is passed as the RequestCallback, so
        // the reply comes back through ApiTask.onRequestComplete before reaching onResult.
        return buildRequest()
                .addParam("pos", position)
                .addParam("virtualid", virtualId)
                .addParam("packname", packName)
                .addParam("share_flag", shareFlag)
                .execute(AddMarketAppResponse.class, this);
    }

    AddMarketAppTask setArguments(String virtualId, String pkgName, int pos, int shareFlag) {
        this.virtualId = virtualId;
        this.packName = pkgName;
        this.position = pos;
        this.shareFlag = shareFlag;
        return this;
    }

    @Override
    protected void doExecute() {
        runRequest();
    }

    @Override
    protected void onResult(BaseResponse response) {
        if (response.getResultCode() == 0) {
            AddMarketAppResponse addRes = (AddMarketAppResponse) response;
            // Package name, app name and icon come from the server reply, but the position comes
            // from this task. The fourth argument is fixed at 0.
            AppEntry entry = new AppEntry(addRes.packName, addRes.appName, addRes.icon, 0, position);
            entry.priorityValue = addRes.value;
            taskManager.getCurrentAppList().add(entry);
            EventBus.getDefault().post(new ApkClearEvent());
        } else {
            showToast("Request_AddMarketAppFail");
            LogManager.infoTagged(TAG, "request fail. msg: " + response.getErrorMessage());
        }
        // Runs on both branches with a null result, which marks the task complete and removes it
        // from RequestManager.
        notifyCallbacks(response, null);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getAddToDesktopUrl();
    }

    /**
     * Two tasks are equal when package name and position match; virtual id and share flag are not
     * compared. packName must have been set by setArguments before this is called.
     */
    @Override public boolean equals(Object obj) {
        boolean equals = false;
        if (obj instanceof AddMarketAppTask) {
            AddMarketAppTask task = (AddMarketAppTask) obj;
            equals = packName.equals(task.packName) && (position == task.position);
        }
        return equals;
    }

    /**
     * Gson fills these fields from the JSON keys packname, appname, pval and icon.
     */
    static class AddMarketAppResponse extends BaseResponse {
        @SerializedName("packname")
        String packName;
        @SerializedName("appname")
        String appName;
        @SerializedName("pval")
        int value;
        @SerializedName("icon")
        String icon;
    }
}
