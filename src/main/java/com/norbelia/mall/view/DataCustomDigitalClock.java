/*
 * Shows a countdown to endTime, refreshed once per uptime second while the view is attached. It
 * follows the same tick cycle as CustomDigitalClock and reads the same shared app clock through
 * CustomDigitalClock.sharedCurrentTime. It differs in three ways: timeStyle 0, the default, shows
 * only whole days; the end and overdue text is "00"; and each tick runs inside a try block.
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

/**
 * 倒计时控件
 */
public class DataCustomDigitalClock extends DigitalClock {
	
	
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

	public DataCustomDigitalClock(Context context) {
		super(context);
		initClock(context);
	}


	public DataCustomDigitalClock(Context context, AttributeSet attrs, int defStyle) {
		super(context);
		initClock(context);
	}

	public DataCustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClock(context);
	}

	/**
	 * With isSetCurrentTime true, the ticker counts from myCurrentTime, which must be in endTime's
	 * millisecond units, and adds 1000 on each tick. timeStyle 0 shows days, 1 to 3 show the hour,
	 * minute or second field, and other values show the dealTime text.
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
		// Cleared before the first run, since a previous detach or countdown end leaves it true.
		mTickerStopped = false;
		super.onAttachedToWindow();
		getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI,
				true, mFormatChangeObserver);
		mHandler = new Handler();
		/**
		 * 每秒更新时间
		 */
		mTicker = new Runnable() {
			long currentTime = 0;
			
			public void run() {
				// An exception in a tick is printed and ends the run before postAtTime, so no
				// further tick is scheduled.
				try {
					if (mTickerStopped) {
						return;
					}
					// Each tick adds 1000 ms to its own time source; the shared app clock moves on
					// once a second however many views use it.
					if (isSetCurrentTime) {
						currentTime = myCurrentTime;
						myCurrentTime += 1000;
					} else {
						currentTime = CustomDigitalClock.sharedCurrentTime();
					}

					long distanceTime = endTime - currentTime;					
					// Truncates toward zero: 1500 ms left gives 1, and any gap from -999 to 999 ms
					// gives 0.
					distanceTime = distanceTime / 1000;
					if (distanceTime == 0) {
						setText("00");
						// Stops the ticker before notifying the listener; the repost below then
						// finds mTickerStopped true and does nothing.
						onDetachedFromWindow();
						if (null != mClockListener) {
							mClockListener.timeEnd();
						}
					} else if (distanceTime < 0) {
						setText("00");
					} else {
						if (timeStyle==0) {
							setText(DataCustomDigitalClock.this.show_day(distanceTime));
						} else if (timeStyle == 1) {
							setText(DataCustomDigitalClock.this.show_shi(distanceTime));
						} else if (timeStyle == 2) {
							setText(DataCustomDigitalClock.this.show_fen(distanceTime));
						} else if (timeStyle == 3) {
							setText(DataCustomDigitalClock.this.show_miao(distanceTime));
						} else {
							setText(DataCustomDigitalClock.this.dealTime(distanceTime));
						}				
					}
					invalidate();
					long now = SystemClock.uptimeMillis();

					// Targets the next whole uptime second: now = 7250 gives next = 8000.
					long next = now + (1000 - now % 1000);

					mHandler.postAtTime(mTicker, next);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The immediate first run puts text on screen at attach time.
		mTicker.run();

	}
	/**
	 * Whole days only, without padding: 200000 s gives 2.
	 */
	public String show_day(long time) {
		long day = time / (60 * 60 * 24);
		return String.valueOf(day);
	}
	
	/**
	 * 90061 s leaves 3661 s after whole days, which is 1 hour, shown as "01".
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
	 * Below one day the text is always unit-labelled; isShowDay and isShowSecond apply only while
	 * at least one whole day remains.
	 */
	public String dealTime(long time) {
		// 3725 s has no whole day, so the result is "01小时02分05秒".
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
				returnString.append(newHours).append("小时");
				returnString.append(newMinutes).append("分");
				returnString.append(newSecond).append("秒");
		}

		return returnString.toString();
	}

	/**
	 * Adds a leading zero only to single-character strings: "7" becomes "07".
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
		mTickerStopped = true;
		// Drops the tick already posted, so a reattach starts the only ticker.
		mHandler.removeCallbacks(mTicker);
		getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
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
	 * Runs setFormat on any Settings.System change, with onChange delivered through a Handler
	 * created on the thread that built the view.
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

	private static long sumMinus = 0L;

	public void setClockListener(ClockListener clockListener) {
		mClockListener = clockListener;
	}

	/**
	 * Called from the tick in which the remaining seconds reach 0, once the ticker has stopped.
	 */
	public static interface ClockListener {
		void timeEnd();
	}

}
