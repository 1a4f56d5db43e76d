/*
 * Shares a web link from an activity to WeChat and Tencent QQ through their SDKs. The two WeChat
 * methods build the same webpage message with a PNG thumbnail from the share_icon drawable and
 * differ only in the scene: the Moments timeline or a single chat. The two QQ methods fill a
 * parameter Bundle and post it through a fresh Tencent instance made from QQ_APP_ID. Results come
 * back only through the QQ listeners, which show a toast on success.
 */
package com.garretix.cphone.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.garretix.cphone.R;
import com.garretix.cphone.wxapi.WXSdkCtrl;
import com.garretix.sak.ToastUtil;
import com.garretix.corassist.Utils.klog.KLog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ShareUtil {

    /**
     * Passed to Tencent.createInstance on every QQ share, so both QQ methods depend on it.
     */
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * 微信分享到朋友圈
     */
    public static void shareToWechatMoment(@NonNull final Activity pActivity,
                                           @NonNull final String pShareUrl, @NonNull final String pTitle, @NonNull final String pDescription) {

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = pShareUrl;

        KLog.i("shareUrl : " + pShareUrl);

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = pTitle;
        msg.description = pDescription;

        // The thumbnail is decoded and encoded again on every call; PNG is lossless, so the
        // quality argument of 100 has no effect.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap bitmap = BitmapFactory.decodeResource(pActivity.getResources(), R.drawable.share_icon);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        msg.thumbData = baos.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        // The timeline scene posts to Moments, while shareToWechat uses WXSceneSession instead.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        IWXAPI wxApi = WXSdkCtrl.getInstance().getWXApi(pActivity);
        // When WXSdkCtrl gives no API object, the share is dropped and the user sees no message.
        if (wxApi != null)
            wxApi.sendReq(req);
    }

    /**
     * 分享至QQ空间
     */
    public static void shareToWeibo(@NonNull final Activity pActivity, @NonNull final String pShareUrl,
                                    @NonNull final String pTitle, @NonNull final String pDescription, @NonNull final String pShareIconUrl) {
        // Whatever the method name says, this Bundle goes to shareToQzone below. Image URLs are
        // passed as a list, here with a single entry.
        final Bundle params = new Bundle();
        {
            params.putInt("req_type", 1);
            params.putString("title", pTitle);
            params.putString("summary", pDescription);
            params.putString("targetUrl", pShareUrl);

            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(pShareIconUrl);
            params.putStringArrayList("imageUrl",
                    imageUrls);
        }
        params.putInt("cflag", 1);
        // A new Tencent instance is made for each share and bound to the application context, not
        // to the activity.
        Tencent mTencent = Tencent.createInstance(QQ_APP_ID, pActivity.getApplicationContext());
        mTencent.shareToQzone(pActivity, params, new IUiListener() {
            @Override
            public void onError(UiError arg0) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object arg0) {
                ToastUtil.showShort("分享成功!");
            }
        });
    }

    /**
     * 分享至QQ消息
     */
    public static void shareToQQ(@NonNull final Activity pActivity, @NonNull final String pShareUrl,
                                 @NonNull final String pTitle, @NonNull final String pDescription, @NonNull final String pShareIconUrl) {
        final Bundle bundle = new Bundle();
        bundle.putString("site", pShareUrl);
        //这条分享消息被好友点击后的跳转URL。
        bundle.putString("targetUrl", pShareUrl);
        //分享的标题
        bundle.putString("title", pTitle);
        //分享的图片URL
        bundle.putString("imageUrl", pShareIconUrl);
        //分享的消息摘要
        bundle.putString("summary", pDescription);

        Tencent mTencent = Tencent.createInstance(QQ_APP_ID, pActivity.getApplicationContext());
        mTencent.shareToQQ(pActivity, bundle, new IUiListener() {
            @Override
            public void onError(UiError arg0) {
                // Unlike the Qzone share, a failure here shows the SDK's error detail in a toast.
                ToastUtil.showShort(arg0.errorDetail);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete(Object arg0) {
                ToastUtil.showShort("分享成功!");
            }
        });
    }

    /**
     * 微信分享到好友
     */
    public static void shareToWechat(@NonNull final Activity pActivity, @NonNull final String pShareUrl,
                                     @NonNull final String pTitle, @NonNull final String pDescription) {

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = pShareUrl;

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = pTitle;
        msg.description = pDescription;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap bitmap = BitmapFactory.decodeResource(pActivity.getResources(), R.drawable.share_icon);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        msg.thumbData = baos.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        // This is the same message as in shareToWechatMoment, but it goes to a single chat.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        IWXAPI wxApi = WXSdkCtrl.getInstance().getWXApi(pActivity);
        if (wxApi != null)
            wxApi.sendReq(req);
    }
}
