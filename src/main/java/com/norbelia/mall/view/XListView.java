package com.norbelia.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbelia.mall.R;

/**
 * ListView with pull-to-refresh and load-more. It adds one header (the pull area, position 0, so
 * the adapter's rows start at position 1) and one footer ("加载更多"). Dragging the header down
 * past its full height and releasing calls onRefresh; tapping the footer, or dragging / flinging
 * up to it, calls onLoadMore while pull-load is enabled. The caller ends each with stopRefresh()
 * / stopLoadMore().
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** drag distance is divided by this before it grows the header */
	private static final float OFFSET_RATIO = 1.8f;

	/**
	 * -1 means no gesture is being tracked; the next event sets the start point.
	 */
	private float mLastY = -1;
	/**
	 * Direction of the last move, used by onScroll: below 0 means the finger moved up.
	 */
	private float mLastDeltaY;
	private int mScrollState = SCROLL_STATE_IDLE;
	private AbsListView.OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ProgressBar mHeaderProgressBar;
	/**
	 * Taken from layout params, so the layout must give this block an exact pixel height.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHintView;
	private ProgressBar mFooterProgressBar;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Calls super because this class's own setOnScrollListener only stores the caller's
		// listener. The list receives every scroll itself and passes it on.
		super.setOnScrollListener(this);

		mHeaderView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) mHeaderView
				.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView
				.findViewById(R.id.xlistview_header_time);
		mHeaderProgressBar = (ProgressBar) mHeaderView
				.findViewById(R.id.xlistview_header_progressbar);
		// the full height of the header text block is the distance that triggers a refresh
		mHeaderViewHeight = mHeaderView.findViewById(R.id.xlistview_header_text)
				.getLayoutParams().height;
		// Added before any adapter is set, which older platforms require. It is not selectable, so
		// taps on it give no item click.
		addHeaderView(mHeaderView, null, false);

		mFooterView = LayoutInflater.from(context).inflate(
				R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) mFooterView
				.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through startLoadMore, so a tap does nothing while pull-load is off or a
				// load or refresh is running.
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		// pull-load stays off until the caller enables it
		mFooterContent.setVisibility(View.GONE);
	}

	/**
	 * enable or disable pull down refresh feature.
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE hides the text but keeps the header in the list; a height of 0 collapses it.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		if (!enable) {
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * enable or disable pull up load more feature.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Clears the loading state, so a later stopLoadMore has no effect.
		mPullLoading = false;
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterHintView.setText("加载更多");
			mFooterProgressBar.setVisibility(View.GONE);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/**
	 * every page is loaded: the footer stays, says so, and no longer loads.
	 */
	public void setPullLoadOver() {
		// With pull-load off, taps, drags and flings on the footer no longer load;
		// setPullLoadEnable(true) turns them back on.
		mEnablePullLoad = false;
		mPullLoading = false;
		mFooterContent.setVisibility(View.VISIBLE);
		mFooterHintView.setText("已加载全部");
		mFooterProgressBar.setVisibility(View.GONE);
	}

	/**
	 * stop refresh, reset header view.
	 */
	public void stopRefresh() {
		// Has no effect unless a refresh is running, so late or repeated calls change nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHintView.setText("下拉刷新");
			mHeaderProgressBar.setVisibility(View.GONE);
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * stop load more, reset footer view.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHintView.setText("加载更多");
			mFooterProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * set last refresh time
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Only stored; onScroll and onScrollStateChanged pass events on to it. Replacing super's
		// listener would stop flings from loading.
		mScrollListener = l;
	}

	private int getHeaderVisibleHeight() {
		// The visible part of the header is the content's layout height, in pixels.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Clamped so that dragging up past the start never gives a negative height.
		if (height < 0) {
			height = 0;
		}
		// The header content must sit directly in a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent
				.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// The int cast drops the fraction: a move under 1.8 px gives delta below 1 and adds
		// nothing.
		setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) delta);
		if (mEnablePullRefresh && !mPullRefreshing) {
			// Strictly greater, the same test ACTION_UP uses to start a refresh.
			if (getHeaderVisibleHeight() > mHeaderViewHeight) {
				mHeaderHintView.setText("松开刷新数据");
			} else {
				mHeaderHintView.setText("下拉刷新");
			}
		}
	}

	private void resetHeaderHeight() {
		// While refreshing, the header stays open at full height to show the progress.
		setHeaderVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
	}

	private void startRefresh() {
		// Set before the callback, so a listener that calls stopRefresh at once still resets the
		// header.
		mPullRefreshing = true;
		mHeaderHintView.setText("正在加载...");
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// One load at a time, and none while a refresh runs.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterHintView.setText("正在加载...");
		mFooterProgressBar.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/** the footer (last position) is on screen */
	private boolean isFooterShown() {
		// getCount includes the header and footer, so the last position is the footer.
		return getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture can reach this view without its DOWN event, so tracking starts from the first
		// event seen.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			mLastDeltaY = deltaY;
			// Once the header is open, moving up shrinks it again instead of only scrolling the
			// list.
			if (mEnablePullRefresh && !mPullRefreshing
					&& getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// the first row is on screen and the header is being pulled down
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (deltaY < 0 && isFooterShown()) {
				startLoadMore();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reset so the next gesture starts from its own first event.
			mLastY = -1;
			// Only at the top of the list; elsewhere the header height is left as it is.
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderVisibleHeight() > mHeaderViewHeight) {
					startRefresh();
				}
				// Must come after startRefresh: that sets mPullRefreshing, so the header stays
				// open at full height instead of collapsing.
				resetHeaderHeight();
			}
			break;
		}
		// Super still gets every event, so normal scrolling and clicks go on alongside the header
		// drag.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Kept for onScroll, which reacts only during a fling.
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// a fling towards the end of the list that reaches the footer loads the next page
		if (mScrollState == SCROLL_STATE_FLING && mLastDeltaY < 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	/**
	 * implements this interface to get refresh/load more event.
	 */
	public interface IXListViewListener {
		/**
		 * Called on the UI thread from touch, scroll and click handling; the listener must end it
		 * with stopRefresh.
		 */
		public void onRefresh();

		public void onLoadMore();
	}
}
