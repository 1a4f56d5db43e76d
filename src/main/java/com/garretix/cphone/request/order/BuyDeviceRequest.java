/*
 * Creates a device purchase order on the endpoint from getAlipayOrdersUrl. configure logs the call
 * and each target id, then stores the phone, ids, product type and count, deduction, retel and
 * reuid; runRequest sends them together with the task's channel. A successful reply carries the
 * order id and a payInfo string and goes to callbacks; on failure they get null alongside the
 * response.
 */
package com.garretix.cphone.request.order;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.request.ApiTask;
import com.garretix.util.log.LogManager;

public class BuyDeviceRequest extends ApiTask<BuyDeviceRequest.BuyDeviceResponse>
{
    private String tel;
    private String productType;
    private int productNum;
    private float deduction;
    private ArrayList<String> virtualIds;
    private String retel;
    private String reuid;

    private int runRequest(){
        return buildRequest().addParam("tel",tel).addParam("productType",productType)
                .addParam("productNum",productNum).addParam("virtualid",virtualIds).addParam("deduction",deduction)
                .addParam("channel",channel)
                .addParam("retel",retel).addParam("reuid",reuid)
                .execute(BuyDeviceResponse.class, this);
    }

    /**
     * Must be called before execution; without it the strings and list stay null and the count and
     * deduction stay 0. Returns this for chaining.
     */
    public BuyDeviceRequest configure(String tel,ArrayList<String> virtualIds,String productType
            ,int productNum,float deduction,String retel,String reuid){
        LogManager.infoTagged(TAG, "buy device");
        // A null virtualIds list skips the logging loop and is stored as null.
        if (virtualIds != null) {
            for (String str : virtualIds) {
                LogManager.infoTagged(TAG, "buy device id : " + str);
            }
        }
        this.tel = tel;
        this.virtualIds = virtualIds;
        this.productType = productType;
        this.productNum = productNum;
        this.deduction = deduction;
        this.retel = retel;
        this.reuid = reuid;
        return this;
    }

    @Override
    protected void doExecute() {
        runRequest();
    }

    @Override
    protected void onResult(BaseResponse response) {
        BuyDeviceResponse result = null;
        if (response.isSuccess()) {
            result = (BuyDeviceResponse)response;
        }
        // Callbacks always receive the raw response, so they can read failure details even when
        // result is null.
        notifyCallbacks(response, result);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getAlipayOrdersUrl();
    }

    public static class BuyDeviceResponse extends BaseResponse
    {

        @SerializedName("data")
        public BuyDeviceOrder data;

        public static class BuyDeviceOrder{

            @SerializedName("orderId")
            public String orderId;

            @SerializedName("payInfo")
            public String payInfo;

        }


    }
}
