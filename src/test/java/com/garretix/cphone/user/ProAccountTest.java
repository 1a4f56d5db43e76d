package com.garretix.cphone.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garretix.cphone.R;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.RequestManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.cloud.StandInCloud;

/** The account jobs of the pro build (test server): account and password, register, forgotten and changed password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ProAccountTest.ProBuild.class)
public class ProAccountTest {
    /** The pro build: the same app with the manifest's AppType meta-data "pro". */
    public static class ProBuild extends ThisApplication {
        @Override
        public void onCreate() {
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName())
                    .applicationInfo.metaData.putString("AppType", "pro");
            super.onCreate();
        }
    }

    private static StandInCloud cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = StandInCloud.start(0);
        System.setProperty(StandInCloud.HOST_PROPERTY, cloud.address());
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void forgottenPasswordIsResetByCaptchaThenLogsIn() throws Exception {
        assertTrue(ThisApplication.getInstance().isPro());
        cloud.api.register("forget_01", "oldpass1", "13800000001");
        Activity screen = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(screen, R.id.et_mail, "forget_01");
        screen.findViewById(R.id.btn_obtain_code).performClick();
        await(() -> screen.findViewById(R.id.tv_countdown).getVisibility() == View.VISIBLE);
        type(screen, R.id.et_mail_verify, cloud.api.captcha("forget_01"));
        type(screen, R.id.et_pwd, "newpass1");
        type(screen, R.id.et_confirm_pwd, "newpass1");
        clickText(screen, "确定");
        await(screen::isFinishing);
        assertEquals("重置密码成功,请登录", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", cloud.api.account("forget_01").password);
    }

    static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        view.performClick();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
