/*
 * Holds small UI helpers that share no state. They open the feedback chat with the current user's
 * details, shorten labels, post tappable notifications that reopen DesktopActivity, and open the
 * terms-of-service page in WebViewActivity. Each helper reads what it needs from DataManager,
 * resources or its arguments. showNotification returns the id it posted under, so a caller can
 * later update or cancel that notification through NotificationManager.
 */
package com.garretix.cphone.base;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.garretix.cphone.R;
import com.garretix.cphone.WebViewActivity;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.data.DataManager;
import com.garretix.cphone.core.typedef.Param;
import com.garretix.cphone.core.typedef.UserInfo;
import com.garretix.cphone.desktop.DesktopActivity;
import com.garretix.sak.IdManager;

import java.util.ArrayList;
import java.util.HashMap;

public class UIHelper {

    public final static String Notification_Source = "NotificationSource";
    /**
     * Extra key under which showNotification stores the posted notification's id in the
     * DesktopActivity intent.
     */
    public final static String Notification_Id = "NotificationId";

    public static void showFeedbackActivity(final Activity pActivity) {
        DataManager dataManager = DataManager.getInstance();
        UserInfo userInfo = dataManager.getUserInfo();

        // These entries go to the chat SDK as client info: the uid, the user name, the current
        // virtual id, the client id and the app version.
        HashMap<String, String> clientInfo = new HashMap<>();
        clientInfo.put("uid", dataManager.getUid());
        clientInfo.put("name", userInfo.getUserName());
        clientInfo.put("virtualId", dataManager.getCurrentVirtualId());
        clientInfo.put("clientId", dataManager.getClientId());
        clientInfo.put("version", ThisApplication.getInstance().getVersion());

        // The client id is also passed as the customized id of the chat visitor.
        Intent intent = new MQIntentBuilder(pActivity)
                .setClientInfo(clientInfo)
                .setCustomizedId(dataManager.getClientId())
                .build();

        pActivity.startActivity(intent);
    }

    /**
     * Shortens labels. Null or empty text gives "". Text over six code points becomes its first
     * five code points plus an ellipsis, so "ABCDEFG" gives "ABCDE…". Six or fewer are kept whole.
     */
    public static String processItemText(String content) {
        String newContent;
        if (TextUtils.isEmpty(content))
            newContent = "";
        else {
            int length = content.codePointCount(0, content.length());
            if (length > 6) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < 5; i++) {
                    // offsetByCodePoints counts in code points, so a character stored as a
                    // surrogate pair, such as an emoji, is copied whole and never cut in half.
                    stringBuilder.appendCodePoint(content.codePointAt(content.offsetByCodePoints(0, i)));
                }
                stringBuilder.append("…");
                newContent = stringBuilder.toString();
            } else
                newContent = content;
        }
        return newContent;
    }

    public static int showNotification(Context context, String text, String desc) {
        return showNotification(context, text, desc, null);
    }

    public static int showNotification(Context context, String text, String desc, ArrayList<Param> pendingParam) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        // One id names the notification, and a second, separate id serves as the PendingIntent
        // request code. Distinct request codes stop a new PendingIntent from matching an earlier
        // one and reusing its old extras.
        int notificationId = IdManager.newId();
        Intent intent = new Intent(context, DesktopActivity.class);
        // Each Param writes itself into the intent so that a tap carries that data to
        // DesktopActivity; a null or empty list adds nothing.
        if (pendingParam != null && !pendingParam.isEmpty()) {
            for (Param param : pendingParam) {
                param.fillTo(intent);
            }
        }
        intent.putExtra(Notification_Id, notificationId);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, IdManager.newId(), intent, 0);

        // share_icon must be a bitmap resource, since any other drawable type makes this cast
        // throw ClassCastException.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.share_icon);

        Notification notification = mBuilder
                .setColor(context.getResources().getColor(R.color.common_main))
                .setSmallIcon(R.drawable.app_icon_16)
                .setLargeIcon(bitmapDrawable.getBitmap())
                .setContentTitle(text)
                .setContentText(desc)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
        return notificationId;
    }

    public static void showUserRuleActivity(BaseActivity parent) {
        WebViewActivity.start(parent, "服务条款", UrlConfig.getTermsOfServiceUrl());
    }
}
