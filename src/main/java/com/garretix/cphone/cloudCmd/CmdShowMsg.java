/*
 * Shows a cloud message at most once per command id, as recorded by SettingManager. With no
 * current activity it posts a notification carrying the id and a source tag, and the command stays
 * queued. A later run with an activity cancels that notification, records the id as shown and
 * opens the dialog. Disabled or already-shown commands return true and leave the queue.
 */
package com.garretix.cphone.cloudCmd;

import android.app.NotificationManager;
import android.content.Context;

import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.base.UIHelper;
import com.garretix.cphone.core.setting.SettingManager;
import com.garretix.cphone.core.typedef.Param;
import com.garretix.corassist.Utils.klog.KLog;

import java.util.ArrayList;

public class CmdShowMsg extends CmdBase {

    public static final String CmdName = "Cmd_ShowMsg";

    /**
     * Id returned by the last posted notification; 0 means none is outstanding. Each run without
     * an activity posts again and overwrites it.
     */
    protected int mNotificationId;

    public CmdShowMsg() {
        mNotificationId = 0;
    }

    @Override
    public boolean post() {
        return true;
    }

    // returns false only when a notification was posted instead of the dialog
    @Override
    public boolean execute() {

        boolean executed = true;
        if (super.execute()) {

            if (!SettingManager.getInstance().isCloudMsgShow(mCmdInfo.getCmdId())) {

                ThisApplication app = ThisApplication.getInstance();
                BaseActivity currentActivity = ThisApplication.getInstance().getCurrentActivity();
                if (currentActivity == null) {
                    ArrayList<Param> params = new ArrayList<Param>();
                    params.add(new Param(CmdBase.Key_CmdId, mCmdInfo.getCmdId()));
                    params.add(new Param("NotificationSource", CmdBase.NotificationSourceName));
                    mNotificationId = UIHelper.showNotification(app, mCmdInfo.getNotifyTitle(), mCmdInfo.getNotifyContent(), params);
                    executed = false;
                } else {
                    if (mNotificationId > 0) {
                        NotificationManager manager = (NotificationManager) currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(mNotificationId);
                        mNotificationId = 0;
                    }
                    KLog.i(LogTag, "current not null. show dialog");
                    // The id is recorded before the dialog opens, so later runs skip this message
                    // whatever happens to the dialog.
                    SettingManager.getInstance().setCloudMsgShow(mCmdInfo.getCmdId());
                    ExecuteHelper.showCmdInfoDialog(mCmdInfo, currentActivity, false, null);
                }
            }
        }
        return executed;
    }
}
