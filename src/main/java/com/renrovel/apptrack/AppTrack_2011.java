package com.renrovel.apptrack;

import android.app.Activity;

public class AppTrack_2011 {
	/**
	 * The static block pushes these into SZ_AppTrack when this class is first loaded, so any call
	 * here configures endpoints before tracking starts.
	 */
	static String _VIEW_URL_ = "http://2011.oadz.com/acnt;A1;2011;*;VIEW_KEY_PLACEHOLDER;";
	static String _CLICK_URL_ = "http://2011.oadz.com/ajcnt;A1;2011;*;CLICK_KEY_PLACEHOLDER;";

	static{
		// Any '+' is turned into %2B before storing, so a literal plus survives the later '+' to
		// %20 rewrite in requestURL.
		SZ_AppTrack.set_VIEW_URL_(_VIEW_URL_);
		SZ_AppTrack.set_CLICK_URL_(_CLICK_URL_);
	}
	
	
	/**
	 * 是否显示log信息
	 * @param isLogShow
	 */
	public static void setShowLog(boolean isLogShow){
		SZ_AppTrack.setShowLog(isLogShow);
	}
	/**
	 * App版本号
	 * @param version
	 */
	public static void setOzappver(String version) {
		SZ_AppTrack.setOzappver(version);
	}
	/**
	 * App渠道号
	 * @param channel
	 */
	public static void setOzchannel(String channel) {
		SZ_AppTrack.setOzchannel(channel);
	}
	/**
	 * App系统相关参数
	 * @param syspara
	 */
	public static void setOzsyspara(String syspara) {
		SZ_AppTrack.setOzsyspara(syspara);
	}
	
	
	/**
	 * 用于记录APP打开时间
	 * @param activity
	 */
	public static void countAppOpen(Activity activity){
		// Must run before countView or countClick; they refuse to send while OPEN_TIME is still 0.
		SZ_AppTrack.countAppOpen(activity);
	}
	
	/**
	 * 用于记录一般访问
	 * @param pageTitle 自定义的页面标志，推荐有意义的标题拼音
	 */
	public static void countView(String pageTitle){
		// An empty pageOzprm still yields the field "ozprm=".
		SZ_AppTrack.countView(pageTitle, "");
	}
	/**
	 * 用于记录一般访问
	 * @param pageTitle 自定义的页面标志，推荐有意义的标题拼音
	 * @param pageOzprm 访问记录自定义参数
	 */
	public static void countView(String pageTitle,String pageOzprm){
		SZ_AppTrack.countView(pageTitle, pageOzprm);
	}
	/**
	 * 用于记录页面点击事件
	 * @param pageTitle 自定义的页面标志，推荐有意义的标题拼音
	 * @param clkObjName 点击记录自定义参数
	 * 要求：字符串中不含*号
	 */
	public static void countClick(String pageTitle,String clkObjName){
		// Neither field may contain '*', because the click value is joined with '*' separators.
		SZ_AppTrack.countClick(pageTitle,clkObjName, "");
	}
	/**
	 * 用于记录页面点击事件
	 * @param pageTitle 自定义的页面标志，推荐有意义的标题拼音
	 * @param clkObjName 点击记录自定义参数
	 * @param pageOzprm 访问记录自定义参数
	 * 要求：字符串中不含*号
	 */
	public static void countClick(String pageTitle, String clkObjName,String pageOzprm){
		SZ_AppTrack.countClick(pageTitle, clkObjName, pageOzprm);
	}
	
	
	
}
