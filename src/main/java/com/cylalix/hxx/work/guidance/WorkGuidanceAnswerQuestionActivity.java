/*
 * Lets a user answer a set of guidance questions one per page in a swipeable pager and then submit
 * them. A grid of question numbers in a bottom panel shows which questions are answered and can
 * jump to any page. Answers live in two shared collections: mAnswerMap holds the chosen values
 * keyed by zero-based question index as a string, and mAnswerList records which indices are
 * answered. Callers update these through addAnswerData and removeAnswerData. On every pause both
 * collections and the current page are saved to preferences per guidance and user, and onCreate
 * restores them before the pager is built. Submission is allowed only when every question is
 * answered; a success code broadcasts a notice and closes the screen.
 */
package com.cylalix.hxx.work.guidance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.utils.DisplayUtil;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.work.bean.ExamQuestionBean;
import com.cylalix.hxx.work.dialog.NiftyDialogBuilder;
import com.cylalix.hxx.work.guidance.bean.NewWorkGuidanceBean;
import com.cylalix.hxx.work.guidance.bean.WorkResponse;
import com.cylalix.hxx.work.guidance.manager.WorkGuidanceDetailAnswerManager;
import com.cylalix.hxx.work.manager.AbstractWebLoadManager;
import com.cylalix.hxx.work.util.DateUtil;
import com.cylalix.hxx.work.view.SpringBackViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One screen per guidance bean, which must arrive as the serializable extra set by launch.
 */
public class WorkGuidanceAnswerQuestionActivity extends BaseActivity
		implements
			OnClickListener {
	/**
	 * Preference key for the swipe guide overlay; it has no guidance or user suffix, so dismissing
	 * the guide once hides it for every guidance.
	 */
	private static String SHOW_GUIDE = "ANSWER_QUESTION_GUIDE_SHOW";
	/**
	 * Person id of the signed-in account; it is part of every saved-answer preference key and is
	 * sent with the submission.
	 */
	public String mUserId;
	public String mUserName;
	private TextView mSubjectTv;
	/** 教师姓名 */
	private TextView mTeacherNameTv;
	private TextView mTimeTv;
	private TextView mCommitTv;
	/** 底部更多View布局 */
	private RelativeLayout mBottomMoreLayout;
	/** 可拖动的ViewPager */
	private SpringBackViewPager mViewPager;
	/**
	 * Fragment adapter with one page per question, built in initViewPager.
	 */
	private MyViewPagerAdapter mPagerAdapter;
	/**
	 * Zero-based index of the current page, restored from preferences before the pager is built
	 * and saved again on each pause.
	 */
	private int mPagerIndex;
	private TextView mQuestionCurIndexTv;
	private TextView mQuestionNumTv;
	private GridView mGridView;
	private MyGridAdapter mGridAdapter;
	/**
	 * Values are lists of Integer option ids as added by addAnswerData; after a restore, entries
	 * for type 3 questions hold String arrays instead.
	 */
	public HashMap<String, Object> mAnswerMap = new HashMap<String, Object>();
	/**
	 * Holds each answered index once, so its size is the answered count that sendAnswer compares
	 * with the question count.
	 */
	public List<String> mAnswerList = new ArrayList<String>();
	/** 底部覆盖View */
	private View mCoverView;
	private RelativeLayout mWebLayout;
	private LinearLayout mBottomLayout;

	private RelativeLayout mRefreshLayout;
	private NewWorkGuidanceBean mGuidanceBean;
	private List<ExamQuestionBean> mQuestionList;

	/**
	 * Takes focus before the commit dialog or the number grid opens, which draws focus away from
	 * other inputs on the page.
	 */
	private EditText mFoucsEdit;
	private LinearLayout mHeaderLayout;
	private TextView mChapterTv;
	/**
	 * Only set and read through its setter and getter; nothing in this class acts on it.
	 */
	public boolean mPrePageFromLast = false;

	private View mHeaderCoverView;
	private RelativeLayout mGuideLayout;
	/**
	 * Blocks a second submission while one is pending; both OnError and OnEnd clear it.
	 */
	private boolean isRequesting = false;

	/**
	 * The bean is passed as a serializable extra under the key that initData reads back.
	 */
	public static void launch(Context context, NewWorkGuidanceBean guidancebean) {
		Intent intent = new Intent(context,
				WorkGuidanceAnswerQuestionActivity.class);
		intent.putExtra("NewWorkGuidanceBean", guidancebean);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_answer_question_activity);

		// Order matters: initData sets mQuestionList and initParams sets mUserId, and both are
		// needed inside initViews, where the saved-answer keys include the user id.
		initData();
		initParams();
		initViews();
		setTintResource(R.drawable.bg_top);

		// On KitKat and later, placeholder views are sized to the status bar and navigation bar
		// heights.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			View navigation_view = (View) findViewById(R.id.navigation_view);
			View status_view = (View) findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, navigationheight));
		}

	}

	/**
	 * mQuestionList is taken from the bean, and later setup uses its size directly, so the bean
	 * extra is a precondition.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (null != intent) {
			mGuidanceBean = (NewWorkGuidanceBean) intent
					.getSerializableExtra("NewWorkGuidanceBean");
			mQuestionList = mGuidanceBean.getQuestionList();
		}
	}

	private void initParams() {
		mUserId = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
		mUserName = AamUserBeanUtils.getInstance().getAamUserBean().getName();
	}

	/**
	 * loadLastAnswerData must run before initViewPager so that the restored mPagerIndex becomes
	 * the starting page.
	 */
	private void initViews() {
		initTitleView();
		initHeaderView();
		initBottomView();
		loadLastAnswerData();
		initViewPager();
		findViewById(R.id.right_btn).setVisibility(View.GONE);

		setHeaderViewData();

		showGuideLayout();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			View navigation_view = (View) findViewById(R.id.navigation_view);
			View status_view = (View) findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, navigationheight));
		}
	}

	private void initTitleView() {
		ImageView backBtn = (ImageView) findViewById(R.id.left_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		TextView titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("作业详情");

		mGuideLayout = (RelativeLayout) findViewById(R.id.layout_guide);
		mGuideLayout.setOnClickListener(this);
	}

	private void initBottomView() {
		mRefreshLayout = (RelativeLayout) findViewById(R.id.layout_refresh);
		mWebLayout = (RelativeLayout) findViewById(R.id.layout_web);
		mBottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
		mCoverView = (View) findViewById(R.id.view_cover);
		mCommitTv = (TextView) findViewById(R.id.tv_commit);
		mBottomMoreLayout = (RelativeLayout) findViewById(R.id.layout_bottom_more);
		mQuestionCurIndexTv = (TextView) findViewById(R.id.tv_bottom_cur_index);
		mQuestionNumTv = (TextView) findViewById(R.id.tv_bottom_count);
		mGridView = (GridView) findViewById(R.id.gridView);

		mRefreshLayout.setOnClickListener(this);
		mCommitTv.setOnClickListener(this);
		mCoverView.setOnClickListener(this);
		mBottomMoreLayout.setOnClickListener(this);

		// The grid shows five cells of 37dp per row with 17dp margins at each side, and the width
		// left over is split into four gaps. For example, if dip2px gives 111 and 51 on a 1080px
		// screen, the gap is (1080 - 555 - 102) / 4 = 105 with integer division.
		int screenWidth = DisplayUtil.getScreenWidth(this);
		int itemWidth = DisplayUtil.dip2px(this, 37);
		int screenSpace = DisplayUtil.dip2px(this, 17);
		int spacing = (screenWidth - itemWidth * 5 - screenSpace * 2) / 4;

		mGridView.setHorizontalSpacing(spacing);
		mGridAdapter = new MyGridAdapter(this);
		mGridView.setAdapter(mGridAdapter);
		setQuestionNum(mQuestionList.size());
		setQuestionCurIndex(mPagerIndex + 1);
		// The number grid starts collapsed.
		hideBottomView();
	}

	private void initHeaderView() {
		mFoucsEdit = (EditText) findViewById(R.id.edit_foucs);
		mHeaderLayout = (LinearLayout) findViewById(R.id.layout_header);
		mHeaderCoverView = (View) findViewById(R.id.view_header_cover);
		mChapterTv = (TextView) findViewById(R.id.tv_chapter_name);
		mSubjectTv = (TextView) findViewById(R.id.tv_subject);
		mTeacherNameTv = (TextView) findViewById(R.id.tv_teacher_name);
		mTimeTv = (TextView) findViewById(R.id.tv_time);

		mHeaderCoverView.setOnClickListener(this);

	}

	private void initViewPager() {
		mViewPager = (SpringBackViewPager) findViewById(R.id.viewPager);

		mViewPager = (SpringBackViewPager) findViewById(R.id.viewPager);
		mPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(),
				mQuestionList);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mViewPager.setAdapter(mPagerAdapter);
		// Keeps one page on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setCurrentItem(mPagerIndex);
		// 设置当前Item下标
		mViewPager.setCurrentIndex(mPagerIndex);

		mViewPager.setPagerCount(mQuestionList.size());

	}

	private void setHeaderViewData() {
		mChapterTv.setText(mGuidanceBean.getChapterName());
		mSubjectTv.setText(mGuidanceBean.getSubject());
		mTeacherNameTv.setText(mGuidanceBean.getTeacherName());
		mTimeTv.setText(DateUtil.parserWorkDate(mGuidanceBean.getPushDate()));
	}

	// 是否展示Bottom指南图片
	private void showGuideLayout() {
		boolean isShow = PreferenceUtils.getInstance().getSettingBool(
				SHOW_GUIDE, true);
		if (isShow) {
			if (null != mQuestionList && mQuestionList.size() > 1) {
				mGuideLayout.setVisibility(View.VISIBLE);
			} else {
				mGuideLayout.setVisibility(View.GONE);
			}
		} else {
			mGuideLayout.setVisibility(View.GONE);
		}

	}

	private void notifyGridAdapter() {
		if (null != mGridAdapter) {
			mGridAdapter.notifyDataSetChanged();
		}
	}

	/** 设置题目总数 */
	private void setQuestionNum(int num) {
		// Shown beside the current index, so 10 questions read "/10" after a number such as "3".
		mQuestionNumTv.setText("/" + String.valueOf(num));
	}

	/** 设置题目CurIndex */
	private void setQuestionCurIndex(int num) {
		mQuestionCurIndexTv.setText(String.valueOf(num));
	}

	/**
	 * Does nothing if the grid is already visible. With more than 30 questions (more than six rows
	 * of five), the page area and the bottom panel take 4 and 6 shares of a zero-height layout,
	 * giving the panel 60% of the height. Otherwise the page area keeps a weight of 500 against 1
	 * for the panel, so the panel takes little more than its content height.
	 */
	private void showBottomView() {
		if (mGridView.getVisibility() != View.VISIBLE) {
			mGridView.setVisibility(View.VISIBLE);
			mCoverView.setVisibility(View.VISIBLE);
			mHeaderCoverView.setVisibility(View.VISIBLE);
			if (null != mGridAdapter) {
				mGridAdapter.notifyDataSetChanged();
			}

			if (null != mQuestionList && mQuestionList.size() > 30) {
				mWebLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 0, 4));
				mBottomLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 0, 6));
			} else {
				mWebLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
						500));
				mBottomLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
			}

		}
	}

	/**
	 * Restores the 500-to-1 layout and removes both covers. It is guarded by the grid's
	 * visibility, so repeated calls have no effect.
	 */
	private void hideBottomView() {
		if (mGridView.getVisibility() != View.GONE) {
			mGridView.setVisibility(View.GONE);
			mCoverView.setVisibility(View.GONE);
			mHeaderCoverView.setVisibility(View.GONE);

			mWebLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 500));
			mBottomLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	// 隐藏软键盘
	private void hideInputMethod() {
		// Uses the decor view's window token, so the keyboard is hidden whichever view opened it.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != imm) {
			imm.hideSoftInputFromWindow(
					getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn :
				finish();
				break;
			// Hides the guide and clears the preference, so it is not shown again.
			case R.id.layout_guide :
				mGuideLayout.setVisibility(View.GONE);
				PreferenceUtils.getInstance().SetSettingBoolean(SHOW_GUIDE,
						false);
				break;
			// Tapping either cover collapses the number grid.
			case R.id.view_header_cover :
			case R.id.view_cover :
				hideBottomView();
				break;
			case R.id.tv_commit :// 提交
				hideInputMethod();
				mFoucsEdit.setFocusable(true);
				mFoucsEdit.requestFocus();

				// The left button only closes the dialog; the right button closes it and then
				// starts sendAnswer.
				NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
						.getInstance(this);
				dialogBuilder.withTitle("提交后将不可更改，确认提交？").withMessage(null)
						.withDividerColor(null).withButtonLeftText("取消")
						.withButtonRightText("确定")
						.setButtonLeftClick(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
							}
						}).setButtonRightClick(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
								sendAnswer();
							}
						}).show();

				break;
			case R.id.layout_bottom_more :
				hideInputMethod();
				mFoucsEdit.setFocusable(true);
				mFoucsEdit.requestFocus();
				showBottomView();
				break;

			default :
				break;
		}
	}

	private void sendAnswer() {

		// Completeness is judged by list length; each answered index is in mAnswerList once. With
		// 10 questions and 7 entries, the toast reports 3 unfinished.
		if (mAnswerList.size() < mQuestionList.size()) {
			Toast.makeText(
					WorkGuidanceAnswerQuestionActivity.this,
					String.format("还有%d道题未完成，请完成后提交", mQuestionList.size()
							- mAnswerList.size()), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The flag is set before the request is built, so taps made while a request is pending do
		// nothing.
		if (!isRequesting) {
			isRequesting = true;
			WorkGuidanceDetailAnswerManager manager = new WorkGuidanceDetailAnswerManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
				@Override
				public void OnStart() {
					// Shows the loading dialog while the request runs.
					showDialog(WorkGuidanceAnswerQuestionActivity.this);
				}

				@Override
				public void OnError(String error) {
					isRequesting = false;
					// The loading dialog is dismissed for every error, and an empty error text
					// falls back to the general failure message.
					if (!isFinishing()) {
						Toast.makeText(WorkGuidanceAnswerQuestionActivity.this,
								TextUtils.isEmpty(error) ? "提交失败" : error,
								Toast.LENGTH_SHORT).show();
						dismissLoaddialog();
					}
				}

				@Override
				public void OnEnd(WorkResponse result) {
					// Success requires the result field to equal "000000"; any other code shows a
					// failure toast and keeps the screen open, and a null result shows a server
					// error toast.
					isRequesting = false;
					// The dialog is dismissed only while the activity is still alive.
					if (!isFinishing()) {
						dismissLoaddialog();
					}

					if (null != result) {
						if (!TextUtils.isEmpty(result.getResult())
								&& "000000".equals(result.getResult())) {
							// 发送微课作业提交成功的消息
							sendCommitGuidanceSuccessMsg();

							Toast.makeText(WorkGuidanceAnswerQuestionActivity.this,
									"提交成功", Toast.LENGTH_SHORT).show();
							// Closing after success ends this screen, and onPause still runs and
							// saves the answers.
							finish();
						} else {
							Toast.makeText(WorkGuidanceAnswerQuestionActivity.this,
									"提交失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(WorkGuidanceAnswerQuestionActivity.this,
								"服务器异常，请稍候再试~", Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Sends the whole answer map together with the question list, the guidance id and the
			// user's id and name.
			manager.addAnswer(mGuidanceBean.getId(), mUserId, mUserName,
					mAnswerMap, mQuestionList);

		}
	}

	/**
	 * Sends a broadcast with the action "action_guidance_workhandin" after a successful
	 * submission.
	 */
	private void sendCommitGuidanceSuccessMsg() {
		Bundle mBundle = new Bundle();
		mBundle.putBoolean("CommitGuidanceExamSuccess", true);

		Intent intent = new Intent("action_guidance_workhandin");
		WorkGuidanceAnswerQuestionActivity.this.sendBroadcast(intent);
	}

	// Bottom问题下标index选中状态
	class MyGridAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public MyGridAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null question list gives an empty grid.
			return (null == mQuestionList) ? 0 : mQuestionList.size();
		}

		@Override
		public Object getItem(int position) {
			return mQuestionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Cells are recycled, and each one keeps its TextView in a ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.exam_answer_question_bottom_grid_item, null);
				holder.tv_question_item = (TextView) convertView
						.findViewById(R.id.tv_question_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			setView(position, holder);
			return convertView;
		}

		private void setView(final int position, final ViewHolder holder) {
			holder.tv_question_item.setText(String.valueOf(position + 1));
			// The label is one-based but the lookup uses the zero-based index, so the cell
			// labelled "3" checks for "2" in mAnswerList.
			if (mAnswerList.contains(String.valueOf(position))) {
				holder.tv_question_item
						.setBackgroundResource(R.drawable.icon_exam_option_selected_pressed);
				holder.tv_question_item.setTextColor(Color.parseColor("#ffffff"));
			} else {
				holder.tv_question_item
						.setBackgroundResource(R.drawable.icon_exam_bottom_uncheck_selector);
				holder.tv_question_item.setTextColor(Color.parseColor("#999999"));
			}

			// The listener is set on every bind because a recycled cell may now show a different
			// position.
			holder.tv_question_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.tv_question_item.setSelected(true);
					setViewPagerCurItem(position);
					setQuestionCurIndex(position + 1);
					hideBottomView();
				}
			});
		}
		class ViewHolder {
			TextView tv_question_item;
		}
	}

	/**
	 * Moves both the pager and its own index tracking; it does nothing until initViewPager has
	 * created the pager.
	 */
	public void setViewPagerCurItem(int index) {
		if (null != mViewPager) {
			mViewPager.setCurrentItem(index);
			mViewPager.setCurrentIndex(index);
		}
	}

	public void setFromPageFromLast(boolean fromPageFromLast) {
		mPrePageFromLast = fromPageFromLast;
	}

	public boolean getFromPageFromLast() {
		return mPrePageFromLast;
	}

	// 添加答案数据
	public void addAnswerData(String index, List<Integer> optionIdList) {

		// Replaces any earlier answer for the same index in the map. The list holds each index
		// once, so re-adding an answered question does not count it twice.
		mAnswerMap.put(index, optionIdList);
		if (!mAnswerList.contains(index)) {
			mAnswerList.add(index);
		}
	}

	// 移除答案数据
	public void removeAnswerData(String index) {

		// Removes the index from both collections so the answered count stays in step with the
		// map; an index that was never added leaves both unchanged.
		mAnswerMap.remove(index);
		// With a String argument this is List.remove(Object), so it removes by value, not by
		// position.
		mAnswerList.remove(index);
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Records the page for saving on pause and updates the one-based label under the grid.
		 */
		@Override
		public void onPageSelected(int position) {
			mPagerIndex = position;
			mViewPager.setCurrentItem(mPagerIndex);
			mViewPager.setCurrentIndex(mPagerIndex);
			setQuestionCurIndex(mPagerIndex + 1);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * Builds each question page as a fragment that receives its question, its position and the
	 * total count; the state adapter keeps saved state for pages it destroys.
	 */
	class MyViewPagerAdapter extends FragmentStatePagerAdapter {
		private List<ExamQuestionBean> questionList;

		public MyViewPagerAdapter(FragmentManager fm,
				List<ExamQuestionBean> list) {
			super(fm);
			this.questionList = list;
		}

		@Override
		public Fragment getItem(int position) {
			ExamQuestionBean examMemberBean = questionList.get(position);
			return WorkGuidanceAnswerQuestionFragment.newInstance(
					examMemberBean, position, questionList.size());
		}

		@Override
		public int getCount() {
			return questionList.size();
		}
	}

	@Override
	public void onPause() {
		// Saves before the superclass pause on each pause, so a draft survives leaving the screen.
		saveAnswerData();
		super.onPause();
	}

	// 保存上一次加载
	@SuppressWarnings("unchecked")
	private void saveAnswerData() {
		// Keys take the form "AnswerMap_<guidanceId>_<userId>", so drafts for different guidances
		// and users are kept apart.
		if (null != mGuidanceBean) {
			// answerMap
			Gson gson = new Gson();
			// Gson writes the Integer option ids as JSON numbers; read back as Object they come
			// out as Double values, which readAnswerMap converts.
			String answerMapStr = gson
					.toJson(mAnswerMap,
							new TypeToken<HashMap<String, Object>>() {
							}.getType());
			String answerListStr = gson.toJson(mAnswerList,
					new TypeToken<List<String>>() {
					}.getType());

			PreferenceUtils.getInstance().SetSettingString(
					"AnswerMap_" + mGuidanceBean.getId() + "_" + mUserId,
					answerMapStr);
			PreferenceUtils.getInstance().getSettingStr(
					"AnswerMap_" + mGuidanceBean.getId() + "_" + mUserId, "");

			PreferenceUtils.getInstance().SetSettingString(
					"AnswerList_" + mGuidanceBean.getId() + "_" + mUserId,
					answerListStr);
			// The current page is saved, and readAnswerLastIndex reads it as the starting page.
			PreferenceUtils.getInstance().SetSettingInt(
					"AnswerLastIndex_" + mGuidanceBean.getId() + "_" + mUserId,
					mPagerIndex);
		}
	}

	/**
	 * Returns 0 when nothing has been saved for this guidance and user.
	 */
	private int readAnswerLastIndex() {

		return PreferenceUtils.getInstance().getSettingInt(
				"AnswerLastIndex_" + mGuidanceBean.getId() + "_" + mUserId, 0);
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, Object> readAnswerMap() {
		String answerMapStr = PreferenceUtils.getInstance().getSettingStr(
				"AnswerMap_" + mGuidanceBean.getId() + "_" + mUserId, "");
		if (!TextUtils.isEmpty(answerMapStr)) {
			Gson gson = new Gson();
			HashMap<String, Object> answerMap = gson.fromJson(answerMapStr,
					new TypeToken<HashMap<String, Object>>() {
					}.getType());
			HashMap<String, Object> retMap = new HashMap<String, Object>();
			for (Map.Entry<String, Object> entry : answerMap.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				// For example, the key "4" reads the type of the fifth question.
				int type = mQuestionList.get(Integer.valueOf(key)).getType();
				List<?> temp = (ArrayList<?>) value;
				// 类型3的答案以字符串数组保存，其余为选项下标列表
				if (3 == type) {
					String[] array = new String[temp.size()];
					for (int i = 0; i < temp.size(); i++) {
						// Stored strings come back from Gson as String, so they are copied into
						// the array directly.
						String subStr = (String)temp.get(i);
						array[i] = subStr;
					}
					retMap.put(key, array);
				} else {
					List<Integer> tmpList = new ArrayList<Integer>();
					for (int i = 0; i < temp.size(); i++) {
						// Each element comes back as a Double such as 2.0; it is turned into text
						// and then truncated, which gives 2.
						double d = Double.parseDouble(temp.get(i) + "");
						int x = (int) d;
						tmpList.add(x);
					}
					retMap.put(key, tmpList);
				}

			}
			return retMap;
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private List<String> readAnswerList() {
		// Returns null when no list is saved; otherwise it returns the stored indices in their
		// saved order.
		String answerListStr = PreferenceUtils.getInstance().getSettingStr(
				"AnswerList_" + mGuidanceBean.getId() + "_" + mUserId, "");
		if (!TextUtils.isEmpty(answerListStr)) {
			Gson gson = new Gson();
			List<String> answerList = gson.fromJson(answerListStr,
					new TypeToken<List<String>>() {
					}.getType());
			return answerList;
		} else {
			return null;
		}

	}

	private void loadLastAnswerData() {
		HashMap<String, Object> answerMap = readAnswerMap();
		List<String> answerList = readAnswerList();
		int answerIndex = readAnswerLastIndex();

		// Restores only when both the map and the list were saved; otherwise the draft is ignored
		// and mPagerIndex stays at 0.
		if (null == answerMap || null == answerList) {
			return;
		}
		// The collections are still empty here because this runs once during onCreate, before any
		// answer can be added.
		mAnswerMap.putAll(answerMap);
		mAnswerList.addAll(answerList);
		mPagerIndex = answerIndex;
	}

}
