/*
 * Builds an Alipay purchase order for devices. The caller fills in the order with set, then
 * doExecute posts it to the Alipay purchase URL. The server reply is parsed into OrderInfoResult
 * and handed back through fireComplete. set must run before execution, because request reads the
 * fields that set stores.
 */
package com.garretix.cphone.core.data.pay;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.data.TaskBase;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.corassist.Utils.klog.KLog;

import java.util.ArrayList;

public class TaskBuyDeviceWithAliPay extends TaskBase<TaskBuyDeviceWithAliPay.OrderInfoResult> {
    private String phone;
    private ArrayList<String> virtualIds;
    private String productType;
    private int productCount;
    private float deduction;
    private String retel;//推荐人手机
    private String reuid;//推荐人用户编号

    @Override
    protected void onRequestComplete(Result result) {
        OrderInfoResult orderInfoResult = null;
        // The cast happens only on success, so on failure listeners receive the raw result
        // together with a null OrderInfoResult.
        if (result.isSucceed()) {
            orderInfoResult = (OrderInfoResult) result;
        }
        fireComplete(result, orderInfoResult);
    }

    @Override
    protected void doExecute() {
        request();
    }

    public TaskBuyDeviceWithAliPay set(String phone, ArrayList<String> virtualIds, String productType, int productCount, float deduction, String retel, String reuid) {
        KLog.i(LogTag, "buy device");
        // virtualIds may be null; the ids are logged only when a list is given, and the caller's
        // list is stored as is rather than copied.
        if (virtualIds != null) {
            for (String id : virtualIds) {
                KLog.i(LogTag, "buy device id : " + id);
            }
        }
        this.phone = phone;
        this.virtualIds = virtualIds;
        this.productType = productType;
        this.productCount = productCount;
        this.deduction = deduction;
        this.retel = retel;
        this.reuid = reuid;
        return this;
    }

    @Override
    protected String getUrl() {
        return UrlConfig.getBuyDeviceWithAliPay();
    }

    private int request() {
        // Some keys sent differ from the Java field names: productCount goes out as productNum and
        // virtualIds as virtualid. m_appChannel is not declared here, so it comes from TaskBase.
        return newRequest()
                .add("tel", this.phone)
                .add("productType", productType)
                .add("productNum", productCount)
                .add("virtualid", virtualIds)
                .add("deduction", deduction)
                .add("channel", m_appChannel)
                .add("retel", retel)
                .add("reuid", reuid)
                .request(OrderInfoResult.class, this);
    }

    public static class OrderInfoResult extends Result {
        @SerializedName("orderId")
        public String orderId;

        @SerializedName("payInfo")
        public String payInfo;
    }
}
