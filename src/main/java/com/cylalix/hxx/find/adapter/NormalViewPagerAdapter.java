/*
 * Feeds a fixed list of prebuilt views to a ViewPager. Each page object is the view itself, so
 * isViewFromObject compares identity. instantiateItem adds the view to the container and
 * destroyItem removes it again.
 */
package com.cylalix.hxx.find.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 固定页面的 ViewPager 适配器，每页是传入的一个视图
 */
public class NormalViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public NormalViewPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent. Because destroyItem detaches it, the same view can be
		// added again when its page returns.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
}
