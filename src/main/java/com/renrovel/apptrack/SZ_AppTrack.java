/*
 * Records app opens, page views and clicks by building GET URLs from shared static state and
 * sending each one on a new background thread. countAppOpen must run first: it loads or creates a
 * stored device id and activation time, fills the device and system-parameter strings, and sets
 * OPEN_TIME, which countView and countClick check before sending. Each event builds its URL while
 * holding the class lock and then updates LAST_VIT_TIME. Cookies set by responses are kept and
 * sent with later requests. Version, channel and extra parameters must be set before countAppOpen,
 * because initSysExtParams copies them only once.
 */
package com.renrovel.apptrack;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Random;

public class SZ_AppTrack {
	private static String _VIEW_URL_ = "";
	private static String _CLICK_URL_ = "";

	private static boolean SHOWLOG = false;
	/**
	 * Cleared once the open request is sent, so later countAppOpen calls do nothing.
	 */
	private static boolean SEND_OPEN = true;
	/**
	 * Number of clicks since the last view. countView resets it to 1, and countClick stops sending
	 * after 50.
	 */
	private static int CLICKNUM = 1;
	private static String DEVICE_ID = "-";
	private static String DEVICE_INFO = "-";
	private static String SYS_EXT_PARAM = "-";

	/**
	 * Times are in seconds since the epoch, and zero means unset. OPEN_TIME == 0 is the test for
	 * an uninitialised tracker.
	 */
	private static long ACTIVATE_TIME = 0;
	private static long OPEN_TIME = 0;
	private static long LAST_VIT_TIME = 0;
	private static long NOW_TIME = 0;

	private static String ozav = "-";
	private static String ozch = "-";
	private static String ozsyspara = "-";

	private static Context context = null;
	private static TelephonyManager tManager = null;
	private static DisplayMetrics dmMetrics = null;

	/**
	 * Keyed by cookie name, so a later Set-Cookie with the same name replaces the earlier cookie.
	 * Background request threads write to this table.
	 */
	private static Hashtable<String, HttpCookie> cookieTable = new Hashtable<String, HttpCookie>();

	public static void setShowLog(boolean isLogShow) {
		SHOWLOG = isLogShow;
	}

	public static void setOzappver(String version) {
		if (!"".equals(version)) {
			// URL-encodes the value and then turns the '+' that encoding gives for spaces into
			// %20, so "1.0 beta" becomes "1.0%20beta". An empty string keeps the "-" default.
			ozav = encodeStr(version).replaceAll("\\+", "%20");
		}
	}

	public static void setOzchannel(String channel) {
		if (!"".equals(channel)) {
			ozch = encodeStr(channel).replaceAll("\\+", "%20");
		}
	}

	public static void setOzsyspara(String syspara) {
		if (!"".equals(syspara)) {
			// Stored without encoding, unlike version and channel; initSysExtParams encodes it as
			// part of the whole parameter string.
			SZ_AppTrack.ozsyspara = syspara;
		}
	}

	public static void countAppOpen(Activity activity) {
		try {
			// 是否第一次打开此程序
			if (SEND_OPEN) {
				// The thrown exception is caught below, so nothing is sent and SEND_OPEN stays
				// true, which lets a later call retry.
				if (activity == null) {
					Log.e("SZ_AppMonitor",
							"Please init SZ_AppMonitor with the param \"Activity\"");
					throw new RuntimeException();
				}
				initAppMonitor(activity);
				synchronized (SZ_AppTrack.class) {
					// The fields go in a fixed order shared with countView. For an open event the
					// page-title slot holds "-".
					StringBuffer buffer = new StringBuffer(_VIEW_URL_ + "?");
					buffer.append(DEVICE_ID);
					buffer.append("&" + NOW_TIME);
					buffer.append("&" + LAST_VIT_TIME);
					buffer.append("&" + OPEN_TIME);
					buffer.append("&" + ACTIVATE_TIME);
					buffer.append("&" + encodeStr("-"));
					buffer.append("&" + DEVICE_INFO);
					buffer.append("&" + SYS_EXT_PARAM);
					buffer.append("&" + getOzprm(""));
					requestURL(buffer.toString());
					SEND_OPEN = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void countView(String pageTitle, String pageOzprm) {
		try {
			// The exception is logged and caught, so calls made before countAppOpen send nothing.
			if (OPEN_TIME == 0) {
				Log.e("SZ_AppMonitor",
						"Please init SZ_AppMonitor with the method \"countAppOpen\"");
				throw new RuntimeException();
			}
			synchronized (SZ_AppTrack.class) {
				NOW_TIME = System.currentTimeMillis() / 1000;
				if (pageTitle == null || "".equals(pageTitle)) {
					pageTitle = "-";
				}

				StringBuffer buffer = new StringBuffer(_VIEW_URL_ + "?");
				buffer.append(DEVICE_ID);
				buffer.append("&" + NOW_TIME);
				buffer.append("&" + LAST_VIT_TIME);
				buffer.append("&" + OPEN_TIME);
				buffer.append("&" + ACTIVATE_TIME);
				buffer.append("&" + encodeStr(pageTitle));
				buffer.append("&" + DEVICE_INFO);
				buffer.append("&" + SYS_EXT_PARAM);
				buffer.append("&" + getOzprm(pageOzprm));
				requestURL(buffer.toString());

				// This event's time becomes the "last visit" field of the next event.
				LAST_VIT_TIME = NOW_TIME;
				CLICKNUM = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void countClick(String pageTitle, String clkObjName,
			String pageOzprm) {
		try {
			if (OPEN_TIME == 0) {
				Log.e("SZ_AppMonitor",
						"Please init SZ_AppMonitor with the method \"countAppOpen\"");
				throw new RuntimeException();
			}
			synchronized (SZ_AppTrack.class) {
				NOW_TIME = System.currentTimeMillis() / 1000;
				if (pageTitle == null || "".equals(pageTitle)) {
					pageTitle = "-";
				}
				if (clkObjName == null || "".equals(clkObjName)) {
					clkObjName = "-";
				}
				// Adds a fixed suffix, so "btnBuy" becomes "btnBuy*app_tag*0*0*-" before encoding.
				// This is why the public API asks for names without '*'.
				clkObjName += "*app_tag*0*" + 0 + "*" + "-";

				StringBuffer buffer = new StringBuffer(_CLICK_URL_ + "?");
				// At most 50 clicks are sent per view. Beyond that the call returns silently and
				// LAST_VIT_TIME is left unchanged.
				if (CLICKNUM <= 50) {
					buffer.append(CLICKNUM++);
					buffer.append("&" + DEVICE_ID);
					buffer.append("&" + NOW_TIME);
					buffer.append("&" + LAST_VIT_TIME);
					buffer.append("&" + OPEN_TIME);
					buffer.append("&" + ACTIVATE_TIME);
					buffer.append("&" + encodeStr(pageTitle));
					buffer.append("&" + encodeStr(clkObjName));
					buffer.append("&" + DEVICE_INFO);
					buffer.append("&" + SYS_EXT_PARAM);
					buffer.append("&" + getOzprm(pageOzprm));
					requestURL(buffer.toString());

					LAST_VIT_TIME = NOW_TIME;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected static void set_VIEW_URL_(String _VIEW_URL_) {
		// A literal '+' is pre-encoded as %2B, because requestURL later turns every remaining '+'
		// into %20.
		SZ_AppTrack._VIEW_URL_ = _VIEW_URL_.replaceAll("\\+", "%2B");
	}

	protected static void set_CLICK_URL_(String _CLICK_URL_) {
		SZ_AppTrack._CLICK_URL_ = _CLICK_URL_.replaceAll("\\+", "%2B");
	}

	private static void initAppMonitor(Activity itemActivity) {
		initTimeUserId(itemActivity);
		// initDeviceInfo reads the context that initTimeUserId sets, so this order must be kept.
		initDeviceInfo(itemActivity);
		initSysExtParams();
	}

	private static void initTimeUserId(Activity itemActivity) {
		try {
			SZ_AppTrack.context = itemActivity.getApplicationContext();
			// The OPEN_TIME guard makes the file work run only once per process.
			if (context != null && OPEN_TIME == 0) {
				NOW_TIME = System.currentTimeMillis() / 1000 - 1;
				File file;
				BufferedReader reader;
				BufferedWriter writer;
				String line;

				// A file in the app's private files directory that holds a single line
				// "deviceId&activateTime".
				file = context.getFileStreamPath("monitor_SZ.txt");
				if (!file.exists()) { // 从未使用过
					// If createNewFile returns false, OPEN_TIME stays 0 and later views and clicks
					// are refused.
					if (file.createNewFile()) {
						ACTIVATE_TIME = NOW_TIME;
						OPEN_TIME = NOW_TIME;
						Random ran = new Random();
						// 'u', then the activation seconds times 1,000,000 in hex, then '.' and a
						// random number from 0 to 999. For example, 1000 seconds gives
						// "u3b9aca00.42".
						DEVICE_ID = "u"
								+ Long.toHexString(ACTIVATE_TIME * 1000000)
								+ "." + ran.nextInt(1000);
						writer = new BufferedWriter(new FileWriter(file));
						writer.write(DEVICE_ID + "&" + ACTIVATE_TIME + "\n");
						writer.flush();
						writer.close();
					}
				} else {
					reader = new BufferedReader(new FileReader(file));
					if ((line = reader.readLine()) != null && !"".equals(line)) {
						// A line without '&' or with a bad number throws before OPEN_TIME is set,
						// so the tracker stays uninitialised.
						String fields[] = line.split("&");
						DEVICE_ID = fields[0];
						ACTIVATE_TIME = Long.parseLong(fields[1]);
						OPEN_TIME = NOW_TIME;
					}
					reader.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void initDeviceInfo(Activity itemActivity) {
		String ozmt = Build.BRAND + " " + Build.MODEL;
		String ozos = "Android" + " " + Build.VERSION.RELEASE;
		dmMetrics = new DisplayMetrics();
		itemActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(dmMetrics);
		// Height before width, e.g. "1920*1080".
		String ozscr = dmMetrics.heightPixels + "*" + dmMetrics.widthPixels;
		String oznt = getNetType();
		tManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String ozno = tManager.getNetworkOperator();
		DEVICE_INFO = "&ozos=" + ozos + "&ozscr=" + ozscr + "&oznt=" + oznt
				+ "&ozno=" + ozno + "&ozmt=" + ozmt;
		// The whole string is encoded so its inner '&' and '=' stay inside one URL field.
		DEVICE_INFO = encodeStr(DEVICE_INFO);
	}

	private static void initSysExtParams() {
		SYS_EXT_PARAM = "&ozav=" + ozav + "&ozch=" + ozch + "&" + ozsyspara;
		SYS_EXT_PARAM = encodeStr(SYS_EXT_PARAM);
	}

	private static void requestURL(final String urlStr) {
		new Thread() {
			@Override
			public void run() {
				try {

					// Turns the '+' left by URLEncoder for spaces into %20.
					URL url = new URL(urlStr.replaceAll("\\+", "%20"));
					HttpURLConnection connection = (HttpURLConnection) NBSInstrumentation.openConnection(url
							.openConnection());
					ConnectivityManager cManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo tNetworkInfo = cManager.getActiveNetworkInfo();
					// Events are sent only while a network is connected. Events made offline are
					// dropped, not queued.
					if (tNetworkInfo != null
							&& tNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
						if (cookieTable.size() > 0) {
							String tmpCookieVal = SZ_AppTrack.getCookieVal();
							connection.setRequestProperty("Cookie",
									tmpCookieVal);
						}
						// 读取响应头时才真正发出请求
						SZ_AppTrack.updateCookieTable(connection);
						connection.disconnect();
						if (SHOWLOG) {
							Log.i("SZ_AppMonitor", urlStr);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private static String getCookieVal() {
		// Returns null when the table is empty; the caller checks the size first.
		if (cookieTable.size() > 0) {
			String tmpCookieVal = "";
			for (String key : cookieTable.keySet()) {
				HttpCookie cookie = cookieTable.get(key);
				tmpCookieVal += (cookie.getName() + "=" + cookie.getValue() + ";");
			}
			return tmpCookieVal;
		} else {
			return null;
		}
	}

	private static void updateCookieTable(HttpURLConnection connection) {
		// Index 0 is the status line, so header keys start at 1. The loop ends at the first null
		// key. Only the first cookie parsed from each Set-Cookie header is kept.
		int i = 1;
		while (true) {
			String key = connection.getHeaderFieldKey(i);
			if (key == null) {
				return;
			}
			if (key.equalsIgnoreCase("set-cookie")) {
				HttpCookie httpCookie = HttpCookie.parse(
						connection.getHeaderField(i)).get(0);
				cookieTable.put(httpCookie.getName(), httpCookie);
			}
			i++;
		}
	}

	private static String getNetType() {
		String oznt = "";
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo tNetworkInfo = cManager.getActiveNetworkInfo();
		if (tNetworkInfo != null) {
			oznt = tNetworkInfo.getTypeName();
		}
		// Falls back to "-" when there is no active network.
		if (oznt == null || "".equals(oznt)) {
			oznt = "-";
		}
		return oznt;
	}

	public static String getOzprm(String pageOzprm) {
		String string;
		if (pageOzprm == null) {
			pageOzprm = "";
		}

		// "a=1" becomes "ozprm=%26a%3D1", and both "" and null give "ozprm=".
		if (pageOzprm.startsWith("&") || "".equals(pageOzprm)) {
			string = "ozprm=" + encodeStr(pageOzprm);
		} else { // 不以"&"开头时补上"&"
			string = "ozprm=" + encodeStr("&" + pageOzprm);
		}
		return string;
	}

	private static String encodeStr(String string) {
		try {
			// If the charset is not supported, the input is returned unencoded.
			string = URLEncoder.encode(string, "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return string;
	}

}
