/*
 * Shows the score details of one exam paper. It reads the paper and package ids from the launching
 * intent, posts a form request through SubjectResultsDetailsWebManager, and fills the header text
 * views and a per-group list from the returned SubjectResultsDetailsBean. The startup chain is
 * onCreate, then init, then initData, which sends the request only when both ids are present. The
 * response callback stores the answer image paths, the user paper and the group list in fields.
 * The click handlers later read those fields to open ShowImgActivity, ResultsReportingActivity or
 * ResolveNewActivity.
 */
package com.cylalix.hxx.more;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.exam.h5manager.SubjectResultsDetailsWebManager;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.SubjectResultsDetailsBean;
import com.cylalix.hxx.more.bean.SubjectResultsDetailsListBean;
import com.cylalix.hxx.more.bean.SubjectResultsGroupListBean;
import com.cylalix.hxx.reporting.ResultsReportingActivity;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.utils.UIHelper;
import com.cylalix.hxx.view.MyListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 学科成绩详情
 *
 */
public class SubjectResultsDetailsActivity extends BaseActivity {
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;

	@ViewInject(R.id.card)
	private ImageButton card;
	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;

	// aaa(得分<font color='#feae3d'>***</font> 满分<font color='#ff6e40'>bbb</font>)
	private String source = "aaa" + "(" + "得分" + "<font color='#feae3d'>***</font>"
			+ " " + "满分" + "<font color='#ff6e40'>bbb</font>" + ")";

	@ViewInject(R.id.tv_total)
	private TextView mTotal;

	private String source2 = "总分" + "<font color='#6cd89c'>***</font>";

	@ViewInject(R.id.tv_av)
	private TextView mAv;

	private String source3 = "平均分" + "<font color='#feae3d'>***</font>";

	@ViewInject(R.id.tv_fenshu)
	private TextView mShiji;

	@ViewInject(R.id.tv_beat_school)
	private TextView mBeatSchool;

	@ViewInject(R.id.tv_beat_online)
	private TextView mBeatOnline;

	private String source4 = "<font color='#ff6e40'>***</font>分";

	@ViewInject(R.id.tv_max_score)
	private TextView mMaxScore;

	@ViewInject(R.id.gotoResultReport)
	private Button gotoResultReport;

	@ViewInject(R.id.myListView)
	private MyListView myListView;

	private MyAdapter myAdapter;

	/**
	 * Overwritten in onCreate by getStringExtra, which returns null when the extra is absent, so
	 * these can be null; initData's TextUtils.isEmpty check covers both null and "".
	 */
	private String ep_id = "";
	private String packageId = "";
	private String accountId = "";
	public String ep_title = "";
	public String ep_subject_name = "";
	/**
	 * Filled only by OnPaserComplete; it stays null until a successful response arrives.
	 */
	private SubjectResultsDetailsListBean userExamPaper = null;
	private List<SubjectResultsGroupListBean> mSchoolList = new ArrayList<SubjectResultsGroupListBean>();
	/**
	 * Replaced wholesale by the server's list and may become null. The card button is made visible
	 * only when the list is non-empty, so the image viewer is normally opened with paths.
	 */
	private ArrayList<String> answerPathList = new ArrayList<String>();
	private View navigation_view, status_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws when the content
		// has already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_results_details);
		// Binds the @ViewInject fields and the @Event click methods. It must follow setContentView
		// so that the ids resolve inside the inflated layout.
		x.view().inject(this);
		ep_id = getIntent().getStringExtra("ep_id");
		packageId = getIntent().getStringExtra("packageId");
		// accountId is only written to the debug log in this class.
		accountId = AamUserBeanUtils.getInstance().getAamUserBean()
				.getPersonid();
		init();
	}

	private void init() {
		setTintResource(R.drawable.bg_top);
		// On KitKat and above, the two spacer views are resized to the heights returned by
		// getStatusHeight and getNavigationHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}
		// Hidden until a response carries answer image paths.
		card.setVisibility(View.GONE);
		mTitle.setText("学科成绩详情");
		initData();
	}

	private void initData() {
		LogUtils.d("HXX", "onResume;accountId = " + accountId + ";ep_id = "
				+ ep_id + ";packageId = " + packageId);
		// Without both ids no request is sent, and the views keep their layout defaults.
		if (TextUtils.isEmpty(ep_id) || TextUtils.isEmpty(packageId)) {
			return;
		}
		getsingleTextInfo();
	}

	public void getsingleTextInfo() {
		SubjectResultsDetailsWebManager appManager = new SubjectResultsDetailsWebManager(
				this, UrlUtil.ROOT_URL);
		appManager
				.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

					@Override
					public void OnStart() {
						// Every end callback (cancel, error, parse complete) dismisses this
						// dialog.
						showDialog(SubjectResultsDetailsActivity.this);
					}

					@Override
					public void OnCancel() {
						dismissLoaddialog();
					}

					@Override
					public void OnError(String error) {
						dismissLoaddialog();
						if (!StringUtil.isNullOrEmpty(error)) {
							Toast.makeText(SubjectResultsDetailsActivity.this,
									error, Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void OnPaserComplete(ResultBean t) {
						dismissLoaddialog();
						// Success means a non-null result with an empty code; any non-empty code
						// falls to the generic network toast. The cast relies on the manager
						// putting a SubjectResultsDetailsBean in the result.
						if (t != null && StringUtil.isNullOrEmpty(t.getCode())) {
							SubjectResultsDetailsBean srdBean = (SubjectResultsDetailsBean) t
									.getResult();

							// 试卷名称
							if (!TextUtils.isEmpty(srdBean.getEp_title())) {
								ep_title = srdBean.getEp_title();
							}

							if (!TextUtils.isEmpty(srdBean
									.getEp_subject_name())) {
								ep_subject_name = srdBean.getEp_subject_name();
								mTitle.setText(ep_subject_name + "成绩详情");
							}

							answerPathList = srdBean.getAnswerPathList();
							if(answerPathList!=null&&answerPathList.size()>0){
								card.setVisibility(View.VISIBLE);
							}else{
								card.setVisibility(View.GONE);
							}

							// 用户考试试卷对象
							userExamPaper = srdBean.getUserExamPaper();
							// May be null; the adapter is created below only for a non-empty list.
							mSchoolList = srdBean.getGroupList();

							// 总分
							if (!TextUtils.isEmpty(srdBean.getEp_total_score())) {
								mTotal.setText(""
										+ srdBean.getEp_total_score());
							}
							// 平均分
							if (!TextUtils.isEmpty(srdBean.getAvg_score())) {
								mAv.setText("" + srdBean.getAvg_score());
							}
							// 得分
							if (userExamPaper != null) {
								if (!TextUtils.isEmpty(userExamPaper.getScore())) {
									mShiji.setText(userExamPaper.getScore());
								}
								// The server gives a fraction as a string, which is parsed as a
								// float and scaled by 100. For example "0.5" becomes 50.0 and is
								// shown as "50.0%". A non-numeric string makes parseFloat throw
								// NumberFormatException.
								if (!TextUtils.isEmpty(userExamPaper
										.getBeat_school())) {
									// 打败了同校考生
									mBeatSchool
											.setText(Float
													.parseFloat(userExamPaper
															.getBeat_school())
													* 100 + "%");
								}
								if (!TextUtils.isEmpty(userExamPaper
										.getBeat_online())) {
									// 打败了全网考生
									mBeatOnline
											.setText(Float
													.parseFloat(userExamPaper
															.getBeat_online())
													* 100 + "%");
								}
							}

							// 最高分

							if (!TextUtils.isEmpty(srdBean.getMax_score())) {
								mMaxScore.setText("" + srdBean.getMax_score());
							}

							// With a null or empty group list, no new adapter is set, so the list
							// keeps its previous adapter or stays empty.
							if (mSchoolList != null&&mSchoolList.size()>0) {
								myAdapter = new MyAdapter(mSchoolList);
								myListView.setAdapter(myAdapter);
							}

						} else {
							dismissLoaddialog();
							Toast.makeText(SubjectResultsDetailsActivity.this,
									"网络不佳，稍后重试", Toast.LENGTH_SHORT).show();
						}

					}

				});
		// The request body is built at call time, so it uses the current ep_id, packageId and
		// session id.
		appManager.startManager(buildHttpEntity());
	}

	/**
	 * Builds the form body: four parameters are passed with the method name
	 * "hks.singlePaperDetail" to UrlUtil.dealParams and then URL-encoded as UTF-8. If the encoding
	 * is rejected, the exception is printed and null is returned.
	 */
	private HttpEntity buildHttpEntity() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("epId", ep_id));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("packageId",
				packageId));
		// The session id is read from the logged-in user bean on each request.
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		// type is always "0" for this request.
		params.add(ZBasicNameValuePair.createBasicNameValuePair("type", "0"));
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params,
					"hks.singlePaperDetail", this), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("hxx", "单卷详情---epId=" + ep_id + ";packageId=" + packageId);
		return entity;
	}

	@Event(R.id.btn_common)
	private void backClick(View v) {
		finish();
	}

	@Event(R.id.card)
	private void onImgClick(View v) {
		Intent aslIntent = new Intent(SubjectResultsDetailsActivity.this,
				ShowImgActivity.class);
		// Sent as a string ArrayList extra under "urls"; this is the list stored by the last
		// response.
		aslIntent.putExtra("urls", answerPathList);
		startActivity(aslIntent);
	}

	@Event(R.id.gotoResultReport)
	private void gotoResultReportOnClick(View v) {
		Intent intent = new Intent(SubjectResultsDetailsActivity.this,
				ResultsReportingActivity.class);
		// Passes the same ids this screen was opened with.
		intent.putExtra("ep_id", ep_id);
		intent.putExtra("packageId", packageId);
		startActivity(intent);
	}

	/**
	 * Renders one row per SubjectResultsGroupListBean, holding the list reference it is given.
	 * Each row shows the group name, a score line and a coloured button, and both the button and
	 * the row container open ResolveNewActivity for that group's qg_id.
	 */
	class MyAdapter extends BaseAdapter {
		List<SubjectResultsGroupListBean> list;

		public MyAdapter(List<SubjectResultsGroupListBean> mSchoolList) {
			this.list = mSchoolList;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public SubjectResultsGroupListBean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Standard recycling: a new row is inflated only when none is offered, and its child
			// views are cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						SubjectResultsDetailsActivity.this).inflate(
						R.layout.subject_results_details_item, null);
				holder.txt1 = (TextView) convertView.findViewById(R.id.txt1);
				holder.txt2 = (TextView) convertView.findViewById(R.id.txt2);
				holder.ll_gotoWrong = (LinearLayout) convertView.findViewById(R.id.ll_gotoWrong);
				holder.gotoWrong = (Button) convertView.findViewById(R.id.gotoWrong);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The group name is passed through Html.fromHtml, so any markup the server returns is
			// rendered rather than shown as text.
			holder.txt1.setText(Html.fromHtml(list.get(position)
					.getGroup_name()));
			// Builds the score line from fixed labels and the user and total scores, each wrapped
			// by UIHelper helpers. A null or empty score becomes "", so the label appears with no
			// value.
			holder.txt2.setText(Html.fromHtml(UIHelper.strToa4a4a4("得分")
					+ UIHelper.strToRed(!StringUtil.isNullOrEmpty(mSchoolList.get(
										position).getUser_score()) ? mSchoolList.get(
										position).getUser_score() : "")
					+ UIHelper.strToa4a4a4("    满分")
					+ UIHelper.strToRed(!StringUtil.isNullOrEmpty(mSchoolList.get(
							position).getTotal_score()) ? mSchoolList.get(
							position).getTotal_score() : "")));
			
			/**
			 *错题重做按钮颜色设置
			 */
			if(position%3==0){
				holder.gotoWrong.setBackgroundColor(getResources().getColor(R.color.txt_green));
			}else if(position%3==1){
				holder.gotoWrong.setBackgroundColor(getResources().getColor(R.color.txt_red));
			}else if(position%3==2){
				holder.gotoWrong.setBackgroundColor(getResources().getColor(R.color.txt_yellow));
			}
			/**
			 * 重做错题按钮
			 */
			holder.gotoWrong.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(SubjectResultsDetailsActivity.this,ResolveNewActivity.class);
					// The package id is sent under "package_id" here, unlike the "packageId" key
					// used for ResultsReportingActivity.
					intent.putExtra("package_id", packageId);
					intent.putExtra("ep_id", ep_id);
					intent.putExtra("qg_id", list.get(position).getQg_id());
					startActivity(intent);
				}
			});
			
			/**
			 * 考点列表条目点击事件
			 */
			holder.ll_gotoWrong.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(SubjectResultsDetailsActivity.this,ResolveNewActivity.class);
					intent.putExtra("package_id", packageId);
					intent.putExtra("ep_id", ep_id);
					intent.putExtra("qg_id", list.get(position).getQg_id());
					startActivity(intent);
				}
			});
			
			return convertView;
		}

		/**
		 * Holds the row's child views so that recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView txt1;
			TextView txt2;
			LinearLayout ll_gotoWrong;
			Button gotoWrong;

		}
	}

}
