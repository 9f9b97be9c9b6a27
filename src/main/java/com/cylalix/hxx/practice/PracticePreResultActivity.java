/*
 * Shows the answer sheet for a practice session as a grid and submits the answers to the server.
 * onCreate reads the practice type, subject, answers, key, timing and period from the intent into
 * fields that the grid, buildAnswerHttpEntity and the success listener all reuse later. Tapping a
 * grid cell returns its position to the caller through the INDEXPAGE extra and closes the screen.
 * Submitting hands a form-encoded entity to PracticeResultManager; on a successful reply it opens
 * PracticeResultActivity and finishes both the exercise screen and this one.
 */
package com.cylalix.hxx.practice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practice.adapter.ExerciseResultAdapter;
import com.cylalix.hxx.practice.bean.ChaptersBean;
import com.cylalix.hxx.practice.bean.PracticeResultAllBean;
import com.cylalix.hxx.practice.bean.PracticeResultBean;
import com.cylalix.hxx.practice.manager.PracticeResultManager;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.view.MyGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PracticePreResultActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btn_common)
	private ImageButton mBack;

	@ViewInject(R.id.back_btn)
	private ImageButton mNews;

	@ViewInject(R.id.answer_tip_layout)
	private LinearLayout answer_tip_layout;
	
	@ViewInject(R.id.result_tip_layout)
	private LinearLayout result_tip_layout;

	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;
	
	@ViewInject(R.id.submit)
	private Button submitbtn;

	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;
	
	@ViewInject(R.id.testing_types)
	private TextView testing_types;

	@ViewInject(R.id.answer_gridview)
	private MyGridView mMyGridView;

	private List<PracticeResultBean> answerlist = new ArrayList<PracticeResultBean>();
	private String key;
	private String timing;
	private AccountInformationBean mAccountInformationBean;
	private ChaptersBean mChaptersBean;
	private String testing_title_content;
	private int practice_type;
	private View status_view,navigation_view;
	private String periodId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call has
		// to stay ahead of it.
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.practice_preresult);
		// Injection fills the @ViewInject fields, so it must run before init() touches them.
		x.view().inject(this);
		init();
		// A missing extra gives 0; then neither branch below runs and testing_title_content stays
		// null, so the title view shows no text.
		practice_type = getIntent().getIntExtra("EXERCISE_TYPE", 0);
		mAccountInformationBean = (AccountInformationBean) getIntent().getSerializableExtra("SUBJECTBEAN");
		if (practice_type == 3) {
			mChaptersBean = (ChaptersBean) getIntent().getSerializableExtra("CHAPTERSBEAN");
			testing_title_content = "同步练习" + mChaptersBean.getChapterTitle();
		} else if (practice_type == 4) {
			testing_title_content = "智能练习";
		}		
		// This replaces the empty list created at the field; getResultInfo() must run after it
		// because the adapter is handed this list.
		answerlist = (List<PracticeResultBean>) getIntent().getSerializableExtra("ANSWERLIST");
		key = getIntent().getStringExtra("KEY");
		timing = getIntent().getStringExtra("TIMING");
		periodId = getIntent().getStringExtra("PERIODID");
		testing_types.setText(testing_title_content);
		getResultInfo();
	}

	private void init() {
		// ----------------------沉浸式--------------
		// 设置顶部颜色
		setTintResource(R.drawable.bg_top);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}
		// ---------------沉浸式结束-------------------
		mBack.setImageResource(R.drawable.ic_back);
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
		mTitle.setText("答题详情");
		
		mBack.setOnClickListener(this);
		submitbtn.setOnClickListener(this);
		answer_tip_layout.setVisibility(View.VISIBLE);
		result_tip_layout.setVisibility(View.GONE);
	}

	private void getResultInfo() {

		ExerciseResultAdapter mExerciseResultAdapter = new ExerciseResultAdapter(this, answerlist, 1);
		mMyGridView.setAdapter(mExerciseResultAdapter);

		mMyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				// arg2 is the adapter position, counted from zero, so tapping the third cell
				// returns INDEXPAGE 2.
				intent.putExtra("INDEXPAGE", arg2);
				PracticePreResultActivity.this.setResult(0, intent);
				finish();
			}

		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.submit:
			boolean isAllAnswer = true;
			// The loop keeps going after a match; a single "wzd" answer is enough to clear the
			// flag, and an empty list counts as fully answered.
			for(int i=0;i<answerlist.size();i++){
				if("wzd".equals(answerlist.get(i).getAnswer())){
					isAllAnswer = false;
				}
			}
			if(isAllAnswer){
				submitExer();
			}else{
				showAnswerDialog();
			}
			break;
		case R.id.btn_common:
			finish();
			break;
		}

	}
	
	private void showAnswerDialog() {
		// The OK action closes the dialog before it submits, so the loading dialog from OnStart is
		// not stacked over it.
		final PracticeResultDialog dialog = new PracticeResultDialog(this);
		dialog.setOkbtnText("确定");
		dialog.setCancelbtnText("取消");
		dialog.setTipContentText("还有题目未作答，确定提交吗？");
		dialog.setOkOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				submitExer();
			}
		});
	}
	
	private HttpEntity buildAnswerHttpEntity(){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Type 4 always sends the session id; the other types send it only while logged in.
			if (practice_type == 4 || HStudyApplication.isLogin) {
				params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId", AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
			}
			params.add(ZBasicNameValuePair.createBasicNameValuePair("key", key));
			params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectCode", mAccountInformationBean.getSubjectId()));
			params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectName",mAccountInformationBean.getSubjectName()));
			// The practice type goes as text, for example "3" for chapter practice.
			params.add(ZBasicNameValuePair.createBasicNameValuePair("sourceCode", practice_type + ""));
			params.add(ZBasicNameValuePair.createBasicNameValuePair("periodId",periodId));
			// chapterId is only sent for type 3, the only case in which onCreate reads
			// mChaptersBean.
			if (practice_type ==3){
				params.add(ZBasicNameValuePair.createBasicNameValuePair("chapterId",mChaptersBean.getChapterId()));
			}
			// The signed list is taken here; the "answers" pair is added to it afterwards, like the
			// other late parameters.
			List<NameValuePair> newparams = UrlUtil.dealParams(params,"exercise.submit", this);
			// The answers are wrapped as {"answers":[{"quesId":…,"answer":…},…]}, one object for
			// each entry, in the order of answerlist.
			JSONObject param = new JSONObject();
			JSONArray array = new JSONArray();
			for (int i = 0; i < answerlist.size(); i++) {
				JSONObject object = new JSONObject();
				object.put("quesId", answerlist.get(i).getQuesId());
				object.put("answer", answerlist.get(i).getAnswer());
				array.put(object);
			}
			param.put("answers", array);
			newparams.add(ZBasicNameValuePair.createBasicNameValuePair("answers",param.toString()));
			HttpEntity entity = null;
			try {
				// If UTF-8 is rejected, the entity stays null and null is what gets returned.
				entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			LogUtils.d("------提交练习----",param.toString());
			return entity;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}
	
	private void submitExer() {
		PracticeResultManager manager = new PracticeResultManager(this,UrlUtil.ROOT_URL);
		manager.setManagerListener(msubmitExerListener);
		manager.startManager(buildAnswerHttpEntity());
	}
	
	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> msubmitExerListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			// Each of the other three callbacks dismisses this loading dialog, so it closes
			// whether the request succeeds, fails or is cancelled.
			showDialog(PracticePreResultActivity.this);
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}

		@Override
		public void OnError(String error) {
			dismissLoaddialog();
			Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
		}

		@Override
		public void OnPaserComplete(ResultBean mResultBean) {
			dismissLoaddialog();
			// Success means a non-null bean whose code is empty; any non-empty code, or a null
			// bean, falls to the retry toast.
			if (mResultBean != null
					&& TextUtils.isEmpty(mResultBean.getCode())) {
				// The result is cast without a check, so the manager's parser must produce a
				// PracticeResultAllBean here.
				PracticeResultAllBean t = (PracticeResultAllBean) mResultBean.getResult();
				Intent intent = new Intent(PracticePreResultActivity.this,PracticeResultActivity.class);
				intent.putExtra("TIMING", timing);
				intent.putExtra("EXERCISE_TYPE", practice_type);
				intent.putExtra("SUBJECTBEAN", mAccountInformationBean);
				// CHAPTERSBEAN is forwarded only for type 3, the same rule onCreate follows when
				// reading it.
				if (practice_type == 3)
					intent.putExtra("CHAPTERSBEAN", mChaptersBean);
				intent.putExtra("RESULTBEAN", t);
				PracticePreResultActivity.this.startActivity(intent);
				// The exercise screen is closed through its static instance, so pressing back on
				// the result screen does not return to the questions.
				PracticeDoActivity.instance.finish();
				PracticePreResultActivity.this.finish();
			}else{
				Toast.makeText(getActivity(), "网络不佳，稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	};

}
