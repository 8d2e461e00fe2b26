/*
 * Shows a short Toast with the application context, directly when called on the main thread and by
 * posting to it from any other thread.
 */
package com.norbelia.mall.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norbelia.mall.IApp;

/**
 * 全局提示；不需要 Context，可在任意线程调用，总在主线程显示。
 */
public class IToast {

	/**
	 * Bound to the main looper at class load, so posts from any thread run on the UI thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	public static void makeText(final String text) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(IApp.getInstance(), text, Toast.LENGTH_SHORT).show();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(IApp.getInstance(), text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void makeText(int resId) {
		makeText(IApp.getInstance().getString(resId));
	}
}
