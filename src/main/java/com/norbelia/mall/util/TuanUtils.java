/*
 * Collects stateless helpers: package version lookup, QR bitmap generation, email checking,
 * countdown and date formatting, image path rewriting for size variants, Gson field exclusion,
 * preference access and density conversion. Methods that take no Context get one from
 * IApp.getInstance().
 */
package com.norbelia.mall.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.norbelia.mall.IApp;
import com.norbelia.mall.api.AdvApis;
import com.norbelia.mall.api.ApiBase;
import com.norbelia.mall.model.HomeModule;
import com.norbelia.mall.model.TTAdv;
import com.norbelia.mall.model.TTImage;
import com.norbelia.mall.model.dto.Advs;
import com.norbelia.mall.model.dto.BaseDTO;
import com.norbelia.mall.widget.AdvView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 常用工具方法
 * 
 */
public class TuanUtils
{

	public static String getVersionName()
	{
		try
		{
			// Any failure, such as a missing package, yields an empty string; getVersionCode falls
			// back to 1 instead.
			PackageInfo packageInfo = IApp.getInstance().getPackageManager().getPackageInfo(IApp.getInstance().getPackageName(), 0);
			return packageInfo.versionName;
		} catch (Exception e)
		{
			return "";
		}
	}

	public static int getVersionCode()
	{
		try
		{
			PackageInfo packageInfo = IApp.getInstance().getPackageManager().getPackageInfo(IApp.getInstance().getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (Exception e)
		{
			return 1;
		}
	}

	public static Bitmap createQRCode(String content, int size) throws WriterException
	{
		BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size);

		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// A new int array is all zeros, which is fully transparent, so only set modules are
		// painted opaque black and the rest stays transparent rather than white.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				if (matrix.get(x, y))
				{
					pixels[y * width + x] = 0xff000000;
				}
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		return bitmap;
	}

	public static boolean isValidateEmail(String email)
	{
		String rexp = "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$";
		return email.matches(rexp);
	}

	public static String formatRemainTime(long endTime)
	{
		// Uses whole units and strict comparisons. 90,061,000 ms left gives 1天1小时1分钟, exactly one
		// day gives 24小时, and one minute or less above zero gives an empty string. Seconds are
		// dropped; remain at or below zero returns 0分钟.
		long remain = endTime - System.currentTimeMillis();
		if (remain <= 0)
			return "0分钟";

		StringBuilder sb = new StringBuilder();

		long oneDay = 24 * 60 * 60 * 1000;
		if (remain > oneDay)
		{
			int day = (int) (remain / oneDay);
			sb.append(day).append("天");
			remain = remain % oneDay;
		}
		long oneHour = 60 * 60 * 1000;
		if (remain > oneHour)
		{
			int hour = (int) (remain / oneHour);
			sb.append(hour).append("小时");
			remain = remain % oneHour;
		}
		long oneMinute = 60 * 1000;
		if (remain > oneMinute)
		{
			int minute = (int) (remain / oneMinute);
			sb.append(minute).append("分钟");
		}
		return sb.toString();
	}

	public static void requestAdvs(final HomeModule module, AdvView view, int defaultDrawable)
	{
		// The height is adjusted from defaultDrawable before the request starts, whatever the
		// request later returns.
		view.adjustHeight(defaultDrawable);

		AdvApis.requestAdv(module, new ApiBase.BaseCallBack()
		{

			@Override
			public void onSuccess(BaseDTO result)
			{
				Advs advs = (Advs) result;
			}

		});
	}

	public static ExclusionStrategy getGradeExclusionStrategy()
	{
		return new ExclusionStrategy()
		{

			@Override
			public boolean shouldSkipField(FieldAttributes f)
			{
				// Skips every field named grade in any class; no whole class is skipped.
				return "grade".equals(f.getName());
			}

			@Override
			public boolean shouldSkipClass(Class<?> clazz)
			{
				return false;
			}
		};
	}

	public static List<TTAdv> imagePathsToAdvs(List<TTImage> paths)
	{
		return imagePathsToAdvs(paths, true);
	}

	public static List<TTAdv> imagePathsToAdvs(List<TTImage> paths, boolean small)
	{
		// Null or empty input gives null, not an empty list, so callers must null-check.
		if (paths == null || paths.size() < 1)
			return null;
		List<TTAdv> advs = new ArrayList<TTAdv>();
		for (TTImage path : paths)
		{
			advs.add(small ? TTAdv.fromPath(buildSmallPath(path.path)) : TTAdv.fromPath(path.path));
		}
		return advs;
	}

	public static String buildSmallPath(String path)
	{
		return buildPath(path, true);
	}

	public static String buildBigPath(String path)
	{
		return buildPath(path, false);
	}

	/**
	 * Strips one trailing _n from the base name, then adds _n (small) or _x (big) before the
	 * extension. "p/a.jpg" and "p/a_n.jpg" both give "p/a_n.jpg" or "p/a_x.jpg", but "p/a_x.jpg"
	 * gives "p/a_x_n.jpg" small. A path without a dot makes substring throw.
	 */
	private static String buildPath(String path, boolean small)
	{
		if (TextUtils.isEmpty(path))
			return null;
		String head = path.substring(0, path.lastIndexOf("."));
		if (head.endsWith("_n"))
			head = head.substring(0, head.length() - 2);
		String foot = path.substring(path.lastIndexOf("."));
		return head.concat(small ? "_n" : "_x").concat(foot);
	}

	/**
	 * Same splitting as buildPath but with _ICON, so "a_n.png" becomes "a_ICON.png".
	 */
	public static String buildIconPath(String path)
	{
		if (TextUtils.isEmpty(path))
			return null;
		String head = path.substring(0, path.lastIndexOf("."));
		if (head.endsWith("_n"))
			head = head.substring(0, head.length() - 2);
		String foot = path.substring(path.lastIndexOf("."));
		return head.concat("_ICON").concat(foot);
	}

	public static String formatDate(long ms)
	{
		Time time = new Time();
		time.set(ms);
		// Time.month counts from 0, hence the +1; the instant is read in the device's current time
		// zone and zero-padded, e.g. month 3 prints as 03.
		return String.format(Locale.CHINA, "%d-%02d-%02d", time.year, time.month + 1, time.monthDay);
	}

	public static String formatTime(long ms)
	{
		Time time = new Time();
		time.set(ms);
		return String.format(Locale.CHINA, "%d-%02d-%02d %02d:%02d:%02d", time.year, time.month + 1, time.monthDay, time.hour, time.minute, time.second);
	}

	public static SharedPreferences getPrefs()
	{
		return IApp.getInstance().getSharedPreferences(Consts.SharedPreferences, Context.MODE_PRIVATE);
	}

	public static int dip2px(Context context, float dpValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest pixel: 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 获得View底部的y坐标
	 */
	public static int getBottomOnScreen(View view)
	{
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// location[1] is the view's top edge in screen coordinates, so adding the height gives its
		// bottom edge.
		return location[1] + view.getHeight();
	}
}
