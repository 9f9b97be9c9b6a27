/*
 * Shows the score summary of one exam package and lets the user open each paper in it. onCreate
 * reads package_id from the launching intent, runs init, then posts a form request through
 * NameTicketDetailsWebManager. The parse-complete callback fills the header score views and
 * rebuilds one row per paper, and each row's label and click target depend on its exam_status code
 * from "0" to "5". While registered, a broadcast with action "action.pause" sends the same request
 * again, so the page reloads. init must run before any response arrives, because it sets accountid
 * and csl, which the rows use.
 */
package com.cylalix.hxx.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.exam.SingleTestDetailsActivity;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.markexampapers.MarkExamPapersMainActivity;
import com.cylalix.hxx.more.bean.NameTicketDetailsBean;
import com.cylalix.hxx.more.bean.NameTicketDetailsListBean;
import com.cylalix.hxx.more.manager.NameTicketDetailsWebManager;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ResultsDetailsActivity extends BaseActivity {
	/** 返回 */
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;

	/** 标题 */
	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;

	/** 搜索 */
	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;

	/** 新闻 */
	@ViewInject(R.id.back_btn)
	private ImageButton mNews;

	/** 套件名称 */
	@ViewInject(R.id.tv_package_name)
	private TextView mPackageName;

	/** 总分 */
	@ViewInject(R.id.tv_total)
	private TextView mTotal;

	/** 平均分 */
	@ViewInject(R.id.tv_av)
	private TextView mAv;

	/** 实际得分 */
	@ViewInject(R.id.tv_fenshu)
	private TextView mShiji;

	/** 满分 */
	@ViewInject(R.id.tv_max_sc)
	private TextView mMaxScore;

	/** 校内击败xx人 */
	@ViewInject(R.id.tv_beat_school)
	private TextView mBeatSchool;

	/** 在线击败xx人 */
	@ViewInject(R.id.tv_beat_online)
	private TextView mBeatOnlint;

	/** 套题考试 */
	@ViewInject(R.id.lly_related_link)
	private LinearLayout mMore;

	/**
	 * Both spacers are looked up and sized only on API 19 and above, so below that they stay null.
	 */
	private View status_view;
	private View navigation_view;

	/**
	 * Filled in init; csl colors the status text of finished papers (status "4") and is shared by
	 * every row.
	 */
	Resources resource = null;
	ColorStateList csl = null;

	/**
	 * Replaced by the "package_id" intent extra, which is null if the extra is absent;
	 * TextUtils.isEmpty then skips the first request.
	 */
	private String package_id = "";

	/**
	 * Person id of the logged-in user, sent as "accountId" or "studentId" to the screens opened
	 * from the rows.
	 */
	private String accountid = "";

	List<NameTicketDetailsListBean> mentity = new ArrayList<NameTicketDetailsListBean>();

	/**
	 * Replaced on each successful response, and click listeners read its package id when clicked,
	 * so they always see the latest load.
	 */
	NameTicketDetailsBean mNameTicketDetailsBean = new NameTicketDetailsBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.results_details);
		// Binds the @ViewInject fields and the @Event back handler; it has to follow
		// setContentView so the ids can be found.
		x.view().inject(this);

		package_id = getIntent().getStringExtra("package_id");

		init();

		if (!TextUtils.isEmpty(package_id)) {
			getResultDetails(package_id);//  考试详情
		}

	}

	private void init() {

		setTintResource(R.drawable.bg_top);

		// Sizes the two spacer views to the heights from getStatusHeight and getNavigationHeight,
		// both full width.
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);

			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			LayoutParams mParams = new LayoutParams(LayoutParams.MATCH_PARENT, statusheight);
			status_view.setLayoutParams(mParams);

			LayoutParams mParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, navigationheight);
			navigation_view.setLayoutParams(mParams1);
		}

		mBack.setImageResource(R.drawable.ic_back);
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
		mTitle.setText("成绩详情");

		accountid = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();

		//item中tv_status的字体颜色
		resource = getBaseContext().getResources();
		// Loaded once here and reused for every row built later.
		csl = resource.getColorStateList(R.color.txt_red);//这里的color需要到res 目录下创建color目录 ， color目录与values平级

	}

	/**
	 * 考试详情
	 *
	 * @param package_id
	 */
	private void getResultDetails(String package_id) {
		// The listener is set before startManager so that OnStart and the completion callbacks
		// reach this activity.
		NameTicketDetailsWebManager appManager = new NameTicketDetailsWebManager(this, UrlUtil.ROOT_URL);
		appManager.setManagerListener(onAchieveListenerad);
		appManager.startManager(buildHttpEntity(package_id));
	}

	/**
	 * 考试详情
	 *
	 * @param package_id
	 */
	private HttpEntity buildHttpEntity(String package_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(ZBasicNameValuePair.createBasicNameValuePair("packageId", package_id));

		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));

		// 处理参数
		List<NameValuePair> newparams = UrlUtil.dealParams(params, "hks.queryPackageInfo", getActivity());
		HttpEntity entity = null;
		try {
			// UTF-8 is a charset every Java runtime must support, so the catch is not expected to
			// run.
			entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("hxx", "--套卷详情---" + params.toString());

		return entity;
	}

	/**
	 * OnStart shows the loading dialog, and each of the other three callbacks dismisses it before
	 * doing anything else.
	 */
	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onAchieveListenerad = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			// 显示提示框
			showDialog(ResultsDetailsActivity.this);
		}

		@Override
		public void OnCancel() {

			// 关闭提示框
			dismissLoaddialog();
		}

		@Override
		public void OnError(String error) {

			// 关闭提示框
			dismissLoaddialog();
		}

		@Override
		public void OnPaserComplete(ResultBean resultBean) {

			// 关闭提示框
			dismissLoaddialog();

			if (resultBean != null) {
				// An empty or null code counts as success; the cast relies on the manager's parser
				// putting a NameTicketDetailsBean into the result.
				if (StringUtil.isNullOrEmpty(resultBean.getCode())) {
					mNameTicketDetailsBean = (NameTicketDetailsBean) resultBean.getResult();

					// Each header view is set only when its value is non-empty, so a blank field
					// keeps the text it already had.
					if (!TextUtils.isEmpty(mNameTicketDetailsBean.getPackage_name())) {
						mPackageName.setText(mNameTicketDetailsBean.getPackage_name().trim());
					}

					if (!TextUtils.isEmpty(mNameTicketDetailsBean.getTotal_score())) {
						mTotal.setText(mNameTicketDetailsBean.getTotal_score());
					}

					if (!TextUtils.isEmpty(mNameTicketDetailsBean.getAvg_score())) {
						mAv.setText(mNameTicketDetailsBean.getAvg_score());
					}

					if (!TextUtils.isEmpty(mNameTicketDetailsBean.getStudent_score())) {
						mShiji.setText(mNameTicketDetailsBean.getStudent_score());
					}

					if (!TextUtils.isEmpty(mNameTicketDetailsBean.getMax_score())) {
						mMaxScore.setText(mNameTicketDetailsBean.getMax_score());
					}

					if (!TextUtils.isEmpty(mNameTicketDetailsBean.getPackSchoolBeatNum())) {
						mBeatSchool.setText(mNameTicketDetailsBean.getPackSchoolBeatNum());
					}

					if (!TextUtils.isEmpty(mNameTicketDetailsBean.getPackBeatNum())) {
						mBeatOnlint.setText(mNameTicketDetailsBean.getPackBeatNum());
					}

					mentity = mNameTicketDetailsBean.getPaperList();

					// Rows are rebuilt only for a non-empty list, so an empty or null list leaves
					// the previous rows in place.
					if (mentity != null && mentity.size() > 0) {//动态 添加 套卷考试完成情况
						initBbsRelatedLinlList(mentity);
					}
				}
			}

		}
	};

	/**
	 * 动态添加 套题考试
	 *
	 * @param list
	 */
	private void initBbsRelatedLinlList(List<NameTicketDetailsListBean> list) {
		//mMore 板块
		if (mMore != null) {
			// Clearing first keeps a reload from adding the rows a second time.
			mMore.removeAllViews();
		}

		for (int i = 0; i < list.size(); i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.more_chengji, null);

			TextView mDiscipline = (TextView) view.findViewById(R.id.tv_discipline);
			TextView mBeatSchool = (TextView) view.findViewById(R.id.tv_beat_school);
			TextView mBeatOnline = (TextView) view.findViewById(R.id.tv_beat_online);

			//考试状态
			TextView mStatus = (TextView) view.findViewById(R.id.tv_status);

			// Empty or null values show "--" so that no row cell is left blank.
			if (!TextUtils.isEmpty(list.get(i).getEp_subject_name())) {
				mDiscipline.setText(list.get(i).getEp_subject_name());
			} else {
				mDiscipline.setText("--");
			}

			if (!TextUtils.isEmpty(list.get(i).getSchoolBeatNum())) {
				mBeatSchool.setText(list.get(i).getSchoolBeatNum());
			} else {
				mBeatSchool.setText("--");
			}

			if (!TextUtils.isEmpty(list.get(i).getBeatNum())) {
				mBeatOnline.setText(list.get(i).getBeatNum());
			} else {
				mBeatOnline.setText("--");
			}

			// Final copy so the click listener below can read this row's bean.
			final NameTicketDetailsListBean mVolumeSetsDetails = list.get(i);

			/*
			 * 1、去考试 -- 0   状态仅显示“去考试”
			 * 2、已暂停 -- 1   状态显示“已暂停”
			 * 3、待批阅 -- 2   状态显示“待批阅”
			 * 4、批阅中 -- 3   状态显示“批阅中”
			 * 5、实际分数 -- 4  状态显示实际得分
			 * 6、去考试 -- 5  状态仅显示“去考试”
			 */
			final String examStatus = list.get(i).getExam_status();

			// equalsIgnoreCase on a digit acts as equals; a null or unknown status matches nothing
			// and leaves the layout's default text. For example "4" shows the student's score in
			// the csl color.
			if ("0".equalsIgnoreCase(examStatus)) {
				mStatus.setText("去考试");
			} else if ("1".equalsIgnoreCase(examStatus)) {
				mStatus.setText("已暂停");
			} else if ("2".equalsIgnoreCase(examStatus)) {
				mStatus.setText("待批阅");
			} else if ("3".equalsIgnoreCase(examStatus)) {
				mStatus.setText("批阅中");
			} else if ("4".equalsIgnoreCase(examStatus)) {
				mStatus.setText(mVolumeSetsDetails.getStudent_score());
				if (csl != null) {
					mStatus.setTextColor(csl);
				}
			} else if ("5".equalsIgnoreCase(examStatus)) {
				mStatus.setText("去考试");
			}

			// The listener captures this row's status as it was when built; a later status change
			// shows only after the rows are rebuilt.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// 去考试
					if ("0".equalsIgnoreCase(examStatus)) {
						Intent subjectIntent = new Intent(getActivity(), SingleTestDetailsActivity.class);
						subjectIntent.putExtra("accountId", accountid);
						subjectIntent.putExtra("package_id", package_id);
						subjectIntent.putExtra("ep_id", mVolumeSetsDetails.getEp_id());//epId
						subjectIntent.putExtra("isfromsingletest", true);
						getActivity().startActivity(subjectIntent);
					} else if ("1".equalsIgnoreCase(examStatus)) {
						// 暂存后 可继续作答
						Intent subjectIntent = new Intent(getActivity(), SingleTestDetailsActivity.class);
						subjectIntent.putExtra("accountId", accountid);
						subjectIntent.putExtra("package_id", package_id);
						subjectIntent.putExtra("ep_id", mVolumeSetsDetails.getEp_id());//epId
						subjectIntent.putExtra("isfromsingletest", true);
						getActivity().startActivity(subjectIntent);
					} else if ("2".equalsIgnoreCase(examStatus)) {
						// 点击进入待批阅列表
						Intent subjectIntent = new Intent(getActivity(), MarkExamPapersMainActivity.class);
						subjectIntent.putExtra("studentId", accountid);
						subjectIntent.putExtra("epId", mVolumeSetsDetails.getEp_id());
						subjectIntent.putExtra("packageId",  mNameTicketDetailsBean.getPackage_id());
						// Forwards the raw status so the marking screen can tell "2" (awaiting
						// marking) from "3" (being marked).
						subjectIntent.putExtra("exam_status",  mVolumeSetsDetails.getExam_status());
						getActivity().startActivity(subjectIntent);
					} else if ("3".equalsIgnoreCase(examStatus)) {
						// 批阅中，进入批阅页面
						Intent subjectIntent = new Intent(getActivity(), MarkExamPapersMainActivity.class);
						subjectIntent.putExtra("studentId", accountid);
						subjectIntent.putExtra("epId", mVolumeSetsDetails.getEp_id());
						subjectIntent.putExtra("packageId", mNameTicketDetailsBean.getPackage_id());
						subjectIntent.putExtra("exam_status",  mVolumeSetsDetails.getExam_status());
						getActivity().startActivity(subjectIntent);
					} else if ("4".equalsIgnoreCase(examStatus)) {
						// 进入成绩详情页面
						Intent subjectIntent = new Intent(getActivity(), SubjectResultsDetailsActivity.class);
						// The score screen gets only the paper id and the package id.
						subjectIntent.putExtra("ep_id", mVolumeSetsDetails.getEp_id());
						subjectIntent.putExtra("packageId", mNameTicketDetailsBean.getPackage_id());
						getActivity().startActivity(subjectIntent);
					} else if ("5".equalsIgnoreCase(examStatus)) {
						Intent subjectIntent = new Intent(getActivity(), SingleTestDetailsActivity.class);
						subjectIntent.putExtra("accountId", accountid);
						subjectIntent.putExtra("package_id", package_id);
						subjectIntent.putExtra("ep_id", mVolumeSetsDetails.getEp_id());//epId
						subjectIntent.putExtra("isfromsingletest", true);
						getActivity().startActivity(subjectIntent);
					}
				}
			});

			//添加
			mMore.addView(view);
		}

	}

	//IOC控件监听实现
	@Event(value = R.id.btn_common)
	private void backClick(View view) {
		// Closes this screen and returns to the previous one.
		finish();
	}

	// 注册广播接收者
	@Override
	public void onResume() {
		super.onResume();
		// A new filter for the single action "action.pause" is registered with the same receiver
		// each time the activity resumes.
		IntentFilter myIntentFilter = new IntentFilter();// 创建IntentFilter对象
		myIntentFilter.addAction("action.pause");// 要接收的action
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);// 注册Broadcast Receiver

	}

	// 定义内部广播接收器
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("action.pause")) {

				// Reloads with the package_id from the intent, so the loading dialog shows again
				// and the rows are rebuilt.
				getResultDetails(package_id);//考试详情
			}

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销广播接收器
		unregisterReceiver(mBroadcastReceiver);
	}

}
