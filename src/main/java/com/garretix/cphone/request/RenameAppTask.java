/*
 * Renames a virtual device on the server by posting virtualid and name. On success it sets the new
 * name on the matching device in the manager's device group and posts an UploadStateEvent for that
 * id with false. Callbacks receive the requested name as the result even when the request fails.
 */
package com.garretix.cphone.request;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.api.UploadEvents.UploadStateEvent;
import com.garretix.cphone.core.model.BaseResponse;

import de.greenrobot.event.EventBus;

public class RenameAppTask extends ApiTask<String> {
    private String virtualId;
    private String name;


    @Override
    protected void doExecute() {
        // Plain BaseResponse is the response class, so only the common fields are parsed.
        buildRequest()
                .addParam("virtualid", virtualId)
                .addParam("name", name)
                .execute(BaseResponse.class, this);
    }

    @Override
    protected void onResult(BaseResponse response) {
        if (response.isSuccess()) {
            taskManager.getDeviceGroup().getDeviceByVirtualId(virtualId).setName(name);
            EventBus.getDefault().post(new UploadStateEvent(virtualId, false));
        }
        notifyCallbacks(response, name);
    }


    @Override
    protected String getUrl() {
        return ApiUrls.getChangeVirtualNameUrl();
    }

    public RenameAppTask setArguments(String vid, String nm) {
        virtualId = vid;
        name = nm;
        return this;
    }
}
