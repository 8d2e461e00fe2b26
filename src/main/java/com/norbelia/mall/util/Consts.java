/*
 * Holds the app-wide constants: server addresses, the preference file and key names, and the login
 * request code.
 */
package com.norbelia.mall.util;

/**
 * 配置静态变量
 * 
 */
public interface Consts
{

	/**
	 * The base comes from the mall.host system property, or the default. URL and DownloadURL
	 * append to it directly, so it must end with a slash. Interface fields are implicitly final
	 * even where final is not written.
	 */
	public static final String Host = System.getProperty("mall.host", "http://203.0.113.10:8001/");
	public static final String URL = Host.concat("dealMp.do");
	public static final String SharedPreferences = "TianTian_Prefs";
	public static final String PrefKey_User_Pass = "pass";
	public static final String PrefKey_CurrentUser = "current_user";
	public static final String PrefKey_First = "first";
	public static final String PrefKey_Latitude = "latitude";
	public static final String PrefKey_Longitude = "longitude";
	public static final int RequestCode_Login = 10001;
	public static String DownloadURL = Host.concat("jsp/download.jsp");
	public static String Contact = "10000000000";
	public static final String PayMode = "00";
}
