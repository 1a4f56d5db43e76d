/*
 * Holds the debug-environment flag. Setting it also switches UrlConfig's account host, so set it
 * before building request URLs.
 */
package com.garretix.cphone.core;

public class EnvConfig
{
    private static boolean m_isDebugEnv = false;

    public static void setIsDebugEnv(boolean isDebugEnv)
    {
        m_isDebugEnv = isDebugEnv;

        UrlConfig.setIsDebugEnv(isDebugEnv);
    }

    public static boolean isDebugEnv() {
        return m_isDebugEnv;
    }

    public static boolean IsWebViewDebug = false;
}
