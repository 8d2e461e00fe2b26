/*
 * Extends ViewPager so that it takes every touch in its subtree and decides how its parent and
 * grandparent may intercept. onTouchEvent records the raw start point on DOWN and compares later
 * points against it through judgeDirection. That method blocks ancestor interception and sets the
 * static isLeftRight flag. A release within 10 px of the start is reported to the optional handler
 * as a tap.
 */
package com.norbelia.mall.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

	private float firstY = 0;
	private float currentY = 0;

	private float firstX = 0;
	private float currentX = 0;

	private Handler handler;

	/**
	 * Public and static, so all instances share it; judgeDirection and ACTION_CANCEL set it.
	 */
	public static boolean isLeftRight = false;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When the pager's own check wants the gesture, the parent is asked not to intercept;
		// returning true for every event then routes all of them to onTouchEvent.
		boolean ret = super.onInterceptTouchEvent(ev);
		if (ret) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		System.out.println(" view pager ret ============ " + ret
				+ " action == " + ev.getAction() + " parent = "
				+ getParent().getClass().getSimpleName() + " p p = "
				+ getParent().getParent());
		return true;
	}
	
	float startX;
	float starty;
	float subx;
	float suby;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		boolean ret = true;

		boolean s = super.onTouchEvent(ev);
		System.out.println("viewpager === " + super.onTouchEvent(ev) + "  s = "
				+ s);

		switch (ev.getAction()) {

		case MotionEvent.ACTION_MOVE:
			System.out.println("viewpager ontouchevent   move   ================");

			currentY = ev.getRawY();
			currentX = ev.getRawX();

			
			System.out.println("1111111111yyyyyyyyyyyyy  currentY - firstY =="
					+ (currentY - firstY));
			System.out.println("1111111111xxxxxxxxxxxx  currentX - firstX ="
					+ (currentX - firstX));
			// The move result decides whether later events of the gesture keep arriving here.
			ret = judgeDirection();
			break;
		case MotionEvent.ACTION_DOWN:
			System.out
					.println("viewpager ontouchevent ================getCurrentItem="
							+ getCurrentItem());
			firstY = ev.getRawY();
			firstX = ev.getRawX();
			s = super.onTouchEvent(ev);

			break;
		case MotionEvent.ACTION_UP:
			System.out
					.println("viewpager ontouchevent   up   ================getCurrentItem="
							+ getCurrentItem());
			currentY = ev.getRawY();
			currentX = ev.getRawX();

			subx = currentX - firstX;
			suby = currentY - firstY;
			System.out.println("subx====="+subx+";"+"suby====="+suby);
			
			// Tap test: both raw offsets must lie strictly between -10 and 10 px, so dx = 9, dy =
			// -3 counts as a tap and dx = 10 does not. The message carries what = -10 and the
			// current page in arg1.
			if(subx > -10 && subx <10 && suby < 10 &&  suby> -10){
				if(handler != null){
					Message msg = handler.obtainMessage();
					msg.what = -10;
					msg.arg1 = this.getCurrentItem();
					handler.sendMessage(msg);
				}
			}			
			
			judgeDirection();
			break;
		case MotionEvent.ACTION_CANCEL:
			System.out
					.println("---------------------------------------------------------------------cancel");
			judgeDirection();
			isLeftRight = true;
			break;
		default:
			System.out.println("---------------------------end");
			// Actions outside these four, such as pointer actions, return false.
			ret = false;
			break;
		}
		return ret;
	}

	/**
	 * Returns false only when the vertical offset is strictly between -1 and 0. A drop over 24 px
	 * with more than 2 px of sideways travel clears isLeftRight; anything else, such as dy = 30
	 * with dx = 1, sets it. Both of these branches stop the parent and grandparent from
	 * intercepting.
	 */
	private boolean judgeDirection() {
		boolean ret = false;
		if (currentY - firstY > -1 && currentY - firstY < 0) {
			System.out
					.println("viewpager ontouchevent      ===================== 向上上-----");
		} else if (currentY - firstY > 24
				&& Math.abs((currentX - firstX)) > 2) {
			System.out
					.println("viewpager ontouchevent      ===================== 向下右侧");
			isLeftRight = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			getParent().getParent().requestDisallowInterceptTouchEvent(true);
			ret = true;
		} else {
			System.out
					.println("viewpager ontouchevent      =====================    左右");
			getParent().requestDisallowInterceptTouchEvent(true);
			getParent().getParent().requestDisallowInterceptTouchEvent(true);
			isLeftRight = true;
			ret = true;
		}

		return ret;
	}
}
