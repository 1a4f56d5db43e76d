package com.garretix.cphone.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.cphone.AppDriver;
import com.garretix.cphone.R;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.desktop.DesktopActivity;
import com.garretix.cphone.request.CPhoneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * The account jobs from the desktop's user item, against the stand-in cloud: log in by SMS code, the account screen
 * and autologin; on the pro build (test server) account and password, register, forgotten and changed password.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppDriver.CloudTest {
    /** Stands for -Dapp.type=pro (the manifest's AppType meta-data "pro") in the default run: one flavour per run. */
    public static class ProBuild extends ThisApplication {
        @Override
        public void onCreate() {
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName())
                    .applicationInfo.metaData.putString("AppType", "pro");
            super.onCreate();
        }
    }

    private AppDriver app;
    private Activity desktop;

    /** Starts the app, waits for the desktop and taps its user item. */
    private Activity openUserItem() throws Exception {
        if (app == null) {
            app = new AppDriver(null).grantPermissions().launch();
            until(() -> app.current() instanceof FirstStartGuideActivity || app.current() instanceof DesktopActivity);
            if (app.current() instanceof FirstStartGuideActivity) {
                app.current().findViewById(R.id.v_translate_btn).performClick();
                until(() -> app.current() instanceof DesktopActivity);
            }
            desktop = app.current();
        }
        desktop.findViewById(R.id.bottom_user).performClick();
        app.run(200);
        return app.current();
    }

    private void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            app.run(100);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** An SMS as the phone's radio hands it on: one SMS-DELIVER PDU in UCS-2. */
    private static void receiveSms(String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(0x04);
        pdu.write(8);
        pdu.write(0x81);
        pdu.write(new byte[]{0x01, 0x60, 0x09, 0x00, 0x00, 0x08, 0x62, 0x21, 0x61, 0, 0, 0, 0}, 0, 13);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}));
    }

    /** Logs in on the login screen with the code the stand-in sent, filled in from the SMS. */
    private Activity logInBySms(String phone) throws Exception {
        Activity login = openUserItem();
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.et_access, phone);
        login.findViewById(R.id.btn_obtain_code).performClick();
        until(() -> login.findViewById(R.id.tv_countdown).getVisibility() == View.VISIBLE);
        app.run(2000);
        assertTrue(text(login, R.id.tv_countdown), text(login, R.id.tv_countdown).matches("5[0-9]s"));
        receiveSms("【示例科技】云手机验证码是：" + cloud.api.smsCode(phone) + "。");
        app.run(100);
        assertEquals(cloud.api.smsCode(phone), text(login, R.id.et_verify_code));
        app.findText("登录").performClick();
        until(login::isFinishing);
        return login;
    }

    /** Logs in by SMS and opens the account screen once the login's follow-up requests are in. */
    private Activity accountScreen(String phone) throws Exception {
        logInBySms(phone);
        until(() -> phone.equals(CPhoneManager.getInstance().getSessionInfo().getPath()));
        app.run(1000);
        Activity info = openUserItem();
        assertTrue(info instanceof UserInfoActivity);
        return info;
    }

    @Test
    public void logsInWithPhoneAndSmsCode() throws Exception {
        logInBySms("13800000011");
        CPhoneManager account = CPhoneManager.getInstance();
        until(() -> "13800000011".equals(account.getSessionInfo().getPath()));
        assertTrue(account.isLoggedIn() && account.hasUserPhone());
        assertEquals(cloud.api.account("13800000011").devices.get(0).virtualId, account.getCurrentImei());
    }

    @Test
    public void refusesAnEmptyPhoneAndAWrongCode() throws Exception {
        Activity login = openUserItem();
        login.findViewById(R.id.btn_obtain_code).performClick();
        assertEquals("请输入有效电话号码...", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_access, "13800000012");
        login.findViewById(R.id.btn_obtain_code).performClick();
        until(() -> cloud.api.smsCode("13800000012") != null);
        type(login, R.id.et_verify_code, cloud.api.smsCode("13800000012").equals("000000") ? "000001" : "000000");
        app.findText("登录").performClick();
        until(() -> "验证码错误,请确认后重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing() || CPhoneManager.getInstance().isLoggedIn());
    }

    @Test
    public void accountScreenShowsTheAccountRenamesTheDeviceAndLogsOut() throws Exception {
        cloud.api.register("13800000014", "", "13800000014").money = "12.50";
        String virtualId = cloud.api.account("13800000014").devices.get(0).virtualId;
        cloud.api.setDeviceVip(virtualId, 1, System.currentTimeMillis() / 1000 + 10 * 24 * 3600);
        Activity info = accountScreen("13800000014");
        assertEquals("138****0014    ", text(info, R.id.tv_account));
        assertTrue(text(info, R.id.tv_vip_status).startsWith("到期时间: "));
        assertEquals("续费VIP", text(info, R.id.tv_renewals));
        assertEquals("奖金余额: ￥12.50", text(info, R.id.tv_encourage_gold));
        assertEquals(cloud.api.account("13800000014").inviteCode, text(info, R.id.tv_invite_code));

        TabLayout tabs = info.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        assertEquals(R.drawable.vip_privilege_icon_1_1,
                shadowOf(((ImageView) info.findViewById(R.id.iv_vip_feature1)).getDrawable()).getCreatedFromResId());

        info.findViewById(R.id.edit_device_name_button).performClick();
        type(info, R.id.et_device_name, "我的手机");
        info.findViewById(R.id.confirm_button).performClick();
        until(() -> "我的手机".equals(text(desktop, R.id.tv_device_name)));
        assertEquals("我的手机", cloud.api.device(virtualId).name);

        String token = CPhoneManager.getInstance().getUserPhone();
        info.findViewById(R.id.iv_logout).performClick();
        app.run(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        until(info::isFinishing);
        assertFalse(CPhoneManager.getInstance().isLoggedIn() || CPhoneManager.getInstance().hasUserPhone());
        String reply = new String(readAll(new URL(cloud.address() + "/0/desktop/get_virtual_list?session_token=" + token)), StandardCharsets.UTF_8);
        assertTrue(reply, reply.contains("\"rtn\":214"));
    }

    private static byte[] readAll(URL url) throws Exception {
        try (java.io.InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void autologinWithTheStoredKeyWhenACallAnswers215ThenTheCallGoesOn() throws Exception {
        Activity info = accountScreen("13800000015");
        cloud.api.expireTokens("13800000015");
        info.findViewById(R.id.edit_device_name_button).performClick();
        type(info, R.id.et_device_name, "新名字");
        info.findViewById(R.id.confirm_button).performClick();
        until(() -> "设备名修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("新名字", cloud.api.account("13800000015").devices.get(0).name);
        assertTrue(CPhoneManager.getInstance().isLoggedIn());
    }

    @Test
    public void a215WhoseAutologinIsRefusedLogsOutAndTheCallFails() throws Exception {
        Activity info = accountScreen("13800000016");
        String name = text(info, R.id.tv_device_name);
        cloud.api.expireTokens("13800000016");
        cloud.api.account("13800000016").autologinKey = "";
        info.findViewById(R.id.edit_device_name_button).performClick();
        type(info, R.id.et_device_name, "新名字");
        info.findViewById(R.id.confirm_button).performClick();
        until(() -> "设备名修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(name, text(info, R.id.tv_device_name));
        assertFalse(CPhoneManager.getInstance().isLoggedIn());
    }

    /** Logs in with account and password on the pro build's login screen. */
    private Activity logInWithPassword(String user, String password) throws Exception {
        Activity login = openUserItem();
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.et_access, user);
        type(login, R.id.et_verify_code, password);
        app.findText("登录").performClick();
        until(login::isFinishing);
        return login;
    }

    @Test
    @Config(application = ProBuild.class)
    public void logsInWithAccountAndPasswordThenBinds() throws Exception {
        cloud.api.register("pro_user01", "secret01", "13900000001");
        logInWithPassword("pro_user01", "secret01");
        until(() -> cloud.api.account("pro_user01").activated);
        // The test server's device details, asked for once the device list is in, arrive in this test, not the next.
        until(() -> !((java.util.Map<?, ?>) ReflectionHelpers.getField(CPhoneManager.getInstance(), "appMap")).isEmpty());
        assertTrue(CPhoneManager.getInstance().isLoggedIn());
        assertEquals("pro_user01", CPhoneManager.getInstance().getAccount());
    }

    @Test
    @Config(application = ProBuild.class)
    public void registersWithACaptchaAndIsLoggedIn() throws Exception {
        Activity login = openUserItem();
        login.findViewById(R.id.tv_register).performClick();
        app.run(200);
        Activity register = app.current();
        type(register, R.id.et_mail, "new_user01");
        type(register, R.id.et_phone, "13900000002");
        register.findViewById(R.id.btn_obtain_code).performClick();
        until(() -> register.findViewById(R.id.tv_countdown).getVisibility() == View.VISIBLE);
        type(register, R.id.et_mail_verify, cloud.api.captcha("new_user01"));
        type(register, R.id.et_pwd, "secret02");
        type(register, R.id.et_confirm_pwd, "secret02");
        app.findText("注册").performClick();
        until(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("secret02", cloud.api.account("new_user01").password);
        assertEquals("new_user01", CPhoneManager.getInstance().getAccount());
    }

    @Test
    @Config(application = ProBuild.class)
    public void forgottenPasswordIsResetByCaptchaThenLogsIn() throws Exception {
        cloud.api.register("forget_01", "oldpass1", "13900000003");
        Activity login = openUserItem();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        app.run(200);
        Activity forget = app.current();
        type(forget, R.id.et_mail, "forget_01");
        forget.findViewById(R.id.btn_obtain_code).performClick();
        until(() -> forget.findViewById(R.id.tv_countdown).getVisibility() == View.VISIBLE);
        type(forget, R.id.et_mail_verify, cloud.api.captcha("forget_01"));
        type(forget, R.id.et_pwd, "newpass1");
        type(forget, R.id.et_confirm_pwd, "newpass1");
        app.findText("确定").performClick();
        until(forget::isFinishing);
        assertEquals("重置密码成功,请登录", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_access, "forget_01");
        type(login, R.id.et_verify_code, "newpass1");
        find(login, "登录").performClick();
        until(login::isFinishing);
        assertEquals("forget_01", CPhoneManager.getInstance().getAccount());
    }

    @Test
    @Config(application = ProBuild.class)
    public void changesThePasswordFromTheAccountScreen() throws Exception {
        cloud.api.register("change_01", "oldpass2", "13900000004");
        logInWithPassword("change_01", "oldpass2");
        until(() -> "change_01".equals(CPhoneManager.getInstance().getSessionInfo().getPath()));
        Activity info = openUserItem();
        info.findViewById(R.id.iv_menu).performClick();
        ShadowPopupMenu menu = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        menu.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.reset_pwd));
        app.run(200);
        Activity reset = app.current();
        type(reset, R.id.et_old_pwd, "oldpass2");
        type(reset, R.id.et_new_pwd, "newpass2");
        type(reset, R.id.et_confirm_pwd, "newpass2");
        app.findText("确定").performClick();
        until(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertEquals("newpass2", cloud.api.account("change_01").password);
        assertFalse(CPhoneManager.getInstance().isLoggedIn());
    }

    private static View find(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
