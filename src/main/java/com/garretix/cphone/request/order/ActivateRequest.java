/*
 * Builds an activation call whose parameters all travel in the URL. configure stores product type,
 * tel, pay type and retel, and getUrl passes them to ApiUrls.getUserInfoUrl, so doExecute adds no
 * body parameters. A successful reply is delivered through sendResult; a failed one delivers null.
 */
package com.garretix.cphone.request.order;

import com.google.gson.annotations.SerializedName;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.request.ApiTask;

public class ActivateRequest extends ApiTask<ActivateRequest.ActivateResponse>
{

    private String productType;
    private String tel;
    private String payType;
    private String retel;

    /**
     * Must run before execution, since getUrl reads these fields; returns this for chaining.
     */
    public ActivateRequest configure(String productType,String tel,String payType,String retel){
        this.productType = productType;
        this.tel = tel;
        this.payType = payType;
        this.retel = retel;
        return this;
    }

    @Override
    protected void doExecute() {
        buildRequest().execute(ActivateResponse.class, this);
    }

    @Override
    protected void onResult(BaseResponse response) {
        ActivateResponse result = null;
        if (response.isSuccess()){
            result = (ActivateResponse)response;
        }

        sendResult(result);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getUserInfoUrl(productType,tel,payType,retel);
    }


    public static class ActivateResponse extends BaseResponse{

        @SerializedName("data")
        public ActivateData data = new ActivateData();

        public static class ActivateData{

            @SerializedName("isnew")
            public boolean isNew = false;
        }
    }
}
