/*
 * Queries the outcome of a WeChat Pay order by phone and orderId. A successful reply updates the
 * stored balance, merges any returned devices into the shared DeviceList, and starts a forced
 * device-list refresh. Only then are listeners notified, with the parsed PayResult on success or
 * null on failure.
 */
package com.garretix.cphone.core.data.pay;

import com.google.gson.annotations.SerializedName;
import com.garretix.corassist.Utils.klog.KLog;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.data.DataManager;
import com.garretix.cphone.core.data.TaskBase;
import com.garretix.cphone.core.data.TaskFactory;
import com.garretix.cphone.core.typedef.DeviceInfo;
import com.garretix.cphone.core.typedef.DeviceList;
import com.garretix.cphone.core.typedef.Result;

import java.util.ArrayList;

public class TaskBuyDeviceWithWechatResult extends TaskBase<TaskBuyDeviceWithWechatResult.PayResult> {
    private String phone;
    private String orderId;

    public TaskBuyDeviceWithWechatResult set(String phone, String orderId) {
        this.phone = phone;
        this.orderId = orderId;
        return this;
    }

    @Override
    protected void onRequestComplete(Result result) {
        PayResult payResult = null;
        if (result.isSucceed()) {
            payResult = (PayResult) result;
            // The balance is saved as text, so a money of 30.0 in the reply becomes "30.0"; a
            // missing money field leaves the float at 0 and stores "0.0".
            DataManager.getInstance().getUserConfig().setMoney(String.valueOf(payResult.money));
            ArrayList<DeviceInfo> list = payResult.deviceList;
            // Only a non-empty vlist is logged and merged; the refresh task below runs either way.
            if (list != null && !list.isEmpty()) {
                DeviceList deviceList = m_dataManager.getDeviceList();
                for (DeviceInfo info : list){
                    KLog.i(LogTag, info.toString());
                }
                deviceList.update(list);
            }
            // The refresh task is created new from TaskFactory and executed with a null argument,
            // whether or not any devices came back.
            TaskFactory.getInstance().newDeviceListTask().forceUpdate(true).execute(null);
        }
        fireComplete(result, payResult);
    }

    @Override
    protected void doExecute() {
        request();
    }

    @Override
    protected String getUrl() {
        return UrlConfig.getBuyDeviceWithWechatResult();
    }

    private int request() {
        return newRequest()
                .add("tel", phone)
                .add("orderid", orderId)
                .request(TaskBuyDeviceWithWechatResult.PayResult.class, this);
    }

    public static class PayResult extends Result {
        @SerializedName("enddate")
        public String endTimeTips;

        @SerializedName("paytips")
        public String payTips;

        @SerializedName("money")
        public float money;

        @SerializedName("status")
        public int status;

        @SerializedName("vlist")
        ArrayList<DeviceInfo> deviceList;
    }
}
