package com.garretix.cphone.request;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.SessionInfo;
import com.garretix.util.log.LogManager;

class RemoveDesktopAppRequest extends ApiTask<Void> {
    private String virtualId;
    private String packName;

    private int runRequest() {
        LogManager.debugTagged(TAG, "request remove desktop app ->" + packName);
        showToast("Request_AddMarketApp");
        return buildRequest().
                addParam("virtualid", virtualId).
                addParam("packname", packName).
                execute(RemoveDesktopAppResponse.class, this);
    }

    RemoveDesktopAppRequest setParams(String virtualId, String packName) {
        this.virtualId = virtualId;
        this.packName = packName;
        return this;
    }

    @Override
    protected void doExecute() {
        runRequest();
    }

    /**
     * On success the package leaves the current app list, and any session found for it is closed
     * with a notification request. Callbacks run in either case.
     */
    @Override
    protected void onResult(BaseResponse result) {
        if (result.isSuccess()) {

            taskManager.checkDeviceExists(packName);

            SessionInfo tm = taskManager.getCurrentAccountInfo().findByPath(packName);

            if (tm != null) {
                LogManager.info("remove desktop app succeed. close task.  " + tm.getSessionId());
                RequestManager.getInstance().requestNotification(virtualId, tm.getHostName(), tm.getSessionId()).setCallback(null);
            } else {
                LogManager.info("remove desktop app succeed.  task not found. " + packName);
            }
        }
        notifyCallbacks(result, null);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getDelDesktopAppUrl();
    }

    /**
     * Two removal requests are equal when they target the same package, whatever their virtual id.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RemoveDesktopAppRequest))
            return false;
        RemoveDesktopAppRequest task = (RemoveDesktopAppRequest) o;
        return packName.equals(task.packName);
    }

    static class RemoveDesktopAppResponse extends BaseResponse {
    }
}
