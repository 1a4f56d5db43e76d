/*
 * A payment dialog for buying or renewing a device plan, offering WeChat Pay, Alipay, or a full
 * bonus deduction. newInstance packs the purchase details into fragment arguments, onAttach copies
 * them into fields, and buildView wires the two payment rows. Each row first asks filterIsNeedPay
 * whether money is still owed, then locks the UI, requests an order from a TaskFactory task, and
 * on success hands the order to the matching payment SDK. Progress and outcome are reported
 * through OnPayCallback, which the deduction path calls without a null check, so it relies on
 * setOnPayCallback having been called first.
 */
package com.garretix.cphone.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.garretix.cphone.R;
import com.garretix.cphone.core.commondef.TaskCallback;
import com.garretix.cphone.core.data.DataManager;
import com.garretix.cphone.core.data.TaskFactory;
import com.garretix.cphone.core.data.pay.TaskBuyDeviceWithAliPay;
import com.garretix.cphone.core.data.pay.TaskBuyDeviceWithWechat;
import com.garretix.cphone.core.data.pay.TaskPayWithVoucher;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.cphone.wxapi.AlipaySdkCtrl;
import com.garretix.cphone.wxapi.WXSdkCtrl;
import com.garretix.sak.ToastUtil;

import java.util.ArrayList;

public class BuyDialog extends DialogFragment {

    /**
     * Bundle keys shared by newInstance and onAttach: every value newInstance writes is read back
     * under the same key.
     */
    private static final String BUNDLE_TYPE_TITLE = "BUNDLE_TYPE_TITLE";

    private static final String BUNDLE_TYPE_TOTAL = "BUNDLE_TYPE_TOTAL";
    private static final String BUNDLE_TYPE_CONTENT = "BUNDLE_TYPE_CONTENT";
    private static final String BUNDLE_TYPE_PRODUCT_TYPE = "BUNDLE_TYPE_PRODUCT_TYPE";
    private static final String BUNDLE_TYPE_PRODUCT_NUM = "BUNDLE_TYPE_PRODUCT_NUM";// 设备数量
    private static final String BUNDLE_TYPE_UID = "BUNDLE_TYPE_UID";// 是否是续费, 为设备Id则是续费
    private static final String BUNDLE_TYPE_TEL = "BUNDLE_TYPE_TEL";// 续费的设备手机号
    private static final String BUNDLE_TYPE_DEDUCTION_TOTAL = "BUNDLE_TYPE_DEDUCTION_TOTAL";// 抵扣账户总额
    private static final String BUNDLE_TYPE_VIRUTAL_ID = "BUNDLE_TYPE_VIRUTAL_ID";// 设备虚拟ID


    private String mTitle; // 购买的套餐名字
    private float mTotal; // 总金额
    private String mContent;
    private String mProductType;
    private int mProductNum;
    private String mReUid;
    private String mReTel;
    /**
     * Bonus amount taken off the price, shown as a negative line and sent with every order or
     * voucher task.
     */
    private float mDeductionTotal = 0.0f;
    /**
     * Stays null when no virtual ids were passed, because filterVirtualId returns early, and the
     * tasks then receive null.
     */
    private ArrayList<String> mVirtualId ;

    /**
     * Null-checked before startPayLoading on the WeChat and Alipay paths, but called directly in
     * the deduction path.
     */
    private OnPayCallback mOnPayCallback;

    /**
     * Arguments go into a Bundle rather than fields, so the framework can recreate the fragment
     * with the same values, and onAttach reads them back.
     */
    public static BuyDialog newInstance(@NonNull String pTitle, float pTotal, @NonNull String pContent, @NonNull String productType,
                                        @NonNull String pUid, @NonNull String pTel, float pDeductionTotal, int productNum,String[] pVirutalId) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_TYPE_TITLE, pTitle);
        args.putFloat(BUNDLE_TYPE_TOTAL, pTotal);
        args.putString(BUNDLE_TYPE_CONTENT, pContent);
        args.putString(BUNDLE_TYPE_PRODUCT_TYPE, productType);
        args.putString(BUNDLE_TYPE_UID, pUid);
        args.putString(BUNDLE_TYPE_TEL, pTel);
        args.putFloat(BUNDLE_TYPE_DEDUCTION_TOTAL, pDeductionTotal);
        args.putInt(BUNDLE_TYPE_PRODUCT_NUM, productNum);
        args.putStringArray(BUNDLE_TYPE_VIRUTAL_ID, pVirutalId);

        BuyDialog fragment = new BuyDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs on every attach, so the fields are rebuilt after recreation. Missing keys fall back
        // to an empty string or zero.
        mTitle = getArguments().getString(BUNDLE_TYPE_TITLE, "");
        mTotal = getArguments().getFloat(BUNDLE_TYPE_TOTAL, 0);
        mContent = getArguments().getString(BUNDLE_TYPE_CONTENT, "");
        mProductType = getArguments().getString(BUNDLE_TYPE_PRODUCT_TYPE, "");
        mProductNum = getArguments().getInt(BUNDLE_TYPE_PRODUCT_NUM, 0);
        mReUid = getArguments().getString(BUNDLE_TYPE_UID, "");
        mReTel = getArguments().getString(BUNDLE_TYPE_TEL, "");
        mDeductionTotal = getArguments().getFloat(BUNDLE_TYPE_DEDUCTION_TOTAL, 0);
        filterVirtualId(getArguments().getStringArray(BUNDLE_TYPE_VIRUTAL_ID));
    }

    /**
     * Copies the array into a list. For example, {"a","b"} gives a two-item list, while a null or
     * empty array leaves mVirtualId as it was.
     */
    private void filterVirtualId(String[] pVirtualIds) {
        if (pVirtualIds == null || pVirtualIds.length <= 0) {
            return;
        }
        mVirtualId = new ArrayList<>();
        for (int i = 0; i < pVirtualIds.length; i++) {
            mVirtualId.add(pVirtualIds[i]);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set. The transparent
        // window background lets the layout's own background show instead of the default frame.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return buildView(inflater, container);
    }

    private View buildView(@NonNull LayoutInflater pInflater, @NonNull ViewGroup container) {
        View view = pInflater.inflate(R.layout.dialog_buy_vip, container, false);

        final TextView tvTotal = (TextView) view.findViewById(R.id.tv_total);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        final TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        final TextView tvDeductionTotal = (TextView) view.findViewById(R.id.tv_deduction_total);
        final View rlWechatPayBox = (View) view.findViewById(R.id.rl_wechat_pay_box);
        final View rlAlipayBox = (View) view.findViewById(R.id.rl_alipay_pay_box);
        final View ivEnterAlipay = (View) view.findViewById(R.id.iv_enter_alipay_arrow);
        final View pbAlipay = (View) view.findViewById(R.id.pb_alipay);
        final View ivEnterWechat = (View) view.findViewById(R.id.iv_enter_wechat_arrow);
        final View pbWechat = (View) view.findViewById(R.id.pb_wechat);

        tvTitle.setText(mTitle);
        // String concatenation of the float gives, for example, 20f as "￥20.0" and 19.9f as
        // "￥19.9".
        tvTotal.setText(String.valueOf("￥" + mTotal));
        tvContent.setText(mContent);
        tvDeductionTotal.setText(String.valueOf("-￥" + mDeductionTotal));
        // The WeChat row passes "1" as the pay type, which is used only if the deduction dialog is
        // confirmed.
        rlWechatPayBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                if (filterIsNeedPay(mTotal, "1")) {
                    // While the order request runs, the dialog cannot be cancelled, the arrow is
                    // swapped for a spinner, and both rows are disabled. This stops a second order
                    // from being started in parallel.
                    setCancelable(false);
                    ivEnterWechat.setVisibility(View.GONE);
                    pbWechat.setVisibility(View.VISIBLE);
                    rlAlipayBox.setEnabled(false);
                    rlWechatPayBox.setEnabled(false);
                    DataManager dataManager = DataManager.getInstance();
                    String phoneNumber = dataManager.getUserInfo().getUserName();
                    TaskFactory.getInstance()
                            .newBuyDeviceWithWechatTask(phoneNumber, mVirtualId, mProductType,
                                    mProductNum, mDeductionTotal, mReTel, mReUid)
                            .execute(new TaskCallback<TaskBuyDeviceWithWechat.OrderInfoResult>() {
                                @Override
                                public void onTaskComplete(Result result, TaskBuyDeviceWithWechat.OrderInfoResult resp) {
                                    // Cancelling is allowed again whatever the outcome. On success
                                    // the spinner stays and the rows stay disabled, because the
                                    // SDK takes over.
                                    setCancelable(true);
                                    if (result.isSucceed()) {
                                        if (mOnPayCallback != null) {
                                            // The order id is announced before the SDK call, so
                                            // the host can show loading and later check that
                                            // order.
                                            mOnPayCallback.startPayLoading("PAY_TYPE_WECHAT", resp.orderId);
                                        }
                                        // The WeChat SDK gets the application context and the
                                        // callback, so it can report the result itself.
                                        WXSdkCtrl.getInstance()
                                                .pay(BuyDialog.this.getActivity().getApplicationContext(),
                                                        resp.payInfo, resp.orderId, mOnPayCallback);
                                    } else {
                                        // On failure the row's arrow and both rows are restored,
                                        // so the user can retry either method.
                                        ToastUtil.showShort("申请订单失败，请重试!");
                                        ivEnterWechat.setVisibility(View.VISIBLE);
                                        pbWechat.setVisibility(View.GONE);
                                        rlAlipayBox.setEnabled(true);
                                        rlWechatPayBox.setEnabled(true);
                                    }
                                }
                            });
                }
            }
        });
        // Mirrors the WeChat row with pay type "0". The Alipay SDK gets the activity rather than
        // the application context and is given no callback.
        rlAlipayBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                if (filterIsNeedPay(mTotal, "0")) {
                    setCancelable(false);
                    ivEnterAlipay.setVisibility(View.GONE);
                    pbAlipay.setVisibility(View.VISIBLE);
                    rlAlipayBox.setEnabled(false);
                    rlWechatPayBox.setEnabled(false);
                    DataManager dataManager = DataManager.getInstance();
                    String phoneNumber = dataManager.getUserInfo().getUserName();
                    TaskFactory.getInstance()
                            .newBuyDeviceWithAliPayTask(phoneNumber, mVirtualId, mProductType,
                                    mProductNum, mDeductionTotal, mReTel, mReUid)
                            .execute(new TaskCallback<TaskBuyDeviceWithAliPay.OrderInfoResult>() {
                                @Override
                                public void onTaskComplete(Result result,
                                        TaskBuyDeviceWithAliPay.OrderInfoResult orderInfoResult) {
                                    setCancelable(true);
                                    if (result.isSucceed()) {
                                        if (mOnPayCallback != null) {
                                            mOnPayCallback.startPayLoading("PAY_TYPE_ALIPAY", orderInfoResult.orderId);
                                        }
                                        AlipaySdkCtrl.getInstance().pay(BuyDialog.this.getActivity(),
                                                orderInfoResult.payInfo, orderInfoResult.orderId);
                                    } else {
                                        ToastUtil.showShort("申请订单失败，请重试!");
                                        ivEnterAlipay.setVisibility(View.VISIBLE);
                                        pbAlipay.setVisibility(View.GONE);
                                        rlAlipayBox.setEnabled(true);
                                        rlWechatPayBox.setEnabled(true);
                                        setCancelable(true);
                                    }
                                }
                            });
                }
            }
        });
        return view;
    }

    /**
     * Returns true when pTotal is above zero, so the caller goes on to the gateway. Otherwise it
     * shows a confirm dialog and returns false, and the click handler stops before locking the UI.
     * With a total of 0 or -1, for example, no order is created, and payment happens only if the
     * user confirms.
     */
    private boolean filterIsNeedPay(float pTotal, final String payType) {
        if (pTotal > 0) {
            return true;
        } else {
            final CommonDialog commonDialog = CommonDialog.newConfirmInstance(R.drawable.vip_warning_dialog_icon, "使用奖金抵扣",
                    "您的奖金可足额抵扣，无需再支付", "", "确定抵扣", "放弃抵扣");
            // Not cancellable, so the user must choose confirm or decline explicitly.
            commonDialog.setCancelable(false);
            commonDialog.setCallback(new DialogCallback() {
                @Override
                public void onPositiveButtonClick() {
                    commonDialog.dismiss();
                    // An empty order id is passed because the voucher path creates no gateway
                    // order before paying.
                    mOnPayCallback.startPayLoading("PAY_TYPE_DIKOU", "");
                    // The voucher task receives the pay type of the row that was tapped, along
                    // with the same product, renewal and device values as the gateway orders.
                    TaskFactory.getInstance().newPayWithVoucherTask()
                            .set(mProductType, DataManager.getInstance().getUserInfo().getUserName(), payType,
                                    mReTel, mReUid, mDeductionTotal, mProductNum, mVirtualId)
                            .execute(new TaskCallback<TaskPayWithVoucher.PayResult>() {
                                @Override
                                public void onTaskComplete(Result result, TaskPayWithVoucher.PayResult resp) {
                                    // Success forwards the server's tips text and end date. Any
                                    // failure is reported as payFail with no details.
                                    if (result.isSucceed()) {
                                        mOnPayCallback.checkResultSuccessful(resp.paytips, resp.enddate);
                                    } else {
                                        mOnPayCallback.payFail();
                                    }
                                }
                            });
                }

                @Override
                public void onNegativeButtonClick() {

                }
            });
            commonDialog.show(getFragmentManager());
            // Returning false tells the click handler not to start a gateway order.
            return false;
        }
    }

    public void setOnPayCallback(OnPayCallback pOnPayCallback) {
        mOnPayCallback = pOnPayCallback;
    }

    /**
     * Implemented by the host to follow a purchase. startPayLoading comes first, then either
     * checkResultSuccessful or payFail, in the voucher path.
     */
    public interface OnPayCallback {
        void startPayLoading(@NonNull String payType, @NonNull String orderId);

        void checkResultSuccessful(@NonNull String tips, @NonNull String endDate);

        void payFail();
    }
}
