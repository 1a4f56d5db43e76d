/*
 * Checks an order by tel and orderid on the endpoint from getWxpayQueryUrl, after setOrder has
 * supplied both values. On success it updates local state from the reply: the money amount is
 * written as the size of CPhoneManager's session list info, any returned device list replaces the
 * devices in the task manager's device group, and a user-devices request is enabled with its
 * callback set to null. Callbacks then receive the response and the typed result, or null on
 * failure.
 */
package com.garretix.cphone.request.order;

import com.google.gson.annotations.SerializedName;
import com.garretix.corassist.Utils.klog.KLog;

import java.util.ArrayList;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.DeviceList;
import com.garretix.cphone.core.model.DeviceRecord;
import com.garretix.cphone.request.ApiTask;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.RequestManager;

public class ConfirmPayRequest extends ApiTask<ConfirmPayRequest.ConfirmPayResponse>
{
    private String tel;
    private String orderId;

    private int runRequest(){
        return buildRequest().addParam("tel",tel).addParam("orderid",orderId)
                .execute(ConfirmPayResponse.class, this);
    }

    @Override
    protected void doExecute() {
        runRequest();
    }

    @Override
    protected void onResult(BaseResponse response) {
        ConfirmPayResponse result = null;
        if (response.isSuccess()) {
            result = (ConfirmPayResponse)response;

            // money is a float, so String.valueOf turns 3 into "3.0" and 12.5 into "12.5"; that
            // string is stored as the session list info's size.
            CPhoneManager.getInstance().getSessionListInfo().setSize(String.valueOf(result.data.money));
            ArrayList<DeviceRecord> vlist = result.data.vipList;
            // A null or empty vlist leaves the current device list untouched instead of clearing
            // it.
            if (vlist != null && !vlist.isEmpty()) {
                DeviceList deviceList = taskManager.getDeviceGroup();
                for (DeviceRecord r : vlist) {
                    KLog.i(TAG,r.toString());
                }
                deviceList.setDevices(vlist);
            }
            // Runs on every successful reply, whether or not vlist had entries.
            RequestManager.getInstance().requestUserDevices().setEnabled(true).setCallback(null);
        }
        notifyCallbacks(response, result);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getWxpayQueryUrl();
    }

    /**
     * Must be called before execution; returns this for chaining.
     */
    public ConfirmPayRequest setOrder(String tel,String orderId){
        this.tel = tel;
        this.orderId = orderId;
        return this;
    }

    public static class ConfirmPayResponse extends BaseResponse
    {

        @SerializedName("data")
        public ConfirmPayData data;

        public static class ConfirmPayData{

            @SerializedName("status")
            public int status;

            @SerializedName("enddate")
            public String endDate;

            @SerializedName("paytips")
            public String payTips;

            @SerializedName("money")
            public float money;

            @SerializedName("vlist")
            ArrayList<DeviceRecord> vipList;
        }
    }
}
