/*
 * Base array adapter holding the flag that ArchivesAutoListView checks before showing its loading
 * footer and requesting another page, plus a page size.
 */
package com.cylalix.hxx.work.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class ArchivesAutoLoadAdapter<T> extends ArrayAdapter<T> {
	public final static String TAG =ArchivesAutoLoadAdapter.class.getSimpleName();
	public static int APP_COUNT_PER_PAGE = 20;
	/**
	 * Starts true; set it to false after the final page to stop further requests.
	 */
	private boolean mHasMoreData = true;

	public ArchivesAutoLoadAdapter(Context context, List<T> list) {
		super(context, 0, list);
		if (list != null) {
			if (list.size() > 0 && list.size()< getAppCountPerPage()) {
			}
		}
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.mHasMoreData = hasMoreData;
	}

	public boolean hasMoreData() {
		return mHasMoreData;
	}

	public int getAppCountPerPage() {
		return APP_COUNT_PER_PAGE;
	}

	/**
	 * The field is static, so this changes the page size for every instance.
	 */
	public void setAppCountPerPage(int appCountPerPage) {
		APP_COUNT_PER_PAGE = appCountPerPage;
	}

}
