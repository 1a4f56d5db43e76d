/*
 * Holds two app-wide settings as mutable static fields.
 */
package com.garretix.corassist.base;

public class AppConfig
{
	public static boolean UserFormatServer = true;
	
	public static String QcAppKey = "YOUR_QC_APP_KEY";
}
