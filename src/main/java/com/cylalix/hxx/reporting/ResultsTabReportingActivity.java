/*
 * Shows a swipeable tab strip of score reports, one ResultsReportingFragment per exam paper in the
 * AchievementListBean passed in the intent. The first paper in that list is left out. Each page
 * receives its paper's ep_id and the package id shared by all pages. The pager opens at the
 * PagerIndex extra, which counts positions after the first paper is dropped. Each fragment loads
 * its own data when its page becomes visible.
 */
package com.cylalix.hxx.reporting;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import com.viewpagerindicator.TabPageIndicator;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.more.bean.AchievementListBean;
import com.cylalix.hxx.more.bean.AchievementSubjectListBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ResultsTabReportingActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.left_btn)
	private ImageView mBack;//返回部分
	@ViewInject(R.id.title)
	private TextView mTitle;//标题
	@ViewInject(R.id.right_btn)
	private ImageView right_btn;
	private AchievementListBean mAchievementListBean;
	private List<AchievementSubjectListBean> mSubjectList;
	private TabPageIndicatorAdapter adapter;

	private ViewPager pager;

	private TabPageIndicator indicator;

	private View navigation_view;
	private View status_view;
	private int pagerIndex ;
	private String packageId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉系统自带标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.results_tab_reporting);
		x.view().inject(this);
		initTitle();

		mAchievementListBean = (AchievementListBean) getIntent()
				.getSerializableExtra("AchievementListBean");
		packageId = getIntent().getStringExtra("packageId");
		// Indexes the trimmed list, so 0 selects the paper that was second in the intent's list.
		pagerIndex = getIntent().getIntExtra("PagerIndex",0);
		if (mAchievementListBean != null) {
			// The first entry of the passed list is dropped before tabs are built. It is dropped
			// from a copy, so the intent's bean keeps it when the screen is built again; it throws
			// if the list is empty.
			mSubjectList = new ArrayList<AchievementSubjectListBean>(mAchievementListBean.getUserExamPaperList());
			mSubjectList.remove(0);
			adapter = new TabPageIndicatorAdapter(getSupportFragmentManager(),
					mSubjectList);
			pager = (ViewPager) findViewById(R.id.pager);
			pager.setAdapter(adapter);
			indicator = (TabPageIndicator) findViewById(R.id.indicator);
			indicator.setViewPager(pager);
			// All three callbacks are empty, and data loading on page change is left to the
			// fragments' visibility hook.
			indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int arg0) {
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
			// Runs after the adapter and indicator are attached, so the indicator highlights the
			// requested tab.
			pager.setCurrentItem(pagerIndex);
		}

	}

	@SuppressLint("NewApi")
	private void initTitle() {
		setTintResource(R.drawable.bg_top);
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = (View) findViewById(R.id.navigation_view);
			status_view = (View) findViewById(R.id.status_view);
			int statusheight = this.getStatusHeight(this);
			int navigationheight = this.getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}
		mTitle.setText("成绩报告");
		right_btn.setVisibility(View.GONE);
		mBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn://返回
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Creates a fresh fragment for each position from the trimmed paper list.
	 */
	class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
		List<AchievementSubjectListBean> mAccountInformation;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		public TabPageIndicatorAdapter(FragmentManager fragmentManager,
				List<AchievementSubjectListBean> list) {
			super(fragmentManager);
			mAccountInformation = list;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new ResultsReportingFragment();
			Bundle mBundle = new Bundle();
			// The modulo leaves every position below getCount unchanged. packageId is read from
			// the activity field each time a fragment is created.
			mBundle.putString("ep_id", mAccountInformation.get(position
					% mAccountInformation.size()).getEp_id());
			mBundle.putString("packageId",packageId);
			fragment.setArguments(mBundle);
			return fragment;

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The cast means every page this adapter supplies must be a ResultsReportingFragment.
			ResultsReportingFragment f = (ResultsReportingFragment) super.instantiateItem(container, position);
			return f;
		}
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager rebuild every page whenever the adapter
			// reports a data change.
			return PagerAdapter.POSITION_NONE;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return mAccountInformation.get(position
					% mAccountInformation.size()).getEp_subject_name();
		}

		@Override
		public int getCount() {
			return mAccountInformation.size();
		}
	}
}
