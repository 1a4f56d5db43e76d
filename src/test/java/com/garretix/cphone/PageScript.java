package com.garretix.cphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.garretix.cphone.desktop.DesktopActivity;
import com.garretix.cphone.user.FirstStartGuideActivity;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.StandInCloud;

/**
 * What a web page's script does, since Robolectric's WebView runs none: it calls, by name, a
 * {@link JavascriptInterface} method of an object the screen put on its WebView. Also logs a phone
 * in through the app's own requests, the state the pages rest on.
 */
public class PageScript {
    public static Object call(Activity activity, String object, String method, Object... args) throws Exception {
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.web_view)).getJavascriptInterface(object);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(object + "." + method);
    }

    /** The last URL the screen's WebView was asked to load (a page or a javascript: call). */
    public static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** Taps the view showing this text, as a finger would: the nearest one that takes clicks. */
    public static void tap(AppDriver driver, String text) throws Exception {
        View view = driver.findText(text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        driver.run(3000);
    }

    /** The texts the latest dialog shows. */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Starts the app from its launcher to the desktop (past the first-start guide), logs the phone in
     * (SMS code, then login) and opens the desktop again, which then loads the account. */
    public static AppDriver desktop(StandInCloud cloud, String phone) throws Exception {
        AppDriver driver = new AppDriver(null).grantPermissions().launch().run(3000);
        if (driver.current() instanceof FirstStartGuideActivity) {
            driver.find(R.id.v_translate_btn).performClick();
            driver.run(3000);
        }
        DesktopActivity.start(driver.logIn(cloud, phone).current());
        return driver.run(5000);
    }
}
