/*
 * A ViewPager for use inside another pager. On each key event, intercept check and touch event it
 * asks the outer pager given to setPagerView to stop intercepting the current gesture, so swipes
 * here move this pager rather than the outer one.
 */
package com.cylalix.hxx.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class AdvertNewView extends ViewPager {

	private ViewPager viewPager;

	public AdvertNewView(Context context) {
		this(context, null);
	}

	public AdvertNewView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Until this is called the field stays null, and the three overrides only delegate to
	 * ViewPager.
	 */
	public void setPagerView(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (viewPager != null) {
			viewPager.requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (viewPager != null) {
			viewPager.requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (viewPager != null) {
			viewPager.requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(ev);
	}

}
