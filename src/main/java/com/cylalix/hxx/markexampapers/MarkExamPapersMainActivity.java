/*
 * Shows the marking summary for one exam paper. It reads the package and paper ids from its launch
 * intent and posts them, with the user's session, to the single-paper-detail endpoint. The parsed
 * result fills the title, total score, duration, hand-in time and the kgt and zgt summaries. The
 * same fetch runs at creation and again on every "action.loginsuccess" broadcast, and the buttons
 * open the analysis, review or answer-card upload screen using ids and subject data kept from the
 * last successful fetch. An exam_status of "3", or any data returned from the upload screen, hides
 * the upload row and shows the read-over row.
 */
package com.cylalix.hxx.markexampapers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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
import com.cylalix.hxx.markexampapers.html5.ExaminesScoreNewActivity;
import com.cylalix.hxx.more.ResolveNewActivity;
import com.cylalix.hxx.more.bean.SubjectResultsDetailsBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.utils.UIHelper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public class MarkExamPapersMainActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set to the most recently created instance in onCreate; nothing in this class clears it.
	 */
	public static MarkExamPapersMainActivity instance = null;
	/**
	 * Request code for the upload screen; onActivityResult compares against this same field, so
	 * both uses see the same value (0).
	 */
	private int requestCode = 0;

	/**
	 * These hold the intent extras "packageId", "epId" and "exam_status" once
	 * getSubjectResultDetails runs; an absent extra replaces the empty default with null.
	 */
	private String package_id = "";
	private String ep_id = "";
	private String exam_status = "";
	/**
	 * Filled only by a successful detail fetch and forwarded to the next screens; they stay empty
	 * until that fetch succeeds.
	 */
	private String ep_subject_id = "";
	private String ep_subject_name = "";
	private String epTitle = "";
	/**
	 * Sent to the review screen; a successful fetch that carries a user paper replaces this
	 * initial empty list with the server's list.
	 */
	private List<String> group = new ArrayList<String>();
	private TextView title;
	private ImageView left_btn;
	private View status_view;
	private View navigation_view;
	private Button upLoadAnswerCard;
	private Button gotoWrong;
	private Button readOver;
	private LinearLayout ll_upLoadAnswerCard;
	private LinearLayout ll_ReadOver;
	private TextView package_name;
	private TextView ep_title;
	private TextView finish_time;
	private TextView timing;
	private TextView max_score;
	private TextView kgtInfo1;
	private TextView kgtInfo2;
	private LinearLayout ll_gotoWrong;
	private TextView zgtInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mark_exam_papers_main);

		instance = this;
		// initView binds every view before it starts the first fetch, so any response finds its
		// target views ready.
		initView();

		// The receiver is registered here and unregistered in onDestroy, so it lives as long as
		// the activity; each login broadcast repeats the detail fetch.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action.loginsuccess");
		registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("试卷批阅");
		left_btn = (ImageView) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);
		setTintResource(R.drawable.bg_top);
		// On API 19 and above the status and navigation spacer views are sized to the system bar
		// heights, so the layout reserves room for those bars.
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = this.getStatusHeight(this);
			int navigationheight = this.getNavigationHeight(this);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, statusheight);
			status_view.setLayoutParams(param);
			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, navigationheight);
			navigation_view.setLayoutParams(param2);

		}
		upLoadAnswerCard = (Button) findViewById(R.id.upLoadAnswerCard);
		upLoadAnswerCard.setOnClickListener(this);
		gotoWrong = (Button) findViewById(R.id.gotoWrong);
		gotoWrong.setOnClickListener(this);
		readOver = (Button) findViewById(R.id.readOver);
		readOver.setOnClickListener(this);
		ll_upLoadAnswerCard = (LinearLayout) findViewById(R.id.ll_upLoadAnswerCard);
		// The upload row starts shown and the read-over row hidden; exam_status "3" or a returned
		// upload result swaps them.
		ll_upLoadAnswerCard.setVisibility(View.VISIBLE);
		ll_ReadOver = (LinearLayout) findViewById(R.id.ll_ReadOver);
		ll_ReadOver.setVisibility(View.GONE);
		// The readOver button starts visible and is hidden at the same moment the read-over row is
		// shown.
		readOver.setVisibility(View.VISIBLE);
		ll_ReadOver.setOnClickListener(this);
		package_name = (TextView) findViewById(R.id.package_name);
		ep_title = (TextView) findViewById(R.id.ep_title);
		max_score = (TextView) findViewById(R.id.max_score);
		timing = (TextView) findViewById(R.id.timing);
		finish_time = (TextView) findViewById(R.id.finish_time);
		kgtInfo1 = (TextView) findViewById(R.id.kgtInfo1);
		kgtInfo2 = (TextView) findViewById(R.id.kgtInfo2);
		ll_gotoWrong = (LinearLayout) findViewById(R.id.ll_gotoWrong);
		// Stays hidden until a fetch reports a kgt_number other than empty or "0".
		ll_gotoWrong.setVisibility(View.GONE);
		ll_gotoWrong.setOnClickListener(this);
		zgtInfo = (TextView) findViewById(R.id.zgtInfo);

		getSubjectResultDetails();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only this action is in the filter, so the check matches every delivered intent.
			if (action.equals("action.loginsuccess")) {
				getSubjectResultDetails();
			}
		}
	};

	private void getSubjectResultDetails() {
		// 取intent数据
		package_id = getIntent().getStringExtra("packageId");
		ep_id = getIntent().getStringExtra("epId");
		exam_status = getIntent().getStringExtra("exam_status");
		// Only status "3" switches to the read-over layout; other values leave the current layout,
		// and later calls never switch it back.
		if (!StringUtil.isNullOrEmpty(exam_status)
				&& "3".equals(exam_status)) {
			ll_upLoadAnswerCard.setVisibility(View.GONE);
			ll_ReadOver.setVisibility(View.VISIBLE);
			readOver.setVisibility(View.GONE);
		}

		// Empty strings still pass this check, so only a missing extra skips the request.
		if (package_id != null && ep_id != null) {
			getsingleTextInfo();
		}

	}

	/**
	 * 获得单卷详情
	 */
	public void getsingleTextInfo() {
		// The listener drives the loading dialog and the view updates; the request is then started
		// with the form entity from buildHttpEntity.
		SubjectResultsDetailsWebManager appManager = new SubjectResultsDetailsWebManager(
				MarkExamPapersMainActivity.this, UrlUtil.ROOT_URL);
		appManager
				.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
					@Override
					public void OnStart() {
						showDialog(MarkExamPapersMainActivity.this);
					}

					@Override
					public void OnCancel() {
						dismissLoaddialog();
					}

					@Override
					public void OnError(String error) {
						dismissLoaddialog();
						if (!StringUtil.isNullOrEmpty(error)) {
							Toast.makeText(MarkExamPapersMainActivity.this,
									error, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnPaserComplete(ResultBean t) {
						dismissLoaddialog();
						// A non-null result with an empty code counts as success; anything else,
						// including a null result, shows the retry toast.
						if (t != null
								&& StringUtil.isNullOrEmpty(t.getCode())) {
							SubjectResultsDetailsBean srdBean = (SubjectResultsDetailsBean) t
									.getResult();
							// Subject and title are stored before any view checks because the
							// navigation methods read them later.
							ep_subject_name = srdBean.getEp_subject_name();
							ep_subject_id = srdBean.getEp_subject_id();
							epTitle = srdBean.getEp_title();
							if (!StringUtil.isNullOrEmpty(srdBean
									.getEp_title())) {
								ep_title.setText(srdBean.getEp_title());
							}
							if (!StringUtil.isNullOrEmpty(srdBean
									.getEp_total_score())) {
								max_score.setText(Html.fromHtml("总分"
										+ UIHelper.strToGreen(srdBean
												.getEp_total_score()) + "分"));
							}
							// ep_timing must be a whole number; it is read as seconds and shown in
							// minutes by integer division: "5400" gives 90, "90" gives 1, "30"
							// gives 0.
							if (!StringUtil.isNullOrEmpty(srdBean.getEp_timing())) {
								timing.setText(Html
										.fromHtml("时长"
												+ UIHelper.strToGreen(Integer
														.parseInt(srdBean
																.getEp_timing())
														/ 60 + "") + "分钟"));
							}
							// Hand-in time, scores and group are set only when the user paper is
							// present; otherwise those views keep their previous text.
							if (srdBean.getUserExamPaper() != null) {
								long time = srdBean.getUserExamPaper()
										.getFinish_time();
								// finish_time is treated as epoch milliseconds and formatted in
								// the device's default time zone.
								Date date = new Date(time);
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								String timeStr = sdf.format(date);
								finish_time.setText(Html.fromHtml("交卷时间"
										+ UIHelper.strToGrey(timeStr)));
								String kgt_total_score = srdBean
										.getKgt_total_score();
								String zgt_total_score = srdBean
										.getZgt_total_score();
								String kgt_score = srdBean.getUserExamPaper()
										.getKgt_score();
								String zgt_number = srdBean.getZgt_number();
								String kgt_number = srdBean.getKgt_number();
								// kgt_number controls the wrong-answer row: empty or "0" hides it,
								// and any other value shows it with the scores, or with "*"
								// placeholders if either score is empty.
								if (!StringUtil.isNullOrEmpty(kgt_number)) {
									if ("0".equals(kgt_number)) {
										ll_gotoWrong.setVisibility(View.GONE);
									} else {
										ll_gotoWrong.setVisibility(View.VISIBLE);
										if (!StringUtil
												.isNullOrEmpty(kgt_total_score)
												&& !StringUtil
														.isNullOrEmpty(kgt_score)) {
											kgtInfo1.setText("一客观题");
											kgtInfo2.setText(Html
													.fromHtml("得分"
															+ UIHelper
																	.strToYellow(kgt_score)
															+ "  满分"
															+ UIHelper
																	.strToRed(kgt_total_score)));
										} else {
											kgtInfo1.setText("一客观题");
											kgtInfo2.setText(Html.fromHtml("得分"
													+ " *"
													+ "  满分" + "*"));
										}
									}
								} else {
									ll_gotoWrong.setVisibility(View.GONE);
								}

								// The zgt line is written only when zgt_number is non-empty;
								// otherwise zgtInfo keeps its layout text.
								if (!StringUtil.isNullOrEmpty(zgt_number)) {
									if (!StringUtil
											.isNullOrEmpty(zgt_total_score)) {
										zgtInfo.setText(Html.fromHtml("二主观题("
												+ UIHelper
														.strToYellow(zgt_number)
												+ "题  共"
												+ UIHelper
														.strToRed(zgt_total_score)
												+ "分)"));
									} else {
										zgtInfo.setText(Html
												.fromHtml("二主观题(" + " *" + "题  共"
														+ "*" + " 分)"));
									}
								}
								// This list is what readOver later passes on as the "group" extra.
								group = srdBean.getGroup();
							}

						} else {
							Toast.makeText(MarkExamPapersMainActivity.this,
									"网络不佳，稍后重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
		HttpEntity entity = buildHttpEntity();
		appManager.startManager(entity);

	}

	/**
	 * Sends epId, packageId, the current user's sessionId and type "1" through UrlUtil.dealParams
	 * with "hks.singlePaperDetail", encoded as a UTF-8 form.
	 */
	private HttpEntity buildHttpEntity() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// epId and packageId must stay the first two entries, because the log below prints
		// subList(0, 2).
		params.add(ZBasicNameValuePair.createBasicNameValuePair("epId", ep_id));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("packageId",
				package_id));
		params.add(ZBasicNameValuePair
				.createBasicNameValuePair(
						"sessionId",
						AamUserBeanUtils.getInstance().getAamUserBean()
								.getSessionId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("type", "1"));
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params,
					"hks.singlePaperDetail", this), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// only epId and packageId are logged, the sessionId stays out of the log
		LogUtils.d("hxx", "单卷详情---entity" + params.subList(0, 2).toString());
		return entity;
	}

	@Override
	public void onClick(View v) {
		// The wrong-answer row and its button both call gotoWrong, so a tap on either one works.
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.ll_gotoWrong:
			gotoWrong();
			break;
		case R.id.gotoWrong:
			gotoWrong();
			break;
		case R.id.readOver:
			readOver();
			break;
		case R.id.ll_ReadOver:
			readOvering();
			break;
		case R.id.upLoadAnswerCard:
			gotoUpload();
			break;

		default:
			break;
		}
	}

	/**
	 * 查看已批试卷
	 */
	private void readOvering() {
		// Starts ResolveNewActivity with the same four extras as gotoWrong; the subject fields are
		// empty if no fetch has succeeded yet.
		Intent intent = new Intent(MarkExamPapersMainActivity.this,
				ResolveNewActivity.class);
		intent.putExtra("ep_id", ep_id);
		intent.putExtra("package_id", package_id);
		intent.putExtra("ep_subject_name", ep_subject_name);
		intent.putExtra("ep_subject_id", ep_subject_id);
		startActivity(intent);
	}

	/**
	 * 去解析试卷
	 */
	private void gotoWrong() {
		Intent intent = new Intent(MarkExamPapersMainActivity.this,
				ResolveNewActivity.class);
		intent.putExtra("ep_id", ep_id);
		intent.putExtra("package_id", package_id);
		intent.putExtra("ep_subject_name", ep_subject_name);
		intent.putExtra("ep_subject_id", ep_subject_id);
		startActivity(intent);
	}

	/**
	 * 批阅试卷
	 */
	private void readOver() {

		// Adds epTitle and group to the ids; group is cast to Serializable for the extra, so the
		// list the server bean returns must be a serializable implementation such as ArrayList.
		Intent intent = new Intent(MarkExamPapersMainActivity.this,
				ExaminesScoreNewActivity.class);
		intent.putExtra("ep_id", ep_id);
		intent.putExtra("package_id", package_id);
		intent.putExtra("epTitle", epTitle);
		intent.putExtra("group", (Serializable) group);
		intent.putExtra("ep_subject_name", ep_subject_name);
		intent.putExtra("ep_subject_id", ep_subject_id);
		startActivity(intent);
	}

	/**
	 * 上传试卷
	 */
	private void gotoUpload() {
		// Started for a result so that onActivityResult can switch the layout when the upload
		// screen returns data.
		Intent intent = new Intent(MarkExamPapersMainActivity.this,
				UploadAnswerCardActivity.class);
		intent.putExtra("ep_id", ep_id);
		intent.putExtra("accountId", AamUserBeanUtils.getInstance().getAamUserBean().getPersonid());
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The resultCode plays no part here: a non-null data Intent alone gives the same layout
		// that exam_status "3" produces.
		if (requestCode == this.requestCode) {
			if (data != null) {
				ll_upLoadAnswerCard.setVisibility(View.GONE);
				ll_ReadOver.setVisibility(View.VISIBLE);
				readOver.setVisibility(View.GONE);
			}
		}
	}

}
