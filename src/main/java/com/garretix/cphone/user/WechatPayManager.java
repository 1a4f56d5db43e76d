/*
 * Wraps the WeChat SDK as a process-wide singleton that sends VIP payment requests and records
 * their outcome. pay stores the callback and order id, marks the state PAYING and sends a PayReq
 * through an IWXAPI that ensureWxApi creates lazily. onResp later turns pay responses into SUCCESS
 * or FAIL in payStatus, which getPayStatus exposes. Share responses only show a toast.
 */
package com.garretix.cphone.user;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garretix.util.ToastUtils;
import com.garretix.util.log.LogManager;
import com.garretix.cphone.api.ServerConfig;
import com.garretix.cphone.request.order.CreatePayRequest;
import com.garretix.cphone.widget.BuyVipDialogFragment;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WechatPayManager implements IWXAPIEventHandler {

  private static WechatPayManager instance;

  private IWXAPI wxApi;

  /**
   * Starts as FAIL and is set to PAYING by pay, then to SUCCESS or FAIL by onResp. setPayStatus
   * can also overwrite it from outside.
   */
  private BuyVipGuideActivity.PayState payStatus = BuyVipGuideActivity.PayState.FAIL;

  private String orderId;

  private BuyVipDialogFragment.PayCallback payCallback;

  public synchronized static WechatPayManager getInstance() {
    if (instance == null) {
      instance = new WechatPayManager();
    }
    return instance;
  }

  private WechatPayManager() {
  }

  /**
   * The API is dropped when WeChat is not installed, so the next call creates it again. The app id
   * is registered on every successful call.
   */
  private boolean ensureWxApi(@NonNull Context context) {
    if (wxApi == null) {
      wxApi = WXAPIFactory.createWXAPI(context, null);
    }
    if (!wxApi.isWXAppInstalled()) {
      wxApi = null;
      ToastUtils.showShortToast("请安装微信!");
      return false;
    } else {
      wxApi.registerApp(getAppId());
    }
    return true;
  }

  /**
   * WeChat app id for the current server mode.
   */
  private String getAppId() {
    // Each server mode uses its own WeChat app id, and pay copies it into the request.
    if (ServerConfig.isTestServer()) {
      return "YOUR_WECHAT_PRO_APP_ID";
    } else {
      return "YOUR_WECHAT_APP_ID";
    }
  }

  @Nullable
  public IWXAPI getWxApi(@NonNull Context context) {
    if (!ensureWxApi(context)) {
      return null;
    }
    return wxApi;
  }

  public void setPayStatus(BuyVipGuideActivity.PayState payStatus) {
    this.payStatus = payStatus;
  }

  @Override
  public void onReq(BaseReq baseReq) {
    LogManager.info("wechat on req");
  }

  @Override
  public void onResp(BaseResp baseResp) {
    // type 5: pay result, type 2: share result
    if (baseResp.getType() == 5) {
      switch (baseResp.errCode) {
        case 0:
          // The status is updated only while a callback from pay is held.
          if (payCallback != null) {
            payStatus = BuyVipGuideActivity.PayState.SUCCESS;
          }
          break;

        default:
          if (payCallback != null) {
            payStatus = BuyVipGuideActivity.PayState.FAIL;
          }
      }
    } else if (baseResp.getType() == 2) {
      switch (baseResp.errCode) {
        case 0:
          ToastUtils.showShortToast("分享成功!");
          break;
      }
    }
  }

  /**
   * If WeChat is unavailable, the callback is told of failure and false is returned. In that case
   * payStatus stays PAYING and the previous orderId is kept.
   */
  public boolean pay(@NonNull Context context, @NonNull CreatePayRequest.WechatPayInfo info,
      @NonNull String orderId, @NonNull BuyVipDialogFragment.PayCallback callback) {
    payStatus = BuyVipGuideActivity.PayState.PAYING;
    payCallback = callback;
    IWXAPI wechatApi = getWxApi(context);
    if (wechatApi == null) {
      if (payCallback != null) {
        payCallback.onPayFailed();
      }
      return false;
    }

    this.orderId = orderId;
    PayReq req = new PayReq();
    req.appId = getAppId();
    req.partnerId = info.partnerId;
    req.prepayId = info.prepayId;
    req.timeStamp = info.timestamp;
    req.packageValue = info.packageValue;
    req.nonceStr = info.nonceStr;
    req.sign = info.sign;
    wechatApi.sendReq(req);

    return true;
  }

  public BuyVipGuideActivity.PayState getPayStatus() {
    return payStatus;
  }

  public String getOrderId() {
    return orderId;
  }

}
