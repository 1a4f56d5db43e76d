/*
 * Hosts a web page that sells VIP service, lets the page open native purchase dialogs through
 * JavaScript, and then confirms the payment with the server. The dialog reports back through the
 * PayCallback methods this activity implements, and onPayTypeSelected records the chosen channel
 * in payTag. On every resume and on each UploadCompleteEvent, checkPayResult reads that channel's
 * manager status. On SUCCESS it starts a checker that polls the server every 500 ms on its own
 * HandlerThread until a final status arrives. payTag survives recreation through saved state, and
 * the progress dialog is found again by fragment tag.
 */
package com.garretix.cphone.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.garretix.cphone.R;
import com.garretix.cphone.WebViewActivity;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.api.ServerConfig;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.api.UploadEvents.UploadCompleteEvent;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.request.order.ConfirmPayRequest;
import com.garretix.cphone.request.order.QueryPayRequest;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.widget.BuyVipDialogFragment;
import com.garretix.cphone.widget.CommonDialog;
import com.garretix.cphone.widget.CommonDialogBuilder;
import com.garretix.cphone.widget.DialogClickListener;
import com.garretix.cphone.wxapi.AlipayPayManager;
import com.garretix.util.log.LogManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BuyVipGuideActivity extends WebViewActivity implements BuyVipDialogFragment.PayCallback {

    // WeChat
    private static class WechatResultChecker implements Runnable {
        @NonNull
        private String orderId;
        @NonNull
        private Handler handler;
        private HandlerThread thread;
        private BuyVipDialogFragment.PayCallback listener;

        /**
         * The handler must be bound to this thread's looper, because the checker reposts itself on
         * the handler and quits the thread once a final status arrives.
         */
        WechatResultChecker(@NonNull String orderId, @NonNull Handler handler, @NonNull HandlerThread thread, @NonNull BuyVipDialogFragment.PayCallback listener) {
            this.orderId = orderId;
            this.handler = handler;
            this.thread = thread;
            this.listener = listener;
        }

        /**
         * Each run sends one newDeviceUpdate request for orderId and the current account. Status 1
         * records SUCCESS and status 2 records FAIL in WechatPayManager; either one notifies the
         * listener and quits the thread. An unsuccessful response records FAIL and notifies the
         * listener. For any status other than 0, 1 or 2, nothing further is posted.
         */
        @Override
        public void run() {
            String account = CPhoneManager.getInstance().getAccount();
            RequestManager.getInstance().newDeviceUpdate(account, orderId).enqueue(new ResultCallback<ConfirmPayRequest.ConfirmPayResponse>() {
                @Override
                public void onResult(BaseResponse baseResponse, ConfirmPayRequest.ConfirmPayResponse results) {
                    if (baseResponse.isSuccess()) {
                        switch (results.data.status) {
                            case 0:
                                // still pending, poll again
                                handler.postDelayed(WechatResultChecker.this, 500L);
                                break;
                            case 1:
                                WechatPayManager.getInstance().setPayStatus(PayState.SUCCESS);
                                listener.onPaySucceeded(results.data.payTips, results.data.endDate);
                                // Quitting ends the looper, so no later repost can run.
                                thread.quit();
                                break;
                            case 2:
                                WechatPayManager.getInstance().setPayStatus(PayState.FAIL);
                                listener.onPayFailed();
                                thread.quit();
                                break;
                            default:
                                break;
                        }
                    } else {
                        WechatPayManager.getInstance().setPayStatus(PayState.FAIL);
                        listener.onPayFailed();
                    }
                }
            });
        }
    }

    /**
     * Holds the status kept by the pay managers. checkPayResult starts polling only from SUCCESS,
     * ignores PAYING and CHECKING, and shows failure on FAIL. Because the checkers set CHECKING
     * before polling, a later resume does not start a second poller.
     */
    public enum PayState {
        PAYING,
        SUCCESS,
        FAIL,
        CHECKING
    }

    // alipay
    public static class AlipayResultChecker implements Runnable {
        private String orderId;
        private Handler handler;
        private HandlerThread thread;
        private BuyVipDialogFragment.PayCallback listener;

        public AlipayResultChecker(@NonNull String orderId, @NonNull Handler handler, @NonNull HandlerThread thread, @NonNull BuyVipDialogFragment.PayCallback listener) {
            this.orderId = orderId;
            this.handler = handler;
            this.thread = thread;
            this.listener = listener;
        }

        /**
         * Uses the same polling loop as WechatResultChecker, but queries through newDeviceBinding
         * and records the results in AlipayPayManager.
         */
        @Override
        public void run() {
            String account = CPhoneManager.getInstance().getAccount();
            RequestManager.getInstance().newDeviceBinding(account, orderId).enqueue(new ResultCallback<QueryPayRequest.QueryPayResponse>() {
                @Override
                public void onResult(BaseResponse baseResponse, QueryPayRequest.QueryPayResponse results) {
                    if (baseResponse.isSuccess()) {
                        switch (results.data.status) {
                            case 0:
                                // still pending, poll again
                                handler.postDelayed(AlipayResultChecker.this, 500L);
                                break;
                            case 1:
                                AlipayPayManager.getInstance().setPayStatus(PayState.SUCCESS);
                                listener.onPaySucceeded(results.data.payTips, results.data.endDate);
                                thread.quit();
                                break;
                            case 2:
                                AlipayPayManager.getInstance().setPayStatus(PayState.FAIL);
                                listener.onPayFailed();
                                thread.quit();
                                break;
                            default:
                                break;
                        }
                    } else {
                        AlipayPayManager.getInstance().setPayStatus(PayState.FAIL);
                        listener.onPayFailed();
                    }
                }
            });
        }
    }

    class JsInterface {

        private BaseActivity mActivity;
        private String[] vids;
        private BuyVipDialogFragment.PayCallback mListener;

        public JsInterface(BaseActivity activity, String[] vids, BuyVipDialogFragment.PayCallback listener) {
            mActivity = activity;
            this.vids = vids;
            mListener = listener;
        }

        /**
         * 显示购买VIP弹窗
         */
        @JavascriptInterface
        public void buySingleVipGuideBuy(@NonNull String uid, final int id, @NonNull String type,
                                         @NonNull String payment, final float originPrice, final float realPrice,
                                         String realPriceFormat, String paymentType) {

            // A single-device purchase passes an empty vid array instead of the stored vids.
            buyDialog = BuyVipDialogFragment.newInstance(type, originPrice, payment, uid, realPriceFormat, paymentType, realPrice, id, new String[]{});
            buyDialog.setCallback(mListener);
            buyDialog.show(mActivity.getSupportFragmentManager(), "");
        }

        @JavascriptInterface
        public void showWarning(@NonNull String title, @NonNull String subtitle1, String subtitle2) {
            CommonDialog.newAlertDialog(R.drawable.dialog_warning_icon,
                    title, subtitle1, subtitle2, "").show(mActivity.getSupportFragmentManager());
        }

        @JavascriptInterface
        public void buyMulitpleDeviceGuideBuy(@NonNull String uid, final int id, @NonNull String type,
                                              @NonNull String payment, final float originPrice, final float realPrice,
                                              String realPriceFormat, String paymentType) {

            // A multi-device purchase passes the stored vids, which are null when no list came
            // with the intent.
            buyDialog = BuyVipDialogFragment.newInstance(type, originPrice, payment, uid, realPriceFormat, paymentType, realPrice, id, vids);
            buyDialog.setCallback(mListener);
            buyDialog.show(mActivity.getSupportFragmentManager(), "");
        }
    }

    /**
     * Holds the most recent purchase dialog opened from the page; it is dismissed once a pay type
     * is chosen.
     */
    private BuyVipDialogFragment buyDialog;
    /**
     * Holds the channel tag recorded by onPayTypeSelected and saved across recreation.
     * checkPayResult does nothing unless it equals one of the two channel tags.
     */
    private String payTag = "";

    /**
     * Holds the non-cancelable dialog shown while a payment is pending. Only onPaySucceeded or
     * onPayFailed dismisses it, and onRestoreInstanceState recovers it after recreation.
     */
    private CommonDialog progressDialog;

    /**
     * Runs on every resume and on every upload-complete event, so it must tolerate repeats. Once
     * polling has set CHECKING, a further call does nothing until a checker records SUCCESS or
     * FAIL.
     */
    private void checkPayResult() {
        switch (payTag) {
            case "PAY_TYPE_WECHAT":
                switch (WechatPayManager.getInstance().getPayStatus()) {
                    case SUCCESS:
                        checkWechatPayResult();
                        break;
                    case PAYING:
                        break;
                    case CHECKING:
                        break;
                    case FAIL:
                        onPayFailed();
                        break;
                    default:
                        break;

                }
                LogManager.info("---- pay type" + WechatPayManager.getInstance().getPayStatus());
                break;
            case "PAY_TYPE_ALIPAY":
                LogManager.info("---- pay type" + AlipayPayManager.getInstance().getPayStatus());
                switch (AlipayPayManager.getInstance().getPayStatus()) {
                    case SUCCESS:
                        checkAlipayResult();
                        break;
                    case PAYING:
                        break;
                    case CHECKING:
                        break;
                    case FAIL:
                        onPayFailed();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * 启动购买引导页
     */
    public static void startGuide(@NonNull Activity activity) {
        // startGuide opens without expecting a result. startGuideForVids uses request code 1 and
        // startGuideForDevice uses request code 0.
        startWithUrl(activity, new Intent(activity,BuyVipGuideActivity.class), ApiUrls.getBuyOneUrl(CPhoneManager.getInstance().getUserAlias()));
    }

    /**
     * 启动多设备买多设备引导页
     */
    public static void startGuideForVids(@NonNull Activity activity, @NonNull ArrayList<String> vids, int flag) {
        // The vids travel in the extras under BUNDLE_KEY_VIDS, where initWebView reads them back.
        // Their count and the flag are also built into the URL.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("BUNDLE_KEY_VIDS", vids);
        Intent intent = new Intent(activity, BuyVipGuideActivity.class);
        intent.putExtras(bundle);
        startWithUrlForResult(activity, intent, ApiUrls.getVipRenewUrl(CPhoneManager.getInstance().getUserAlias(), vids.size(), flag), 1);
    }

    /**
     * 启动更多设备引导页
     */
    public static void startGuideForDevice(@NonNull Activity activity) {
        startWithUrlForResult(activity, new Intent(activity,BuyVipGuideActivity.class), ApiUrls.getBuyMoreUrl(CPhoneManager.getInstance().getUserAlias()), 0);
    }

    /**
     * The tag is passed to startWithUrl in the URL position, so it is the address that gets
     * loaded.
     */
    public static void startGuideWithTag(Activity activity, String tag) {
        startWithUrl(activity, new Intent(activity,BuyVipGuideActivity.class), tag);
    }

    /**
     * 获取订单状态
     */
    public void checkAlipayResult() {
        // Without a stored order id, nothing is polled and the status is left unchanged.
        if (!TextUtils.isEmpty(AlipayPayManager.getInstance().getOrderId())) {
            // CHECKING is set before the thread starts, so a resume in the meantime cannot start
            // another poller through checkPayResult.
            AlipayPayManager.getInstance().setPayStatus(PayState.CHECKING);
            HandlerThread thread = new HandlerThread("CheckAlipayResultRunnable");
            thread.start();
            // Because the handler uses the new thread's looper, the checker and each repost run
            // off the main thread. The first query goes out after 500 ms.
            Handler handler = new Handler(thread.getLooper());
            handler.postDelayed(new AlipayResultChecker(AlipayPayManager.getInstance().getOrderId(), handler, thread, this), 500L);
        }
    }

    @Override
    public void onPayFailed() {
        // progressDialog is null if no pay type was ever selected and none was recovered.
        if (progressDialog != null)
            progressDialog.dismiss();
        CommonDialog.newAlertDialog(R.drawable.dialog_warning_icon, "",
                "购买VIP服务未成功，", "", "").show(getSupportFragmentManager());
    }

    @Override
    public void onPayTypeSelected(@NonNull String tag, @NonNull String orderId) {
        // The tag is stored before the dialogs change, so that the next resume or event knows
        // which manager to read.
        payTag = tag;
        if (buyDialog != null)
            buyDialog.dismiss();
        progressDialog = CommonDialogBuilder.newWarningBuilder()
                .setTitle("")
                .addSubtitle("")
                .show(getSupportFragmentManager());
        // Non-cancelable, so the user cannot dismiss it while the payment is pending.
        progressDialog.setCancelable(false);
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        ArrayList<String> vids = getIntent().getStringArrayListExtra("BUNDLE_KEY_VIDS");
        // The vid list is copied into a String array, or passed as null when the intent carried no
        // list.
        webView.addJavascriptInterface(new JsInterface(this, vids == null ? null : (String[]) vids.toArray(new String[vids.size()]), this), "cphoneBuyVipGuide");
    }

    @Override
    public void onPaySucceeded(@NonNull String message, @NonNull String time) {
        if (progressDialog != null)
            progressDialog.dismiss();

        // Returns RESULT_OK to callers that opened this screen through startWithUrlForResult.
        setResult(Activity.RESULT_OK);
        // the device's VIP info, its running tasks and its desktop are fetched anew
        RequestManager.getInstance().requestUserDevices().setEnabled(true).setCallback(null);
        RequestManager.getInstance().requestDeviceInfo(null).setEnabled(true).setCallback(null);
        RequestManager.getInstance().requestDesktopList(null).setEnabled(true).setCallback(null);

        // User config is force-refreshed only when not on the test server.
        if (!ServerConfig.isTestServer()) {
            RequestManager.getInstance().requestUserConfig().setForceUpdate(true).start(null);
        }

        CommonDialog dialog = CommonDialog.newAlertDialog(R.drawable.dialog_success_icon,
                "", message, time, "");
        // The dialog cannot be cancelled; its left button finishes the activity and its right
        // button does nothing.
        dialog.withCancelable(false);
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        dialog.show(getSupportFragmentManager());
    }

    /**
     * By EventBus naming, this is delivered on the main thread, and only while the activity is
     * registered between onStart and onStop.
     */
    public void onEventMainThread(UploadCompleteEvent event) {
        checkPayResult();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the channel tag. A fragment tagged CommonDialog, if one exists, is taken as the
        // progress dialog, so a later success or failure can still dismiss it.
        payTag = savedInstanceState.getString("BUNDLE_KEY_PAY_TAG", "");
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CommonDialog");
        if (fragment != null) {
            progressDialog = ((CommonDialog) fragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks each time the activity returns to the foreground; this also covers upload
        // events missed while it was stopped and unregistered.
        checkPayResult();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before super, alongside the state that super saves.
        outState.putString("BUNDLE_KEY_PAY_TAG", payTag);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with onStop, so events are received only while the activity is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * 获取订单状态
     */
    public void checkWechatPayResult() {
        // Same flow as checkAlipayResult, using WechatPayManager and WechatResultChecker.
        if (!TextUtils.isEmpty(WechatPayManager.getInstance().getOrderId())) {
            WechatPayManager.getInstance().setPayStatus(PayState.CHECKING);
            HandlerThread thread = new HandlerThread("CheckWechatPayResultRunnable");
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            handler.postDelayed(new WechatResultChecker(WechatPayManager.getInstance().getOrderId(), handler, thread, this), 500L);
        }
    }

}
