/*
 * Web view that never handles touches itself: onTouchEvent always returns false, so events go back
 * to its parents, such as a list that handles clicks and scrolling.
 */
package com.cylalix.hxx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView for question HTML inside list rows, headers and footers: it shows its whole content
 * and leaves touches to the list, so row clicks and list scrolling still work over it.
 */
public class MyWebView extends WebView {

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Because super is never called, the page inside cannot be scrolled, tapped or zoomed by
		// touch.
		return false;
	}
}
