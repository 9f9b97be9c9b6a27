/*
 * Full-screen image viewer that reads an ImagePackage and a start index from the launching Intent,
 * then shows one SlidePreviewImageFragment per URL in a HackyViewPager. initData must run before
 * initViews, because initViews reads mUrls, mIndex and the file names. The page listener keeps
 * mIndex and the pager's current index in step and redraws the title on each page change.
 */
package com.cylalix.hxx.work.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.work.guidance.bean.ImagePackage;
import com.cylalix.hxx.work.view.photoview.HackyViewPager;

import java.util.List;

public class SlidePreviewImageActivity extends FragmentActivity implements
		View.OnClickListener {

	private HackyViewPager mViewPager;
	private int mIndex = 0;
	private String action;
	private ImagePackage mImagePackage;
	private List<String> mUrls;
	private List<String> mFileNameList;
	private RelativeLayout mTopBar;
	private ImageButton mBackBtn;
	private TextView mPicTitleTv;
	TextView mAnswerTView;
	TextView mRearView;
	TextView mRateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_preview_image_activity);
		initData();
		initViews();

	}

	private void initData() {
		Intent data = getIntent();
		if (data != null) {
			mImagePackage = (ImagePackage) data
					.getSerializableExtra("imagePackage");
			mIndex = data.getIntExtra("index", 0);
			action = data.getStringExtra("action");
			// mUrls must end up non-null, because initViews and setTitleView call size() on it.
			mUrls = mImagePackage.getUrls();
			mFileNameList = mImagePackage.getFileNameList();
		}
	}

	private void initViews() {
		mViewPager = (HackyViewPager) findViewById(R.id.viewpage);
		mTopBar = (RelativeLayout) findViewById(R.id.top_bar_layout);
		mPicTitleTv = (TextView) findViewById(R.id.pic_title);

		setTitleView(mIndex);
		mViewPager.setAdapter(new PhotoViewAdapter(getSupportFragmentManager(),
				mUrls));
		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageSelected(int position) {
						mViewPager.setCurrentIndex(position);
						mIndex = position;
						setTitleView(mIndex);
					}
				});
		// For a nonzero index this fires onPageSelected, which sets the title again; for index 0
		// no change event occurs, so the direct setCurrentIndex call keeps the pager in step.
		mViewPager.setCurrentItem(mIndex);
		mViewPager.setCurrentIndex(mIndex);
		mViewPager.setPagerCount(mUrls.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * FragmentStatePagerAdapter keeps only saved state for pages that are off screen, not every
	 * fragment; the URL list is kept by reference.
	 */
	class PhotoViewAdapter extends FragmentStatePagerAdapter {

		private List<String> urlList;

		public PhotoViewAdapter(FragmentManager fm, List<String> urls) {
			super(fm);
			urlList = urls;
		}

		@Override
		public Fragment getItem(int index) {
			return SlidePreviewImageFragment.newInstance(urlList.get(index));

		}

		@Override
		public int getCount() {
			return urlList.size();
		}

	}

	/**
	 * The file name list needs an entry for every page index. A non-empty package title then
	 * overrides the text: with title "Scan", 3 URLs and mIndex 1 it shows "Scan(2/3)", and with
	 * one URL just "Scan". The counter reads mIndex, not index, so callers set mIndex first.
	 */
	private void setTitleView(int index) {
		if (mFileNameList == null) {
			mTopBar.setVisibility(View.GONE);
		} else {
			mTopBar.setVisibility(View.VISIBLE);
			String currentTitle = mFileNameList.get(index);
			mPicTitleTv.setText(currentTitle);
		}
		if (!TextUtils.isEmpty(mImagePackage.getTitle())) {
			// the back button is never looked up, so it may be absent
			if (mBackBtn != null) {
				mBackBtn.setVisibility(View.VISIBLE);
			}
			String format = mImagePackage.getTitle() + "(%s/%s)";
			if (mUrls.size() == 1) {// 只有一张图片
				mPicTitleTv.setText(mImagePackage.getTitle());
			} else if (mUrls.size() > 1) {
				mPicTitleTv.setText(String.format(format, String.valueOf(mIndex + 1),
						String.valueOf(mUrls.size())));
			}
		}

	}
}
