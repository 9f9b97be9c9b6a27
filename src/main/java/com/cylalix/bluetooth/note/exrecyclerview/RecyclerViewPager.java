/*
 * Turns a RecyclerView into a pager with a PagerSnapHelper and keeps the current page in a cached
 * field. A jump through scrollToPosition notifies listeners at once. Swipes and smooth scrolls
 * record the page when scrolling starts and notify when scrolling goes idle, using the snapped
 * item. Listeners hear only real changes.
 */
package com.cylalix.bluetooth.note.exrecyclerview;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 按页滑动的 RecyclerView: 每次停在一项上(居中)，记住当前页，翻页后通知 OnPageChangedListener
 */
public class RecyclerViewPager extends RecyclerView {

	private final PagerSnapHelper snapHelper = new PagerSnapHelper();
	private List<OnPageChangedListener> mOnPageChangedListeners;
	private int mCurrentPosition = 0;

	public interface OnPageChangedListener {
		void OnPageChanged(int oldPosition, int newPosition);
	}

	public RecyclerViewPager(Context context) {
		this(context, null);
	}

	public RecyclerViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		snapHelper.attachToRecyclerView(this);
	}

	public void addOnPageChangedListener(OnPageChangedListener listener) {
		if (mOnPageChangedListeners == null) {
			mOnPageChangedListeners = new ArrayList<OnPageChangedListener>();
		}
		mOnPageChangedListeners.add(listener);
	}

	/**
	 * 当前页: 滑动停下时居中的那一项
	 */
	public int getCurrentPosition() {
		// Refreshed only when scrolling has stopped and a snap view exists; otherwise the last
		// known value is returned, so it can lag behind during a scroll.
		if (getScrollState() == SCROLL_STATE_IDLE && getLayoutManager() != null) {
			View snapView = snapHelper.findSnapView(getLayoutManager());
			if (snapView != null) {
				int position = getChildAdapterPosition(snapView);
				if (position != NO_POSITION) {
					mCurrentPosition = position;
				}
			}
		}
		return mCurrentPosition;
	}

	@Override
	public void scrollToPosition(int position) {
		// A jump produces no scroll gesture, so it is reported right here; going from page 0 to
		// page 5 gives OnPageChanged(0, 5).
		int oldPosition = getCurrentPosition();
		mCurrentPosition = position;
		super.scrollToPosition(position);
		notifyPageChanged(oldPosition, position);
	}

	@Override
	public void smoothScrollToPosition(int position) {
		super.smoothScrollToPosition(position);
	}

	/**
	 * -1 means no scroll is in progress.
	 */
	private int mPositionBeforeScroll = -1;

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state == SCROLL_STATE_DRAGGING || state == SCROLL_STATE_SETTLING) {
			// Recorded only on the first busy state, so a drag followed by settling still compares
			// against the page from before the drag.
			if (mPositionBeforeScroll < 0) {
				mPositionBeforeScroll = mCurrentPosition;
			}
		} else if (state == SCROLL_STATE_IDLE) {
			// For example, on page 2 a swipe records 2; if the snapped item at idle is 3,
			// listeners receive (2, 3).
			int oldPosition = mPositionBeforeScroll < 0 ? mCurrentPosition : mPositionBeforeScroll;
			mPositionBeforeScroll = -1;
			notifyPageChanged(oldPosition, getCurrentPosition());
		}
	}

	private void notifyPageChanged(int oldPosition, int newPosition) {
		if (oldPosition == newPosition || mOnPageChangedListeners == null) {
			return;
		}
		// Iterates over a copy, so a listener may add other listeners during the callback.
		for (OnPageChangedListener listener : new ArrayList<OnPageChangedListener>(mOnPageChangedListeners)) {
			listener.OnPageChanged(oldPosition, newPosition);
		}
	}
}
