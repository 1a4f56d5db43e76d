/*
 * Shares a web page link to WeChat, through the IWXAPI from WechatPayManager, or to QQ and QZone,
 * through a Tencent instance created on each call. Both WeChat methods build the same
 * WXMediaMessage with share_icon as a PNG thumbnail and differ only in the request scene. If
 * getWxApi returns null the share is skipped with no signal to the caller. The QQ paths fill a
 * Bundle with Tencent share keys and show a success toast from the listener.
 */
package com.garretix.cphone.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.garretix.cphone.R;
import com.garretix.cphone.user.WechatPayManager;
import com.garretix.util.ToastUtils;
import com.garretix.util.log.LogManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ShareUtils
{
    /**
     * Same as shareWebPageToWeChat, except req.scene is 1 instead of 0.
     */
    public static void shareWebPageToWeChatTimeline(@NonNull Activity activity, @NonNull String shareUrl, @NonNull String shareTitle, @NonNull String shareDescription)
    {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = shareUrl;
        LogManager.info("shareUrl : " + shareUrl);
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = shareTitle;
        msg.description = shareDescription;
        ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
        // share_icon is encoded as PNG into msg.thumbData. The quality value 100 has no effect for
        // PNG, which is lossless.
        BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_icon).compress(Bitmap.CompressFormat.PNG, 100, bmpStream);
        msg.thumbData = bmpStream.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        // Scene 1 sends to the timeline; shareWebPageToWeChat uses 0 for a chat.
        req.scene = 1;
        IWXAPI api = WechatPayManager.getInstance().getWxApi(activity);
        // When no API object is available nothing is sent and nothing is reported.
        if (api != null)
            api.sendReq(req);
    }

    /**
     * Builds the same message as shareWebPageToWeChatTimeline but sends to scene 0 and does not
     * log the URL.
     */
    public static void shareWebPageToWeChat(@NonNull Activity activity, @NonNull String shareUrl, @NonNull String shareTitle, @NonNull String shareDescription)
    {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = shareTitle;
        msg.description = shareDescription;
        ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
        BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_icon).compress(Bitmap.CompressFormat.PNG, 100, bmpStream);
        msg.thumbData = bmpStream.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        req.scene = 0;
        IWXAPI api = WechatPayManager.getInstance().getWxApi(activity);
        if (api != null)
            api.sendReq(req);
    }
    /**
     * The image URL is wrapped in a one-element list under "imageUrl", while shareToQZone puts it
     * as a plain string. Only success gives feedback: onError and onCancel have empty bodies.
     */
    public static void shareToQQ(@NonNull Activity activity, @NonNull String shareUrl, @NonNull String shareTitle, @NonNull String shareDescription, @NonNull String shareImageUrl)
    {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareTitle);// 标题
        params.putString("summary", shareDescription);// 摘要
        params.putString("targetUrl", shareUrl);// 内容地址
        ArrayList<String> urlList = new ArrayList<>();
        urlList.add(shareImageUrl);
        params.putStringArrayList("imageUrl", urlList);// 图片地址
        params.putInt("cflag", 1);
        // A fresh Tencent instance is created for every share and bound to the application
        // context, while the activity is passed only to the share call.
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        tencent.shareToQQ(activity, params, new IUiListener()
        {
            @Override
            public void onComplete(Object response)
            {
                ToastUtils.showShortToast("分享成功!");
            }

            @Override
            public void onError(UiError error)
            {

            }

            @Override
            public void onCancel()
            {

            }
        });
    }

    /**
     * Unlike shareToQQ, "imageUrl" is a plain string, and shareUrl is sent as both "site" and
     * "targetUrl". The error callback shows uiError.errorDetail as a toast.
     */
    public static void shareToQZone(@NonNull Activity activity, @NonNull String shareUrl, @NonNull String shareTitle, @NonNull String shareDescription, @NonNull String shareImageUrl)
    {
        final Bundle params = new Bundle();
        params.putString("site", shareUrl);// 应用跳转链接
        params.putString("targetUrl", shareUrl);// 内容地址
        params.putString("title", shareTitle);// 标题
        params.putString("imageUrl", shareImageUrl);// 图片地址
        params.putString("summary", shareDescription);// 摘要
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        tencent.shareToQzone(activity, params, new IUiListener()
        {
            @Override
            public void onComplete(Object response)
            {
                ToastUtils.showShortToast("分享成功!");
            }

            @Override
            public void onError(UiError uiError)
            {
                ToastUtils.showShortToast(uiError.errorDetail);
            }

            @Override
            public void onCancel()
            {

            }
        });
    }
}
