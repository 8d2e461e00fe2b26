/*
 * Supplies screen transitions and layout animations. The slide methods replace an Activity's
 * window transition with animation resources. The other methods build animation sets in code for
 * one view or for a ViewGroup's children. overridePendingTransition only takes effect when called
 * right after startActivity or finish.
 */
package com.norbelia.mall.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import com.norbelia.mall.R;

/**
 * 动画处理类
 * 
 */
public class AnimUtil
{
	public static void slideToLeft(Activity act)
	{
		act.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	public static void slideToRight(Activity act)
	{
		act.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	public static void slideToUp(Activity act)
	{
		// slideToUp and slideToDown put R.anim.none on one side, so only the entering or only the
		// exiting screen uses a slide.
		act.overridePendingTransition(R.anim.slide_up_in, R.anim.none);
	}

	public static void slideToDown(Activity act)
	{
		act.overridePendingTransition(R.anim.none, R.anim.slide_up_out);
	}

	public static void slideDown(Activity act)
	{
		act.overridePendingTransition(R.anim.slide_down_in,
				R.anim.slide_down_out_detail);
	}

	public static void slideUp(Activity act)
	{
		act.overridePendingTransition(R.anim.slide_up_in,
				R.anim.slide_up_out_detail);
	}

	/**
	 * Fades the view in while it rises from 30% of its own height below its place. Both parts run
	 * 400 ms and share one decelerating interpolator, because the set is built with true.
	 */
	private static void floatUpAnimation(View view)
	{
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new DecelerateInterpolator());

		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0.3f, Animation.RELATIVE_TO_SELF, 0f);
		translateAnimation.setDuration(400);
		animationSet.addAnimation(translateAnimation);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(400);
		animationSet.addAnimation(alphaAnimation);

		animationSet.setDuration(400);
		view.startAnimation(animationSet);
	}

	/**
	 * Each child drops from one own-height above and fades in; the fade ends at 70 ms and the drop
	 * at 120 ms. The 0.3 delay is a fraction of the set's 120 ms length, so children start 36 ms
	 * apart: 0, 36, 72 ms.
	 */
	public static void fallDownAnimation(ViewGroup parent)
	{
		AnimationSet animationSet = new AnimationSet(true);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(70);
		animationSet.addAnimation(alphaAnimation);

		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(120);
		animationSet.addAnimation(translateAnimation);

		LayoutAnimationController controller = new LayoutAnimationController(
				animationSet, 0.3f);
		parent.setLayoutAnimation(controller);
	}

	/**
	 * With isAnim false nothing changes, and any layout animation already on parent stays.
	 * Otherwise children fly in from 0.55 parent-widths right and 1.4 parent-heights below,
	 * speeding up over 450 ms, each about 0.07 × 450 ≈ 31 ms after the previous one.
	 */
	public static void fallAnimation(ViewGroup parent, boolean isAnim)
	{
		if (isAnim)
		{
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.setInterpolator(new AccelerateInterpolator());

			TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.55f,
					Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 1.4f,
					Animation.RELATIVE_TO_PARENT, 0f);
			translateAnimation.setDuration(450);
			animationSet.addAnimation(translateAnimation);

			LayoutAnimationController controller = new LayoutAnimationController(
					animationSet, 0.07f);
			parent.setLayoutAnimation(controller);
		}
	}
}
