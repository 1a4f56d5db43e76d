package com.garretix.cphone.message;

import static com.garretix.cphone.setting.LoggedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.garretix.cphone.AppDriver;
import com.garretix.cphone.R;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.setting.AboutActivity;
import com.garretix.cphone.setting.LoggedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** JPush's message broadcast reaching JPushReceiver, each message type doing its part. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends AppDriver.CloudTest {
    private static void push(String message) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.garretix.cphone");
        ThisApplication.getInstance().sendBroadcast(intent.putExtra(JPushInterface.EXTRA_MESSAGE, message));
    }

    private static String shownMessage() {
        return ((TextView) LoggedIn.dialog(R.id.content).findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void eachTypeUpdatesWhatItNames() {
        CPhoneManager manager = CPhoneManager.getInstance();
        String device = LoggedIn.logIn(cloud);
        Robolectric.buildActivity(AboutActivity.class).setup();

        cloud.api.addDesktopApp(device, "com.example.pushed", "Pushed", 1);
        push("{\"type\":\"UpdateDesktop\"}");
        await(() -> manager.getCurrentAppList().getCount() == 3);

        cloud.api.device(device).name = "pushed name";
        push("{\"type\":\"UpdateVirtual\"}");
        await(() -> "pushed name".equals(manager.getCurrentDevice().getName()));

        push("{\"type\":\"TaskUpdate\",\"data\":{\"reason\":\"Cloud App Out\",\"appname\":\"Game\"}}");
        await(() -> "云端应用Game已经退出".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        push("{\"type\":\"UpdateVip\",\"data\":{\"reason\":\"VIP renewed\"}}");
        assertEquals("VIP renewed", shownMessage());

        push("{\"type\":\"KickOut\"}");
        await(() -> "账号已在其他设备登录,请重新登录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(manager.isLoggedIn());
    }

    @Test
    public void kickOutTellsALoggedOutUserNothing() {
        Robolectric.buildActivity(AboutActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int toasts = ShadowToast.shownToastCount();
        push("{\"type\":\"KickOut\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void cloudMessageWithNoScreenIsANotificationThenADialog() {
        push("{\"type\":\"CloudCmd_Msg\",\"data\":{\"cmd\":\"Cmd_ShowMsg\",\"id\":\"m1\",\"title\":\"Notice\",\"content\":\"Hello\"}}");
        NotificationManager notifications = (NotificationManager) ThisApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getAllNotifications().size() == 1);

        Robolectric.buildActivity(AboutActivity.class).setup();
        assertEquals("Hello", shownMessage());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // a message already shown is not shown again
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        push("{\"type\":\"CloudCmd_Msg\",\"data\":{\"cmd\":\"Cmd_ShowMsg\",\"id\":\"m1\",\"title\":\"Notice\",\"content\":\"Hello\"}}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
    private static String message(String id, String filter) {
        return "{\"type\":\"CloudCmd\",\"data\":{\"cmd\":\"Cmd_ShowMsg\",\"id\":\"" + id + "\",\"title\":\"t\",\"content\":\""
                + id + "\"" + filter + "}}";
    }

    @Test
    public void cloudMessagesForOtherVersionsOrChannelsAreDropped() {
        Robolectric.buildActivity(AboutActivity.class).setup();
        push(message("newer", ",\"minVer\":\"2.20\""));
        push(message("older", ",\"maxVerCode\":140"));
        push(message("channel", ",\"channel\":\"no-such-channel\""));
        push(message("unknown", "").replace("Cmd_ShowMsg", "Cmd_Unknown"));
        push(message("this one", ",\"minVer\":\"2.0\",\"maxVer\":\"2.19\",\"minVerCode\":141"));
        assertEquals("this one", shownMessage());
        assertTrue(shadowOf((NotificationManager) ThisApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
