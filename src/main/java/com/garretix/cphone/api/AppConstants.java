/*
 * Name constants used as log tag prefixes, e.g. CPhoneApkUpload.
 */
package com.garretix.cphone.api;

public class AppConstants {
    public static String APP_NAME = "CPhone";
    public static String TASK_NAME = AppConstants.APP_NAME + "Task";
}
