/*
 * Places a renewal order on the endpoint from getChitpayOrdersUrl. configure stores the product
 * type, tel, pay type, retel, reuid, deduction, product count and virtual ids, and runRequest
 * sends all of them plus the channel. On success the reply's money is written as the size of
 * CPhoneManager's session list info, and any returned device list replaces the device group's
 * devices. This file triggers no user-devices request. Callbacks receive the response and the
 * typed result, or null on failure.
 */
package com.garretix.cphone.request.order;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.DeviceList;
import com.garretix.cphone.core.model.DeviceRecord;
import com.garretix.cphone.request.ApiTask;
import com.garretix.cphone.request.CPhoneManager;

public class RenewRequest extends ApiTask<RenewRequest.RenewResponse>
{
    private String productType;
    private String tel;
    private String payType;
    private String retel;
    private String reuid;
    private float deduction;
    private int productNum;
    private ArrayList<String> virtualIds;

    /**
     * Must run before execution; fields it never set stay null, 0 or 0.0. Returns this for
     * chaining.
     */
    public RenewRequest configure(String productType,String tel,String payType,String retel,String reuid,float deduction,
                                  int productNum,ArrayList<String> virtualIds){
        this.productType = productType;
        this.tel = tel;
        this.payType = payType;
        this.retel = retel;
        this.reuid = reuid;
        this.deduction = deduction;
        this.productNum = productNum;
        this.virtualIds = virtualIds;
        return this;
    }

    @Override
    protected void doExecute() {
        runRequest();
    }

    @Override
    protected void onResult(BaseResponse response) {

        RenewResponse result = null;
        if (response.isSuccess()){
            result = (RenewResponse)response;

            // money is a float, so String.valueOf turns 3 into "3.0" before it is stored as the
            // session list info's size.
            CPhoneManager.getInstance().getSessionListInfo().setSize(String.valueOf(result.data.money));
            ArrayList<DeviceRecord> vlist = result.data.vipList;
            // A null or empty vlist keeps the current device list instead of clearing it.
            if (vlist != null && !vlist.isEmpty()) {
                DeviceList deviceList = taskManager.getDeviceGroup();

                deviceList.setDevices(vlist);
            }
        }

        // Runs on both branches, so callers always get the raw response even when result is null.
        notifyCallbacks(response,result);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getChitpayOrdersUrl();
    }

    /**
     * Public, so other code can send the request directly instead of through doExecute; it returns
     * whatever execute returns.
     */
    public int runRequest(){
        return buildRequest()
                .addParam("productType",productType)
                .addParam("channel",channel)
                .addParam("tel",tel)
                .addParam("payType",payType)
                .addParam("retel",retel)
                .addParam("reuid",reuid)
                .addParam("deduction",deduction)
                .addParam("productNum",productNum)
                .addParam("virtualid",virtualIds)
                .execute(RenewResponse.class, this);
    }

    public static class RenewResponse extends BaseResponse{

        @SerializedName("data")
        public RenewData data;

        public static class RenewData{

            @SerializedName("paytips")
            public String payTips;

            @SerializedName("enddate")
            public String endDate;

            @SerializedName("money")
            public float money;

            @SerializedName("vlist")
            ArrayList<DeviceRecord> vipList;

        }
    }
}
