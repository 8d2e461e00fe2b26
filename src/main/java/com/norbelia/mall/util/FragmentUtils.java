/*
 * Swaps the fragment shown in the main_content container of a support-library activity, optionally
 * so that Back restores the previous one.
 */
package com.norbelia.mall.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.norbelia.mall.R;

/**
 * 在首页（Main）的内容区切换片段。tab 为片段所属的底部标签，当前标签不变，不另作处理。
 */
public class FragmentUtils {

	public static void replace(Activity act, int tab, Fragment fragment,
			boolean addToBackStack) {
		// act must be a FragmentActivity, otherwise this cast throws ClassCastException.
		FragmentTransaction ft = ((FragmentActivity) act)
				.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_content, fragment);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}
}
