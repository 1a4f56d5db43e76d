/*
 * Sends a list of virtual device ids and decodes the reply as DeviceListResponse. On success the
 * response is stored through taskManager.setAppList and delivered with sendResult; on failure
 * sendResult receives null.
 */
package com.garretix.cphone.request;

import java.util.ArrayList;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.DeviceListResponse;

public class VirtualProInfoRequest extends ApiTask<DeviceListResponse>{

    private ArrayList<String> virtualIds;

    private int runRequest(){
      return buildRequest()
              .addParam("virtualid", virtualIds)
              .execute(DeviceListResponse.class, this);
    }

    /**
     * The list is kept as given and sent as the virtualid parameter, so this must be called before
     * execution.
     */
    public VirtualProInfoRequest setVirtualIds(ArrayList<String> virtualIds) {
        this.virtualIds = virtualIds;
        return this;
    }

    @Override
    protected void doExecute() {
        runRequest();
    }

    @Override
    protected void onResult(BaseResponse response) {
        DeviceListResponse entity = null;
        if (response.isSuccess()) {
            entity = (DeviceListResponse) response;
            // Only a successful reply replaces the app list; a failed one leaves the stored list
            // as it was.
            taskManager.setAppList(entity);
        }
        sendResult(entity);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getVirtualProInfoUrl();
    }
}
