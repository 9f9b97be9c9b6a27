/*
 * Shows one exam paper's details and prepares its question data before the exam can start. Opening
 * the screen, or receiving the "action.loginsuccess" broadcast, reads package_id, ep_id and
 * accountId from the launching intent and requests the paper summary. A successful summary fills
 * the header and group list and then leads into the exam-data request, whose download URL is
 * handed to DownLoadDialog. When the extraction handler later reads the unpacked text file into
 * jsonList, the start and tips buttons become usable, and gotoExam forwards the gathered fields to
 * ExamNewActivity. The loading dialog opened by the first request stays up across the second and
 * is closed by whichever step ends the chain.
 */
package com.cylalix.hxx.exam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.exam.bean.EntityBean;
import com.cylalix.hxx.exam.h5bean.ExamDataBean;
import com.cylalix.hxx.exam.h5manager.ExamInfoManager;
import com.cylalix.hxx.exam.h5manager.SubjectResultsDetailsWebManager;
import com.cylalix.hxx.exam.html5.ExamNewActivity;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.SubjectResultsDetailsBean;
import com.cylalix.hxx.more.bean.SubjectResultsGroupListBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.utils.UIHelper;
import com.cylalix.hxx.view.DownLoadDialog;
import com.cylalix.hxx.view.MyListView;
import com.cylalix.hxx.view.ZipExtractorTask;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * 
 * 单卷详情
 * 
 * 
 */
public class SingleTestDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private Button beginTest;
	private ImageView right_btn, left_btn;
	/**
	 * Resolved once when the class loads; the local paths in this class are built as this root
	 * plus "HStudy/".
	 */
	private static String SDCardPATH = Environment.getExternalStorageDirectory()
			+ "/";
	private TextView title, countTime, subjectLogo, highest_score,
			average_score, totalScore;
	private URL url;
	private String fileName = "";
	private String filePath = "";
	private List<String> group = new ArrayList<String>();
	private List<String> jsonList = new ArrayList<String>();
	private MyListView mListView;
	private List<SubjectResultsGroupListBean> groupList = new ArrayList<SubjectResultsGroupListBean>();
	private GroupListAdapter groupListAdapter = null;
	/**
	 * pauseId and timing come from the user's paper record in the summary response, stay empty
	 * when that record is absent, and are both passed on to the exam screen.
	 */
	private String pauseId = ""; // 接口拿到
	private EntityBean entityBean = null;
	private String package_id = "";
	private String ep_id = "";
	private String accountId = "";
	private ZipExtractorTask task;
	private String max_score = "";
	private String avg_score = "";
	private String total_score = "";
	private String duration = "";
	private String ep_subject_name = "";
	private String timing = "";
	/**
	 * Becomes true when extraction finishes or when the exam-data request is cancelled, fails or
	 * returns a non-empty code; until then onKeyDown ignores the back key.
	 */
	private boolean flag = false;
	private String questions_number = "";
	private String ep_title = "";
	private View navigation_view, status_view; // 底部虚拟返回键的view 顶部模拟状态栏的view

	/**
	 * Re-runs the whole request chain after a login, using the same intent extras.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.loginsuccess")) {
				getTestPaper();
			}
		}
	};

	// 解压完成
	public Handler handlerOver = new Handler() {

		// Runs when extraction finishes: if msg.obj is set, it names a file under HStudy/ whose
		// content UIHelper.ReadTxtFile returns as jsonList, otherwise the earlier jsonList is
		// kept. beginTest is enabled either way, so onClick checks jsonList again; the tips button
		// is enabled only with a non-empty list.
		@Override
		public void handleMessage(Message msg) {
			dismissLoaddialog();
			flag = true;
			if (msg.obj != null) {
				String fileNaneStr = (String) msg.obj;
				jsonList = UIHelper.ReadTxtFile(SDCardPATH + "HStudy/"
						+ fileNaneStr);
			}
			beginTest.setEnabled(true);
			if (jsonList != null && jsonList.size() > 0) {
				right_btn.setEnabled(true);
			} else {
				Toast.makeText(SingleTestDetailsActivity.this,
						"试卷解析失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this call has
		// to stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_test_details);
		initView();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action.loginsuccess");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	private void initView() {
		setTintResource(R.drawable.bg_top);
		// 4.4以上设置顶部状态栏和底部导航栏占位高度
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
		beginTest = (Button) findViewById(R.id.beginTest);
		beginTest.setOnClickListener(this);
		// Both buttons start disabled, and only handlerOver enables them again, so nothing can
		// start before paper data exists.
		beginTest.setEnabled(false);
		right_btn = (ImageView) findViewById(R.id.right_btn);
		right_btn.setOnClickListener(this);
		left_btn = (ImageView) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);
		right_btn.setEnabled(false);
		title = (TextView) findViewById(R.id.title);
		countTime = (TextView) findViewById(R.id.countTime);
		subjectLogo = (TextView) findViewById(R.id.subjectLogo);
		highest_score = (TextView) findViewById(R.id.highest_score);
		average_score = (TextView) findViewById(R.id.average_score);
		totalScore = (TextView) findViewById(R.id.total_score);
		mListView = (MyListView) findViewById(R.id.mListView);
		getTestPaper();
	}

	/***
	 * 获取试卷内容
	 * 
	 */
	private void getTestPaper() {
		// The extras are read again on every call, so a retry after login loads the same paper and
		// package as the first load.
		package_id = getIntent().getStringExtra("package_id");
		ep_id = getIntent().getStringExtra("ep_id");
		accountId = getIntent().getStringExtra("accountId");
		getsingleTextInfo();
	}

	/***
	 * 下载方法
	 * 
	 * @param path
	 */
	private void doDownLoadWork(final String path) {
		// The dialog is created for its effect alone; the object is not kept.
		new DownLoadDialog(SingleTestDetailsActivity.this, path, 0);
	}

	/**
	 * Unpacks the archive at the given path into the same HStudy/ folder that handlerOver reads
	 * from; the task is kept in a field.
	 */
	public void doZipExtractorWork(String filePath) {
		task = new ZipExtractorTask(filePath, SDCardPATH + "HStudy/", this,
				true, 0);
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			Intent intent = new Intent(SingleTestDetailsActivity.this,
					ExamTipsActivity.class);
			startActivity(intent);
			break;
		case R.id.left_btn: // 返回按钮
			finish();
			break;
		case R.id.beginTest:
			// beginTest is enabled even when parsing failed, so the list is checked again here.
			if (jsonList != null && jsonList.size() > 0) {
				gotoExam();
			} else {
				Toast.makeText(this, "试卷解析失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/***
	 * 答题
	 * 
	 */
	private void gotoExam() {
		Intent intent = new Intent(SingleTestDetailsActivity.this,
				ExamNewActivity.class);
		// Everything the exam screen needs travels as extras, with jsonList and group sent as
		// Serializable; this screen then finishes, so back from the exam does not return here.
		intent.putExtra("ep_title",ep_title);
		intent.putExtra("accountId", accountId);
		intent.putExtra("package_id", package_id);
		intent.putExtra("ep_id", ep_id);
		intent.putExtra("pauseId", pauseId);
		intent.putExtra("timing", timing);
		intent.putExtra("questions_number", questions_number);
		intent.putExtra("jsonList", (Serializable) jsonList);
		intent.putExtra("group", (Serializable) group);
		// A null duration is sent as "0", while an empty string passes through unchanged.
		if (duration != null) {
			intent.putExtra("duration", duration);
		} else {
			intent.putExtra("duration", "0");
		}
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Because super is not called, back gets no default handling: it does nothing until flag
		// is set, and after that it finishes the screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flag) {
				finish();
			}
			return false; // 拦截back事件;
		}
		return super.onKeyDown(keyCode, event);
	}

	/***
	 * 获取试卷详情
	 * 
	 */
	public void getsingleTextInfo() {
		SubjectResultsDetailsWebManager appManager = new SubjectResultsDetailsWebManager(
				SingleTestDetailsActivity.this, UrlUtil.ROOT_URL);
		appManager
				.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

					@Override
					public void OnStart() {
						// Opens the loading dialog shared by both requests; the exam-data
						// request's OnStart opens nothing and relies on this one.
						showDialog(SingleTestDetailsActivity.this);
					}

					@Override
					public void OnCancel() {
						dismissLoaddialog();
					}

					@Override
					public void OnError(String error) {
						dismissLoaddialog();
						if (!StringUtil.isNullOrEmpty(error)) {
							Toast.makeText(SingleTestDetailsActivity.this,
									error, Toast.LENGTH_SHORT).show();
						}
					}

					@SuppressWarnings({ "unchecked" })
					@Override
					public void OnPaserComplete(ResultBean t) {
						// An empty code marks success. Any other code, or a null result, closes
						// the dialog, shows a network message and stops the chain with flag still
						// false.
						if (null != t && StringUtil.isNullOrEmpty(t.getCode())) {
							SubjectResultsDetailsBean srdBean = (SubjectResultsDetailsBean) t
									.getResult();
							ep_title = srdBean.getEp_title();
							max_score= srdBean.getMax_score();
							avg_score= srdBean.getAvg_score();
							total_score= srdBean.getEp_total_score();
							duration = srdBean.getEp_timing();
							ep_subject_name = srdBean.getEp_subject_name();
							if (srdBean.getQuestions_number() != null) {
								questions_number = srdBean
										.getQuestions_number();
							}
							if (ep_subject_name != null) {
								title.setText(ep_subject_name);
								if (ep_subject_name.length() > 0) {
									// The first character of the subject name doubles as its logo
									// text; the length check keeps subSequence from failing on an
									// empty name.
									subjectLogo.setText(ep_subject_name
											.subSequence(0, 1));
								}
							}
							if (max_score != null) {
								highest_score.setText(max_score);
							}
							if (avg_score != null) {
								average_score.setText(avg_score);
							}
							if (total_score != null) {
								totalScore.setText(total_score);
							}
							// The value is divided by 60 and shown as minutes: "5400" gives 90 and
							// "90" gives 1. A non-numeric value makes parseInt throw
							// NumberFormatException here.
							if (!StringUtil.isNullOrEmpty(duration)) {
								countTime
										.setText(Html
												.fromHtml("时长"
														+ UIHelper
																.strToRed(""
																		+ (int) Integer
																				.parseInt(duration)
																		/ 60)
														+ "分钟"));
							}else{
								countTime
								.setText(Html
										.fromHtml("时长"
												+ UIHelper
														.strToRed("0")
												+ "分钟"));
							}
							
							if(srdBean.getUserExamPaper()!=null){
								timing = srdBean.getUserExamPaper().getTiming();
								pauseId = srdBean.getUserExamPaper().getPauseId();
							}

							// A new adapter is set only when the list has rows, so an empty or
							// null list leaves any earlier adapter on screen.
							groupList = srdBean.getGroupList();

							if (groupList != null && groupList.size() > 0) {
								groupListAdapter = new GroupListAdapter(
										groupList);
								mListView.setAdapter(groupListAdapter);
							}
							group = srdBean.getGroup();

							// Called only after the summary succeeds, so the fields above are set
							// before the exam data is requested.
							getExamInfo();
						} else {
							dismissLoaddialog();
							Toast.makeText(SingleTestDetailsActivity.this,
									"网络不佳，稍后重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
		appManager.startManager(buildHttpEntity());
	}

	private HttpEntity buildHttpEntity() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The keys here are epId and packageId, while createExamInfoEntity sends ep_id and
		// package_id.
		params.add(ZBasicNameValuePair.createBasicNameValuePair("epId", ep_id));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("packageId",
				package_id));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("type","0"));
		HttpEntity entity = null;
		// If UTF-8 encoding fails, the exception is only printed and null is returned to
		// startManager.
		try {
			entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params,
					"hks.singlePaperDetail", this), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("hxx", "单卷详情---entity" + params.toString());
		return entity;
	}

	/***
	 * 获取试卷内容
	 * 
	 */
	public void getExamInfo() {
		ExamInfoManager examInfoManager = new ExamInfoManager(
				SingleTestDetailsActivity.this, UrlUtil.ROOT_URL);
		examInfoManager
				.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

					@Override
					public void OnStart() {
					}

					@Override
					public void OnCancel() {
						dismissLoaddialog();
						flag = true;
					}

					@Override
					public void OnError(String error) {
						dismissLoaddialog();
						flag = true;
						if (!StringUtil.isNullOrEmpty(error)) {
							Toast.makeText(SingleTestDetailsActivity.this,
									error, Toast.LENGTH_SHORT).show();
						}
					}

					@SuppressWarnings({ "unchecked" })
					@Override
					public void OnPaserComplete(ResultBean t) {
						if (null != t && TextUtils.isEmpty(t.getCode())) {
							ExamDataBean bean = (ExamDataBean) t.getResult();
							String path = bean.getExam_down_url();
							try {
								// The download starts only with a non-empty URL; without one the
								// dialog closes with a message and flag stays false.
								if (!StringUtil.isNullOrEmpty(path)) {
									url = new URL(path);
									// The name is the last segment of URL.getFile, so a path
									// ending in /papers/b.zip gives b.zip and a filePath of the
									// root plus HStudy/b.zip. Any query string stays in the name,
									// as in b.zip?x=1.
									fileName = new File(url.getFile()).getName();
									filePath = SDCardPATH + "HStudy/"
											+ fileName;
									doDownLoadWork(path);
								} else {
									dismissLoaddialog();
									Toast.makeText(SingleTestDetailsActivity.this, "网络不佳，请稍后重试!",
											Toast.LENGTH_SHORT).show();
								}
							} catch (MalformedURLException e) {
								// A malformed URL is only printed: the dialog stays open and flag
								// stays false.
								e.printStackTrace();
							}
							// Sent on every successful response, whether or not a download was
							// started.
							Intent loginIntent = new Intent(
									"action.tasks.begin.end");
							sendBroadcast(loginIntent);
						} else {
							// A non-empty code closes the dialog and sets flag so back works, but
							// shows no message.
							dismissLoaddialog();
							flag = true;
						}
					}
				});
		examInfoManager.startManager(createExamInfoEntity());
	}

	private HttpEntity createExamInfoEntity() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("ep_id", ep_id));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("package_id",
				package_id));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("flag", "1"));
		HttpEntity entity = null;
		try {
			// Sent as "hks.examdata" with flag "1"; as with the summary request, a failed encoding
			// returns null.
			entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params,
					"hks.examdata", this), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("hxx", "---examdata---" + params.toString());
		return entity;
	}

	/**
	 * Shows one row per group from the summary response, listing its question range, name and
	 * total score.
	 */
	class GroupListAdapter extends BaseAdapter {
		List<SubjectResultsGroupListBean> list;

		public GroupListAdapter(List<SubjectResultsGroupListBean> list) {
			this.list = list;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse inflated views through the ViewHolder tag, so findViewById runs only when
			// a new row is inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						SingleTestDetailsActivity.this).inflate(
						R.layout.single_test_details_item, null);
				holder.totalScore = (TextView) convertView
						.findViewById(R.id.totalScore);
				holder.groupName = (TextView) convertView
						.findViewById(R.id.groupName);
				holder.amount = (TextView) convertView
						.findViewById(R.id.amount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The amount column shows the range of question numbers in the group, not the count.
			holder.amount.setText(Html.fromHtml(UIHelper.strToYellow(
					getCount(position)) + "题"));
			holder.groupName.setText(getItem(position).getGroup_name());
			holder.totalScore.setText(Html.fromHtml(UIHelper
					.strToRed(getItem(position).getTotal_score())
					+ "分"));
			return convertView;
		}

		/**
		 * Builds the 1-based range of question numbers for group pos by summing questions_count
		 * over the groups before it. With counts 5, 10 and 3, pos 0 gives "1-5", pos 1 gives
		 * "6-15" and pos 2 gives "16-18". Each call rescans from the start, and a non-numeric
		 * count throws NumberFormatException.
		 */
		public String getCount(int pos) {
			int start = 0;
			int stop = 0;
			if (pos == 0) {
				start = 0;
				stop = Integer.parseInt(list.get(0).getQuestions_count());
			} else {
				for (int i = 0; i < pos; i++) {
					start = start
							+ Integer
									.parseInt(list.get(i).getQuestions_count());
				}
				for (int i = 0; i <= pos; i++) {
					stop = stop
							+ Integer
									.parseInt(list.get(i).getQuestions_count());
				}
			}
			// A group with 0 questions gives a start above its stop, as in "6-5".
			return (start + 1) + "-" + stop;
		}

		class ViewHolder {
			TextView totalScore, groupName, amount;
		}
	}

}
