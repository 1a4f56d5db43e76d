/*
 * Receives push broadcasts, parses each custom message's JSON body and acts on its "type" field:
 * it refreshes cached desktops, devices or profile, logs the user out, shows toasts or
 * notifications, or turns the payload into a MessageCommand. onReceive takes the message text from
 * the intent and calls handlePushMessage inside a try block, so parse errors and runtime failures
 * from any branch are logged instead of escaping the receiver. Most branches first require a
 * logged-in user through CPhoneManager.hasUserPhone; the CloudCmd and 3rdServiceMsg branches do
 * not. Commands built from pushes go through dispatchCommand, which runs them now or hands them to
 * MessageManager.
 */
package com.garretix.cphone.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.garretix.corassist.App.XiaoiApplication;
import com.garretix.cphone.R;
import com.garretix.cphone.api.AppConstants;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.base.AppHelper;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.desktop.SwitchDeviceActivity;
import com.garretix.cphone.message.CommandFactory;
import com.garretix.cphone.message.MessageCommand;
import com.garretix.cphone.message.MessageInfo;
import com.garretix.cphone.message.MessageManager;
import com.garretix.util.JsonHelper;
import com.garretix.util.ToastUtils;
import com.garretix.util.log.LogManager;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = AppConstants.APP_NAME + "Push";

    /**
     * Gson target for the "data" object of UpdateVip and SubVip pushes; only the reason text is
     * read from it.
     */
    private static class UpdateVipData {
        @SerializedName("reason")
        String reason;
    }

    /**
     * Gson target for TaskUpdate data: reason picks the action, and appName, when present, is
     * inserted into the exit message.
     */
    private static class TaskUpdateData {
        @SerializedName("reason")
        String reason;
        @SerializedName("appname")
        String appName;
    }

    /**
     * Gson target for 3rdServiceMsg data: target is compared with the app key of XiaoiApplication,
     * and content is passed on only when they match.
     */
    private static class ThirdPartyMessage {
        @SerializedName("target")
        String target;
        @SerializedName("content")
        String content;
    }

    /**
     * Commands that fail isValid are dropped with a log line, so execute is only ever called on
     * valid ones.
     */
    private void dispatchCommand(MessageCommand cmd) {
        if (!cmd.isValid()) {
            LogManager.infoTagged(TAG, "invalid command. skip");
            return;
        }
        // commands not handled right away are queued
        if (!cmd.execute()) {
            MessageManager.getInstance().addCommand(cmd);
        }
    }

    /**
     * Branches on the "type" string, and a type that matches no branch does nothing. The message
     * must be a JSON object, otherwise getAsJsonObject throws and onReceive logs the failure.
     */
    private void handlePushMessage(String push_message) {
        if (TextUtils.isEmpty(push_message)) {
            return;
        }
        JsonObject push_json = new JsonParser().parse(push_message).getAsJsonObject();
        String event_type = JsonHelper.getString(push_json, "type");
        BaseActivity target;
        LogManager.infoTagged(TAG, "EventType: " + event_type);
        CPhoneManager cphoneManager = CPhoneManager.getInstance();
        ThisApplication app = ThisApplication.getInstance();
        RequestManager requestManager = RequestManager.getInstance();
        // UpdateDesktop reloads the default desktops with forceRefresh(true), so a cached copy is
        // not reused.
        if (event_type.equals("UpdateDesktop")) {
            if (!cphoneManager.hasUserPhone()) {
                LogManager.info("no login. skip");
                return;
            }
            requestManager.requestDefaultDesktops().forceRefresh(true).execute(null);
        } else if (event_type.equals("KickOut")) {
            if (!cphoneManager.hasUserPhone()) {
                LogManager.infoTagged(TAG, "no login. skip");
                return;
            }
            // Logout happens before any UI work, so the session ends even when no activity is on
            // screen.
            cphoneManager.logout();
            String logout_msg = app.getString(R.string.logout_msg);
            target = app.getCurrentActivity();
            // With no current activity the message is posted as a notification and the toast is
            // skipped.
            if (target == null) {
                AppHelper.showNotification(app, logout_msg, "");
                return;
            }
            // Only SwitchDeviceActivity is closed after logout; any other current activity stays
            // open and just gets the toast.
            if (target instanceof SwitchDeviceActivity) {
                target.finish();
            }
            ToastUtils.showLongToast(logout_msg);
        } else if (event_type.equals("TaskUpdate")) {
            if (!cphoneManager.hasUserPhone()) {
                LogManager.infoTagged(TAG, "no login. skip");
                return;
            }
            // Only the reason "Cloud App Out" triggers any work; missing data, an empty reason or
            // any other reason returns quietly.
            TaskUpdateData data = new Gson().fromJson(push_json.get("data"), TaskUpdateData.class);
            if (data == null || TextUtils.isEmpty(data.reason)) {
                return;
            } else if (data.reason.equals("Cloud App Out")) {
                // Example: data {"reason":"Cloud App Out","appname":"X"} refreshes the profile and
                // shows the exit text with X inserted; without appname the generic text is used.
                requestManager.requestUserProfile().forceRefresh(true).execute(null);
                target = app.getCurrentActivity();
                String msg;
                if (TextUtils.isEmpty(data.appName)) {
                    msg = "云端应用已经退出";
                } else {
                    msg = String.format("云端应用%s已经退出", data.appName);
                }
                if (target == null) {
                    AppHelper.showNotification(app, msg, "");
                    return;
                } else {
                    ToastUtils.showLongToast(msg);
                    return;
                }
            } else {
                return;
            }
        } else if (event_type.equals("UpdateVip") || event_type.equals("SubVip")) {
            LogManager.infoTagged(TAG, "UpdateVip Event");
            if (!cphoneManager.hasUserPhone()) {
                LogManager.infoTagged(TAG, "no login. skip");
                return;
            }
            UpdateVipData data = new Gson().fromJson(push_json.get("data"), UpdateVipData.class);
            // Devices are refreshed before data is checked, so a push with no data or no reason
            // still reloads the device list.
            RequestManager.getInstance().requestUserDevices().forceRefresh(true).execute(null);
            if (data == null) {
                LogManager.errorTagged(TAG, "parse event error");
            } else if (TextUtils.isEmpty(data.reason)) {
                LogManager.warn(TAG, "event reason null");
            } else {
                LogManager.infoTagged(TAG, "event reason -> " + data.reason);
                // A non-empty reason becomes a Cmd_ShowMsg command with a fixed title and the
                // reason as content, then goes through dispatchCommand like a cloud command.
                MessageInfo info = new MessageInfo("Cmd_ShowMsg");
                // With no message id, the current time in milliseconds becomes the message id.
                if (!info.hasMessageId()) {
                    info.setMessageId(String.valueOf(System.currentTimeMillis()));
                }
                info.setTitle("小白提醒你");
                info.setContent(data.reason);
                dispatchCommand(CommandFactory.create(info));
            }
        } else if (event_type.startsWith("CloudCmd")) {
            // Any type starting with CloudCmd takes this branch and hands its data object straight
            // to CommandFactory, with no login check.
            dispatchCommand(CommandFactory.create(new Gson().fromJson(push_json.get("data"), MessageInfo.class)));
        } else if (event_type.equals("UpdateVirtual")) {
            if (!cphoneManager.hasUserPhone()) {
                LogManager.infoTagged(TAG, "no login. skip");
                return;
            }
            // UpdateVirtual only reloads the device list, the same request UpdateVip makes first.
            RequestManager.getInstance().requestUserDevices().forceRefresh(true).execute(null);
        } else if (event_type.equals("3rdServiceMsg")) {
            // If data is missing, msg is null and the log line throws, which onReceive catches.
            // Inside the try, failures are logged.
            ThirdPartyMessage msg = new Gson().fromJson(push_json.get("data"), ThirdPartyMessage.class);
            LogManager.infoTagged(AppConstants.APP_NAME, "receive 3rd service message.  target-> " + msg.target);
            try {
                // xiaoi 消息
                LogManager.infoTagged(AppConstants.APP_NAME, "receive xiaoI message");
                // Content is handed over only when target equals the app key; other targets are
                // logged above and then ignored.
                if (msg.target.equals(XiaoiApplication.getInstance().getAppKey())) {
                    XiaoiApplication.getInstance().ProcessPushMessage(msg.content);
                }
            } catch (Exception e) {
                LogManager.errorTagged(AppConstants.APP_NAME, "process 3rd service message fail! -> " + e.toString());
            }
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Only ACTION_MESSAGE_RECEIVED broadcasts are handled; any other push action delivered to
        // this receiver is ignored.
        if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
            String pushMessage = intent.getExtras().getString(JPushInterface.EXTRA_MESSAGE);
            LogManager.debugTagged(TAG, "push message received. " + pushMessage);
            try {
                handlePushMessage(pushMessage);
            } catch (JsonSyntaxException e) {
                LogManager.errorTagged(TAG, "fatal!  push message syntax error! -> " + e.toString());
            } catch (Exception e) {
                LogManager.errorTagged(TAG, "fatal!  process push message fail! -> " + e.toString());
            }
        }
    }
}
