package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (no registry serves the SDK). Alipay is not installed here
 * and nothing is paid: payV2 records the order string in {@link #orders} and answers resultStatus
 * "4000" (payment failed), as the SDK does when it cannot pay.
 */
public class PayTask {
    public static final List<String> orders = Collections.synchronizedList(new ArrayList<String>());

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        orders.add(orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "Alipay is not installed");
        return result;
    }
}
