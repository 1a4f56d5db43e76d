/*
 * Creates a WeChat Pay order for devices in the same way as the Alipay order task. set stores the
 * order details, doExecute sends them to the WeChat purchase URL, and the reply is parsed into
 * OrderInfoResult. Unlike the Alipay reply, payInfo here is a structured PayInfo object rather
 * than a single string, with separate fields such as prepayid, sign and timestamp.
 */
package com.garretix.cphone.core.data.pay;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.data.TaskBase;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.corassist.Utils.klog.KLog;

import java.util.ArrayList;

public class TaskBuyDeviceWithWechat extends TaskBase<TaskBuyDeviceWithWechat.OrderInfoResult> {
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
        // On failure the OrderInfoResult passed to listeners stays null.
        if (result.isSucceed()) {
            orderInfoResult = (OrderInfoResult) result;
        }
        fireComplete(result, orderInfoResult);
    }

    @Override
    protected void doExecute() {
        request();
    }

    public TaskBuyDeviceWithWechat set(String phone, ArrayList<String> virtualIds, String productType, int productCount, float deduction, String retel, String reuid) {
        KLog.i(LogTag, "buy device");
        // A null id list is allowed; it is only skipped for logging and then stored as passed.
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
        return UrlConfig.getBuyDeviceWithWechat();
    }

    private int request() {

        // Parameter names follow the server's spelling: productCount is sent as productNum and
        // virtualIds as virtualid.
        return newRequest()
                .add("tel", this.phone)
                .add("productType", productType)
                .add("productNum", productCount)
                .add("deduction", deduction)
                .add("virtualid", virtualIds)
                .add("channel", m_appChannel)
                .add("reuid", reuid)
                .add("retel", retel)
                .add("channel", ThisApplication.getInstance().getChannel())
                .request(OrderInfoResult.class, this);
    }

    /**
     * Extends Result, so the same object carries the success flag checked in onRequestComplete.
     */
    public static class OrderInfoResult extends Result {
        @SerializedName("orderId")
        public String orderId;

        @SerializedName("payInfo")
        public PayInfo payInfo;
    }

    /**
     * A plain Gson target with no Result base. The JSON key "package" is mapped to mPackage
     * because package is a Java keyword.
     */
    public static class PayInfo {
        @SerializedName("noncestr")
        public String noncestr;

        @SerializedName("prepayid")
        public String prepayid;

        @SerializedName("appid")
        public String appid;

        @SerializedName("sign")
        public String sign;

        @SerializedName("package")
        public String mPackage;

        @SerializedName("partnerid")
        public String partnerid;

        @SerializedName("timestamp")
        public String timestamp;
    }
}
