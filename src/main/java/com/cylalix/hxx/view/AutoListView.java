/*
 * Adds its own refresh header and load-more footer to a ListView and drives both from touch and
 * scroll events. onScroll records the first visible row, and onTouchEvent uses it to start
 * tracking a pull only at the top. whenMove turns finger travel into header padding and a PULL or
 * RELEASE state, and on finger up the header either springs back or enters REFRESHING.
 * onScrollStateChanged starts a load when the list stops on its last row; isLoading, isLoadFull
 * and the refresh state keep loads from repeating or overlapping a refresh.
 */
package com.cylalix.hxx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more.
 * <p>
 * It keeps one header row of its own (the refresh indicator, hidden until pulled), so
 * getHeaderViewsCount() is 1 before callers add theirs and row positions start at 1. Pulling
 * the top of the list down past the header's height and letting go calls
 * OnRefreshListener.onRefresh(); onRefreshComplete() hides the header again.
 * <p>
 * The footer row shows the paging state. When the list comes to rest at its last row and more
 * may follow, OnLoadListener.onLoad() is called; onLoadComplete() ends that load. After each page
 * the caller passes its size to setResultSize: a page of fewer than 10 rows (the page size the
 * callers request) is the last, 0 means nothing more. setLoadEnable(false) removes the footer
 * and load-more; setRefreshEnable(false) turns pulling off.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	/** Rows per page requested by the callers. */
	private static final int PAGE_SIZE = 10;
	/** The header moves one pixel for this many pixels of finger travel. */
	private static final int RATIO = 3;

	/**
	 * Header states: NONE is hidden, PULL is pulled but not far enough, RELEASE is far enough that
	 * letting go refreshes, and REFRESHING lasts until onRefreshComplete.
	 */
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private LinearLayout header;
	private TextView headerTip;
	private ProgressBar headerProgress;
	/**
	 * Measured once in initView; it is both the offset that hides the header and the pull distance
	 * needed to reach RELEASE.
	 */
	private int headerHeight;

	private LinearLayout footer;
	private TextView footerTip;
	private ProgressBar footerProgress;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	private boolean refreshEnable = true;
	private boolean loadEnable = true;
	/**
	 * isLoading blocks a second onLoad until onLoadComplete; isLoadFull blocks loads after a short
	 * page until a full page is reported again.
	 */
	private boolean isLoading;
	private boolean isLoadFull;

	/**
	 * Last value from onScroll; 0 means the header row, position 0, is at least partly on screen,
	 * the only place where a pull can start.
	 */
	private int firstVisibleItem;
	/**
	 * Marks that startY belongs to the current gesture; it is cleared on up or cancel.
	 */
	private boolean isRecorded;
	private float startY;
	private int state = NONE;

	public AutoListView(Context context) {
		super(context);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		int padding = dp(context, 12);

		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		header.addView(headerProgress);
		headerTip = createTip(context);
		headerTip.setText("下拉刷新");
		header.addView(headerTip);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		header.setPadding(0, padding, 0, padding);
		// Measured with unspecified specs because the view is not attached yet; this gives its
		// natural height, including the 12dp padding at top and bottom.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		// This collapses the row to zero height: a top padding of 12dp minus headerHeight cancels
		// the content height and the 12dp bottom padding.
		setHeaderTop(-headerHeight);
		// Added in the constructor, so it is in place before any adapter is set; isSelectable
		// false keeps the row from being clicked or focused.
		addHeaderView(header, null, false);

		footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, padding, 0, padding);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footer.addView(footerProgress);
		footerTip = createTip(context);
		footer.addView(footerTip);
		// The footer starts in the "more" state before any data arrives; setResultSize switches it
		// later.
		setFooterMore();
		addFooterView(footer, null, false);

		// The view listens to its own scrolling; a later setOnScrollListener from a caller would
		// replace this listener and stop both firstVisibleItem and load-more from updating.
		setOnScrollListener(this);
	}

	private TextView createTip(Context context) {
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setPadding(dp(context, 8), 0, 0, 0);
		return tv;
	}

	private static int dp(Context context, int dp) {
		// Same rounding as DisplayUtil.dip2px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void setRefreshEnable(boolean refreshEnable) {
		this.refreshEnable = refreshEnable;
	}

	/**
	 * false removes the footer row, so only the callers' footers count, and stops load-more.
	 */
	public void setLoadEnable(boolean loadEnable) {
		this.loadEnable = loadEnable;
		if (!loadEnable) {
			removeFooterView(footer);
		}
	}

	/**
	 * Ends a refresh: hides the header.
	 */
	public void onRefreshComplete() {
		// Going back to NONE lets onTouchEvent react to pulls again, and refreshHeader collapses
		// the header.
		state = NONE;
		refreshHeader();
	}

	/**
	 * Ends a load-more.
	 */
	public void onLoadComplete() {
		// The footer text is not changed here; setResultSize sets it once the page has arrived.
		isLoading = false;
	}

	/**
	 * Size of the page just received: 0 shows "暂无更多数据", fewer than a full page shows
	 * "已加载全部", a full page allows loading the next.
	 */
	public void setResultSize(int resultSize) {
		// Example: pages of 10, 10 and 4 leave load-more on after each of the first two and end it
		// after the 4; a first page of 0 ends it at once.
		if (resultSize == 0) {
			isLoadFull = true;
			footerProgress.setVisibility(View.GONE);
			footerTip.setText("暂无更多数据");
		} else if (resultSize < PAGE_SIZE) {
			isLoadFull = true;
			footerProgress.setVisibility(View.GONE);
			footerTip.setText("已加载全部");
		} else {
			isLoadFull = false;
			setFooterMore();
		}
	}

	private void setFooterMore() {
		footerProgress.setVisibility(View.GONE);
		footerTip.setText("上拉加载更多");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads start only when scrolling stops, so a fling past the end triggers one load rather
		// than one per frame, and no load starts during a refresh.
		if (scrollState != SCROLL_STATE_IDLE || !loadEnable || isLoading || isLoadFull
				|| onLoadListener == null || state == REFRESHING) {
			return;
		}
		// getCount includes the header and footer rows, so this is true when the footer is the
		// last visible row, e.g. 10 data rows give a count of 12 and a last position of 11.
		if (getLastVisiblePosition() == getCount() - 1) {
			isLoading = true;
			footerProgress.setVisibility(View.VISIBLE);
			footerTip.setText("正在加载...");
			onLoadListener.onLoad();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While REFRESHING, events go straight to ListView, so the list scrolls normally and no
		// new pull can start.
		if (refreshEnable && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A down records the start only when the top row is in view; otherwise whenMove
				// may record it later if the list reaches the top during the gesture.
				if (firstVisibleItem == 0) {
					isRecorded = true;
					startY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				whenMove(ev);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A PULL that never reached RELEASE springs back; a RELEASE moves on to REFRESHING
				// and calls the listener once.
				if (state == PULL) {
					state = NONE;
					refreshHeader();
				} else if (state == RELEASE) {
					state = REFRESHING;
					refreshHeader();
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				}
				isRecorded = false;
				break;
			}
		}
		// ListView still receives every event, so the list keeps scrolling under the finger while
		// the header is pulled.
		return super.onTouchEvent(ev);
	}

	private void whenMove(MotionEvent ev) {
		if (!isRecorded) {
			if (firstVisibleItem != 0) {
				return;
			}
			isRecorded = true;
			startY = ev.getY();
		}
		// Finger travel is divided by RATIO: 180px down gives a space of 60, which with a
		// headerHeight of 48 is RELEASE, and the header's top padding becomes 12 plus the 12dp
		// base.
		int space = (int) ((ev.getY() - startY) / RATIO);
		if (space <= 0) {
			// Moving back above the start point hides the header again.
			if (state != NONE) {
				state = NONE;
				refreshHeader();
			}
			return;
		}
		setHeaderTop(space - headerHeight);
		int newState = space > headerHeight ? RELEASE : PULL;
		// The tip text changes only on a state change, not on every move event.
		if (newState != state) {
			state = newState;
			headerProgress.setVisibility(View.GONE);
			headerTip.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
		}
	}

	private void refreshHeader() {
		switch (state) {
		case NONE:
			setHeaderTop(-headerHeight);
			headerProgress.setVisibility(View.GONE);
			headerTip.setText("下拉刷新");
			break;
		case REFRESHING:
			// A top of 0 gives the header its full measured height, showing the spinner while the
			// refresh runs.
			setHeaderTop(0);
			headerProgress.setVisibility(View.VISIBLE);
			headerTip.setText("正在刷新...");
			break;
		}
	}

	/**
	 * top is an offset from the normal position; adding back the fixed 12dp means 0 shows the
	 * header fully and -headerHeight collapses it to zero height.
	 */
	private void setHeaderTop(int top) {
		header.setPadding(header.getPaddingLeft(), top + dp(getContext(), 12),
				header.getPaddingRight(), header.getPaddingBottom());
	}
}
