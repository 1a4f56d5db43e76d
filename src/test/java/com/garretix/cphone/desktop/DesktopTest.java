package com.garretix.cphone.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.garretix.cphone.AppDriver;
import com.garretix.cphone.R;
import com.garretix.cphone.StartTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The desktop's jobs, reached from the app's start against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class DesktopTest extends AppDriver.CloudPerTest {
    private static AppItemView item(AppDriver driver, String text) {
        View view = driver.findText(text);
        while (!(view instanceof AppItemView)) {
            view = (View) view.getParent();
        }
        return (AppItemView) view;
    }

    @Test
    public void removingAnAppInDeleteModeTakesItOffTheDesktopAndTheCloud() throws Exception {
        AppDriver driver = StartTest.laterStart(cloud, "13800000002");
        String virtualId = cloud.api.account("13800000002").devices.get(0).virtualId;
        AppItemView app7 = item(driver, "App 7");
        app7.performLongClick();
        driver.run(200);
        assertTrue(DesktopManager.getInstance().isDeleteMode());
        View delete = app7.findViewById(R.id.delete_icon);
        assertTrue(delete.isShown());
        delete.performClick();
        driver.run(1000);

        assertFalse(DesktopManager.getInstance().isDeleteMode());
        assertFalse(driver.texts().contains("App 7"));
        assertTrue(driver.texts().contains("App 1"));
        for (JsonObject entry : cloud.api.device(virtualId).desktop) {
            assertFalse(entry.get("packname").getAsString().startsWith("com.example.app7"));
        }
    }

    @Test
    public void deleteModeIsLeftByBackOrATapThatOpensNothing() throws Exception {
        AppDriver driver = StartTest.laterStart(cloud, "13800000003");
        item(driver, "App 7").performLongClick();
        driver.run(200);
        driver.current().onBackPressed();
        assertFalse(DesktopManager.getInstance().isDeleteMode());
        assertFalse(driver.current().isFinishing());

        item(driver, "App 7").performLongClick();
        driver.run(200);
        item(driver, "App 1").performClick();
        assertFalse(DesktopManager.getInstance().isDeleteMode());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(driver.texts().contains("App 7"));
    }

    @Test
    public void tappingAnAppPlaysItUnlessItIsUnderReview() throws Exception {
        String phone = "13800000005";
        cloud.api.register(phone, "", phone);
        String virtualId = cloud.api.account(phone).devices.get(0).virtualId;
        cloud.api.addDesktopApp(virtualId, "com.example.app8-1", "App 8", 10).addProperty("status", 1);
        AppDriver driver = StartTest.laterStart(cloud, phone);

        item(driver, "App 8").performClick();
        driver.run(100);
        assertTrue(driver.toasts().contains("应用正在审核中,请稍后再试"));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        item(driver, "App 7").performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.garretix.cphone.GarreTix.PlayActivity", play.getComponent().getClassName());
    }

    @Test
    public void appsFillPagesOfSixteenAfterTheMenuItems() throws Exception {
        String phone = "13800000006";
        cloud.api.register(phone, "", phone);
        String virtualId = cloud.api.account(phone).devices.get(0).virtualId;
        for (int i = 10; i < 20; i++) {
            cloud.api.addDesktopApp(virtualId, "com.example.app" + i + "-1", "App " + i, 10);
        }
        AppDriver driver = StartTest.laterStart(cloud, phone);
        // 13 apps after the menu items: page 0 is full, page 1 holds the rest
        int menuItems = DesktopManager.getInstance().getMenuItemCount();
        ViewPager pager = driver.find(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        List<Integer> counts = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            counts.add(((ViewGroup) pager.getChildAt(i).findViewById(R.id.app_panel)).getChildCount());
        }
        Collections.sort(counts);
        assertEquals(Arrays.asList(13 + menuItems - 16, 16), counts);
    }

    @Test
    public void bottomItemsOpenTheirScreens() throws Exception {
        AppDriver driver = StartTest.firstStart();
        Object[][] expected = {
                {R.id.bottom_switch_device, "com.garretix.cphone.desktop.SwitchDeviceActivity"},
                {R.id.bottom_task_manager, "com.garretix.cphone.desktop.TaskManagerActivity"},
                {R.id.bottom_market, "com.garretix.cphone.app.marekt.MarketActivity"},
                {R.id.bottom_user, "com.garretix.cphone.user.LoginActivity"}};
        for (Object[] one : expected) {
            driver.find((Integer) one[0]).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(one[1], next.getComponent().getClassName());
        }
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        AppDriver driver = StartTest.firstStart();
        String[][] expected = {
                {"使用手册", "com.garretix.cphone.WebViewActivity"},
                {"设置", "com.garretix.cphone.setting.SettingActivity"},
                {"上传APP", "com.garretix.cphone.app.upload.UploadAppActivity"},
                {"邀请奖励", "com.garretix.cphone.WebViewActivity"},
                {"推荐应用", "com.garretix.cphone.app.recommend.RecommendAppActivity"}};
        for (String[] one : expected) {
            item(driver, one[0]).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(one[0], one[1], next.getComponent().getClassName());
        }
        // without a user, the assistant asks for a login first
        item(driver, "开箱助手").performClick();
        driver.run(100);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(driver.dialogTexts().contains("请先登录哦~"));
    }
}
