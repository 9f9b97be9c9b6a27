/*
 * Full-screen image viewer fed by the "urls" string list in the launching intent. The list is
 * copied into mListData and shown in a Gallery through PageAdapter, which drops the first and last
 * character of each entry to get the URL and labels each item "n/total". setCurrentImageView loads
 * the image for the page at currentPage through Universal Image Loader and resizes the view to
 * keep the bitmap's aspect ratio. MyOnPageChangeListener keeps currentPage in step with the
 * selected page before calling it.
 */
package com.cylalix.hxx.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.more.adapter.ViewPagerAdapter;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.view.MyScrollView;
import com.cylalix.hxx.view.ViewPager;
import com.cylalix.hxx.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShowImgActivity extends BaseActivity {

	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private Gallery gallery;

	@ViewInject(R.id.viewPager_uc_new_stu_big_pic)
	private ViewPager mViewPager;

	private WebImageView img_current;

	private RelativeLayout layout_current;

	private ArrayList<View> listViews = new ArrayList<View>();
	private List<String> mListData = null;
	private ViewPagerAdapter mAdapter;
	protected DisplayImageOptions defaultOptions;

	private TextView mPosition;
	private int currentPage = 0;
	private int count = 0;
	/**
	 * Target width in pixels for a loaded image; the height is derived from the bitmap's aspect
	 * ratio in onLoadingComplete.
	 */
	public int diaplayWidth = 320;
	public int diaplayHeight = 480;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_img);
		// Called after setContentView so the window fills the screen in both directions.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		x.view().inject(this);

		init();

	}

	private void init(){

		gallery = (Gallery) findViewById(R.id.gallery1);

		// The intent must carry a "urls" list; addAll below needs it non-null.
		urls = getIntent().getStringArrayListExtra("urls");



		mListData = new ArrayList<>();
		mListData.addAll(urls);
		LogUtils.d("HXX", "mListData.size = " + mListData.size());
		for (int i = 0; i < mListData.size(); i++) {
			LogUtils.d("HXX", "mListData.size = " + mListData.get(i).toString());
		}
		count = mListData.size();
		defaultOptions = new DisplayImageOptions.Builder().build();

		// The adapter is set only when there is at least one URL, so an empty list leaves the
		// Gallery without one.
		if (mListData != null && mListData.size() > 0) {
			PageAdapter pageAdapter = new PageAdapter(ShowImgActivity.this,
					mListData);
			gallery.setAdapter(pageAdapter);
		}

	}

	/**
	 * 设置当前显示图片
	 */
	private void setCurrentImageView(String urls) {
		// Expects each page in listViews to be a MyScrollView whose first child is a
		// RelativeLayout wrapping the item view, and reads the page at currentPage.
		layout_current = (RelativeLayout) ((MyScrollView) listViews.get(currentPage)).getChildAt(0);
		View mView = (View) layout_current.getChildAt(0);

		img_current = (WebImageView) mView.findViewById(R.id.imageView1);
		mPosition = (TextView) mView.findViewById(R.id.tv_des);
		img_current.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				return false;
			}
		});
		// Drops the first and last character of the entry before loading, so each entry needs at
		// least two characters or substring throws.
		mImageLoader.displayImage(urls.substring(1, urls.length() - 1), img_current, defaultOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
												FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
												  Bitmap arg2) {
						if (arg2 != null) {
							int bitmapHeight = arg2.getHeight();
							int bitmapWidth = arg2.getWidth();
							// The multiplication runs before the integer division; for example, an
							// 800×600 bitmap at width 320 gives a height of 320*600/800 = 240. The
							// view is then centred in its parent.
							RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
									diaplayWidth, diaplayWidth * bitmapHeight
									/ bitmapWidth);
							param.addRule(RelativeLayout.CENTER_IN_PARENT);
							img_current.setLayoutParams(param);
						}

					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
	}


	/**
	 * viewpage滑动监听
	 */
	private class MyOnPageChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// currentPage is set first because setCurrentImageView picks its page from listViews
			// by this index.
			currentPage = position;
			setCurrentImageView(mListData.get(position).toString());
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Gallery adapter over the URL strings; each item's id is its position.
	 */
	class PageAdapter extends BaseAdapter

	{
		private List<String> list;
		LayoutInflater inflater;

		public PageAdapter(Context context, List<String> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Holds an item's child views so that recycled rows skip findViewById.
		 */
		private class HolserView {
			WebImageView imgv_img;
			TextView tv_des;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			HolserView holder = null;

			// A new row is inflated only when no recycled view is given; otherwise the holder
			// stored in its tag is reused.
			if (arg1 == null) {
				arg1 = inflater.inflate(R.layout.item_page, null);
				holder = new HolserView();
				holder.tv_des = (TextView) arg1.findViewById(R.id.tv_des);
				holder.imgv_img = (WebImageView) arg1
						.findViewById(R.id.imageView1);
				arg1.setTag(holder);
			} else {
				holder = (HolserView) arg1.getTag();

			}

			String multiPicInfos = list.get(arg0).toString();
			// Loads the entry without its first and last character, falling back to the error
			// drawable.
			holder.imgv_img.setURLAsync(multiPicInfos.substring(1,
					multiPicInfos.length() - 1), R.drawable.error);
			// Shows a 1-based position over the total; for example, position 0 of 5 entries reads
			// "1/5".
			holder.tv_des.setText(String.valueOf(arg0 + 1) + "/"
					+ String.valueOf(list.size()));
			return arg1;
		}

	}
}
