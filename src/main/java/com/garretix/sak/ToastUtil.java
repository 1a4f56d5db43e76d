/*
 * Shows toasts on the application context and keeps at most one alive. Every show path ends in
 * show, which cancels the previous toast held in m_current before it creates and shows the new
 * one.
 */
package com.garretix.sak;

import com.garretix.util.AppContext;

import android.widget.Toast;

import com.garretix.corassist.Utils.klog.KLog;

/** toast 强制显示
 *
 * 不要让toast出现时间过久
 *
 */
public class ToastUtil
{
    /**
     * The last toast shown; cancelCurrent clears it, so repeated cancels do nothing.
     */
    private static Toast m_current = null;

    public static void showShort (int resId)
    {
        // getText keeps any styling in the string resource, unlike getString.
        show(AppContext.appContext.getResources ().getText (resId),
                Toast.LENGTH_SHORT);
    }

    public static void showLong(int resId)
    {
        show(AppContext.appContext.getResources ().getText (resId),
                Toast.LENGTH_LONG);
    }

    public static void showShort (CharSequence text)
    {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text)
    {
        show(text, Toast.LENGTH_LONG);
    }

    public static void show(CharSequence text, int duration)
    {
        cancelCurrent();
        m_current = Toast.makeText(AppContext.appContext, text, duration);
        m_current.show ();
    }

    public static void showShort(String strFormat, Object... args)
    {
        // String.format uses the default locale and throws when the pattern does not fit args.
        String strMsg = String.format(strFormat, args);
        showShort ((CharSequence) strMsg);
    }

    public static void showLong(String strFormat, Object... args)
    {
        String strMsg = String.format(strFormat, args);
        showLong ((CharSequence) strMsg);
    }

    public static void cancelCurrent()
    {
        try
        {
            if (m_current != null)
            {
                m_current.cancel();
                m_current = null;
            }
        }
        catch(Exception e)
        {
            KLog.e(e);
        }
    }
}
