/*
 * Shows the questions of a paper one per page in a swipeable pager. It reads the JSON question
 * list, the start index and the title from the intent, and builds one student fragment per
 * question. The title's "(n/total)" counter follows the selected page. A guide overlay is shown
 * until it is tapped; after that a stored preference flag keeps it hidden on later launches.
 */
package com.cylalix.hxx.work;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.utils.DisplayUtil;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.work.bean.ExamQuestionBean;
import com.cylalix.hxx.work.view.SpringBackViewPager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 题目详情
 *
 */
public class ExamAnalyzeQuestionActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Preference key for the guide overlay; it is read with a default of true, so the guide shows
	 * until the first tap stores false.
	 */
	private static String SHOW_GUIDE="ANALYZE_QUESTION_GUIDE_SHOW";
	
	TextView titleTv;
	
	private RelativeLayout mGuideLayout;
	private SpringBackViewPager mViewPager;
	private QuestionAdapter mAdapter;
	private int mScreenWidth;
	private List<ExamQuestionBean> mQuestionList;
	private int mStudentNum;	//学生人数
	private int mPagerIndex;
	
	private String mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_analyze_question_activity);

		initData();
		initParams();
		initViews();
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		setTintResource(R.drawable.bg_top);
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
			View navigation_view=this.findViewById(R.id.navigation_view);
			View status_view=this.findViewById(R.id.status_view);
			int statusheight=getStatusHeight(this);
			int navigationheight=getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,navigationheight));
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initData(){
		Intent mIntent = getIntent();
		if (mIntent != null) {
			String questionListStr = mIntent.getStringExtra("QuestionListStr");
			// The start page defaults to 0; the list is rebuilt from the JSON extra with the same
			// list type used when it was sent.
			mPagerIndex = mIntent.getIntExtra("PagerIndex", 0);
			mTitle = mIntent.getStringExtra("Title");
			mStudentNum = mIntent.getIntExtra("StudentNum", 0);			
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<ExamQuestionBean>>(){}.getType();
			mQuestionList = gson.fromJson(questionListStr, listType);
		}
	}
	
	private void initParams(){
		mScreenWidth = DisplayUtil.getScreenWidth(this);
	}
	
	private void initViews(){
		initTitleView();
		initViewPager();
		// A setCurrentItem call to a different page raises onPageSelected, which sets the counter.
		// Index 0 is already the current page, so no event fires and the counter is set here
		// directly.
		if(mPagerIndex == 0){
			setTopIndex();
		}
		
	}
	
	private void initTitleView(){
		View leftLayout = findViewById(R.id.left_btn);
		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText(mTitle);
		
		mGuideLayout = (RelativeLayout) findViewById(R.id.layout_guide);
		mGuideLayout.setOnClickListener(this);
		if(PreferenceUtils.getInstance().getSettingBool(SHOW_GUIDE, true)){
			mGuideLayout.setVisibility(View.VISIBLE);
		}else{
			mGuideLayout.setVisibility(View.GONE);
		}
	}
	
	private void initViewPager(){
		mViewPager = (SpringBackViewPager) findViewById(R.id.viewPager);
		// The listener is registered before setCurrentItem so that the jump to the start page
		// reaches onPageSelected.
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mAdapter = new QuestionAdapter(getSupportFragmentManager(), mQuestionList);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(mPagerIndex);
		// The custom pager's current index and page count are kept in step with the real pager;
		// onPageSelected updates the index on every page change.
		mViewPager.setCurrentIndex(mPagerIndex);
		mViewPager.setPagerCount(mQuestionList.size());
	}
	
	private void setTopIndex(){
		// Index 2 in a list of 10 questions gives the title suffix "(3/10)".
		String topIndexStr = String.format("(%d/%d)", mPagerIndex+1, mQuestionList.size());
		titleTv.setText(mTitle + topIndexStr);
	}
	

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.layout_guide: 		
			mGuideLayout.setVisibility(View.GONE);
			// Stores false so the guide stays hidden on later launches, not just for this screen.
			PreferenceUtils.getInstance().SetSettingBoolean(SHOW_GUIDE, false);
			break;
		default:
			break;
		}
	}
	
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the stored index, the custom pager's index and the title counter in step with
			// the page the user swiped to.
			mPagerIndex = position;
			mViewPager.setCurrentIndex(position);
			setTopIndex();
		}
	}

	/**
	 * Each position builds a new fragment from that question and its position; as a state adapter,
	 * it drops fragments that are far off-screen and restores their saved state when they come
	 * back.
	 */
	class QuestionAdapter extends FragmentStatePagerAdapter {

		private List<ExamQuestionBean> questionList;
		
		public QuestionAdapter(FragmentManager fm, List<ExamQuestionBean> questionList) {
			super(fm);
			this.questionList = questionList;
		}

		@Override
		public Fragment getItem(int position) {
			return ExamAnalyzeQuestionStudentFragment.newInstance(questionList.get(position), position);
		}

		@Override
		public int getCount() {
			return questionList.size();
		}
	}
}
