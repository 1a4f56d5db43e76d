/*
 * Shows an order summary dialog and starts payment for it. newInstance packs the order fields into
 * the arguments, onAttach copies them into fields, and onCreateView builds the view through
 * createView, whose click handlers read those fields. When the total is positive, the two payment
 * rows request an order from RequestManager and pass its pay info to WechatPayManager or
 * AlipayManager. When the total is zero or less, only the deduction row shows, and checkDeduction
 * asks for confirmation before sending the request that settles the order. Results reach the
 * caller through the PayCallback set with setCallback, which is held only in a field.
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

import com.garretix.util.ToastUtils;
import com.garretix.cphone.R;
import com.garretix.cphone.request.order.BuyDeviceRequest;
import com.garretix.cphone.request.order.CreatePayRequest;
import com.garretix.cphone.request.order.RenewRequest;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.user.WechatPayManager;
import com.garretix.cphone.wxapi.AlipayManager;

import java.util.ArrayList;

public class BuyVipDialogFragment extends DialogFragment {

    /**
     * onPayTypeSelected fires before the payment service is invoked, with the new order id, or
     * with an empty trade on the deduction path. onPaySucceeded and onPayFailed are called here
     * only from the deduction path; on the WeChat path the callback is handed to WechatPayManager
     * instead.
     */
    public interface PayCallback {

        void onPaySucceeded(@NonNull String trade, @NonNull String payType);

        void onPayFailed();

        void onPayTypeSelected(@NonNull String payType, @NonNull String trade);
    }

    private static final String BUNDLE_TYPE_TITLE = "BUNDLE_TYPE_TITLE";
    private static final String BUNDLE_TYPE_TOTAL = "BUNDLE_TYPE_TOTAL";
    private static final String BUNDLE_TYPE_CONTENT = "BUNDLE_TYPE_CONTENT";
    private static final String BUNDLE_TYPE_PRODUCT_TYPE = "BUNDLE_TYPE_PRODUCT_TYPE";
    private static final String BUNDLE_TYPE_UID = "BUNDLE_TYPE_UID";
    private static final String BUNDLE_TYPE_TEL = "BUNDLE_TYPE_TEL";
    private static final String BUNDLE_TYPE_DEDUCTION_TOTAL = "BUNDLE_TYPE_DEDUCTION_TOTAL";
    private static final String BUNDLE_TYPE_PRODUCT_NUM="BUNDLE_TYPE_PRODUCT_NUM";
    private static final String BUNDLE_TYPE_VIRUTAL_ID= "BUNDLE_TYPE_VIRUTAL_ID";

    private String title;
    private float total;
    private String content;
    private String productType;
    private String uid;
    private String tel;
    /**
     * The bonus amount is shown as a negative line and sent with every order request; this class
     * never subtracts it from total.
     */
    private float deductionTotal = 0;
    private int productNum;
    /**
     * This stays null when the argument array is null or empty, and in that case it is passed as
     * null to every request.
     */
    private ArrayList<String> virtualIds;
    private PayCallback callback;

    private View createView(@NonNull final LayoutInflater inflater, @NonNull ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_buy_vip, container, false);
        final TextView totalView = (TextView) view.findViewById(R.id.tv_total);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        TextView contentView = (TextView) view.findViewById(R.id.tv_content);
        TextView deduction = (TextView) view.findViewById(R.id.tv_deduction_total);
        final View wechatLayout = view.findViewById(R.id.rl_wechat_pay_box);
        final View alipayLayout = view.findViewById(R.id.rl_alipay_pay_box);
        final View alipayArrow = view.findViewById(R.id.iv_enter_alipay_arrow);
        final View alipayProgress = view.findViewById(R.id.pb_alipay);
        final View wechatArrow = view.findViewById(R.id.iv_enter_wechat_arrow);
        final View wechatProgress = view.findViewById(R.id.pb_wechat);

        final View deductionLayout = view.findViewById(R.id.rl_deduction_pay_box);

        // Without anything left to pay only the bonus deduction is offered
        if (total > 0) {
            deductionLayout.setVisibility(View.GONE);
        } else {
            wechatLayout.setVisibility(View.GONE);
            alipayLayout.setVisibility(View.GONE);
        }

        // For a total of 12.5 the label reads ￥12.5, and a deduction of 3 reads -￥3.0, because the
        // floats are appended with their Java string form.
        titleView.setText(title);
        totalView.setText(String.valueOf("￥" + total));
        contentView.setText(content);
        deduction.setText(String.valueOf("-￥"+ deductionTotal));


        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row is visible only when total > 0, so the check passes straight through
                // and payType "1" is never used from here.
                if (checkDeduction(total, "1")) {
                    // The application context is taken while the view is still attached, because
                    // WechatPayManager is called later from the async result.
                    final Context appContext = v.getContext().getApplicationContext();
                    // Blocking dismissal and disabling both rows stops a second order from being
                    // created while this one is pending; the failure branch undoes each change.
                    setCancelable(false);
                    wechatArrow.setVisibility(View.GONE);
                    wechatProgress.setVisibility(View.VISIBLE);
                    alipayLayout.setEnabled(false);
                    wechatLayout.setEnabled(false);
                    String token = CPhoneManager.getInstance().getAccount();
                    RequestManager.getInstance().requestAppUpload(token, virtualIds, productType, productNum,
                            deductionTotal, tel, uid).execute(new ResultCallback<CreatePayRequest.CreatePayResponse>() {
                        @Override
                        public void onResult(BaseResponse status, CreatePayRequest.CreatePayResponse response) {
                            // The dialog becomes cancelable on both outcomes. On success the
                            // spinner and disabled rows stay, since payment continues outside the
                            // dialog.
                            setCancelable(true);
                            if (status.isSuccess()) {
                                if (callback != null) {
                                    callback.onPayTypeSelected("PAY_TYPE_WECHAT", response.data.orderId);
                                }
                                WechatPayManager.getInstance().pay(appContext,
                                        response.data.payInfo, response.data.orderId, callback);
                            } else {
                                ToastUtils.showShortToast("申请订单失败，请重试!");
                                wechatArrow.setVisibility(View.VISIBLE);
                                wechatProgress.setVisibility(View.GONE);
                                alipayLayout.setEnabled(true);
                                wechatLayout.setEnabled(true);
                            }
                        }
                    });
                }
            }
        });
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This follows the WeChat flow but uses requestAppCreate. AlipayManager gets the
                // hosting activity and no callback, so only onPayTypeSelected reaches the caller
                // on this path.
                if (checkDeduction(total, "0")) {
                    setCancelable(false);
                    alipayArrow.setVisibility(View.GONE);
                    alipayProgress.setVisibility(View.VISIBLE);
                    alipayLayout.setEnabled(false);
                    wechatLayout.setEnabled(false);
                    String token = CPhoneManager.getInstance().getAccount();
                    RequestManager.getInstance().requestAppCreate(token, virtualIds, productType,productNum
                            , deductionTotal,tel,uid).execute(new ResultCallback<BuyDeviceRequest.BuyDeviceResponse>() {
                        @Override
                        public void onResult(BaseResponse status, BuyDeviceRequest.BuyDeviceResponse response) {
                            setCancelable(true);
                            if (status.isSuccess()) {
                                if (callback != null) {
                                    callback.onPayTypeSelected("PAY_TYPE_ALIPAY", response.data.orderId);
                                }
                                AlipayManager.getInstance().pay(getActivity(),
                                        response.data.payInfo, response.data.orderId);
                            } else {
                                ToastUtils.showShortToast("申请订单失败，请重试!");
                                alipayArrow.setVisibility(View.VISIBLE);
                                alipayProgress.setVisibility(View.GONE);
                                alipayLayout.setEnabled(true);
                                wechatLayout.setEnabled(true);
                                setCancelable(true);
                            }
                        }
                    });
                }
            }
        });

        deductionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This row shows only when total <= 0, so checkDeduction always opens the
                // confirmation dialog and returns false. This dialog closes at once, while the
                // confirmation dialog, shown on the fragment manager, carries on.
                checkDeduction(total, "");
                dismiss();
            }
        });

        return view;
    }

    /**
     * The values go through the arguments Bundle so that onAttach can read them back; the callback
     * has to be set separately with setCallback.
     */
    public static BuyVipDialogFragment newInstance(@NonNull String title, float total, @NonNull String content, @NonNull String productType,
                                                   @NonNull String uid, @NonNull String  tel, float deductionTotal, int productNum, String[] virtualIds) {

        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TYPE_TITLE, title);
        bundle.putFloat(BUNDLE_TYPE_TOTAL, total);
        bundle.putString(BUNDLE_TYPE_CONTENT, content);
        bundle.putString(BUNDLE_TYPE_PRODUCT_TYPE, productType);
        bundle.putString(BUNDLE_TYPE_UID,uid);
        bundle.putString(BUNDLE_TYPE_TEL, tel);
        bundle.putFloat(BUNDLE_TYPE_DEDUCTION_TOTAL, deductionTotal);
        bundle.putInt(BUNDLE_TYPE_PRODUCT_NUM, productNum);
        bundle.putStringArray(BUNDLE_TYPE_VIRUTAL_ID, virtualIds);
        BuyVipDialogFragment fragment = new BuyVipDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Copies the array into a new list. A null or empty array leaves the field unchanged instead
     * of clearing it.
     */
    private void setVirtualIds(String [] virtual_ids) {
        if (virtual_ids != null && virtual_ids.length > 0) {
            virtualIds = new ArrayList<>();
            for (int i = 0; i < virtual_ids.length; i++) {
                virtualIds.add(virtual_ids[i]);
            }

        }

    }

    /**
     * Returns true when there is something to pay; otherwise asks to settle the order with the bonus.
     */
    private boolean checkDeduction(float total, final String payType) {

        // A total of exactly zero also takes the confirmation branch, as does a negative one.
        if (total > 0) {
            return true;
        } else {
            final CommonDialog dialog = CommonDialog.newConfirmDialog(R.drawable.vip_warning_dialog_icon, "使用奖金抵扣",
                    "您的奖金可足额抵扣，无需再支付", "", "确定抵扣", "取消交易");
            // The confirmation dialog cannot be cancelled, so a button must be pressed. The left
            // handler settles the order; the right handler does nothing.
            dialog.setCancelable(false);
            dialog.setClickListener(new DialogClickListener() {
                @Override
                public void onLeftClick() {
                    dialog.dismiss();
                    // callback may be missing here, for example after the fragment is recreated.
                    if (callback != null) {
                        // The trade is empty because no order id exists before the request.
                        callback.onPayTypeSelected("PAY_TYPE_DIKOU", "");
                    }
                    // The payType passed in by the caller is forwarded unchanged, along with the
                    // stored order fields.
                    RequestManager.getInstance().newCommonRequest()
                            .configure(productType, CPhoneManager.getInstance().getAccount(), payType, tel, uid, deductionTotal, productNum, virtualIds)
                            .execute(new ResultCallback<RenewRequest.RenewResponse>() {
                                @Override
                                public void onResult(BaseResponse status, RenewRequest.RenewResponse response) {
                                    // Without a callback the result is dropped; nothing else in
                                    // this class reacts to it.
                                    if (callback == null) {
                                        return;
                                    }
                                    if (status.isSuccess()) {
                                        // payTips and endDate are passed in the trade and payType
                                        // positions of onPaySucceeded.
                                        callback.onPaySucceeded(response.data.payTips, response.data.endDate);

                                    } else {
                                        callback.onPayFailed();
                                    }
                                }
                            });


                }

                @Override
                public void onRightClick() {

                }
            });
            dialog.show(getFragmentManager());
            // Returning false tells the calling handler not to start a WeChat or Alipay order.
            return false;
        }
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }


    /**
     * The fields are refilled from the arguments on every attach. Missing keys fall back to empty
     * strings and zeros, and getArguments must be non-null, as newInstance ensures.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        title = getArguments().getString(BUNDLE_TYPE_TITLE, "");
        total = getArguments().getFloat(BUNDLE_TYPE_TOTAL, 0);
        content = getArguments().getString(BUNDLE_TYPE_CONTENT, "");
        productType = getArguments().getString(BUNDLE_TYPE_PRODUCT_TYPE,"");
        productNum = getArguments().getInt(BUNDLE_TYPE_PRODUCT_NUM, 0);
        uid = getArguments().getString(BUNDLE_TYPE_UID, "");
        tel = getArguments().getString(BUNDLE_TYPE_TEL, "");
        deductionTotal = getArguments().getFloat(BUNDLE_TYPE_DEDUCTION_TOTAL, 0);
        setVirtualIds(getArguments().getStringArray(BUNDLE_TYPE_VIRUTAL_ID));


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window gets no title bar and a transparent background so only the inflated layout is
        // visible. The feature request must happen before the dialog's content is set, which
        // DialogFragment does after onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return createView(inflater, container);
    }
}
