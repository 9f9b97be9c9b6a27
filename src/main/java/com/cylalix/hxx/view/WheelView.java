/*
 * Three-row selection wheel built on a vertical ScrollView. setItems fills an inner vertical
 * layout with one text row per item plus OFFSET blank rows at each end, and onMeasure fixes the
 * height to three rows. Each scroll change derives the selected index from the offset and
 * recolours the rows. After a touch ends, a polling task waits until scrolling stops and then
 * snaps to the selected row. Item i is in the middle exactly when the offset is i times the row
 * height.
 */
package com.cylalix.hxx.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker wheel: a vertical list of texts of which three rows show; the middle row is the
 * selected one. After a scroll the wheel settles on the nearest row.
 */
public class WheelView extends ScrollView {

	/** Empty rows above the first and below the last item, so each item can reach the middle. */
	private static final int OFFSET = 1;
	private static final int COLOR_SELECTED = Color.parseColor("#0288ce");
	private static final int COLOR_NORMAL = Color.parseColor("#bbbbbb");

	private LinearLayout mItemsLayout;
	private List<String> mItems = new ArrayList<String>();
	/**
	 * Height of one row, taken from the first row ever created and kept for the life of the view;
	 * 0 until setItems first runs.
	 */
	private int mItemHeight;
	private int mSelectedIndex;

	/** Settles on the nearest row once the scroll position has stopped changing. */
	private final Runnable mScrollerTask = new Runnable() {
		// Starts at -1, so the first run always waits one more 50 ms round before snapping.
		private int lastY = -1;

		@Override
		public void run() {
			int y = getScrollY();
			// Scrolling counts as finished when two samples 50 ms apart match, which also covers a
			// fling that goes on after the finger lifts.
			if (y != lastY) {
				lastY = y;
				postDelayed(this, 50);
				return;
			}
			lastY = -1;
			if (mItemHeight > 0) {
				// onScrollChanged has already set mSelectedIndex from the offset, so this only
				// finishes the motion to the row boundary.
				smoothScrollTo(0, mSelectedIndex * mItemHeight);
			}
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		addView(mItemsLayout);
	}

	/**
	 * Replaces the rows with items and selects the first.
	 */
	public void setItems(List<String> items) {
		mItems.clear();
		mItems.addAll(items);
		mItemsLayout.removeAllViews();
		// Blank rows at each end let the first and last items reach the middle row.
		for (int i = 0; i < OFFSET; i++) {
			mItemsLayout.addView(createItemView(""));
		}
		for (String item : mItems) {
			mItemsLayout.addView(createItemView(item));
		}
		for (int i = 0; i < OFFSET; i++) {
			mItemsLayout.addView(createItemView(""));
		}
		// Offset 0 puts item 0 in the middle, which matches the reset index.
		mSelectedIndex = 0;
		scrollTo(0, 0);
		refreshItemColors();
		requestLayout();
	}

	/**
	 * Index in the items of the row in the middle.
	 */
	public int getSeletedIndex() {
		return mSelectedIndex;
	}

	private TextView createItemView(String text) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setGravity(Gravity.CENTER);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		tv.setPadding(padding, padding, padding, padding);
		tv.setText(text);
		// Only the first row created, which is a blank one, is measured; every row shares its
		// padding, single line and text size, so its height stands for all.
		if (mItemHeight == 0) {
			tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mItemHeight = tv.getMeasuredHeight();
		}
		return tv;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mItemHeight > 0) {
			// Three rows tall with OFFSET 1: for example, 48 px rows give a 144 px view.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mItemHeight * (OFFSET * 2 + 1),
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mItemHeight > 0 && !mItems.isEmpty()) {
			// Picks the nearest row. Example: with 48 px rows, an offset of 70 gives round(1.46) =
			// 1 and an offset of 73 gives round(1.52) = 2.
			int index = Math.round((float) t / mItemHeight);
			// Kept within 0..size-1; with no items the check above skips the update.
			mSelectedIndex = Math.max(0, Math.min(index, mItems.size() - 1));
			refreshItemColors();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Removing any pending run first keeps only one polling chain alive.
			removeCallbacks(mScrollerTask);
			post(mScrollerTask);
		}
		return super.onTouchEvent(ev);
	}

	private void refreshItemColors() {
		for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
			TextView tv = (TextView) mItemsLayout.getChildAt(i);
			// Child i shows item i - OFFSET, so the highlighted child is the selected index plus
			// OFFSET.
			tv.setTextColor(i == mSelectedIndex + OFFSET ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}
}
