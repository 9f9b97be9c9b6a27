/*
 * Pull-to-refresh layout that also drives load-more for one ListView. setAdapter registers the
 * layout as the list's scroll listener; when scrolling stops with the last row visible, it shows a
 * footer row and calls the load-more listener. The footer stays until setLoading(false), and
 * isLoading keeps a second load from starting meanwhile. The static canLoad flag, an active
 * refresh or a missing listener also hold loading off. setAdapter must be called before
 * setLoading, which uses the list that setAdapter stores.
 */
package com.cylalix.hxx.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * SwipeRefreshLayout around a ListView that also loads more: when the list comes to rest with its
 * last row shown, OnLoadMoreListener.onLoadMore() is called and a loading row is shown at the
 * bottom until setLoading(false). The static canLoad switches load-more off for every such layout
 * (the screens clear it on their last page and set it back when leaving).
 */
public class SwipeRefreshAndMoreLoadLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	/**
	 * Static, so one value is shared by every instance of this layout in the process.
	 */
	public static boolean canLoad = true;

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private ListView mListView;
	private LinearLayout mFooterView;
	private TextView mFooterText;
	private OnLoadMoreListener mOnLoadMoreListener;
	/**
	 * Mirrors whether the footer is attached; setLoading acts only on a change, so the footer is
	 * never added twice or removed when it is absent.
	 */
	private boolean isLoading = false;

	public SwipeRefreshAndMoreLoadLayout(Context context) {
		super(context);
		initFooter(context);
	}

	public SwipeRefreshAndMoreLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	private void initFooter(Context context) {
		// 10 dp converted to pixels and rounded to the nearest: at density 2.0 this gives (int)
		// 20.5 = 20.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
		mFooterView = new LinearLayout(context);
		mFooterView.setOrientation(LinearLayout.HORIZONTAL);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, padding, 0, padding);
		// The small spinner and the text sit side by side, centred, as the footer row.
		mFooterView.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		mFooterText = new TextView(context);
		mFooterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mFooterText.setPadding(padding, 0, 0, 0);
		mFooterText.setText("正在加载");
		mFooterView.addView(mFooterText);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	/**
	 * Binds adapter to listView (a child of this layout) and watches its scrolling for load-more.
	 */
	public void setAdapter(ListView listView, ListAdapter adapter) {
		mListView = listView;
		// Added before setAdapter so the list wraps the adapter for footers, then hidden until a
		// load starts.
		mListView.addFooterView(mFooterView, null, false);
		mListView.setAdapter(adapter);
		mListView.removeFooterView(mFooterView);
		// Replaces any scroll listener already set on the list.
		mListView.setOnScrollListener(this);
	}

	/**
	 * Shows (true) or hides (false) the loading row.
	 */
	public void setLoading(boolean loading) {
		if (isLoading == loading) {
			return;
		}
		isLoading = loading;
		if (loading) {
			mListView.addFooterView(mFooterView, null, false);
		} else {
			mListView.removeFooterView(mFooterView);
		}
	}

	/**
	 * Text of the loading row.
	 */
	public void setLoadingContext(String text) {
		mFooterText.setText(text);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only an idle list triggers a load, so a fling still in progress does not. getCount
		// includes header and footer rows, so the position compared is that of the last row of any
		// kind.
		if (scrollState == SCROLL_STATE_IDLE && canLoad && !isLoading && !isRefreshing()
				&& mOnLoadMoreListener != null && view.getCount() > 0
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// The footer is shown before the listener is called, so a load that finishes at once
			// and calls setLoading(false) still removes it.
			setLoading(true);
			mOnLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
