package com.cylalix.hxx.work.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可下拉刷新并自动加载更多的列表
 */
public class ArchivesPullToRefreshAutoLoadListView extends ArchivesAutoListView {

	public ArchivesPullToRefreshAutoLoadListView(Context context) {
		super(context);
	}

	public ArchivesPullToRefreshAutoLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
