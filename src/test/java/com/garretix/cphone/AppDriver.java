package com.garretix.cphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garretix.cphone.request.RequestManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.cloud.StandInCloud;

/**
 * Does the host's part for the app under Robolectric: starts the launcher activity the manifest
 * names, runs the main looper while the app's own threads talk to the stand-in cloud, and starts
 * each activity the app asks for, the way Android would. Each screen and toast can be printed.
 */
public class AppDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrintStream out;
    private ActivityController<? extends Activity> controller = null;
    private final List<String> screens = new ArrayList<>();
    private final List<String> toasts = new ArrayList<>();
    private Dialog lastDialog = null;

    /** Starts the stand-in cloud and points the app's hosts at it (the system property cphone.cloud). */
    public static StandInCloud standIn() throws Exception {
        StandInCloud cloud = StandInCloud.start(0);
        System.setProperty(StandInCloud.HOST_PROPERTY, cloud.address());
        return cloud;
    }

    /**
     * The phone is on Wi-Fi, at an access point with a BSSID: the desktop's speed test keys its
     * result by it.
     */
    public static void onWifi(Application app) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        WifiInfo access = ShadowWifiInfo.newInstance();
        shadowOf(access).setBSSID("02:00:00:00:00:01");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(access);
    }

    /** The base of a test class whose tests share one stand-in cloud. */
    public abstract static class CloudTest {
        protected static StandInCloud cloud;

        @BeforeClass
        public static void startCloud() throws Exception {
            cloud = standIn();
        }

        @AfterClass
        public static void stopCloud() {
            cloud.stop();
        }
    }

    /**
     * The base of a test class whose tests each have a stand-in cloud of their own. The application is made once the
     * host is set, as ThisApplication.onCreate builds URLs from it.
     */
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public abstract static class CloudPerTest {
        protected StandInCloud cloud;

        @Before
        public void startCloud() throws Exception {
            cloud = standIn();
            RuntimeEnvironment.getApplication();
        }

        @After
        public void stopCloud() {
            cloud.stop();
            System.clearProperty(StandInCloud.HOST_PROPERTY);
        }
    }

    /** A startup message as the cloud's app config gives it: a toast, valid from 2000 to 2099. */
    public static JsonObject startupMessage(String title, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("title", title);
        message.addProperty("content", content);
        message.addProperty("type", "toast");
        message.addProperty("validBegin", "2000-01-01 00:00:00");
        message.addProperty("validEnd", "2099-01-01 00:00:00");
        return message;
    }

    /** out may be null: then nothing is printed. */
    public AppDriver(PrintStream out) {
        this.out = out;
    }

    /** What a user does when Android asks: allow the permissions the manifest asks for, all but the withheld. */
    public AppDriver grantPermissions(String... withheld) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        List<String> granted = new ArrayList<>(Arrays.asList(info.requestedPermissions));
        granted.removeAll(Arrays.asList(withheld));
        shadowOf(app).grantPermissions(granted.toArray(new String[0]));
        return this;
    }

    public AppDriver launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent);
        return this;
    }

    /** Starts a screen with the intent another part of the app builds for it. */
    public AppDriver open(Intent intent) throws Exception {
        start(intent);
        return this;
    }

    /** Logs the phone in as LoginActivity does: the SMS code request, then the login with the code the cloud sent. */
    public AppDriver logIn(StandInCloud cloud, String phone) throws Exception {
        RequestManager.getInstance().requestAd(phone).setCallback(null);
        run(1000);
        RequestManager.getInstance().requestRename(phone, cloud.api.smsCode(phone)).setCallback(null);
        return run(1000);
    }

    /** Runs the app for the given time on its clock, following every screen it opens. */
    public AppDriver run(long millis) throws Exception {
        for (long t = 0; t < millis; t += 20) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
        }
        return this;
    }

    /** Runs the app until the current screen shows this text (at most 20 s on the app's clock); the view showing it, or null. */
    public View awaitText(String text) throws Exception {
        for (int i = 0; i < 200 && findText(text) == null; i++) {
            run(100);
        }
        return findText(text);
    }

    /** The view showing this text on the current screen, or null. */
    public View findText(String text) {
        return findText(current().getWindow().getDecorView(), text);
    }

    /** The view under this one showing this text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public Activity current() {
        return controller.get();
    }

    /** The current screen's class name. */
    public String screen() {
        return current().getClass().getSimpleName();
    }

    /** The text of the last toast shown. */
    public String lastToast() {
        return toasts.get(toasts.size() - 1);
    }

    public List<String> screens() {
        return screens;
    }

    public List<String> toasts() {
        return toasts;
    }

    public <T extends View> T find(int id) {
        return current().findViewById(id);
    }

    /** The texts the current screen shows, in view order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(current().getWindow().getDecorView(), texts);
        return texts;
    }

    /** The view showing this text in the dialog last shown, or null. */
    public View findDialogText(String text) {
        return lastDialog == null ? null : findText(lastDialog.getWindow().getDecorView(), text);
    }

    /** The texts the dialog last shown shows, or an empty list. */
    public List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        if (lastDialog != null && lastDialog.isShowing()) {
            collect(lastDialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    public void printScreen() {
        if (out != null) {
            out.println("   shows: " + texts());
        }
    }

    private void follow() throws Exception {
        for (Toast toast : shadowOf(app).getShownToasts().subList(toasts.size(), shadowOf(app).getShownToasts().size())) {
            List<String> texts = new ArrayList<>();
            if (toast.getView() != null) {
                collect(toast.getView(), texts);
            } else {
                texts.add(ReflectionHelpers.getField(shadowOf(toast), "text"));
            }
            toasts.add(String.join(" ", texts));
            if (out != null) {
                out.println("   toast: " + String.join(" ", texts));
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            List<String> texts = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), texts);
            if (out != null) {
                out.println("   dialog: " + texts);
            }
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            start(next);
        }
    }

    private void start(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            // Android hands it to another app (an installer, a browser).
            if (out != null) {
                out.println("   to another app: " + intent);
            }
            return;
        }
        if (controller != null) {
            printScreen();
            controller.pause().stop();
            if (controller.get().isFinishing()) {
                controller.destroy();
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        screens.add(type.getSimpleName());
        if (out != null) {
            out.println("screen: " + type.getName());
        }
        controller = Robolectric.buildActivity(type, intent).setup();
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
