/*
 * Creates a payment order on the endpoint from getWxpayOrdersUrl. configure logs and stores the
 * buyer's phone, target virtual ids, product type and count, deduction, retel and reuid, and
 * runRequest sends them with a channel value. A successful reply holds the order id and a
 * WechatPayInfo block with nonce, sign, package, prepay id, partner id and timestamp. That reply
 * goes to callbacks; on failure they get null alongside the raw response.
 */
package com.garretix.cphone.request.order;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.request.ApiTask;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.util.log.LogManager;

public class CreatePayRequest extends ApiTask<CreatePayRequest.CreatePayResponse>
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
                .addParam("productNum",productNum).addParam("deduction",deduction)
                .addParam("virtualid",virtualIds)
                .addParam("channel",channel)
                .addParam("reuid",reuid)
                .addParam("retel",retel).addParam("channel", ThisApplication.getInstance().getChannelName())
                .execute(CreatePayResponse.class, this);
    }

    /**
     * Must be called before execution, since runRequest reads every field; returns this for
     * chaining. A null virtualIds list skips the logging loop and is stored as null.
     */
    public CreatePayRequest configure(String tel, ArrayList<String> virtualIds, String productType
            , int productNum, float deduction, String retel, String reuid){
        LogManager.infoTagged(TAG, "buy device");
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
        CreatePayResponse result = null;
        if (response.isSuccess()) {
            result = (CreatePayResponse)response;
        }
        // Callbacks always get the raw response, so failure details are available even when result
        // is null.
        notifyCallbacks(response, result);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getWxpayOrdersUrl();
    }

    public static class CreatePayResponse extends BaseResponse
    {

        @SerializedName("data")
        public CreatePayOrder data;

        public static class CreatePayOrder{

            @SerializedName("orderId")
            public String orderId;

            @SerializedName("payInfo")
            public WechatPayInfo payInfo;

        }


    }

    /**
     * Every field, timestamp included, is kept as the string the JSON carries.
     */
    public static class WechatPayInfo{

        @SerializedName("noncestr")
        public String nonceStr;

        @SerializedName("sign")
        public String sign;

        /**
         * package is a Java keyword, so the JSON key is mapped onto packageValue through
         * SerializedName.
         */
        @SerializedName("package")
        public String packageValue;

        @SerializedName("prepayid")
        public String prepayId;

        @SerializedName("partnerid")
        public String partnerId;

        @SerializedName("timestamp")
        public String timestamp;
    }
}
