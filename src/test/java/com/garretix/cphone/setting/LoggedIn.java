package com.garretix.cphone.setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;

import com.garretix.cphone.api.collection.RequestOptions;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.RequestManager;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.cloud.StandInCloud;

/** The data layer started as ThisApplication.initSdk starts it, then LoginActivity's SMS-code login; returns the device id. */
public class LoggedIn {
    /** The app on a device whose external storage is mounted, as the live-update and log folders need. */
    public static class MountedStorage extends ThisApplication {
        @Override
        public void onCreate() {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            super.onCreate();
        }
    }

    private static int users;

    public static String logIn(StandInCloud cloud) {
        CPhoneManager manager = CPhoneManager.getInstance();
        manager.init(ThisApplication.getInstance());
        String phone = String.format("1390000%04d", ++users);
        call(RequestManager.getInstance().requestAd(phone));
        call(RequestManager.getInstance().requestRename(phone, cloud.api.smsCode(phone)));
        String device = cloud.api.account(phone).devices.get(0).virtualId;
        await(() -> manager.isLoggedIn() && manager.getCurrentImei().equals(device)
                && manager.getCurrentAppList().getCount() == 2);
        return device;
    }

    public static <T> void call(RequestOptions<T> request) {
        boolean[] done = new boolean[1];
        request.setCallback((response, data) -> done[0] = true);
        await(() -> done[0]);
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The dialog on screen, once one shows. */
    public static Dialog dialog() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
