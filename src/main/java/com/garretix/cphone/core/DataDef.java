/*
 * Holds app-wide constants: log tags, the desktop data size, definition levels from Auto 0 to High
 * 3, and recommended apps per page. The private constructor throws, so the class cannot be
 * instantiated.
 */
package com.garretix.cphone.core;

public class DataDef
{
    private DataDef()
            throws Exception
    {
        throw new Exception("xx");
    }

    public static String LogTag = "CPhone";
    public static String TaskLogTag = LogTag + "Task";

    public static final int ServerDesktopDataSize = 50;

    public static final int Definition_Auto = 0;
    public static final int Definition_Low = 1;
    public static final int Definition_Mid = 2;
    public static final int Definition_High = 3;

    public static final int RecommendAppCountPerPage = 9;

}
