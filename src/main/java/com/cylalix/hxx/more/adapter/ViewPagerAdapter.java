/*
 * Lets a ViewPager show a fixed list of prebuilt views. Pages are added to and removed from the
 * container but never recreated, and each view serves as its own page key.
 */
package com.cylalix.hxx.more.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a list of ready-made page views, one page per view.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> listViews;

    public ViewPagerAdapter(List<View> listViews) {
        this.listViews = listViews;
    }

    @Override
    public int getCount() {
        return listViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is added as it is. This relies on destroyItem having removed it from the
        // container before the pager shows that position again.
        container.addView(listViews.get(position));
        return listViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A plain identity check works because instantiateItem returns the view itself as the key.
        return view == object;
    }
}
