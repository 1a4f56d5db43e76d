package com.garretix.cphone.setting;

import static com.garretix.cphone.setting.LoggedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garretix.cphone.AppDriver;
import com.garretix.cphone.R;
import com.garretix.cphone.WebViewActivity;
import com.garretix.cphone.core.config.AppPrefs;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.user.ResetPwdActivity;
import com.meiqia.meiqiasdk.util.ChatPlaceholderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Settings (notify switch, restore device, pages), video quality and about, as the desktop's setting item opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest extends AppDriver.CloudTest {
    @Test
    public void notifySwitchIsKeptAndRestoreAsksThenResetsTheDesktop() {
        String device = LoggedIn.logIn(cloud);
        cloud.api.addDesktopApp(device, "com.example.added", "Added", 1);
        LoggedIn.call(RequestManager.getInstance().requestDesktopList(device).forceRefresh(true));
        assertEquals(3, CPhoneManager.getInstance().getCurrentAppList().getCount());
        boolean notify = AppPrefs.getInstance().isEnableNotify();
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        screen.get().findViewById(R.id.notify_setting).findViewById(R.id.item_switch).performClick();
        screen.get().findViewById(R.id.del_desktop_data).performClick();
        LoggedIn.dialog(R.id.btn_right).findViewById(R.id.btn_right).performClick();
        assertEquals(3, cloud.api.device(device).desktop.size());

        screen.get().findViewById(R.id.del_desktop_data).performClick();
        LoggedIn.dialog(R.id.btn_left).findViewById(R.id.btn_left).performClick();
        await(() -> CPhoneManager.getInstance().getCurrentAppList().getCount() == 2 && screen.get().isFinishing());
        assertEquals(-1, CPhoneManager.getInstance().getCurrentAppList().indexOfPackage("com.example.added"));
        screen.pause().stop();
        assertEquals(!notify, AppPrefs.getInstance().isEnableNotify());
    }

    @Test
    public void videoQualityIsKept() {
        ActivityController<DefinitionActivity> screen = Robolectric.buildActivity(DefinitionActivity.class).setup();
        screen.get().findViewById(R.id.high).performClick();
        screen.pause().stop();
        assertEquals(3, AppPrefs.getInstance().getDefinition());
        screen = Robolectric.buildActivity(DefinitionActivity.class).setup();
        assertTrue(screen.get().findViewById(R.id.high).isSelected());
        screen.get().findViewById(R.id.auto).performClick();
        screen.pause().stop();
        assertEquals(0, AppPrefs.getInstance().getDefinition());
    }

    @Test
    public void rowsOpenTheirPagesAndAboutShowsTheVersion() {
        LoggedIn.logIn(cloud);
        Activity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[] rows = {R.id.user_rule, R.id.share, R.id.about, R.id.definition, R.id.feedback, R.id.psw};
        Class<?>[] pages = {WebViewActivity.class, WebViewActivity.class, AboutActivity.class, DefinitionActivity.class,
                ChatPlaceholderActivity.class, ResetPwdActivity.class};
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(pages[i].getName(), next.getComponent().getClassName());
        }
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V2.19.141", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }
}
