/*
 * Wraps a horizontal paging container so callers get screen changes through
 * OnScreenChangeListener; setScreenChangeListener registers an adapter that forwards each reported
 * index unchanged.
 */
package com.cylalix.bluetooth.note.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cylalix.hxx.view.MyScrollLayout;
import com.cylalix.hxx.view.OnViewChangeListener;

/**
 * 横向分屏滑动的容器: 每个子视图占满一屏，左右拖动或快速滑动后停在某一屏，换屏时回调 screenIndex
 */
public class ScrollLayout extends MyScrollLayout {

	public interface OnScreenChangeListener {
		void screenIndex(int index);
	}

	public ScrollLayout(Context context) {
		super(context);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Replaces any earlier listener; listener must not be null, since it is called without a
	 * check.
	 */
	public void setScreenChangeListener(final OnScreenChangeListener listener) {
		SetOnViewChangeListener(new OnViewChangeListener() {
			@Override
			public void OnViewChange(int view) {
				listener.screenIndex(view);
			}
		});
	}
}
