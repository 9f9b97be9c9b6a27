/*
 * A ListView that asks a listener for the next page when scrolling stops at the bottom, or when
 * the last row is selected, as long as its ArchivesAutoLoadAdapter reports more data. Scroll
 * callbacks record the first visible position, the visible count and the total count, and the
 * idle-state handler compares them with getCount to detect the bottom. The loading view and the
 * retry view share one footer slot: each show method adds its view only when no footer is
 * attached, and each hide method removes its own view when any footer is attached. Static helpers
 * turn size strings such as "15sp" into a number and a TypedValue unit.
 */
package com.cylalix.hxx.work.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.utils.DisplayUtil;
import com.cylalix.hxx.view.ListViewStateListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArchivesAutoListView extends ListView implements AbsListView.OnScrollListener,
		AdapterView.OnItemSelectedListener, ListViewStateListener {

	/**
	 * Called with the total count last reported by onScroll, footers included; while null, no page
	 * is requested.
	 */
	private OnLoadMoreListener mLoadMoreListener;
	/**
	 * Set only when setAdapter receives an ArchivesAutoLoadAdapter, and its hasMoreData gates
	 * every automatic load; while null, scrolling and selection trigger nothing.
	 */
	private ArchivesAutoLoadAdapter<?> mAdapter;

	private View mLoadingView;
	private View mRetryView;

	/**
	 * Latest values from onScroll, so they are only as fresh as the last scroll callback.
	 */
	private int mFitstVisibleItem;
	private int mVisibleItemCount;
	private int mTotalItemCount;

	/**
	 * Clearing the retry footer before asking for a page lets the loading footer go in, since
	 * showLoadingView needs no footer present.
	 */
	private final View.OnClickListener mRetryOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			hideRetryView();
			if (mLoadMoreListener != null) {
				mLoadMoreListener.onLoadMore(mTotalItemCount);
			}
		}
	};

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.mLoadMoreListener = loadMoreListener;
	}

	public ArchivesAutoListView(Context context) {
		this(context, null);
	}

	public ArchivesAutoListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ArchivesAutoListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The retry button's id is passed on so addRetryView can find the button and attach the retry
	 * click handler.
	 */
	private void init(Context context) {

		setOnScrollListener(this);
		setOnItemSelectedListener(this);
		setVerticalFadingEdgeEnabled(false);
		setVerticalScrollBarEnabled(true);
		addLoadingView(R.layout.load_more_footer);
		RetryView retryView = new RetryView(context);
		addRetryView(retryView, retryView.getRetryBtnId());
	}

	/**
	 * Only the idle state counts, so one page is requested when a drag or fling settles, not on
	 * every scroll frame; e.g. first visible 12 with 8 visible and getCount 20 is the bottom, so
	 * the loading footer appears and the listener is called.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		ArchivesAutoLoadAdapter<?> adapter = mAdapter;
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (isScrollToBottom()) {
				if (adapter != null) {
					if (adapter.hasMoreData()) {
						showLoadingView();
						if (mLoadMoreListener != null) {
							mLoadMoreListener.onLoadMore(mTotalItemCount);
						}
					}

				}
			}
		}
	}

	/**
	 * getCount includes attached footers, so when a footer is attached the footer row itself must
	 * be on screen; 12 + 8 == 20 is true, 12 + 7 is not.
	 */
	private boolean isScrollToBottom() {
		return (mFitstVisibleItem + mVisibleItemCount) == getCount();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFitstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		mTotalItemCount = totalItemCount;

	}

	/**
	 * Covers selection reaching the last row, for example by keyboard, which does not go through
	 * the scroll-to-bottom check; the same hasMoreData gate applies.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		ArchivesAutoLoadAdapter<?> adapter = mAdapter;
		if (position == getCount() - 1) {
			if (adapter != null && adapter.hasMoreData()) {
				showLoadingView();
				if (mLoadMoreListener != null) {
					mLoadMoreListener.onLoadMore(mTotalItemCount);
				}
			}
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Attaching a footer before super.setAdapter makes ListView wrap the adapter for footers,
	 * which older platform versions need before footers can be added later. Only the loading
	 * footer is actually attached here, because showRetryView already sees one footer;
	 * hideLoadingView then removes it and hideRetryView finds none. Other adapter types pass
	 * straight through and leave mAdapter unchanged.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter == null) {
			throw new IllegalArgumentException("Adapter must not be null");
		}

		if (adapter instanceof ArchivesAutoLoadAdapter<?>) {
			ArchivesAutoLoadAdapter<?> appAdapter = (ArchivesAutoLoadAdapter<?>) adapter;
			showLoadingView();
			showRetryView();

			super.setAdapter(adapter);

			hideLoadingView();
			hideRetryView();
			mAdapter = appAdapter;
		} else {
			super.setAdapter(adapter);
		}
	}

	/**
	 * Inflated with no parent, so the root's layout params from the XML are not applied; the view
	 * is only stored until showLoadingView attaches it.
	 */
	public void addLoadingView(int id) {
		View loadingView = LayoutInflater.from(getContext()).inflate(id, null);
		addLoadingView(loadingView);
	}

	public void addRetryView(int id, int retrybtnId) {
		View retryView = LayoutInflater.from(getContext()).inflate(id, null);
		addRetryView(retryView, retrybtnId);
	}

	public void addLoadingView(View loadingView) {
		this.mLoadingView = loadingView;
	}

	/**
	 * If no child has retryviewId, the view is still stored but clicking it does nothing; a null
	 * retryView turns showRetryView and hideRetryView into no-ops.
	 */
	public void addRetryView(View retryView, int retryviewId) {
		if (retryView != null) {
			View retryBtnView = retryView.findViewById(retryviewId);
			if (retryBtnView != null) {
				retryBtnView.setOnClickListener(mRetryOnClickListener);
			}

		}
		this.mRetryView = retryView;
	}

	/**
	 * Public footer adds are ignored, so only the views added by the show methods are counted by
	 * the footer-count checks.
	 */
	@Override
	public void addFooterView(View v) {

	}

	@Override
	public void hideLoadingView() {
		// removeFooterView is given this exact view, so if the retry footer is the one attached,
		// nothing is removed.
		if (mLoadingView != null && getFooterViewsCount() > 0) {
			removeFooterView(mLoadingView);
		}
	}

	@Override
	public void showLoadingView() {
		// Only added when no footer is present, so repeat calls never stack a second
		// loading footer.
		if (mLoadingView != null && getFooterViewsCount() == 0) {

			// Added with null data and as not selectable, then selection moves to the new last row
			// so the footer scrolls into view.
			super.addFooterView(mLoadingView, null, false);
			mLoadingView.setEnabled(false);
			mLoadingView.setClickable(false);
			setSelection(getCount() - 1);
		}

	}

	@Override
	public void showRetryView(int type) {

	}

	@Override
	public void hideRetryView() {
		if (mRetryView != null && getFooterViewsCount() > 0) {
			removeFooterView(mRetryView);
		}

	}

	@Override
	public void showRetryView() {
		// Follows the same single-footer rule as showLoadingView, so while the loading footer is
		// attached the retry footer is not added.
		if (mRetryView != null && getFooterViewsCount() == 0) {

			super.addFooterView(mRetryView, null, false);
			setSelection(getCount() - 1);
		}

	}

	@Override
	public void onNetworkStateChange(boolean isAvailable) {

	}

	public interface OnLoadMoreListener {
		void onLoadMore(int totalItemCount);
	}

	/**
	 * 
	 *            底部显示loading
	 */
	class LoadingView extends LinearLayout {
		/**
		 * Builds a centered row: a 25dp spinner with 20px margins on every side, followed by a
		 * 15sp label.
		 */
		public LoadingView(Context context) {
			this(context, null);
		}

		public LoadingView(Context context, AttributeSet attrs) {
			super(context, attrs);

			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER);
			ProgressBar progressBar = new ProgressBar(context, null,
					android.R.attr.progressBarStyle);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = 20;
			params.rightMargin = 20;
			params.bottomMargin = 20;
			params.topMargin = 20;
			params.width = DisplayUtil.dip2px(context, 25);
			params.height = DisplayUtil.dip2px(context, 25);
			addView(progressBar, params);

			TextView loadingText = new TextView(context);
			// "15sp" is parsed by styleText into size 15 with unit COMPLEX_UNIT_SP.
			styleText(loadingText, "15sp");
			loadingText.setGravity(Gravity.CENTER);
			loadingText.setText("正在加载...");
			loadingText.setTextColor(getResources().getColor(android.R.color.black));
			addView(loadingText);
		}

	}

	/**
	 * 
	 *            底部尝试
	 */
	class RetryView extends LinearLayout {
		private Button retryBtn;

		public RetryView(Context context) {
			this(context, null);
		}

		/**
		 * The label has weight 1 and takes the spare width, which pushes the button to the right
		 * end.
		 */
		public RetryView(Context context, AttributeSet attrs) {
			super(context, attrs);

			setOrientation(LinearLayout.HORIZONTAL);

			TextView loadFailTextView = new TextView(context);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			loadFailTextView.setLayoutParams(params);
			loadFailTextView.setText("连接失败");
			loadFailTextView.setTextColor(getResources().getColor(android.R.color.black));
			addView(loadFailTextView);

			retryBtn = new Button(context);
			// The fixed id is what init passes to addRetryView so findViewById can locate this
			// button.
			retryBtn.setId(272);
			retryBtn.setText("重试");
			retryBtn.setTextColor(getResources().getColor(android.R.color.black));
			addView(retryBtn);
		}

		public int getRetryBtnId() {
			return retryBtn.getId();
		}
	}

	
	/**
	 * Group 1 is an unsigned number such as "15" or ".5"; group 2 is an optional unit, and any
	 * non-word characters may come between them, so "12 px" also matches.
	 */
	public static final Pattern SIZED_VALUE = Pattern
			.compile("([0-9]*\\.?[0-9]+)\\W*(px|dp|dip|sp|sip|mm|pt|in)?");

	public static void styleText(TextView tv, String fontSize) {
		tv.setTextSize(getSizeUnits(fontSize), getSize(fontSize));
	}

	/**
	 * Returns 15 when size is null or does not fully match, e.g. "large" gives 15 and " 9.5dp "
	 * gives 9.5.
	 */
	public static float getSize(String size) {
		float fontSize = 15f;

		if (size != null) {
			Matcher m = SIZED_VALUE.matcher(size.trim());
			if (m.matches()) {
				fontSize = Float.parseFloat(m.group(1));
			}
		}

		return fontSize;
	}

	/**
	 * Defaults to pixels when size is null, does not match, or has no unit: "15sp" gives
	 * COMPLEX_UNIT_SP, while "15" leaves group 2 null and gives COMPLEX_UNIT_PX.
	 */
	public static int getSizeUnits(String size) {
		int fontUnits = TypedValue.COMPLEX_UNIT_PX;

		if (size != null) {
			Matcher m = SIZED_VALUE.matcher(size.trim());
			if (m.matches() && m.groupCount() == 2) {
				String groupStr = m.group(2);
				if ("px".equals(groupStr)) {
					fontUnits = TypedValue.COMPLEX_UNIT_PX;
				} else if ("pt".equals(groupStr)) {
					fontUnits = TypedValue.COMPLEX_UNIT_PT;
				} else if ("dp".equals(groupStr) || "dip".equals(groupStr)) {
					fontUnits = TypedValue.COMPLEX_UNIT_DIP;
				} else if ("sp".equals(groupStr) || "sip".equals(groupStr)) {
					fontUnits = TypedValue.COMPLEX_UNIT_SP;
				} else if ("pt".equals(groupStr)) {
					fontUnits = TypedValue.COMPLEX_UNIT_PT;
				} else if ("mm".equals(groupStr)) {
					fontUnits = TypedValue.COMPLEX_UNIT_MM;
				} else if ("in".equals(groupStr)) {
					fontUnits = TypedValue.COMPLEX_UNIT_IN;
				}
			}
		}
		return fontUnits;
	}
}
