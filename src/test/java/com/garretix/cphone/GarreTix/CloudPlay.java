package com.garretix.cphone.GarreTix;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garretix.cphone.AppDriver;
import com.garretix.cphone.api.SpeedTestManager;
import com.garretix.cphone.api.collection.RequestOptions;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.desktop.DesktopActivity;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.RequestManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import garvalix.SurfacePlayer;
import standin.cloud.SdkPortal;
import standin.cloud.StandInCloud;

/**
 * The host's part for the play, task manager and switch device tests: the stand-in cloud with its
 * SDK portal, a signed-in account reached through the app's own requests, and each screen the app
 * starts brought up the way Android would.
 */
public class CloudPlay extends ExternalResource {
    public StandInCloud cloud;
    public SdkPortal portal;
    public final Application app = RuntimeEnvironment.getApplication();

    /** Before each test (the test's {@code @Rule}). */
    @Override
    protected void before() throws Exception {
        cloud = AppDriver.standIn();
        portal = SdkPortal.of(cloud);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppDriver.onWifi(app);
    }

    /**
     * After each test: the app goes, its SDK connection with it. The SDK's queued posts (a last
     * detach or close) reach the stand-in first, or one caught by its stop holds up the next test's.
     */
    @Override
    protected void after() {
        CountDownLatch sent = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
        try {
            sent.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        ThisApplication.getInstance().getGarreTix().uninit();
        portal.stop();
        cloud.stop();
        System.clearProperty(StandInCloud.HOST_PROPERTY);
    }

    /**
     * The app starts on its desktop, signs in by SMS code and loads the account's devices and the
     * current one's desktop and tasks; returns the desktop then shown.
     */
    public DesktopActivity login(String phone) throws Exception {
        open(DesktopActivity.class);
        await(() -> ThisApplication.getInstance().isSdkInitialized());
        request(RequestManager.getInstance().requestAd(phone));
        request(RequestManager.getInstance().requestRename(phone, cloud.api.smsCode(phone)));
        request(RequestManager.getInstance().requestUserDevices());
        refresh();
        return open(DesktopActivity.class).get();
    }

    /** The current device's desktop and running tasks, as the app requests them. */
    public void refresh() throws Exception {
        request(RequestManager.getInstance().requestDesktopList(CPhoneManager.getInstance().getCurrentImei()));
        request(RequestManager.getInstance().requestUserProfile().setForceRefresh(true));
        await(() -> SpeedTestManager.getInstance().getLevel() != SpeedTestManager.SpeedLevel.S_Testing);
    }

    private void request(RequestOptions<?> options) throws Exception {
        final BaseResponse[] result = new BaseResponse[1];
        ((RequestOptions<Object>) options).execute((response, data) -> result[0] = response);
        await(() -> result[0] != null);
        assertTrue(result[0].getErrorMessage(), result[0].isSuccess());
    }

    public <T extends Activity> ActivityController<T> open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(app, type)).setup();
    }

    /** Does what the user does, then brings up the activity it starts. */
    public <T extends Activity> ActivityController<T> follow(Class<T> type, Runnable user) throws Exception {
        shadowOf(app).clearNextStartedActivities();
        user.run();
        return follow(type);
    }

    /** Brings up the activity the app started last, as Android would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> follow(Class<T> type) throws Exception {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** The window system's part: the player's surface comes up. */
    public static SurfacePlayer surfaceUp(Activity activity) {
        SurfacePlayer player = find(activity.getWindow().getDecorView(), SurfacePlayer.class);
        player.surfaceCreated(player.getHolder());
        return player;
    }

    /** A user's tap on the view showing this text on the screen (or the item holding it). */
    public static void click(Activity activity, String text) throws Exception {
        View[] found = new View[1];
        await(() -> (found[0] = AppDriver.findText(activity.getWindow().getDecorView(), text)) != null);
        View view = found[0];
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Waits for a dialog showing this text and returns the dialog's view showing it. */
    public static View dialogText(String text) throws Exception {
        View[] found = new View[1];
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && (found[0] = AppDriver.findText(dialog.getWindow().getDecorView(), text)) != null;
        });
        return found[0];
    }

    public static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the app (its clock 20 ms a step) until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
