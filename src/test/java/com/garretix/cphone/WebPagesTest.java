package com.garretix.cphone;

import static com.garretix.cphone.PageScript.call;
import static com.garretix.cphone.PageScript.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.request.CPhoneManager;
import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app's web pages and their script bridges, VIP purchase (unpaid), free VIP, sharing. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends AppDriver.CloudTest {
    /** The VIP guide page the help page's script opens. */
    private static Activity vipGuide(AppDriver driver) throws Exception {
        PageScript.tap(driver, "使用手册");
        call(driver.current(), "cphoneCommon", "showPayActivity");
        driver.run(1500);
        return driver.current();
    }

    /** The guide page's script orders a month of VIP (type, id, product, prices, payment), then the box is tapped. */
    private static void buyMonth(AppDriver driver, Activity guide, float price, String payment, int box) throws Exception {
        call(guide, "cphoneBuyVipGuide", "buySingleVipGuideBuy", "vip", 1, "month", "月卡", price, 30f,
                String.valueOf((int) price), payment);
        driver.run(500);
        ShadowDialog.getLatestDialog().findViewById(box).performClick();
    }

    @Test
    public void helpPageFromItsDesktopItemAnswersThePageScript() throws Exception {
        AppDriver driver = PageScript.desktop(cloud, "13800000001");
        PageScript.tap(driver, "使用手册");
        Activity page = driver.current();
        assertEquals("WebViewActivity", page.getClass().getSimpleName());
        assertEquals(ApiUrls.getAppHelpUrl(), loaded(page));

        assertEquals(CPhoneManager.getInstance().getUserAlias(), call(page, "cphoneCommon", "getUid"));
        assertEquals(true, call(page, "cphoneCommon", "hasLogin"));
        assertEquals(false, call(page, "cphoneCommon", "isVip"));
        String id = (String) call(page, "cphoneCommon", "showDialog", "warn", "提示", "内容", "", "好的", "取消");
        driver.run(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        assertEquals("javascript:onDlgButton1Click('" + id + "')", loaded(page));
        call(page, "cphoneCommon", "reload");
        assertEquals(ApiUrls.getAppHelpUrl(), loaded(page));

        call(page, "cphoneCommon", "login");
        driver.run(1500);
        assertEquals("LoginActivity", driver.screen());
        call(page, "cphoneCommon", "finish");
        assertTrue(page.isFinishing());

        call(page, "cphoneCommon", "showAppInfoActivity", "7");
        driver.run(1500);
        assertEquals("AppInfoActivity", driver.screen());
        assertTrue(loaded(driver.current()).endsWith("get_appdetails&id=7"));
        call(driver.current(), "cphoneCommon", "showPayActivity");
        driver.run(1500);
        assertEquals("BuyVipGuideActivity", driver.screen());
        call(driver.current(), "cphoneCommon", "showDesktop");
        driver.run(1500);
        assertEquals("DesktopActivity", driver.screen());
    }

    @Test
    public void offListOrNonHttpUrlsAreRefused() throws Exception {
        AppDriver driver = PageScript.desktop(cloud, "13800000002");
        PageScript.tap(driver, "使用手册");
        Activity page = driver.current();
        assertEquals("-1", call(page, "cphoneCommon", "showActivity", "", "http://elsewhere.example/x"));
        assertEquals("-1", call(page, "cphoneCommon", "showActivity", "", "file:///sdcard/x.html"));
        assertEquals("0", call(page, "cphoneCommon", "showActivity", "帮助", ApiUrls.getServiceTermUrl()));
        driver.run(1500);
        assertEquals(ApiUrls.getServiceTermUrl(), loaded(driver.current()));

        WebViewActivity.openUrl(driver.current(), "javascript:alert(1)");
        driver.run(1500);
        assertNull(loaded(driver.current()));
        assertTrue(driver.lastToast().startsWith("禁止访问"));
    }

    @Test
    public void cloudMessagePageFromTheStartupNoticeReturnsToTheDesktop() throws Exception {
        JsonObject notice = AppDriver.startupMessage("公告", "云端维护通知");
        notice.addProperty("id", "n1");
        notice.addProperty("livetime", 60000);
        notice.addProperty("detailUrl", cloud.address() + "/index.php?c=api&a=get_apphelp");
        cloud.api.startupMessage = notice;
        try {
            AppDriver driver = new AppDriver(null).grantPermissions().launch().run(3000);
            driver.find(R.id.toast_frame).performClick();
            driver.run(1500);
            assertEquals("CloudMsgActivity", driver.screen());
            driver.current().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            driver.run(3000);
            assertEquals("DesktopActivity", driver.screen());
        } finally {
            cloud.api.startupMessage = null;
        }
    }

    @Test
    public void eachPaymentPathPlacesAnOrderAndShowsItsFailure() throws Exception {
        AppDriver driver = PageScript.desktop(cloud, "13800000003");
        Activity guide = vipGuide(driver);
        buyMonth(driver, guide, 30f, "wx", R.id.rl_wechat_pay_box);
        driver.run(1500);
        assertEquals("申请订单失败，请重试!", driver.lastToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_alipay_pay_box).performClick();
        driver.run(1500);
        assertEquals("申请订单失败，请重试!", driver.lastToast());

        // nothing left to pay: only the full-voucher deduction, confirmed, then refused
        buyMonth(driver, guide, 0f, "dk", R.id.rl_deduction_pay_box);
        driver.run(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        driver.run(1500);
        assertTrue(PageScript.dialogTexts().contains("购买VIP服务未成功，"));
        assertTrue(CPhoneManager.getInstance().getCurrentDevice().isFree());
        assertTrue(cloud.api.account("13800000003").devices.get(0).type == 0);
    }

    @Test
    public void aPlacedOrderStaysUnpaidWhenNoPayAppAnswers() throws Exception {
        cloud.api.ordersOpen = true;
        try {
            AppDriver driver = PageScript.desktop(cloud, "13800000006");
            Activity guide = vipGuide(driver);
            buyMonth(driver, guide, 30f, "wx", R.id.rl_wechat_pay_box);
            driver.run(1500);
            assertEquals("请安装微信!", driver.lastToast());
            assertTrue(PageScript.dialogTexts().contains("购买VIP服务未成功，"));

            PayTask.orders.clear();
            buyMonth(driver, guide, 30f, "ali", R.id.rl_alipay_pay_box);
            driver.run(2000);
            assertEquals(1, PayTask.orders.size());
            assertTrue(PayTask.orders.get(0).startsWith("out_trade_no=order"));
            assertTrue(PageScript.dialogTexts().contains("购买VIP服务未成功，"));
            assertTrue(CPhoneManager.getInstance().getCurrentDevice().isFree());
        } finally {
            cloud.api.ordersOpen = false;
        }
    }

    @Test
    public void freeVipClaimFromTheDesktopItemRefreshesTheDevices() throws Exception {
        cloud.api.rushFlag = true;
        try {
            AppDriver driver = PageScript.desktop(cloud, "13800000004");
            PageScript.tap(driver, "限时抢");
            assertEquals(ApiUrls.getRushVipUrl(), loaded(driver.current()));
            // the claim page has given the device VIP on the cloud, then tells the app
            cloud.api.setDeviceVip(CPhoneManager.getInstance().getCurrentImei(), 1, System.currentTimeMillis() / 1000 + 86400);
            call(driver.current(), "cphoneReceiveVip", "fireReceiveSucceed");
            driver.run(2000);
            assertFalse(CPhoneManager.getInstance().getCurrentDevice().isFree());
        } finally {
            cloud.api.rushFlag = false;
        }
    }

    @Test
    public void shareDialogHandsEachTargetToItsSdk() throws Exception {
        AppDriver driver = PageScript.desktop(cloud, "13800000005");
        PageScript.tap(driver, "邀请奖励");
        Activity page = driver.current();
        Tencent.requests.clear();
        int[] targets = {R.id.iv_wechat_share, R.id.iv_friend_circle_share, R.id.iv_qq_share, R.id.iv_weibo_share};
        for (int target : targets) {
            call(page, "cphoneCommon", "showShareDialogWithContext", "一起来玩", "md5", "INV123");
            driver.run(500);
            ShadowDialog.getLatestDialog().findViewById(target).performClick();
            driver.run(500);
        }
        // WeChat is not installed: both WeChat targets stop at the app's own check
        assertEquals("请安装微信!", driver.toasts().get(driver.toasts().size() - 3));
        assertEquals("请安装微信!", driver.toasts().get(driver.toasts().size() - 2));
        assertEquals(2, Tencent.requests.size());
        assertEquals("qzone", Tencent.requests.get(0).kind);
        assertEquals("qq", Tencent.requests.get(1).kind);
        assertEquals("一起来玩", Tencent.requests.get(1).params.getString("title"));
        assertTrue(Tencent.requests.get(1).params.getString("targetUrl").endsWith("&invite=INV123"));
        assertEquals(Tencent.NOT_INSTALLED, driver.lastToast());
    }
}
