package com.garretix.cphone.wxapi;

import com.garretix.cphone.user.BuyVipGuideActivity;

/**
 * Process-wide holder of the latest Alipay payment's state and order id, as WechatPayManager is for
 * WeChat. Starts as FAIL until a payment is begun.
 */
public class AlipayPayManager {

    private static AlipayPayManager instance;

    private BuyVipGuideActivity.PayState payStatus = BuyVipGuideActivity.PayState.FAIL;

    private String orderId;

    public synchronized static AlipayPayManager getInstance() {
        if (instance == null) {
            instance = new AlipayPayManager();
        }
        return instance;
    }

    private AlipayPayManager() {
    }

    public BuyVipGuideActivity.PayState getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(BuyVipGuideActivity.PayState payStatus) {
        this.payStatus = payStatus;
    }

    public String getOrderId() {
        return orderId;
    }

    void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
