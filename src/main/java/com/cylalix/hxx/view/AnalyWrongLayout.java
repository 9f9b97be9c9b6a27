/*
 * Lays out views from an adapter in a staggered two-column grid and passes their clicks to an
 * AdapterView-style item listener. setAdapter clears the children and builds one view per adapter
 * position, tagging each view with its index. onMeasure sizes the group from the first child's
 * scaled height. onLayout places children in pairs, left then right. Both passes measure each
 * child unconstrained and scale it so its width is half of the group width minus 200 px.
 */
package com.cylalix.hxx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public class AnalyWrongLayout extends ViewGroup {

	private AdapterView.OnItemClickListener onItemClickListener;
	private BaseAdapter adapter;

	public AnalyWrongLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnalyWrongLayout(Context context) {
		super(context);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		// Clearing first keeps one child per position when an adapter is set again.
		this.removeAllViews();
		addView();
	}

	private void addView() {
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// getView gets no convertView and no parent, so each child is built new and has no
				// layout params from this group.
				View view = adapter.getView(i, null, null);
				view.setTag(i);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onItemClickListener != null) {
							// The listener gets a null parent, the clicked child, the position
							// read back from the tag, and the child's view id as the id argument.
							onItemClickListener.onItemClick(null, view,
									(Integer) v.getTag(), v.getId());
						}
					}
				});

				addView(view);
			}

		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = 0;
		// Converts to local coordinates: r becomes the group's width, and left and top start at 0.
		r -= l;
		l = 0;
		t = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			view.measure(0, 0);
			float maxW = r - l - 200;

			// rat scales the child to half of maxW. A width of 1080 gives maxW 880, so a 440 by
			// 200 child gets rat 1.0, height 200 and width 440.
			float rat = view.getMeasuredWidth() / maxW * 2;

			int height = (int) (view.getMeasuredHeight() / rat);

			int with = (int) (0.5 * maxW);

			// even children start a new row on the left, odd ones sit half a row lower on the right
			if (i % 2 == 0) {
				count++;
				view.layout(l + 100, t, l + 100 + with, t + height);
				t = t + height;
			} else {
				// Only even children advance t. With t at 0 and a height of 200, the even child
				// spans 0 to 200 and t becomes 200, so its odd partner spans 100 to 300.
				view.layout(l + 100 + with, t - (int) (0.5 * height), l + 100
						+ with + with,
						(int) (0.5 * height) + t);
			}

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int with = 0;
		// With an UNSPECIFIED width the measured width stays 0.
		if (widthSpecMode == MeasureSpec.EXACTLY
				|| widthSpecMode == MeasureSpec.AT_MOST) {
			with = widthSpecSize;
		}
		View view = getChildAt(0);
		if (view != null) {
			view.measure(0, 0);
			float maxW = getMeasuredWidth() - 200;
			int childw = view.getMeasuredWidth();
			float rat = childw / maxW * 2;
			int height = (int) (view.getMeasuredHeight() / rat);
			// Every child is assumed to have the first child's scaled height: four children of
			// height 200 give 4*200/2+300 = 700. With no children, the size from super.onMeasure
			// stays.
			setMeasuredDimension(with, getChildCount() * height / 2 + 300);
		}
	}

}
