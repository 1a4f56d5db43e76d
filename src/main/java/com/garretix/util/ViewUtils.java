/*
 * Helpers that set text or images on views found by id, plus code that works out whether a
 * software navigation bar exists and how tall it is. The bar check combines a system resource, an
 * emulator property read by reflection, and a menu-key fallback.
 */
package com.garretix.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.util.log.LogManager;

import java.lang.reflect.Method;

public class ViewUtils {

    /**
     * Does nothing if the id is not found. The cast throws ClassCastException if the view is not a
     * TextView; the other setters here behave the same for their view types.
     */
    public static void setText2(ViewGroup parent, int id, String text) {
        View view = parent.findViewById(id);
        if (view != null) {
            TextView textView = (TextView) view;
            textView.setText(text);
        }
    }

    public static void setImageDrawable2(ViewGroup parent, int id, Drawable drawable) {
        View view = parent.findViewById(id);
        if (view != null) {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(drawable);
        }
    }

    public static void setImageResource2(ViewGroup parent, int id, int resId) {
        View view = parent.findViewById(id);
        if (view != null) {
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(resId);
        }
    }

    public static void setText3(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        if (view != null) {
            TextView textView = (TextView) view;
            textView.setText(text);
        }
    }

    public static void setImageDrawable3(Activity activity, int id, Drawable drawable) {
        View view = activity.findViewById(id);
        if (view != null) {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Uses the framework's config_showNavigationBar when it exists, letting qemu.hw.mainkeys
     * override it. "1" means hardware keys, so no bar, and "0" forces a bar. Without that
     * resource, a device with no permanent menu key is assumed to have a bar.
     */
    public static boolean hasNavigationBar(Context context) {
        boolean result = false;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            String sNavBarOverride = getQemuMainKeys();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            result = hasNav;
        } else {
            result = !ViewConfiguration.get(context).hasPermanentMenuKey();
        }

        return result;
    }

    /**
     * Reads a hidden system property by reflection on API 19 and up. It returns null on older
     * versions or when reflection fails, which leaves the resource value in force.
     */
    public static String getQemuMainKeys() {
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Class sp = Class.forName("android.os.SystemProperties");
                Method getMethod = sp.getDeclaredMethod("get", String.class);
                getMethod.setAccessible(true);
                return (String) getMethod.invoke((Object) null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
                LogManager.error(e);
            }
        }
        return null;
    }

    /**
     * Returns 0 when no navigation bar is detected or the height dimension is not defined.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        boolean hasNavigationBar = hasNavigationBar(context);
        if (hasNavigationBar) {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = res.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }
}
