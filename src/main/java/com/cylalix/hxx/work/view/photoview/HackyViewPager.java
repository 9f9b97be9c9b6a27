package com.cylalix.hxx.work.view.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cylalix.hxx.work.view.SpringBackViewPager;

/**
 * 图片预览的 ViewPager: 图片缩放手势与翻页同时发生时 ViewPager 会抛出 IllegalArgumentException, 这里吞掉
 */
public class HackyViewPager extends SpringBackViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
