package com.garretix.cphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import com.garretix.cphone.core.config.AppPrefs;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.cloud.SdkPortal;
import standin.cloud.StandInCloud;

/** The app's start as a user meets it, from the launcher, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppDriver.CloudPerTest {
    /** From the launcher through the guide's last page to the desktop. */
    public static AppDriver firstStart() throws Exception {
        AppDriver driver = new AppDriver(System.out).grantPermissions().launch().run(5000);
        assertEquals(Arrays.asList("StartupActivity", "FirstStartGuideActivity"), driver.screens());
        ((ViewPager) driver.find(R.id.vp)).setCurrentItem(3);
        driver.findText("立即体验").performClick();
        driver.run(1000);
        return driver;
    }

    @Test
    public void firstStartShowsTheGuideThenTheDesktop() throws Exception {
        AppDriver driver = firstStart();
        assertEquals("DesktopActivity", driver.screens().get(2));
        assertTrue(driver.texts().contains("设置"));
        assertEquals(cloud.address() + "/index.php?c=api&a=get_appdetails&id=", AppPrefs.getInstance().getAppInfoPageUrl());
    }

    /**
     * A user (registered here unless the test did) with App 7 on the stand-in's device, logged in by the app's SMS login after the first
     * start, then the app started again from the launcher: it goes straight to the desktop.
     */
    public static AppDriver laterStart(StandInCloud cloud, String phone) throws Exception {
        if (cloud.api.account(phone) == null) {
            cloud.api.register(phone, "", phone);
        }
        cloud.api.addDesktopApp(cloud.api.account(phone).devices.get(0).virtualId, "com.example.app7-1", "App 7", 10);
        return firstStart().logIn(cloud, phone).launch().run(5000);
    }

    @Test
    public void laterStartWithAStoredUserGoesStraightToItsDesktop() throws Exception {
        AppDriver driver = laterStart(cloud, "13800000001");
        assertEquals(Arrays.asList("StartupActivity", "DesktopActivity"), driver.screens().subList(3, 5));
        assertTrue(driver.texts().containsAll(Arrays.asList("云手机1", "App 1", "App 2", "App 7")));
    }

    @Test
    public void userLoggedInElsewhereIsToldAndStillReachesTheDesktop() throws Exception {
        String phone = "13800000004";
        AppDriver driver = laterStart(cloud, phone);
        cloud.api.account(phone).autologinKey = "key-of-another-phone";
        driver.launch().run(5000);
        assertEquals(Arrays.asList("StartupActivity", "DesktopActivity"), driver.screens().subList(5, 7));
        assertTrue(driver.toasts().contains("账号已在其他设备登录,请重新登录"));
    }

    @Test
    public void deniedPermissionStopsAtTheSplashWithItsToast() throws Exception {
        AppDriver driver = new AppDriver(System.out).grantPermissions(Manifest.permission.READ_PHONE_STATE).launch().run(5000);
        assertEquals(Arrays.asList("StartupActivity"), driver.screens());
        assertEquals(Arrays.asList("读取手机信息授权被拒绝,会导致云手机不能正常工作"), driver.toasts());
    }

    @Test
    public void withoutNetworkTheSplashAsksToRetryOrQuit() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver driver = new AppDriver(System.out).grantPermissions().launch().run(5000);
        assertEquals(Arrays.asList("StartupActivity"), driver.screens());
        assertEquals(Arrays.asList("网络不畅", "请检查网络设置后重试", "重试", "退出"), driver.dialogTexts());
    }

    @Test
    public void failedSdkInitAsksToRetryAndARetryGoesOn() throws Exception {
        SdkPortal.of(cloud).loginRtn = -5;
        AppDriver driver = new AppDriver(System.out).grantPermissions().launch().run(5000);
        assertEquals(Arrays.asList("StartupActivity"), driver.screens());
        assertEquals("加载失败", driver.dialogTexts().get(0));
        SdkPortal.of(cloud).loginRtn = 0;
        driver.findDialogText("重试").performClick();
        driver.run(3000);
        assertEquals(Arrays.asList("StartupActivity", "FirstStartGuideActivity"), driver.screens());
    }

    @Test
    public void fatalStartupMessageKeepsTheUserOnTheSplash() throws Exception {
        JsonObject message = AppDriver.startupMessage("停服维护", "服务器维护中,请稍后再来");
        message.addProperty("fatal", true);
        cloud.api.startupMessage = message;
        AppDriver driver = new AppDriver(System.out).grantPermissions().launch().run(10000);
        assertEquals(Arrays.asList("StartupActivity"), driver.screens());
        assertTrue(driver.texts().contains("服务器维护中,请稍后再来"));
        assertFalse(driver.current().isFinishing());
    }

    @Test
    public void startupMessageShowsOnlyAsOftenAsItAllows() throws Exception {
        JsonObject message = AppDriver.startupMessage("新版本", "新功能上线");
        message.addProperty("id", "m1");
        message.addProperty("showtimes", 1);
        message.addProperty("livetime", 1000);
        cloud.api.startupMessage = message;
        AppDriver driver = new AppDriver(System.out).grantPermissions().launch().run(1000);
        assertTrue(driver.texts().contains("新功能上线"));
        driver.run(4000).launch().run(1000);
        assertEquals("StartupActivity", driver.screens().get(2));
        assertFalse(driver.texts().contains("新功能上线"));
        driver.run(4000);
        assertEquals("FirstStartGuideActivity", driver.screens().get(3));
    }
}
