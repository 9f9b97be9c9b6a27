/*
 * Supplies ViewPager pages for a list of items, inflating one advert layout per position and
 * caching it by position so that a returning page reuses its view. For AdBean items with a
 * non-empty image URL, the page's WebImageView loads that URL asynchronously, falling back to an
 * error drawable. Other item types get the bare layout. The instantiate and destroy callbacks add
 * pages to the pager and remove them.
 */
package com.cylalix.hxx.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cylalix.hxx.R;
import com.cylalix.hxx.bean.AdBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.view.WebImageView;

import java.util.List;
import java.util.WeakHashMap;

public class AdViewAdapter<T> extends PagerAdapter {
	private LayoutInflater mInflater;
	/**
	 * Page views keyed by position, held in a WeakHashMap, so an entry may disappear and the page
	 * is then inflated again.
	 */
	private WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();
	private List<T> items;
	private Context mContext;

	private String cmsid;
	private DisplayImageOptions options;

	public AdViewAdapter(Context context, List<T> ads, DisplayImageOptions options) {
		mContext = context;
		items = ads;
		this.options = options;
		mInflater = LayoutInflater.from(mContext);
	}

	public String getCmsid() {
		return cmsid;
	}

	public void setCmsid(String cmsid) {
		this.cmsid = cmsid;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object returned by instantiateItem is the view itself, so an identity
		// comparison is enough.
		return view == (View) object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = map.get(position);
		T t = items.get(position);

		if (view == null) {
			view = mInflater.inflate(R.layout.advert, null);
			WebImageView image = (WebImageView) view.findViewById(R.id.adimage);

			if (t instanceof AdBean) {
				final AdBean temp1 = (AdBean) t;
				if (!TextUtils.isEmpty(temp1.getImg())) {
					LogUtils.d("HXX", "temp1.getImg() = " + temp1.getImg());
					image.setURLAsync(temp1.getImg(), R.drawable.error);
				}

				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

			}

			((ViewPager) container).addView(view, 0);
			map.put(position, view);
		}

		else {
			((ViewPager) container).addView(view, 0);
		}

		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

}
