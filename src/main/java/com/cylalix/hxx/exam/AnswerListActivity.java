/*
 * Shows an exam's answer sheet and submits its objective answers. From the launching intent it
 * builds one AnswerBean per objective (q_type 1) question, flags each parsed group's questions as
 * objective and answered or not, and shows the groups always expanded. Submit checks that every
 * objective answer is filled and asks for confirmation otherwise, then posts through
 * ExamSubmitManager. On success it opens the marking screen or the results report, depending on
 * whether subjective questions exist, finishes the exam screen and itself, and broadcasts the
 * submission.
 */
package com.cylalix.hxx.exam;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.exam.adpter.ExpandableListViewAdapter;
import com.cylalix.hxx.exam.bean.AnswerBean;
import com.cylalix.hxx.exam.bean.GroupBean;
import com.cylalix.hxx.exam.bean.QuestionItemBean;
import com.cylalix.hxx.exam.bean.QuestionsBean;
import com.cylalix.hxx.exam.h5bean.ExamListBean;
import com.cylalix.hxx.exam.h5bean.QListBean;
import com.cylalix.hxx.exam.h5manager.ExamSubmitManager;
import com.cylalix.hxx.exam.html5.ExamNewActivity;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.markexampapers.MarkExamPapersMainActivity;
import com.cylalix.hxx.reporting.ResultsReportingActivity;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.CommonDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题列表
 */

public class AnswerListActivity extends BaseActivity implements View.OnClickListener {
	private ExpandableListView mExpandableListView;
	private com.cylalix.hxx.view.CommonDialog mCustomMenu;
	private ImageView left_button, right_button;
	private TextView title;

	/**
	 * Entries with a non-null qList hold sub-questions rather than being answered directly.
	 */
	private List<ExamListBean> examList = new ArrayList<ExamListBean>();
	/**
	 * Objective answers, one per q_type 1 question, built in getGroupInfo and both checked and
	 * sent on submit.
	 */
	private List<AnswerBean> answerList = new ArrayList<AnswerBean>();
	private List<String> groupList = new ArrayList<String>();
	private List<GroupBean> gList = new ArrayList<GroupBean>();
	
	/**
	 * These start empty but are overwritten by intent extras, which are null when an extra is
	 * absent.
	 */
	private String package_id = "";
	private String ep_id = "";
	private String accountId = "";
	private int timing = 0;
	private String epTitle = "";

	private TextView ep_title;

	private View status_view;
	private View navigation_view;
	private Button submit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.answer_list);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("答题列表");

		left_button = (ImageView) findViewById(R.id.left_btn);
		right_button = (ImageView) findViewById(R.id.right_btn);

		left_button.setOnClickListener(this);
		right_button.setOnClickListener(this);
		setTintResource(R.drawable.bg_top);

		// From KitKat on, spacer views are sized to the status and navigation bar heights reported
		// by BaseActivity, so content sits between the system bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			navigation_view = (View) findViewById(R.id.navigation_view);
			status_view = (View) findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, statusheight);
			status_view.setLayoutParams(linearParams1);
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, navigationheight));
		}
		ep_title = (TextView) findViewById(R.id.ep_title);

		mExpandableListView = (ExpandableListView) findViewById(R.id.mExpandableListView);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mExpandableListView.setLayoutParams(params1);
		
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);

		// Runs last because it writes into ep_title and mExpandableListView, which must already be
		// looked up.
		getGroupInfo();
	}

	@SuppressWarnings("unchecked")
	private void getGroupInfo() {
		epTitle = getIntent().getStringExtra("ep_title");
		if (epTitle != null) {
			ep_title.setText(epTitle);
		}
		package_id = getIntent().getStringExtra("package_id");
		ep_id = getIntent().getStringExtra("ep_id");
		accountId = getIntent().getStringExtra("accountId");
		// These unchecked casts require the sender to have put serializable lists of these element
		// types under these keys.
		examList = (List<ExamListBean>)getIntent().getSerializableExtra("examList");
		groupList = (List<String>)getIntent().getSerializableExtra("group");
		
		// An entry without a sub-list adds one AnswerBean if it is q_type 1; an entry with a
		// sub-list adds one for each q_type 1 sub-question and never itself. For example, entries
		// [type 1, type 2 with subs (1, 1)] yield three answers.
		for (int i = 0; i < examList.size(); i++) {
			ExamListBean bean = examList.get(i);
			if (bean.getqList() == null) {
				if (bean.getQ_type() == 1) {
					AnswerBean aBean = new AnswerBean();
					aBean.setAnswer(bean.getSub_answer());
					aBean.setQ_id(bean.getQ_id());
					answerList.add(aBean);
				}
			} else {
				List<QListBean> qList = bean.getqList();
				for (int j = 0; j < qList.size(); j++) {
					QListBean qbean = qList.get(j);
					if (qbean.getQ_type() == 1) {
						AnswerBean aBean = new AnswerBean();
						aBean.setAnswer(qbean.getSub_answer());
						aBean.setQ_id(qbean.getQ_id());
						answerList.add(aBean);
					}
				}
			}
		}
		
		// Each group's questions are matched to answers by q_id. A match marks the question as
		// objective, and as done only if the answer has non-whitespace text: "A" is done, while "
		// " is not. Unmatched questions keep their parsed flags.
		for (int i = 0; i < groupList.size(); i++) {
			String json = groupList.get(i);
			GroupBean bean = GroupBean.parseGroup(json);
			List<QuestionItemBean> qilist = bean.getQuestions();
			if(qilist != null) {
				for (int j = 0; j < qilist.size(); j++) {
					QuestionItemBean qibean = qilist.get(j);
					int qId = qibean.getqId();
					// The scan does not stop at a match, so if two answers share a q_id, the later
					// one decides the done flag.
					for (int j2 = 0; j2 < answerList.size(); j2++) {
						AnswerBean abean = answerList.get(j2);
						if (qId == abean.getQ_id()) {
							qibean.setObject(true);
							if(abean.getAnswer() != null && abean.getAnswer().trim().length() > 0) {
								qibean.setDo(true);
							} else {
								qibean.setDo(false);
							}
						}
					}
				}
			}
			// Every group gets exactly one QuestionsBean wrapping its question list, even when
			// that list is null.
			List<QuestionsBean> qlist = new ArrayList<QuestionsBean>();
			QuestionsBean qbean = new QuestionsBean();
			qbean.setQuestions(qilist);
			qlist.add(qbean);
			bean.setqList(qlist);
			gList.add(bean);
		}
		ExpandableListViewAdapter adapter = new ExpandableListViewAdapter(this,
				gList,examList);
		mExpandableListView.setAdapter(adapter);

		// Read before any group is expanded, when the flat item count equals the number of groups.
		int groupCount = mExpandableListView.getCount();

		for (int i = 0; i < groupCount; i++) {
			mExpandableListView.expandGroup(i);
		}

		mExpandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {

						// Consuming the click stops groups from collapsing, so every group stays
						// expanded.
						return true;
					}
				});
	}
	
	/**
	 * Complete means every objective answer passes StringUtil.isNullOrEmpty as non-empty; an empty
	 * answerList counts as complete and submits straight away.
	 */
	private void submit() {
		boolean isComplete = true;
		for(int i = 0; i < answerList.size(); i ++) {
			AnswerBean bean = answerList.get(i);
			if(StringUtil.isNullOrEmpty(bean.getAnswer())) {
				isComplete = false;
				break;
			}
		}
		if(isComplete) {
			submitExam();
		}else {
			if (mCustomMenu == null) {
				mCustomMenu = new CommonDialog(getActivity(),
						R.style.Loading, R.layout.tishi_dialog);
				TextView mMessage = (TextView) mCustomMenu
						.findViewById(R.id.tv_tishi);
				mMessage.setText("还有客观题没完成,确定提交试卷吗？");
				TextView setok = (TextView) mCustomMenu
						.findViewById(R.id.tv_ok);
				setok.setText("确定");
				TextView setcancel = (TextView) mCustomMenu
						.findViewById(R.id.tv_cancel);
				setcancel.setText("取消");

				setok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissDialog();
						submitExam();
					}
				});
				setcancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismissDialog();
					}
				});
				mCustomMenu.setparams();
				mCustomMenu.show();
			}
		}
	}

	/**
	 * Clears the reference only after dismissing a showing dialog, which lets submit build a fresh
	 * one the next time.
	 */
	protected void dismissDialog() {
		if (mCustomMenu != null && mCustomMenu.isShowing()) {
			mCustomMenu.dismiss();
			mCustomMenu = null;
		}
	}
	
	private void submitExam() {
		// Submission is asynchronous: the listener shows a loading dialog on start and dismisses
		// it on cancel, on error or once parsing completes.
		ExamSubmitManager examSubmitManager = new ExamSubmitManager(this,
				UrlUtil.ROOT_URL);
		examSubmitManager
				.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

					@Override
					public void OnStart() {
						showDialog(AnswerListActivity.this);
					}

					@Override
					public void OnCancel() {
						dismissLoaddialog();
					}

					@Override
					public void OnError(String error) {
						dismissLoaddialog();
						if (!StringUtil.isNullOrEmpty(error)) {
							Toast.makeText(AnswerListActivity.this, error,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnPaserComplete(ResultBean t) {
						dismissLoaddialog();
						// A non-null result whose code is null or empty counts as success; any
						// other code, or a null result, is reported as a failed submit.
						if (t != null
								&& StringUtil.isNullOrEmpty(t.getCode())) {
							Toast.makeText(AnswerListActivity.this, "试卷提交成功",
									Toast.LENGTH_SHORT).show();
							
							// Counts subjective (q_type 2) questions; a parent of type 2 with no
							// sub-list counts once, and a parent with a sub-list, of any type,
							// counts each of its type 2 sub-questions.
							int count = 0;
							for(int i = 0; i < examList.size(); i ++) {
								ExamListBean bean = examList.get(i);
								if(bean.getQ_type() == 2 || bean.getqList() != null) {
									if(bean.getqList() == null) {
										count ++;
									}else {
										for(int j = 0; j < bean.getqList().size(); j ++) {
											QListBean qlbean = bean.getqList().get(j);
											if(qlbean.getQ_type() == 2) {
												count ++;
											}
										}
									}
								}
							}
							// At least one subjective question sends the student to marking;
							// otherwise they go straight to the report. Each target takes its own
							// extra key names, epId versus ep_id. For example, one type 2 entry
							// without a sub-list plus one parent with subs (2, 1, 2) give a count
							// of 3.
							if(count > 0) {
								Intent intent = new Intent(AnswerListActivity.this,MarkExamPapersMainActivity.class);
					    		intent.putExtra("epId", ep_id);
					    		intent.putExtra("studentId", accountId);
					    		intent.putExtra("packageId", package_id);
					    		startActivity(intent);
							}else {
								Intent intent = new Intent(AnswerListActivity.this,ResultsReportingActivity.class);
								intent.putExtra("ep_id", ep_id);
								intent.putExtra("packageId", package_id);
								startActivity(intent);
							}
							// The exam screen is finished through its static instance when that is
							// still set, and the broadcast below follows both finish calls.
							if(ExamNewActivity.instance != null) {
								ExamNewActivity.instance.finish();
							}
							finish();
							Intent loginIntent = new Intent("action.submit");
							sendBroadcast(loginIntent);
						} else {
							Toast.makeText(AnswerListActivity.this, "网络不佳，稍后重试",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		examSubmitManager.startManager(createSubmitEntity());
	}
	
	private HttpEntity createSubmitEntity() {
		// Stays null only if form encoding fails, and UTF-8 is a charset every Java platform must
		// support.
		HttpEntity entity = null;

		JSONArray array = new JSONArray();
		try {
			// Builds [{"q_id":…,"answer":…}] in answerList order; a JSONException stops the loop,
			// leaving the entries added so far.
			for (int i = 0; i < answerList.size(); i++) {
				AnswerBean bean = answerList.get(i);
				JSONObject obj = new JSONObject();
				obj.put("q_id", bean.getQ_id());
				obj.put("answer", bean.getAnswer());
				array.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair(
				"epId", ep_id));
		params.add(ZBasicNameValuePair.createBasicNameValuePair(
				"packageId", package_id));
		params.add(ZBasicNameValuePair.createBasicNameValuePair(
				"sessionId", AamUserBeanUtils.getInstance()
						.getAamUserBean().getSessionId()));
		// dealParams receives the base parameters with the method name hks.examSubmit; answerList
		// is added to its returned list afterwards, so dealParams never sees it.
		List<NameValuePair> newparams = UrlUtil.dealParams(
				params, "hks.examSubmit", this);
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair(
				"answerList", array.toString()));
		try {
			entity = new UrlEncodedFormEntity(newparams,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("hxx", "考试提交---epId=" + ep_id + ", packageId=" + package_id);
		return entity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.right_btn:
			Intent intent = new Intent(AnswerListActivity.this,
					ExamTipsActivity.class);
			startActivity(intent);
			break;

		case R.id.left_btn:
			finish();
			break;
		case R.id.submit:
			submit();
			break;
		default:
			break;
		}
	}
}
