/*
 * Scroll view that declines to take over a gesture while its sideways travel from the down point
 * is larger than its vertical travel, so a parent can handle sideways swipes. All other gestures
 * get the normal ScrollView interception.
 */
package com.cylalix.hxx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView for pages inside a horizontal pager: it takes over a gesture only when it moves more
 * up or down than sideways, so sideways swipes still reach the pager.
 */
public class MyScrollView extends ScrollView {

	private float mDownX;
	private float mDownY;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down point is kept so that each later move can be measured from where the
			// gesture began.
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a down at (100,100) and a move to (160,120) give 60 > 20, so false is
			// returned and the gesture is left to the parent.
			if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
