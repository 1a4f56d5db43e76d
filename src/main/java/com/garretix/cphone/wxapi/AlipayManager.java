package com.garretix.cphone.wxapi;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.garretix.cphone.api.UploadEvents.UploadCompleteEvent;
import com.garretix.cphone.user.BuyVipGuideActivity;
import com.garretix.util.log.LogManager;

import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Hands an Alipay order to the Alipay SDK. The SDK call blocks, so it runs on its own thread; its
 * outcome goes to AlipayPayManager, and the pay page is told to check it (BuyVipGuideActivity
 * listens for UploadCompleteEvent). Status "9000" means Alipay took the payment: the page then asks
 * the server whether the order is paid.
 */
public class AlipayManager {

    private static AlipayManager instance;

    public synchronized static AlipayManager getInstance() {
        if (instance == null) {
            instance = new AlipayManager();
        }
        return instance;
    }

    private AlipayManager() {
    }

    public void pay(final Activity activity, final String payInfo, String orderId) {
        AlipayPayManager.getInstance().setOrderId(orderId);
        AlipayPayManager.getInstance().setPayStatus(BuyVipGuideActivity.PayState.PAYING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(payInfo, true);
                LogManager.info("alipay result " + result);
                if ("9000".equals(result.get("resultStatus"))) {
                    AlipayPayManager.getInstance().setPayStatus(BuyVipGuideActivity.PayState.SUCCESS);
                } else {
                    AlipayPayManager.getInstance().setPayStatus(BuyVipGuideActivity.PayState.FAIL);
                }
                EventBus.getDefault().post(new UploadCompleteEvent());
            }
        }).start();
    }
}
