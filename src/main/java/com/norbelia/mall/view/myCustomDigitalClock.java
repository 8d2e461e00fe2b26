/*
 * Counts down to endTime in whole seconds and redraws its text about once a second while attached
 * to a window. onAttachedToWindow registers the settings observer, builds the ticker runnable and
 * runs it once at once; each run reads "now" either from myCurrentTime (when setMyCurrentTime
 * enabled it) or from CustomDigitalClock.sharedCurrentTime(), divides the remaining time by 1000
 * and formats it by timeStyle. Each run then reposts itself on the handler for the next whole
 * second of uptime. When the remaining time truncates to zero it shows "00", stops ticking and
 * calls ClockListener.timeEnd. Setters change fields that the ticker reads on every run, so values
 * set after attach show from the next tick.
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

import java.util.Calendar;

public class myCustomDigitalClock extends DigitalClock {
	Calendar mCalendar;
	/**
	 * Time patterns that setFormat picks between from the system 12/24-hour setting.
	 */
	private final static String m12 = "h:mm aa";
	private final static String m24 = "k:mm";
	private FormatChangeObserver mFormatChangeObserver;
	private Runnable mTicker;
	private Handler mHandler;
	private static long sumMinus = 0l;
	/**
	 * Both in milliseconds: myCurrentTime stands for "now" when isSetCurrentTime is true, and
	 * endTime is the deadline it is subtracted from.
	 */
	private long myCurrentTime = 0l, endTime;
	private boolean isSetCurrentTime = false;
	private boolean isShowDay = true;//是否显示天数
	private boolean isShowSecond = true;// 是否显示秒
	private int posi;//当前显示时间的位置
	/**
	 * 0 to 3 select one field (days, hours, minutes, seconds); any other value shows the full
	 * dealTime text.
	 */
	private int timeStyle;

	public interface ClockListener {
		public void timeEnd();
	}

	private ClockListener mClockListener;

	public myCustomDigitalClock(Context context) {
		super(context);
		initClock(context);
	}

	/**
	 * With the flag true, the ticker uses myCurrentTime as "now" and moves it on itself instead of
	 * reading the shared time.
	 */
	public void setMyCurrentTime(boolean isSetCurrentTime, long myCurrentTime, int timeStyle) {
		this.isSetCurrentTime = isSetCurrentTime;
		this.myCurrentTime = myCurrentTime;
		this.timeStyle = timeStyle;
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

	public myCustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClock(context);
	}

	private void initClock(Context context) {
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}

		// registered while the view is attached, removed when it is detached
		mFormatChangeObserver = new FormatChangeObserver();

		setFormat();
	}

	@Override
	protected void onAttachedToWindow() {
		// Cleared before the ticker is built; otherwise, after a detach, every run would return at
		// once and the clock would stay frozen.
		mTickerStopped = false;
		super.onAttachedToWindow();
		getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true,
				mFormatChangeObserver);
		// Bound to the looper of the attaching thread, so postAtTime runs later ticks on that
		// thread.
		mHandler = new Handler();

		/**
		 * requests a tick on the next hard-second boundary
		 */
		mTicker = new Runnable() {
			// "Now" of the latest run, kept between runs of this runnable.
			long currentTime = 0l;

			public void run() {
				if (mTickerStopped) {
					return;
				}
				// Each tick takes the current time and then adds 1000, so the next tick sees one
				// second later even if ticks arrive late. The shared time moves on once a second
				// however many clocks show it.
				if (isSetCurrentTime) {
					currentTime = myCurrentTime;

					myCurrentTime += 1000;
				} else {
					currentTime = CustomDigitalClock.sharedCurrentTime();
				}

				// Integer division truncates toward zero: a gap of 1500 ms gives 1, and anything
				// from -999 to 999 ms gives 0.
				long distanceTime = endTime - currentTime;
				distanceTime = distanceTime / 1000;

				// onDetachedFromWindow sets mTickerStopped, so the postAtTime below still posts,
				// but that next run returns at once.
				if (distanceTime == 0) {
					setText("00");// 文案处理
					onDetachedFromWindow();

					if (mClockListener != null)
						mClockListener.timeEnd();
				} else {
					// The deadline passed a second or more ago; "00" is shown and ticking goes on.
					if (distanceTime < 0) {
						setText("00");// 文案处理
					} else {
						if (timeStyle == 0) {
							setText(show_day(distanceTime));// 文案处理
						} else if (timeStyle == 1) {
							setText(show_shi(distanceTime));// 文案处理
						} else if (timeStyle == 2) {
							setText(show_fen(distanceTime));// 文案处理
						} else if (timeStyle == 3) {
							setText(show_miao(distanceTime));// 文案处理
						} else {
							setText(dealTime(distanceTime));// 文案处理
						}
					}
				}

				invalidate();
				// With now = 12345, 12345 % 1000 = 345, so next = 12345 + 655 = 13000; with now
				// exactly 13000, next is 14000.
				long now = SystemClock.uptimeMillis();
				long next = now + (1000 - now % 1000);
				mHandler.postAtTime(mTicker, next);

			}
		};
		// The first tick runs synchronously, so text appears on attach instead of one second
		// later.
		mTicker.run();

	}

	/**
	 * Whole days, not padded: 90061 s gives "1".
	 */
	public String show_day(long s) {
		long day = s / 86400;
		return String.valueOf(day);
	}

	/**
	 * Hours within the day: 90061 % 86400 = 3661, 3661 / 3600 = 1, giving "01".
	 */
	public String show_shi(long s) {
		long hour = (s % 86400) / 3600;
		return timeStrFormat(String.valueOf(hour));
	}

	/**
	 * Minutes within the hour: 3661 % 3600 = 61, 61 / 60 = 1, giving "01".
	 */
	public String show_fen(long s) {
		long minute = (s % 86400 % 3600) / 60;
		return timeStrFormat(String.valueOf(minute));
	}

	/**
	 * Seconds within the minute: 61 % 60 = 1, giving "01".
	 */
	public String show_miao(long s) {
		long second = s % 86400 % 3600 % 60;
		return timeStrFormat(String.valueOf(second));
	}

	/**
	 * 90061 s with both flags on gives "1天01小时01分01秒"; under a day, hours, minutes and seconds
	 * always show and the flags are ignored.
	 */
	public String dealTime(long s) {
		StringBuffer returnS = new StringBuffer();

		long day = s / 86400;
		long hour = (s % 86400) / 3600;
		long minute = (s % 86400 % 3600) / 60;
		long second = s % 86400 % 3600 % 60;

		String dayString = String.valueOf(day);
		String hourString = timeStrFormat(String.valueOf(hour));
		String minuteString = timeStrFormat(String.valueOf(minute));
		String secondString = timeStrFormat(String.valueOf(second));

		if (day > 0) {
			if(isShowDay){
				returnS.append(dayString).append("天");
			}
			returnS.append(hourString).append("小时").append(minuteString).append("分");
			
			if(isShowSecond){
				returnS.append(secondString).append("秒");
			}
		} else {
			returnS.append(hourString).append("小时").append(minuteString).append("分").append(secondString).append("秒");
		}

		return returnS.toString();
	}

	/**
	 * Pads only one-character strings: "7" becomes "07", while "12" or "123" are returned as they
	 * are.
	 */
	private static String timeStrFormat(String timeStr) {
		switch (timeStr.length()) {
		case 1:
			timeStr = "0" + timeStr; // 保证时间为两个数字 如 01分
			break;
		}
		return timeStr;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Needed for the zero branch, which calls this from inside a tick that still posts its
		// next run afterwards.
		mTickerStopped = true;
		// the tick already posted is dropped, so a reattach starts the only ticker
		mHandler.removeCallbacks(mTicker);
		getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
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
	 * Registered on all of Settings.System with descendants, so any system setting change re-runs
	 * setFormat; its Handler binds to the thread that built the view.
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

	/**
	 * Milliseconds, on the same scale as whichever "now" the ticker uses.
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getEndTime() {
		return endTime;
	}

	private boolean mTickerStopped = false;
	private String mFormat;

	/**
	 * timeEnd is called from the zero branch on the ticker's thread, after "00" is set.
	 */
	public void setClockListener(ClockListener l) {
		mClockListener = l;
	}
}
