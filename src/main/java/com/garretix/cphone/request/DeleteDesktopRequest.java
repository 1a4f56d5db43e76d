/*
 * Sends a delete request carrying one virtual id and forwards the raw response to the callbacks as
 * both the status and the result. virtualId stays null until setVirtualId is called, so that call
 * belongs before execution.
 */
package com.garretix.cphone.request;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.util.log.LogManager;

/*
    删除桌面
 */
public class DeleteDesktopRequest extends ApiTask<BaseResponse> {

    private String virtualId;

    /**
     * Returns this so the call can be chained, as RequestManager.requestDeleteDesktop does.
     */
    public DeleteDesktopRequest setVirtualId(String virtualId) {
        LogManager.infoTagged(TAG,  "del desktop virtualid : " + virtualId);
        this.virtualId = virtualId;
        return this;
    }

    private int runRequest() {
        return buildRequest()
                .addParam("virtualid", virtualId)
                .execute(BaseResponse.class, this);
    }

    @Override
    protected void doExecute() {
        runRequest();
    }


    @Override
    protected void onResult(BaseResponse response) {
        // There is no response subtype here, so the BaseResponse itself serves as the result
        // object.
        notifyCallbacks(response, response);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getDelDesktopDataUrl();
    }
}
