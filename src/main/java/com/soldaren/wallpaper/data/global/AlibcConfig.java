/*
 * Static, mutable strings holding the key, ad zone and PID settings.
 */
package com.soldaren.wallpaper.data.global;

public class AlibcConfig {
	public static String APPKEY = "YOUR_ALIBC_APPKEY";
	public static String ADZONEID = "YOUR_ALIBC_ADZONEID";
	public static String PID = "YOUR_ALIBC_PID";
}
