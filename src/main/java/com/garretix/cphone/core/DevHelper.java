/*
 * Shows developer messages as long toasts; since Dev is a constant true, every call shows one.
 */
package com.garretix.cphone.core;

import com.garretix.sak.ToastUtil;

public class DevHelper
{
    public static final boolean Dev = true;

    public static void showMsg(String msg)
    {
        if(Dev)
        {
            ToastUtil.showLong(msg);
        }
    }
}
