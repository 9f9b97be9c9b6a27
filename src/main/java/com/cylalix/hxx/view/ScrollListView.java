/*
 * Subclass of MyListView that adds no behaviour of its own; each constructor only passes its
 * arguments to the matching MyListView constructor.
 */
package com.cylalix.hxx.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List shown in full inside a scrolling page (the home page lists); the same as
 * {@link MyListView}.
 */
public class ScrollListView extends MyListView {

	public ScrollListView(Context context) {
		super(context);
	}

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
