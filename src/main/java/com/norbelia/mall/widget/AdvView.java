/*
 * Banner carousel: a ViewPager of ScrollInfo images fills the frame, with a row of dot indicators
 * pinned at the bottom center. setData builds the dots, wraps the list in InternalAdapter and
 * starts auto-advance, where a handler message moves the pager one page every 3 seconds and
 * reposts itself. Touch down or move cancels the pending advance and touch up or cancel schedules
 * a new one; onPause and onResume are public so a host can stop and restart the same timer. The
 * adapter reports an endless page count and maps positions back with modulo, and a tap opens an
 * image viewer or a web page, chosen by the item's code and URL.
 */
package com.norbelia.mall.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norbelia.mall.R;
import com.norbelia.mall.bean.ScrollInfo;
import com.norbelia.mall.image.ImageHelper;
import com.norbelia.mall.ui.WapActivity;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.util.DensityUtil;
import com.norbelia.mall.util.TuanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播View
 */
@SuppressLint("HandlerLeak")
public class AdvView extends FrameLayout implements ViewPager.OnPageChangeListener {
	private Context context;
	private ViewPager mViewPager;
	private LinearLayout dotLayout;
	private List<View> dots;

	private List<ScrollInfo> data;

	/**
	 * Dot diameter and margins are in dip and are converted with DensityUtil for each dot.
	 */
	private static final int DotSize = 7;
	private static final int DotSpace = 6;
	private static final int ColorDefault = 0xffffffff;
	private static final int ColorFocused = 0xfff59e01;


	public AdvView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Shows behind the pager, for example before any data is set.
		setBackgroundResource(R.drawable.banner_list_def);
		mViewPager = new ViewPager(context);
		addView(mViewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mViewPager.setOnPageChangeListener(this);

		dotLayout = new LinearLayout(context);
		int padding = DensityUtil.dip2px(context, 5);
		dotLayout.setPadding(0, padding, 0, padding);
		LayoutParams dotLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL);
		addView(dotLayout, dotLayoutParams);
		// data is still null here, so no dots are built; setData builds them.
		addDots();
	}

	public AdvView(Context context) {
		this(context, null);
	}

	public AdvView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The event is still passed on to super, so the pager keeps handling swipes while the
		// timer is held.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			onPause();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onResume();
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Auto-advance starts only with two or more items and a non-null toCode on the first item; the
	 * first advance comes 3 s later.
	 */
	public void onResume() {
		if (data != null && data.size() > 1) {
			String code = data.get(0).getToCode();
			if (code != null) {
				handler.sendEmptyMessageDelayed(0, 3000);
			}
		}
	}

	public void onPause() {
		// Removes every pending message with what 0, the only kind this handler gets.
		handler.removeMessages(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * A null list is ignored and keeps the current pages; otherwise a new adapter is made and page
	 * 0 and dot 0 are selected.
	 */
	public void setData(List<ScrollInfo> data) {
		if (data != null) {
			this.data = data;
			addDots();
			mViewPager.setAdapter(new InternalAdapter(context, data, this.mViewPager));
			mViewPager.setCurrentItem(0);
			setCurrentDot(0);
			onResume();
		}
	}

	/**
	 * With fewer than two items, the existing dots and dot row are left as they are.
	 */
	private void addDots() {
		if (data != null && data.size() >= 2) {
			dots = new ArrayList<View>();
			dotLayout.removeAllViews();
			int dotMargin = DensityUtil.dip2px(context, 3);
			for (int i = 0; i < data.size(); i++) {
				View view = new View(context);
				view.setBackgroundDrawable(getDotDrawable(ColorDefault));
				dots.add(view);
				int size = DensityUtil.dip2px(context, DotSize);
				LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(size, size);
				layoutparams.leftMargin = dotMargin;
				layoutparams.rightMargin = dotMargin;
				dotLayout.addView(view, layoutparams);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private Drawable getDotDrawable(final int color) {
		// Sets the paint color on each draw, so each dot fills its view bounds in the given color.
		return new ShapeDrawable(new OvalShape() {
			@Override
			public void draw(Canvas canvas, Paint paint) {
				paint.setColor(color);
				super.draw(canvas, paint);
			}
		});
	}

	/**
	 * Each message advances one page with smooth scrolling and schedules the next, so the chain
	 * runs until removeMessages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
			sendEmptyMessageDelayed(0, 3000);
		}
	};

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// The pager position wraps onto the dots: with 3 items (6 views), page 4 shows view 4,
		// which holds item 1, and 4 % 3 = 1 marks dot 1.
		setCurrentDot(index % dots.size());
	}

	private void setCurrentDot(int i) {
		// Every call builds a new drawable for each dot and then recolors dot i.
		if (dots != null && dots.size() >= 2) {
			for (View view : dots) {
				view.setBackgroundDrawable(getDotDrawable(ColorDefault));
			}
			dots.get(i).setBackgroundDrawable(getDotDrawable(ColorFocused));
		}
	}

	/**
	 * Scales a height designed for a 720 px width to the screen: a 1080 px screen with h = 324
	 * gives 1080 * 324 / 720 = 486; the parent must use LinearLayout params.
	 */
	private void adjustHeightInternal(int h) {
		int w = 720;

		int nw = DensityUtil.getScreenWidth();
		int nh = nw * h / w;
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) getLayoutParams();
		params.height = nh;
		invalidate();
		
	}
	
	/**
	 * 表示让高度显示为图片缩小后的高度.
	 */
	public void adjustHeight(int type) {
		// Types 0, 1 and 2 map to design heights 324, 180 and 431; any other type leaves the
		// height unchanged.
		if (type == 0) {	
			adjustHeightInternal(324);
		} else if (type == 1) {
			adjustHeightInternal(180);
		}else if(type == 2){
			adjustHeightInternal(431);
		}
	}

	private static class InternalAdapter extends PagerAdapter implements OnClickListener {
		private List<ScrollInfo> data;
		private Context context;
		private ViewPager vp;
		/**
		 * Size of the list passed in, before any duplication; getCount and onClick both rely on
		 * it.
		 */
		int count;

		public InternalAdapter(Context context, List<ScrollInfo> data, ViewPager vp) {
			this.context = context;
			this.vp = vp;

			this.data = new ArrayList<ScrollInfo>();
			this.count = data == null ? 0 : data.size();
			this.data.addAll(data);
			// One ImageView serves each list entry, and a view can sit in the container only once;
			// duplicating 2 or 3 items keeps the up to three pages ViewPager holds at a time on
			// distinct views.
			if (data.size() <= 3) {// 不超过3个时，把列表再拼接一份
				for (int i = 0, len = data.size(); i < len; i++) {
					this.data.add(data.get(i));
				}
			}
			imageViews = new ImageView[this.data.size()];
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[i] = new ImageView(context);
				imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageViews[i].setImageResource(R.drawable.banner_list_def);
				imageViews[i].setOnClickListener(this);
				imageViews[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}

		@Override
		public int getCount() {
			if (data == null || data.size() < 1) {
				return 0;
			}
			// One item (shown twice over) gives a single static page; more give an endless count
			// that instantiateItem wraps with modulo.
			return count > 1 ? Integer.MAX_VALUE : 1;
		}

		private ImageView[] imageViews;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Maps the endless position onto a view: with 6 views, position 13 uses view 1.
			position = position % imageViews.length;
			ScrollInfo adv = data.get(position);
			ImageHelper.displayImage(adv.getPicURL(), imageViews[position], ImageHelper.DefaultAdOptions);
			imageViews[position].setTag(adv);
			// The tag set above is how onClick later finds the item for a tapped view.
			container.addView(imageViews[position], LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			return imageViews[position];
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view frees it to be added again when its slot comes round.
			container.removeView((View) object);
		}

		@Override
		public void onClick(View v) {
			// Does nothing when the view has no item or the item has neither a code nor a URL.
			ScrollInfo scrollInfo = (ScrollInfo) v.getTag();
			if (scrollInfo == null
					|| (TextUtils.isEmpty(scrollInfo.getToCode()) && TextUtils.isEmpty(scrollInfo
							.getURLaddress()))) {
				return;
			}
			String code = scrollInfo.getToCode();
			// Code "-100" opens the viewer over the first count items only, starting at the
			// current page modulo count: count 3 and page 4 start at 1; context must be an
			// Activity.
			if ("-100".equals(code)) {
				int currentItem = vp.getCurrentItem() % count;
				String[] paths = new String[count];
				for (int i = 0; i < paths.length; i++) {
					paths[i] = TuanUtils.buildBigPath(data.get(i).getPicURL());
				}
				ActivityControler.startViewPagerViewer((Activity) context, paths, currentItem);
			} else {
				// Otherwise WapActivity opens with the item under "zhuanti", but only for a
				// non-empty URL that differs from the one fixed address in this condition.
				if (scrollInfo.getURLaddress() != null && !"".equals(scrollInfo.getURLaddress()) && !"http://m.mall.example/activity/ling.html".equals(scrollInfo.getURLaddress())) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("zhuanti", scrollInfo);
					context.startActivity(new Intent(context, WapActivity.class).putExtras(bundle));
				}
			}
		}
	}
}
