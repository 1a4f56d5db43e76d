package com.garretix.sak;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.corassist.Utils.klog.KLog;

import java.lang.reflect.Method;

/**
 * Helpers that look up a view by id and set its text, image or background. If the id is not found,
 * nothing happens. If the view is of the wrong type, the cast throws ClassCastException.
 */
public class UIUtil {
    /**
     * 设置文本
     * @param owner 持有组件Activity对象
     * @param id 组件id
     * @param text 文本内容
     */
    public static void setText(Activity owner, int id, String text) {
        View v = owner.findViewById(id);
        if(v!=null) {
            // The cast assumes the id belongs to a TextView or a subclass of it.
            TextView tv = (TextView)v;
            tv.setText(text);
        }
    }

    /**
     * 设置图片
     * @param owner 持有组件Activity对象
     * @param id 组件id
     * @param drawable 可绘制图片对象
     */
    public static void setImage(Activity owner, int id, Drawable drawable) {
        View v = owner.findViewById(id);
        if(v!=null) {
            // The cast assumes the id belongs to an ImageView.
            ImageView ctrl = (ImageView)v;
            ctrl.setImageDrawable(drawable);
        }
    }

    /**
     * 设置图片
     * @param owner 持有组件Activity对象
     * @param id 组件id
     * @param resid 资源图片id
     */
    public static void setImage(Activity owner, int id,  int resid) {
        View v = owner.findViewById(id);
        if(v!=null) {
            ImageView ctrl = (ImageView)v;
            ctrl.setImageResource(resid);
        }
    }

    /**
     * 设置组件背景图片
     * @param owner 持有组件Activity对象
     * @param id 组件id
     * @param drawable 可绘制图片对象
     */
    public static void setBackground(Activity owner, int id, Drawable drawable) {
        View v = owner.findViewById(id);
        if(v!=null) {
            v.setBackground(drawable);
        }
    }

    /**
     * 设置组件背景图片
     * @param owner 持有组件Activity对象
     * @param id 组件id
     * @param resid 资源图片id
     */
    public static void setBackground(Activity owner, int id,  int resid) {
        View v = owner.findViewById(id);
        if(v!=null) {
            v.setBackgroundResource(resid);
        }
    }

    /**
     * 设置文本
     * @param owner 持有组件Activity对象
     * @param id 组件id
     * @param text 文本内容
     */
    public static void setText(ViewGroup owner, int id, String text) {
        View v = owner.findViewById(id);
        if(v!=null) {
            TextView tv = (TextView)v;
            tv.setText(text);
        }
    }

    /**
     * 设置图片
     * @param owner 持有组件Activity对象
     * @param id 组件id
     * @param drawable 可绘制图片对象
     */
    public static void setImage(ViewGroup owner, int id, Drawable drawable) {
        View v = owner.findViewById(id);
        if(v!=null) {
            ImageView ctrl = (ImageView)v;
            ctrl.setImageDrawable(drawable);
        }
    }

    /**
     * 设置图片
     * @param owner 持有组件Activity对象
     * @param id 组件id
     * @param resid 资源图片id
     */
    public static void setImage(ViewGroup owner, int id, int resid) {
        View v = owner.findViewById(id);
        if(v!=null) {
            ImageView ctrl = (ImageView)v;
            ctrl.setImageResource(resid);
        }
    }

    /**
     * 设置组件背景图片
     * @param owner 持有组件Activity对象
     * @param id 组件id
     * @param drawable 可绘制图片对象
     */
    public static void setBackground(ViewGroup owner, int id, Drawable drawable) {
        View v = owner.findViewById(id);
        if(v!=null) {
            v.setBackground(drawable);
        }
    }

    /**
     * 设置组件背景图片
     * @param owner 持有组件Activity对象
     * @param id 组件id
     * @param resid 资源图片id
     */
    public static void setBackground(ViewGroup owner, int id, int resid) {
        View v = owner.findViewById(id);
        if(v!=null) {
            v.setBackgroundResource(resid);
        }
    }

    /**
     * 获取实际屏幕高度
     * @param activity 上下文Activity
     */
    public static int getScreenHight(Activity activity){
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        int systemBar = getNavigationBarHeight(activity);
        return point.y + systemBar;
    }

    /**
     * 获取区域底部的虚拟导航条高度
     * @param context 上下文
     */
    public static int getNavigationBarHeight(Context context){
        // Returns 0 when there is no navigation bar or when the platform does not define the
        // navigation_bar_height dimension.
        int navigationBarHeight=0;
        if(hasNavBar(context)){
            Resources r=context.getResources();
            int id= r.getIdentifier("navigation_bar_height" ,"dimen", "android");
            if(id > 0){
                navigationBarHeight = r.getDimensionPixelSize( id);
            }
        }

        return navigationBarHeight;
    }

    /**
     * 判断是否底部有虚拟导航条
     * @param context 上下文
     */
    public static boolean hasNavBar(Context context) {
        // The framework flag config_showNavigationBar gives the default. If that flag does not
        // exist, a device without a permanent menu key is assumed to have a navigation bar.
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            String sNavBarOverride = getNavBarOverride();
            // An override of "1" forces no bar and "0" forces a bar. Any other value, including
            // null, keeps the resource value.
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    /**
     * 重写判断方法
     */
    public static String getNavBarOverride() {
        // Reads a system property through reflection on the hidden SystemProperties class. Returns
        // null below API 19 or when the reflective call fails.
        String sNavBarOverride = null;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
                KLog.e(e);
            }
        }
        return sNavBarOverride;
    }

}
