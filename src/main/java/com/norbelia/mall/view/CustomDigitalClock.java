/*
 * Shows a countdown to endTime as text, refreshed once per uptime second while the view is
 * attached. Attaching builds a Handler and a Runnable that reposts itself; each tick reads the
 * current time, converts the gap to whole seconds and formats it as timeStyle selects. The current
 * time comes either from a caller-supplied value or from an app-wide clock that
 * DataCustomDigitalClock also reads. Detaching, or reaching zero, stops the ticker and unregisters
 * the settings observer.
 */
package com.norbelia.mall.view;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import com.norbelia.mall.IApp;

import java.util.Calendar;

public class CustomDigitalClock extends DigitalClock {

	Calendar mCalendar;
	private Runnable mTicker;
	private Handler mHandler;

	private boolean mTickerStopped = false;
	private long endTime;
	private int timeStyle;
	private String mFormat;

	/** 设置当前倒计时位置标识 */
	private int posi;
	private ClockListener mClockListener;
	private long myCurrentTime = 0;
	private boolean isSetCurrentTime = false;//是否手动设置当前时间
	private boolean isShowDay = true;
	
	private boolean isShowSecond = true;

	public CustomDigitalClock(Context context) {
		super(context);
		initClock(context);
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClock(context);
	}

	/**
	 * When isSetCurrentTime is true, the ticker counts from myCurrentTime instead of the shared
	 * clock, and dealTime uses colon form below one day. myCurrentTime must be in the same
	 * millisecond units as endTime, since the two are subtracted. timeStyle 1, 2 or 3 shows only
	 * the hour, minute or second field; any other value shows the full text.
	 */
	public void setMyCurrentTime(boolean isSetCurrentTime,long myCurrentTime,int timeStyle){
		this.isSetCurrentTime = isSetCurrentTime;
		this.myCurrentTime = myCurrentTime;
		this.timeStyle =  timeStyle;
	}
	
	public boolean isShowDay() {
		return isShowDay;
	}

	public void setShowDay(boolean isShowDay) {
		this.isShowDay = isShowDay;
	}
	
	

	public boolean isShowSecond() {
		return isShowSecond;
	}

	public void setShowSecond(boolean isShowSecond) {
		this.isShowSecond = isShowSecond;
	}

	public int getPosi() {
		return posi;
	}

	public void setPosi(int posi) {
		this.posi = posi;
	}

	private void initClock(Context context) {

		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}

		// The observer is registered while the view is attached and removed when it is detached.
		mFormatChangeObserver = new FormatChangeObserver();

		setFormat();
	}

	@Override
	protected void onAttachedToWindow() {
		// Reset here because a previous detach or countdown end leaves it true, and the first run
		// would otherwise return at once.
		mTickerStopped = false;
		super.onAttachedToWindow();
		getContext().getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, mFormatChangeObserver);
		mHandler = new Handler();
		/**
		 * 每秒更新时间
		 */
		mTicker = new Runnable() {
			long currentTime = 0;
			
			public void run() {
				if (mTickerStopped) {
					return;
				}
				// Each tick adds 1000 ms to its own clock, so the count assumes exactly one tick per
				// second. The shared app clock moves on once a second however many views read it.
				if (isSetCurrentTime) {
					currentTime = myCurrentTime;
					myCurrentTime += 1000;
				} else {
					currentTime = sharedCurrentTime();
				}

				// Integer division truncates toward zero, so any gap from -999 to 999 ms becomes 0
				// and ends the countdown; 5400 ms left gives 5.
				long distanceTime = endTime - currentTime;
				distanceTime = distanceTime / 1000;
				if (distanceTime == 0) {
					setText("00:00:00");
					// Stops the ticker and unregisters the observer before the listener is told;
					// the tick posted at the end of this run then returns at once because
					// mTickerStopped is now true.
					onDetachedFromWindow();
					if (null != mClockListener) {
						mClockListener.timeEnd();
					}
				} else if (distanceTime < 0) {
					setText("00:00:00");
				} else {
					if (timeStyle == 1) {
						setText(CustomDigitalClock.this.show_shi(distanceTime));
					} else if (timeStyle == 2) {
						setText(CustomDigitalClock.this.show_fen(distanceTime));
					} else if (timeStyle == 3) {
						setText(CustomDigitalClock.this.show_miao(distanceTime));
					} else {
						setText(CustomDigitalClock.this.dealTime(distanceTime));
					}				
				}
				invalidate();
				long now = SystemClock.uptimeMillis();

				// Rounds up to the next whole uptime second, keeping ticks on second boundaries:
				// now = 12345 gives 13000, and now = 13000 gives 14000.
				long next = now + (1000 - now % 1000);

				mHandler.postAtTime(mTicker, next);
			}
		};
		// Fills in the text at once instead of a second later.
		mTicker.run();

	}

	/**
	 * Hours within the current day: 90061 s gives 90061 % 86400 = 3661, then / 3600 = 1, shown as
	 * "01".
	 */
	public String show_shi(long time) {
		long hours = time % (60 * 60 * 24) / (60 * 60);
		return timeStrFormat(String.valueOf(hours));
	}

	public String show_fen(long time) {
		long minutes = time % (60 * 60 * 24) % (60 * 60) / 60;
		return timeStrFormat(String.valueOf(minutes));
	}

	public String show_miao(long time) {
		long second = time % (60 * 60 * 24) % (60 * 60) % 60;
		return timeStrFormat(String.valueOf(second));
	}

	/**
	 * 90061 s splits into 1 day, 1 hour, 1 minute and 1 second, giving "1天01小时01分01秒" with both
	 * flags on. isShowDay and isShowSecond only matter while a whole day remains.
	 */
	public String dealTime(long time) {
		StringBuffer returnString = new StringBuffer();
		long day = time / (60 * 60 * 24);
		long hours = time % (60 * 60 * 24) / (60 * 60);
		long minutes = time % (60 * 60 * 24) % (60 * 60) / 60;
		long second = time % (60 * 60 * 24) % (60 * 60) % 60;
		String newDay =  String.valueOf(day);
		String newHours = timeStrFormat(String.valueOf(hours));
		String newMinutes = timeStrFormat(String.valueOf(minutes));
		String newSecond = timeStrFormat(String.valueOf(second));
		if (day > 0) {
			if(isShowDay){
				returnString.append(newDay).append("天");
			}
			returnString.append(newHours).append("小时");
			returnString.append(newMinutes).append("分");
			if(isShowSecond){
				returnString.append(newSecond).append("秒");
			}
		} else {
			if(isSetCurrentTime){
				returnString.append(newHours).append(":");
				returnString.append(newMinutes).append(":");
				returnString.append(newSecond);
			}else{
				returnString.append(newHours).append("小时");
				returnString.append(newMinutes).append("分");
				returnString.append(newSecond).append("秒");
			}
		}

		return returnString.toString();
	}

	/**
	 * Pads a one-character number with a leading zero, so "5" becomes "05"; longer strings such as
	 * "12" pass through unchanged.
	 */
	private static String timeStrFormat(String timeStr) {
		switch (timeStr.length()) {
		case 1:
			timeStr = "0" + timeStr;
			break;
		default:
			break;
		}
		return timeStr;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the tick already posted, so a reattach starts the only ticker.
		mTickerStopped = true;
		mHandler.removeCallbacks(mTicker);
		getContext().getContentResolver().unregisterContentObserver(
				mFormatChangeObserver);
	}

	/**
	 * The shared app clock as the current uptime second began. The first tick of each second, of
	 * whichever view, moves it on by 1000 ms, so it keeps time however many views show it.
	 */
	static long sharedCurrentTime() {
		// The shared value moves on only in uptime seconds in which some view calls this; a second
		// with no caller adds nothing.
		long second = SystemClock.uptimeMillis() / 1000;
		if (sharedClockSecond != second) {
			sharedClockSecond = second;
			IApp.getInstance().setCurrMinus(
					IApp.getInstance().getCurrMinus() + 1000);
		}
		// If the stored value was 5000 when the second began, it becomes 6000, and every call
		// within that second returns 5000.
		return IApp.getInstance().getCurrMinus() - 1000;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getEndTime() {
		return endTime;
	}

	/**
	 * Pulls 12/24 mode from system settings
	 */
	private boolean get24HourMode() {
		return DateFormat.is24HourFormat(getContext());
	}

	private void setFormat() {
		if (get24HourMode()) {
			mFormat = m24;
		} else {
			mFormat = m12;
		}
	}

	/**
	 * Fires on any Settings.System change, including descendant URIs, and recomputes mFormat from
	 * the 24-hour setting.
	 */
	private class FormatChangeObserver extends ContentObserver {

		public FormatChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			setFormat();
		}
	}

	private FormatChangeObserver mFormatChangeObserver;

	private static final String m12 = "h:mm aa";

	private static final String m24 = "k:mm";

	/** The uptime second in which the shared app clock last moved on. */
	private static long sharedClockSecond = 0L;

	public void setClockListener(ClockListener clockListener) {
		mClockListener = clockListener;
	}

	/**
	 * Called from the tick in which the remaining seconds reach 0, after the ticker has already
	 * been stopped.
	 */
	public static interface ClockListener {
		void timeEnd();
	}

	/** 手动注销监控事件 */
	public void myUnregisterContentObserver() {
		getContext().getContentResolver().unregisterContentObserver(
				mFormatChangeObserver);
	}

}
