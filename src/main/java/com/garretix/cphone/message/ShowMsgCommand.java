/*
 * Shows a cloud message as a dialog when an activity is in front. Otherwise it posts a
 * notification, and the command stays queued in MessageManager for the next run. The shown message
 * id is stored in AppPrefs, and a message whose id matches the stored one is dropped without
 * showing.
 */
package com.garretix.cphone.message;

import android.app.NotificationManager;
import android.content.Context;

import com.garretix.cphone.base.AppHelper;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.core.model.ExtraParam;
import com.garretix.cphone.core.config.AppPrefs;
import com.garretix.util.log.LogManager;

import java.util.ArrayList;

public class ShowMsgCommand extends MessageCommand {

    @Override
    public boolean isValid() {
        return true;
    }


    /**
     * Id of the notification posted by this command; 0 means none is pending.
     */
    protected int notificationId = 0;

    @Override
    public boolean execute() {

        // A message that fails its filters is reported as finished, so it leaves the queue without
        // showing.
        if (!super.execute()) {	// 不符合条件
            return true;
        }

        // 已展示过的消息不再展示
        if (AppPrefs.getInstance().isSameCloudMsgShowId(info.getMessageId())) {
            return true;
        }


        final ThisApplication application = ThisApplication.getInstance();
        final BaseActivity activity = ThisApplication.getInstance().getCurrentActivity();

        // 如果当前的activity 为空，则显示通知。
        if (activity == null) {
            // show notification

            ArrayList<ExtraParam> options = new ArrayList<>();
            options.add(new ExtraParam("CmdId", info.getMessageId()));
            options.add(new ExtraParam("NotificationSource", "CloudName"));

            // The id is not recorded as shown here, so the dialog still appears on a later run
            // once an activity exists.
            notificationId = AppHelper.showNotificationWithIntentModifiers(application,
                    info.getNotifyTitle(),
                    info.getNotifyContent(),
                    options);

            // 返回 false, 命令保留待下次执行
            return false;
        }

        // 当前的 activity 存在, 则先干掉之前的通知
        if (notificationId > 0) {
            // The pending notification is removed before the dialog appears, so the message is not
            // shown in both places.
            NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(notificationId);
            notificationId = 0;
        }

        LogManager.infoTagged(TAG, new Object[] { "current not null. show dialog" });

        // The id is recorded as soon as the dialog is requested, whichever button the user presses
        // later.
        AppPrefs.getInstance().setCloudMsgShowId(info.getMessageId());

        // Passing false and no listener means confirming opens the detail page when there is one
        // and otherwise just closes the dialog.
        MessageDisplayHelper.show(info, activity, false, null);

        return true;
    }
}
