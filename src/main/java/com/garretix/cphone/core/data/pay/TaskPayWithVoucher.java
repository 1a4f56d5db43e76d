/*
 * Pays for devices in a single request to the deduction URL, sending a deduction and a payment
 * type, with no separate result query. set supplies the order data and doExecute sends it. On
 * success the reply's balance and device list are written into DataManager before listeners
 * receive the PayResult.
 */
package com.garretix.cphone.core.data.pay;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.data.DataManager;
import com.garretix.cphone.core.data.TaskBase;
import com.garretix.cphone.core.typedef.DeviceInfo;
import com.garretix.cphone.core.typedef.DeviceList;
import com.garretix.cphone.core.typedef.Result;

import java.util.ArrayList;

public class TaskPayWithVoucher extends TaskBase<TaskPayWithVoucher.PayResult> {
    private String productType;
    private String tel;
    private String payType;
    private float deduction;
    private String refTel;
    private String refUid;
    /**
     * The ids sent under the key virtualid; the caller's list is stored without copying.
     */
    private ArrayList<String> virutalid;
    private int productNum;

    @Override
    protected void onRequestComplete(Result result) {
        PayResult payResult = null;
        if (result.isSucceed()) {
            payResult = (PayResult) result;
            // money is stored as its String.valueOf text, so 8.0 becomes "8.0".
            DataManager.getInstance().getUserConfig().setMoney(String.valueOf(payResult.money));
            ArrayList<DeviceInfo> list = payResult.deviceList;
            // Devices are merged only when vlist is present and non-empty, and no forced
            // device-list refresh is started here.
            if (list != null && !list.isEmpty()) {
                DeviceList deviceList = m_dataManager.getDeviceList();
                deviceList.update(list);
            }
        }
        fireComplete(result, payResult);
    }

    @Override
    protected void doExecute() {
        request();
    }

    /**
     * Argument order differs from the purchase tasks: product type comes first, then phone, pay
     * type, refTel, refUid, deduction, count and ids.
     */
    public TaskPayWithVoucher set(String productType, String tel, String paytype, String refTel, String refUid, float deduction, int num, ArrayList<String> virutalid) {
        this.productType = productType;
        this.tel = tel;
        this.payType = paytype;
        this.refTel = refTel;
        this.refUid = refUid;
        this.deduction = deduction;
        this.productNum = num;
        this.virutalid = virutalid;
        return this;
    }

    @Override
    protected String getUrl() {
        return UrlConfig.getDeductionUrl();
    }

    /**
     * Public, so it can be called directly without going through doExecute; it returns whatever
     * int the request builder yields.
     */
    public int request() {
        return newRequest()
                .add("productType", productType)
                .add("channel", m_appChannel)
                .add("tel", tel)
                .add("payType", payType)
                .add("retel", refTel)
                .add("reuid", refUid)
                .add("deduction", deduction)
                .add("productNum", productNum)
                .add("virtualid", virutalid)
                .request(PayResult.class, this);
    }

    public static class PayResult extends Result {
        @SerializedName("money")
        public float money;

        @SerializedName("paytips")
        public String paytips;

        @SerializedName("enddate")
        public String enddate;

        @SerializedName("vlist")
        ArrayList<DeviceInfo> deviceList;
    }
}
