/*
 * Runs a timed exam in a WebView that loads a bundled HTML page. The page reads questions from
 * examList through a JavaScript bridge named "Demo" and writes answers back into the same beans. A
 * Timer posts a message every second to the handler, which counts timing down on the UI thread,
 * warns at 900 seconds left and stops the clock at zero with a submit prompt. Leaving sends a
 * pause request with the collected answers, elapsed time and the current question. Submitting
 * posts the answers and then opens a marking screen or a results screen. The dialog slot
 * mCustomMenu is shared by the exit prompt and both timer prompts.
 */
package com.cylalix.hxx.exam.html5;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.browser.BrowserActivity;
import com.cylalix.hxx.exam.AnswerListActivity;
import com.cylalix.hxx.exam.PauseActivity;
import com.cylalix.hxx.exam.TimeHelper;
import com.cylalix.hxx.exam.bean.AnswerBean;
import com.cylalix.hxx.exam.h5bean.ExamListBean;
import com.cylalix.hxx.exam.h5bean.QListBean;
import com.cylalix.hxx.exam.h5manager.ExamPauseManager;
import com.cylalix.hxx.exam.h5manager.ExamSubmitManager;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.markexampapers.MarkExamPapersMainActivity;
import com.cylalix.hxx.more.SubjectResultsDetailsActivity;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.CommonDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ExamNewActivity extends BaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.mWebView)
	private WebView mWebView;
	/**
	 * Set in onCreate to the most recently created instance of this activity.
	 */
	public static ExamNewActivity instance = null;
	/**
	 * Starts true so the first onResume starts the clock; pause() sets it true again so the clock
	 * restarts when PauseActivity closes and this screen resumes.
	 */
	private boolean isPause = true; // 在线考试暂停 or播放
	/**
	 * Timer and task are null while the clock is stopped; startTimer creates both and stopTimer
	 * cancels and clears both.
	 */
	private Timer timer = null;
	private TimerTask task = null;
	private String ep_title = ""; // 试卷名称
	private String package_id = ""; // 试卷包ID
	private String ep_id = ""; // 试卷ID
	private String accountId = ""; // 用户ID
	/**
	 * Empty for a fresh exam; otherwise the question to resume at. The page updates it through
	 * currentQuestion and the pause request sends it.
	 */
	private String pauseId = ""; // 暂停时记录的题目ID
	/**
	 * Remaining seconds, lowered by one on each one-second tick; totalTime minus timing is the
	 * elapsed time sent when pausing.
	 */
	private int timing = 0; // 时间
	private int totalTime = 0; // 考试时间
	private String questions_number = ""; // 题目数
	/**
	 * Each entry is the JSON text of one ExamListBean; getExamData parses them into examList.
	 */
	private List<String> jsonList = new ArrayList<String>();
	private List<String> group = new ArrayList<String>();
	/**
	 * Live question list: the bridge serves questions from it and stores answers straight into its
	 * beans, and both request builders read answers from it.
	 */
	private List<ExamListBean> examList = new ArrayList<ExamListBean>();
	private boolean isFirstIn = true; // 只在第一次进来的时候判断跳转到相应页面
	private View navigation_view;
	private View status_view;
	/**
	 * Single dialog slot: exit() and the timer prompts build a dialog only while it is null, so at
	 * most one of them exists at a time.
	 */
	private CommonDialog mCustomMenu;
	
	@ViewInject(R.id.left_btn)
	private ImageView left_button;
	@ViewInject(R.id.right_btn)
	private ImageView right_button;
	@ViewInject(R.id.pause)
	private ImageView pause;
	@ViewInject(R.id.timeShow)
	private TextView timeShow;
	@ViewInject(R.id.ll_pause)
	private LinearLayout ll_pause;

	/**
	 * Layout and view injection must happen before initView, which uses the injected views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView, so it runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_h5);
		// Fills the @ViewInject fields from the layout just set; any earlier and those fields
		// would stay null.
		x.view().inject(this);
		instance = this;
		initView();
	}
		
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initView() {
		setTintResource(R.drawable.bg_top);
		// On API 19 and later the two placeholder views are resized to the status bar and
		// navigation bar heights that the base class reports.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}
		left_button.setOnClickListener(this);
		right_button.setOnClickListener(this);
		ll_pause.setOnClickListener(this);
		pause.setImageResource(R.drawable.pause_exam);
		
		// Runs before the page loads, so examList is already filled when the page script first
		// calls the bridge.
		getExamData();
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Links the page tries to follow go to BrowserActivity.openLink; returning true stops the
		// WebView from loading them itself.
		mWebView.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	BrowserActivity.openLink(ExamNewActivity.this, view, url);
	            return true;
	        }
	    });
        // "Demo" is the name the page script uses to reach ExamJSInterface.
        mWebView.addJavascriptInterface(new ExamJSInterface(), "Demo");
        mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.loadUrl("file:///android_asset/exam_module/exam.html");
	}
	
	/**
	 * "duration" must be a numeric string, because parseInt throws on anything else, and jsonList
	 * must be present. When pauseId is set, the saved "timing" extra replaces the duration (an
	 * empty value counts as 0). Example: duration "3600" with no pauseId gives timing 3600. With
	 * pauseId "12" and timing "1200", both totalTime and timing become 1200, so the elapsed time
	 * is measured from the resume.
	 */
	private void getExamData() {
		ep_title = getIntent().getStringExtra("ep_title");
		jsonList = (List<String>) getIntent().getSerializableExtra("jsonList");
		questions_number = getIntent().getStringExtra("questions_number");
		package_id = getIntent().getStringExtra("package_id");
		ep_id = getIntent().getStringExtra("ep_id");
		accountId = getIntent().getStringExtra("accountId");
		pauseId = getIntent().getStringExtra("pauseId");
		totalTime = Integer.parseInt(getIntent().getStringExtra("duration"));
		group = (List<String>) getIntent().getSerializableExtra("group");
		if (StringUtil.isNullOrEmpty(pauseId)) {
			timing = totalTime;
		} else {
			totalTime = Integer.parseInt(StringUtil.isNullOrEmpty(getIntent().getStringExtra("timing")) ? "0"
					: getIntent().getStringExtra("timing"));
			timing = totalTime;
		}
		timeShow.setText(TimeHelper.formatTime(timing));
		
		int sum = jsonList.size();
		Gson mg = new Gson();
		for (int i = 0; i < sum; i++) {
			ExamListBean bean = mg.fromJson(jsonList.get(i), ExamListBean.class);
			examList.add(bean);
		}
	}
	
	/**
	 * Reads raw resource exam line by line, joining the lines without newlines, and replaces
	 * examList with the parsed list. If reading or parsing fails, the error is printed and
	 * examList is left as it was.
	 */
	public void testExamList() {
		String result = "";
		InputStreamReader inputReader = new InputStreamReader(getResources().openRawResource(R.raw.exam));
		BufferedReader bufReader = new BufferedReader(inputReader);
		String line = "";
		try {
			while ((line = bufReader.readLine()) != null) {
				result += line;
			}
			Gson mg = new Gson();
			examList = mg.fromJson(result, new TypeToken<List<ExamListBean>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				inputReader.close();
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Back goes to exit() and returns false. Clearing the slot first lets exit build a new prompt
	 * even if one was left in it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCustomMenu != null) {
				mCustomMenu = null;
			}
			exit();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * Shows the prompt only when the slot is empty. OK dismisses it and sends the pause request;
	 * Cancel dismisses it and frees the slot.
	 */
	private void exit() {
		if (mCustomMenu == null) {
			// The JavaScript call runs asynchronously; the page hands in its answers while the prompt is shown.
			mWebView.loadUrl("javascript:getThisPageAnswer()");
			mCustomMenu = new CommonDialog(getActivity(), R.style.Loading, R.layout.tishi_dialog);
			((TextView) mCustomMenu.findViewById(R.id.tv_tishi)).setText("确定要退出考试?\n退出后该试卷将保存在考试列表中!");
			TextView setok = (TextView) mCustomMenu.findViewById(R.id.tv_ok);
			setok.setText("退出");
			TextView setcancel = (TextView) mCustomMenu.findViewById(R.id.tv_cancel);
			setcancel.setText("取消");
			
			setok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissDialog();
					saveExamStatus();
				}
			});
			setcancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dismissDialog();
					mCustomMenu = null;
				}
			});
			mCustomMenu.setparams();
			mCustomMenu.show();
		}
	}
	
	/**
	 * Sends the pause request built from examList, which holds the answers the page pushed while
	 * the exit prompt was shown. On success code "0" the screen closes and "action.pause" is broadcast.
	 */
	private void saveExamStatus() {
		// The page was asked for this page's answers when the exit prompt opened, so they are in
		// examList before createPauseEntity reads it.
		ExamPauseManager examPauseManager = new ExamPauseManager(this, UrlUtil.ROOT_URL);
		// The loading dialog shows from OnStart until a cancel, error or parse result arrives.
		examPauseManager.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
			
			@Override
			public void OnStart() {
				showDialog(ExamNewActivity.this);
			}
			
			@Override
			public void OnCancel() {
				dismissLoaddialog();
			}
			
			@Override
			public void OnError(String error) {
				dismissLoaddialog();
				if (!StringUtil.isNullOrEmpty(error)) {
					Toast.makeText(ExamNewActivity.this, error, 0).show();
				}
			}
			
			@Override
			public void OnPaserComplete(ResultBean t) {
				dismissLoaddialog();
				// Success here requires the code "0". The submit listener, by contrast, treats a
				// null or empty code as success.
				if (t == null || !"0".equals(t.getCode())) {
					Toast.makeText(ExamNewActivity.this, "网络不佳，稍后重试", 0).show();
				} else {
					finish();
					Intent loginIntent = new Intent("action.pause");
					sendBroadcast(loginIntent);
				}
			}
		});
		// createPauseEntity runs now, so the request carries the answers held in examList at the
		// moment OK is tapped.
		examPauseManager.startManager(createPauseEntity());
	}
	
	/**
	 * Collects answers only from q_type 1 entries: a top-level item of that type, or else each
	 * q_type 1 sub-question of its qList. Example: [item 5 (type 1, answer "B"), group (type 3)
	 * with sub 7 (type 1) and sub 8 (type 2)] gives [{q_id 5, answer "B"}, {q_id 7, ...}].
	 */
	private HttpEntity createPauseEntity() {
		List<AnswerBean> answerList = new ArrayList<>();
		for (int i = 0; i < examList.size(); i++) {// 从examList获取答案列表
			ExamListBean bean = examList.get(i);
			if (bean.getQ_type() == 1) {
				AnswerBean aBean = new AnswerBean();
				aBean.setAnswer(bean.getSub_answer());
				aBean.setQ_id(bean.getQ_id());
				answerList.add(aBean);
			} else if (bean.getqList() != null) {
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
		// If a put fails, the array keeps the objects added before the failure.
		JSONArray array = new JSONArray();
		try {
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
		// Example: a resumed exam with totalTime 1200 and timing now 1000 sends "200".
		String usedTime = totalTime - timing + "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("epId", ep_id));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("packageId", package_id));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("timing", usedTime));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("pauseId", pauseId));
		// answerList is appended after dealParams returns, so dealParams does not see it.
		List<NameValuePair> newparams = UrlUtil.dealParams(params, "hks.pauseExam", this);
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("answerList", array.toString()));
        HttpEntity entity = null;
        try {
            // If the encoding is refused, entity stays null and the null is handed to the manager.
            entity = new UrlEncodedFormEntity(newparams, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        LogUtils.d("hxx", "\t暂停接口---epId=" + ep_id + ", packageId=" + package_id + ", timing=" + usedTime + ", pauseId=" + pauseId);
		return entity;
	}
	
	/**
	 * Only dismisses the dialog; callers that want the slot freed set mCustomMenu to null
	 * themselves.
	 */
	protected void dismissDialog() {
		if (mCustomMenu != null && mCustomMenu.isShowing()) {
			mCustomMenu.dismiss();
		}
	}
	
	/**
	 * Created on the main thread, so the timer's what=1 messages are handled on the UI thread,
	 * where views can be changed.
	 */
	public Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (timing == 0) {// 时间为0时停止计时，提示后确认提交，不管有没有暂停
					// If another prompt already holds the slot, no end prompt is built, but the
					// clock below still stops.
					if (mCustomMenu == null) {
						mCustomMenu = new CommonDialog(getActivity(), R.style.Loading, R.layout.tishi_dialog);
						((TextView) mCustomMenu.findViewById(R.id.tv_tishi)).setText("考试时间结束，考卷已自动提交！");
						TextView setok = (TextView) mCustomMenu.findViewById(R.id.tv_ok);
						setok.setText("知道了");
						TextView setcancel = (TextView) mCustomMenu.findViewById(R.id.tv_cancel);
						setcancel.setVisibility(View.GONE);
						setok.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dismissDialog();
								submit();
							}
						});
						mCustomMenu.setparams();
						mCustomMenu.show();
					}
					pause.setImageResource(R.drawable.pause_exam);
					stopTimer();
				}
				// Fires on the tick where 900 seconds remain; tapping the button frees the slot
				// for later prompts.
				if (timing == 900) {
					if (mCustomMenu == null) {
						mCustomMenu = new CommonDialog(getActivity(), R.style.Loading, R.layout.tishi_dialog);
						((TextView) mCustomMenu.findViewById(R.id.tv_tishi)).setText("离考试结束还有15分钟,请抓紧时间答题！");
						TextView setok = (TextView) mCustomMenu.findViewById(R.id.tv_ok);
						setok.setText("知道了");
						TextView setcancel = (TextView) mCustomMenu.findViewById(R.id.tv_cancel);
						setcancel.setVisibility(View.GONE);
						setok.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dismissDialog();
								mCustomMenu = null;
							}
						});
						mCustomMenu.setparams();
						mCustomMenu.show();
					}
				}
				// Shows the current value and then lowers it. After the zero tick, timing drops
				// below zero, so the pause toggle's timing > 0 check no longer restarts the clock.
				// startTimer has no initial delay, so each start runs one tick at once.
				timeShow.setText(TimeHelper.formatTime(timing--));
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Sends the final answers. On success it opens the next screen, closes this one and broadcasts
	 * "action.submit".
	 */
	private void submit() {
		ExamSubmitManager examSubmitManager = new ExamSubmitManager(this, UrlUtil.ROOT_URL);
		examSubmitManager.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
			
			@Override
			public void OnStart() {
				showDialog(ExamNewActivity.this);
			}
			
			@Override
			public void OnCancel() {
				dismissLoaddialog();
			}
			
			@Override
			public void OnError(String error) {
				dismissLoaddialog();
				if (!StringUtil.isNullOrEmpty(error)) {
					Toast.makeText(ExamNewActivity.this, error, 0).show();
				}
			}
			
			@Override
			public void OnPaserComplete(ResultBean t) {
				dismissLoaddialog();
				if (t == null || !StringUtil.isNullOrEmpty(t.getCode())) {
					Toast.makeText(ExamNewActivity.this, "网络不佳，稍后重试", 0).show();
				} else {
					Toast.makeText(ExamNewActivity.this, "试卷提交成功", 0).show();
					// If any top-level item is of q_type 2, or has a sub-question of q_type 2, the
					// next screen is MarkExamPapersMainActivity. Otherwise it goes straight to
					// SubjectResultsDetailsActivity.
					int count = 0;
					for (int i = 0; i < examList.size(); i++) {
						ExamListBean bean = examList.get(i);
						if (bean.getQ_type() == 2) {
							count++;
						} else if (bean.getqList() != null) {
							for (QListBean qlbean : bean.getqList()) {
								if (qlbean.getQ_type() == 2) {
									count++;
								}
							}
						}
					}
					// The two screens take differently named extras: "epId" and "studentId" for
					// marking, "ep_id" for results.
					if (count > 0) {
						Intent intent = new Intent(ExamNewActivity.this, MarkExamPapersMainActivity.class);
						intent.putExtra("epId", ep_id);
						intent.putExtra("studentId", accountId);
						intent.putExtra("packageId", package_id);
						startActivity(intent);
					} else {
						Intent intent = new Intent(ExamNewActivity.this, SubjectResultsDetailsActivity.class);
						intent.putExtra("ep_id", ep_id);
						intent.putExtra("packageId", package_id);
						startActivity(intent);
					}
					finish();
					Intent loginIntent = new Intent("action.submit");
					sendBroadcast(loginIntent);
				}
			}
		});
		examSubmitManager.startManager(createSubmitEntity());
	}
	
	/**
	 * Collects answers exactly as createPauseEntity does, but sends no timing or pauseId and uses
	 * the method name "hks.examSubmit".
	 */
	private HttpEntity createSubmitEntity() {
		List<AnswerBean> answerList = new ArrayList<>();
		for (int i = 0; i < examList.size(); i++) {// 从examList获取答案列表
			ExamListBean bean = examList.get(i);
			if (bean.getQ_type() == 1) {
				AnswerBean aBean = new AnswerBean();
				aBean.setAnswer(bean.getSub_answer());
				aBean.setQ_id(bean.getQ_id());
				answerList.add(aBean);
			} else if (bean.getqList() != null) {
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
		JSONArray array = new JSONArray();
		try {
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
		params.add(ZBasicNameValuePair.createBasicNameValuePair("epId", ep_id));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("packageId", package_id));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		List<NameValuePair> newparams = UrlUtil.dealParams(params, "hks.examSubmit", this);
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("answerList", array.toString()));
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
		return entity;
	}
	
	/**
	 * Leaves isPause unchanged; onResume sets it false after calling this.
	 */
	private void play() {
		pause.setImageResource(R.drawable.play_exam);
		startTimer();
	}
	
	/**
	 * Stops the clock and opens PauseActivity. Because isPause is true, the next onResume restarts
	 * the clock.
	 */
	private void pause() {
		pause.setImageResource(R.drawable.pause_exam);
		stopTimer();
		isPause = true;
		Intent intent = new Intent(ExamNewActivity.this, PauseActivity.class);
		startActivity(intent);
	}
	
	/**
	 * A Timer thread fires every 1000 ms starting now. It only posts messages, so all countdown
	 * work happens on the handler's thread.
	 */
	public void startTimer() {
		timer = new Timer();
		task = new TimerTask() {
			
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 0, 1000);
	}
	
	/**
	 * Safe to call repeatedly; clearing both fields lets startTimer build fresh ones.
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
	
	/**
	 * Coming back from AnswerListActivity leaves isPause false, so the clock, which was never
	 * stopped, just keeps running.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (isPause) {
			play();
		}
		isPause = false;
	}
	
	/**
	 * The right button asks the page for its answers and opens the answer list with request code
	 * 0, copying the ids from the launching intent. The left button behaves like Back. The pause
	 * area toggles the clock only while time remains.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			mWebView.loadUrl("javascript:getThisPageAnswer()");
			Intent intent = new Intent(ExamNewActivity.this, AnswerListActivity.class);
			intent.putExtra("accountId", getIntent().getStringExtra("accountId"));
			intent.putExtra("package_id", getIntent().getStringExtra("package_id"));
			intent.putExtra("ep_id", getIntent().getStringExtra("ep_id"));
			intent.putExtra("group", (Serializable) group);
			intent.putExtra("examList", (Serializable) examList);
			intent.putExtra("ep_title", ep_title);
			startActivityForResult(intent, 0);
			break;
		case R.id.left_btn:
			if (mCustomMenu != null) {
				mCustomMenu = null;
			}
			exit();
			break;
		case R.id.ll_pause:
			if (timing > 0) {
				if (isPause) {
					play();
				} else {
					pause();
				}
			}
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Stopping the timer here means no more ticks reach the handler after the screen is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopTimer();
	}

	/**
	 * Handles request code 0 from both answer-list launches; the result code is not checked. The
	 * bean's JSON is inserted as an object literal, and missing extras default to -1. Example:
	 * index 3 and flag -1 give "javascript:qRedirect({...},3,-1)".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && data != null) {
			ExamListBean bean = (ExamListBean) data.getSerializableExtra("examListBean");
			int flag = data.getIntExtra("flag", -1);
			int index = data.getIntExtra("index", -1);
			Gson gson = new Gson();
			String questionJson = gson.toJson(bean);
			mWebView.loadUrl("javascript:qRedirect(" + questionJson + "," + index + "," + flag + ")");
		}
	}

	/**
	 * Shows a JavaScript alert as a toast. result.cancel() closes the script's pending dialog, and
	 * returning true tells the WebView the alert is handled.
	 */
	final class MyWebChromeClient extends WebChromeClient {
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			Toast.makeText(ExamNewActivity.this, message, Toast.LENGTH_SHORT).show();
			result.cancel();
			return true;
		}
	}

	/**
	 * Methods called from page script. They run on a WebView background thread, not the UI thread,
	 * and read and change examList directly.
	 */
	private final class ExamJSInterface {
		
		ExamJSInterface() {
		}
		
		/**
		 * Returns the number of top-level items, counting a group as one.
		 */
		@JavascriptInterface
		public int totalNum() {
			return examList != null ? examList.size() : 0;
		}

		/**
		 * Counts an item without a qList as one question and a group as its sub-question count.
		 * Example: [single, group of 3, single] gives 5, while totalNum gives 3.
		 */
		@JavascriptInterface
		public int questionCount() {
			int count = 0;
			if (examList != null) {
				for (int i = 0; i < examList.size(); i++) {
					ExamListBean bean = examList.get(i);
					if (bean.getqList() == null) {
						count++;
					} else {
						count += bean.getqList().size();
					}
				}
			}
			return count;
		}

		/**
		 * sort is 1-based: sort 1 returns examList.get(0). Out-of-range values return an empty
		 * string. For a group, sort is set to 0 on the stored bean itself before it is serialized.
		 */
		@JavascriptInterface
		public String questionJson(int sort) {
			String questionJson = "";
			if(sort>=1 && sort<= examList.size()) {
				ExamListBean bean = examList.get(sort - 1);
				if (bean.getqList() != null) {
					bean.setSort(0);
				}
				Gson gson = new Gson();
				questionJson = gson.toJson(bean);
			}
			return questionJson;
		}

		/**
		 * Opens the answer list like the right button, but without first asking the page for its
		 * answers.
		 */
		@JavascriptInterface
		public void toDirectory() {
			Intent intent = new Intent(ExamNewActivity.this, AnswerListActivity.class);
			intent.putExtra("accountId", getIntent().getStringExtra("accountId"));
			intent.putExtra("package_id", getIntent().getStringExtra("package_id"));
			intent.putExtra("ep_id", getIntent().getStringExtra("ep_id"));
			intent.putExtra("group", (Serializable) group);
			intent.putExtra("examList", (Serializable) examList);
			intent.putExtra("ep_title", ep_title);
			startActivityForResult(intent, 0);
		}

		/**
		 * Compares q_id with each id written as a decimal string; for groups only the
		 * sub-questions are checked. Every match gets the answer, and an unknown id changes
		 * nothing.
		 */
		@JavascriptInterface
		public void answerOfObjective(String q_id, String u_answer) {
			LogUtils.d("hxx", "q_id--"+q_id+"u_answer--"+u_answer);
			for (int i = 0; i < examList.size(); i++) {
				ExamListBean bean = examList.get(i);
				if(bean.getqList() != null) {
					for (int j = 0; j < bean.getqList().size(); j++) {
						QListBean qListBean = bean.getqList().get(j);
						if(q_id.equals(qListBean.getQ_id()+"")) {
							qListBean.setSub_answer(u_answer);
						}
					}
				} else {
					int qId = bean.getQ_id();
					if(q_id.equals(qId+"")) {
						bean.setSub_answer(u_answer);
					}
				}
			}
		}

		/**
		 * The first call acts; isFirstIn is cleared before the posted runnable runs, so later
		 * calls do nothing.
		 */
		@JavascriptInterface
		public void isRedirect() {
			if (isFirstIn) {
				// Posted because loadUrl must run on the WebView's thread, not the binder thread; the pause point
				// is read now, before the page reports the question it shows first.
				final String redirectId = pauseId;
				mWebView.post(new Runnable() {
					@Override
					public void run() {
						// The last match wins. index is the position in examList, and flag stays
						// -1 for a top-level match or is the position within qList. Example:
						// pauseId "42" as the second sub-question of examList[3] gives index 3 and
						// flag 1. With no match, Gson writes "null", giving qRedirect(null,-1,-1).
						if (!StringUtil.isNullOrEmpty(redirectId)) {
							int qId = Integer.parseInt(redirectId);
							ExamListBean examListBean = null;
							int flag = -1;
							int index = -1;
							for (int j = 0; j < examList.size(); j++) {
								ExamListBean bean = examList.get(j);
								if (bean.getqList() == null) {
									if (bean.getQ_id() == qId) {
										examListBean = bean;
										index = j;
									}
								} else {
									List<QListBean> qList = bean.getqList();
									for (int k = 0; k < qList.size(); k++) {
										QListBean qlBean = qList.get(k);
										if (qlBean.getQ_id() == qId) {
											examListBean = bean;
											flag = k;
											index = j;
										}
									}
								}
							}
							Gson gson = new Gson();
							String questionJson = gson.toJson(examListBean);
							mWebView.loadUrl("javascript:qRedirect(" + questionJson + "," + index + "," + flag + ")");
						}
					}
				});
				isFirstIn = false;
			}
		}

		/**
		 * The page reports the question on screen, so the next pause request records where the
		 * user stopped.
		 */
		@JavascriptInterface
		public void currentQuestion(String qId) {
			pauseId = qId;
		}
	}
}
