/*
 * A ViewPager whose paging can be switched off. While it is disabled, both touch hooks return
 * false without calling ViewPager, so gestures are neither intercepted nor consumed. It starts
 * enabled.
 */
package com.cylalix.hxx.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EnableViewPager extends ViewPager {
	private boolean isEnable = true;

	public EnableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnableViewPager(Context context) {
		this(context, null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (isEnable) {
			return super.onInterceptTouchEvent(event);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnable) {
			return super.onTouchEvent(event);
		}
		return false;
	}

	public void setViewPagerEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

}
