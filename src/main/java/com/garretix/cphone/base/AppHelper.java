/*
 * Helpers for posting a notification that opens DesktopActivity, shortening display names, and
 * opening customer-service or terms-of-service screens. Each notification takes its id from
 * IdManager.newId and returns it to the caller. Its PendingIntent gets a second, separate id as
 * request code. openCustomerService collects user, session and device values from the
 * CPhoneManager singleton and the ThisApplication instance before building its intent.
 */
package com.garretix.cphone.base;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.garretix.cphone.R;
import com.garretix.cphone.WebViewActivity;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.ExtraParam;
import com.garretix.cphone.core.model.PathSelection;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.desktop.DesktopActivity;
import com.garretix.sak.IdManager;

import java.util.ArrayList;
import java.util.HashMap;

public class AppHelper
{
    /**
     * Passes no extras, so the intent carries only the "NotificationId" extra; returns the new
     * notification id.
     */
    public static int showNotification(Context context, String title, String subtitle)
    {
        return showNotificationWithIntentModifiers(context, title, subtitle, null);
    }

    /**
     * Each ExtraParam writes itself into the intent before "NotificationId" is put. An extra using
     * that same key is therefore overwritten by the id. The returned id is the one given to
     * NotificationManager.notify and the one stored in the intent.
     */
    public static int showNotificationWithIntentModifiers(Context context, String title, String subtitle, ArrayList<ExtraParam> extras) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        int notificationId = IdManager.newId();
        Intent intent = new Intent(context, DesktopActivity.class);
        if (extras != null && !extras.isEmpty()) {
            for (ExtraParam extra : extras) {
                extra.putIntoIntent(intent);
            }
        }
        intent.putExtra("NotificationId", notificationId);
        // 使用同一个notificationId会导致extra只有新的,而旧的丢失了
        int requestIntentCode = IdManager.newId();
        PendingIntent intent1 = PendingIntent.getActivity(context, requestIntentCode, intent,0);
        // The cast requires share_icon to resolve to a BitmapDrawable; its bitmap becomes the
        // large icon.
        BitmapDrawable drawable = ((BitmapDrawable) (context.getResources().getDrawable(R.drawable.share_icon)));
        Notification build = builder.setColor(context.getResources().getColor(R.color.common_main))
                .setSmallIcon(R.drawable.app_icon_16)
                .setLargeIcon(drawable.getBitmap())
                .setContentTitle(title)
                .setContentText(subtitle)
                .setAutoCancel(true)
                .setContentIntent(intent1)
                .setOnlyAlertOnce(true)
                .build();

        // FLAG_AUTO_CANCEL is OR-ed into the built notification as well as set through the
        // builder, so a tap dismisses it.
        build.flags = build.flags | Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, build);
        return notificationId;
    }


    /**
     * Null or empty input gives "". Text longer than 6 code points is cut to its first 5 code points
     * plus '…', for example "abcdefg" becomes "abcde…". Shorter text is returned unchanged.
     */
    public static String abbreviateName(String input)
    {
        String output = input;
        if (TextUtils.isEmpty(input))
            output = "";
        else if (input.codePointCount(0, input.length()) > 6)
        {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 5; ++i)
            {
                // offsetByCodePoints finds where the i-th code point starts, so a surrogate pair
                // such as an emoji is copied whole rather than split between two chars.
                builder.appendCodePoint(input.codePointAt(input.offsetByCodePoints(0, i)));
            }
            builder.append('…');
            output = builder.toString();
        }
        return output;
    }

    /**
     * 联系客服
     *
     * @param activity 当前的activity实例
     */
    public static void openCustomerService(Activity activity)
    {
        CPhoneManager dataManager = CPhoneManager.getInstance();
        PathSelection sessionInfo = dataManager.getSessionInfo();
        // The map carries the user alias, session path, current IMEI, last server address and app
        // version. The last server address is used both here as "clientId" and in the builder call
        // below.
        HashMap<String, String> info = new HashMap<>();
        info.put("uid", dataManager.getUserAlias());
        info.put("name", sessionInfo.getPath());
        info.put("virtualId", dataManager.getCurrentImei());
        info.put("clientId", dataManager.getLastServerAddress());
        info.put("version", ThisApplication.getInstance().getVersionName());
        Intent intent =
                new com.meiqia.meiqiasdk.g.k(activity).a(info).a(dataManager.getLastServerAddress()).a();
        activity.startActivity(intent);
    }

    public static void openTermsOfService(BaseActivity activity)
    {
        WebViewActivity.openTitledUrl(activity, "服务条款", ApiUrls.getServiceTermUrl());
    }
}
