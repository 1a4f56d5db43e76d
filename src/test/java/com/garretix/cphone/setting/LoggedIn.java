package com.garretix.cphone.setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.garretix.cphone.api.collection.RequestOptions;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.RequestManager;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.cloud.StandInCloud;

/** The data layer started as ThisApplication.initSdk starts it, then LoginActivity's SMS-code login; returns the device id. */
public class LoggedIn {
    /** The app on a device whose external storage is mounted, as the live-update and log folders need. */
    public static class MountedStorage extends ThisApplication {
        @Override
        public void onCreate() {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // a new process on a device: FileProvider keeps the storage roots of the first test otherwise
            try {
                Field cache = FileProvider.class.getDeclaredField("sCache");
                cache.setAccessible(true);
                ((Map<?, ?>) cache.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            super.onCreate();
        }
    }

    private static int users;

    public static String logIn(StandInCloud cloud) {
        return logIn(cloud, String.format("1390000%04d", ++users));
    }

    public static String logIn(StandInCloud cloud, String phone) {
        CPhoneManager manager = CPhoneManager.getInstance();
        manager.init(ThisApplication.getInstance());
        assertTrue(call(RequestManager.getInstance().requestAd(phone)).isSuccess());
        assertTrue(call(RequestManager.getInstance().requestRename(phone, cloud.api.smsCode(phone))).isSuccess());
        String device = cloud.api.account(phone).devices.get(0).virtualId;
        await(() -> manager.isLoggedIn() && manager.getCurrentImei().equals(device)
                && manager.getCurrentAppList().getCount() == 2);
        return device;
    }

    /** Sends the request and waits for its first answer. */
    public static <T> BaseResponse call(RequestOptions<T> request) {
        BaseResponse[] result = new BaseResponse[1];
        request.setCallback((response, data) -> {
            if (result[0] == null) {
                result[0] = response;
            }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The dialog on screen that holds the view, once one shows. */
    public static Dialog dialog(int viewId) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }
}
