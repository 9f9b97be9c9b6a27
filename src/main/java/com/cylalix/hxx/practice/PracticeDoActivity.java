/*
 * Loads a practice paper, either chapter practice (type 3) or intelligent practice (type 4), from
 * the server through ShowExerciseManager. A successful reply gives a zip path, which is handed to
 * DownLoadDialog; doZipExtractorWork unpacks a downloaded file into the HStudy folder. handlerOver
 * then reads the question file into two parallel lists, questions and answers, loads a local HTML
 * page, and starts a one-second timer. The page reads questions and reports answers through the
 * "Demo" JavaScript bridge. The directory screen, PracticePreResultActivity, receives the answer
 * list and elapsed time and returns a page index to jump to.
 */
package com.cylalix.hxx.practice;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.browser.BrowserActivity;
import com.cylalix.hxx.exam.TimeHelper;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practice.bean.ChaptersBean;
import com.cylalix.hxx.practice.bean.ExercisePaperBean;
import com.cylalix.hxx.practice.bean.PracticeResultBean;
import com.cylalix.hxx.practice.bean.ShowExerciseBean;
import com.cylalix.hxx.practice.manager.ShowExerciseManager;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.utils.UIHelper;
import com.cylalix.hxx.view.DownLoadDialog;
import com.cylalix.hxx.view.ZipExtractorTask;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.x;

/**
 * 练习答题页面
 */
public class PracticeDoActivity extends BaseActivity implements View.OnClickListener {
	/** 获取Hstudy(存放下载的zip文件等)的文件路径 */
	private static String SDCardPATH = Environment.getExternalStorageDirectory() + "/";
	/** 计时及标题显示 */
	private TextView timeShow;
	/** 左键 */
	private ImageView left_button;
	/** 跳转目录 */
	private ImageView right_button;
	/** 计时器 */
	private Timer timer = null;
	private TimerTask timetask = null;
	/**
	 * Elapsed seconds, advanced once per timer tick in handler and formatted into the directory
	 * intent's TIMING extra.
	 */
	private int timing = 0;
	/** 学科绑定 */
	private AccountInformationBean mAccountInformationBean;
	/** 章节信息 */
	private ChaptersBean mChaptersBean;
	/**
	 * Set from the server's zip path in OnPaserComplete, together with fileName and filePath
	 * below.
	 */
	private URL url;
	private String fileName = "";
	private String filePath = "";
	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static PracticeDoActivity instance = null;
	private WebView mWebView;
	private ZipExtractorTask task;
	/** 题库文件json */
	private List<String> jsonList = new ArrayList<String>();// 存放所有题
	/** 题目列表 */
	private List<ExercisePaperBean> exercisePaperList = new ArrayList<ExercisePaperBean>();// 获取每道题
	/** 答案表 */
	private List<PracticeResultBean> answerlist = new ArrayList<PracticeResultBean>();
	/** 试卷返回key */
	private String key;
	/** 试卷返回期数id */
	private String periodId;
	/** 练习类型 */
	private int practice_type;
	/** 标题名称数据 */
	private String testing_title_content;
	/** 同步年级id */
	private String synchronousGradeId;
	/**
	 * 空状态图片
	 */
	private LinearLayout nodata_img;
	/**
	 * Set by setNoDataView; once true, the left button and back key finish at once without the
	 * exit confirmation.
	 */
	private boolean isNodata = false;
	private boolean firstTodirect = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is added, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.practice_do);
		x.view().inject(this);
		instance = this;
		initView();
		// Only 3 and 4 start a request; any other type leaves the screen without questions.
		practice_type = getIntent().getIntExtra("EXERCISE_TYPE", 0);
		mAccountInformationBean = (AccountInformationBean) getIntent().getSerializableExtra("SUBJECTBEAN");
		// synchronousGradeId is assigned before getExercisePaper because buildHttpEntity sends it
		// as gradeId.
		if (practice_type == 3) {
			mChaptersBean = (ChaptersBean) getIntent().getSerializableExtra("CHAPTERSBEAN");
			testing_title_content = "同步练习("
					+ mChaptersBean.getChapterTitle() + ")";
			synchronousGradeId = mChaptersBean.getSynchronousGradeId();
			getExercisePaper(mChaptersBean);
		} else if (practice_type == 4) {
			testing_title_content = "智能练习";
			getIExercisePaper(mAccountInformationBean.getSubjectId());
		}
	}
	
	
	private View navigation_view;
	private View status_view;
	/**
	 * view 初始化
	 */
	private void initView() {
		setTintResource(R.drawable.bg_top);
		// From API 19 the spacer views are sized to the status and navigation bar heights so
		// content sits between the bars.
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}
		timeShow = (TextView) findViewById(R.id.timeShow);
		left_button = (ImageView) findViewById(R.id.left_btn);
		right_button = (ImageView) findViewById(R.id.right_btn);
		nodata_img = (LinearLayout) findViewById(R.id.nodata);
		left_button.setOnClickListener(this);
		right_button.setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.mWebView);
		// 支持java和js的交互
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Every URL the page tries to open goes to BrowserActivity.openLink, and returning true
		// keeps the WebView from loading it itself.
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				BrowserActivity.openLink(PracticeDoActivity.this, view, url);// 本地页面用当前WebView处理跳转，站外网页在网页浏览页打开
				return true;// true表示此事件在此处被处理，不需要再广播
			}
		});
		// Exposes ExamJSInterface to page scripts under the global name "Demo".
		mWebView.addJavascriptInterface(new ExamJSInterface(), "Demo");
		mWebView.setWebChromeClient(new MyWebChromeClient());
	}

	/**
	 * 获取练习题
	 * @param mChaptersBean
	 */
	private void getExercisePaper(ChaptersBean mChaptersBean) {

		// Both request paths share mListener; only the request body differs.
		ShowExerciseManager manager = new ShowExerciseManager(this, UrlUtil.ROOT_URL);
		manager.setManagerListener(mListener);
		manager.startManager(buildHttpEntity(mChaptersBean));
	}

	/**
	 * 智能练习
	 * @param subjectid
	 */
	private void getIExercisePaper(String subjectid) {
		ShowExerciseManager manager = new ShowExerciseManager(this, UrlUtil.ROOT_URL);
		manager.setManagerListener(mListener);
		manager.startManager(buildIEXERCISEHttpEntity(subjectid));
	}

	/**
	 * 开始同步练习组装参数
	 * @param mChaptersBean
	 * @return
	 */
	private HttpEntity buildHttpEntity(ChaptersBean mChaptersBean) {
		HttpEntity entity = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The session id is sent here only when logged in, while the intelligent-practice body
		// always includes it.
		if (HStudyApplication.isLogin) {
			params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId", AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		}
		params.add(ZBasicNameValuePair.createBasicNameValuePair("chapterId", mChaptersBean.getChapterId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("chapterName", mChaptersBean.getChapterTitle()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectId", mAccountInformationBean.getSubjectId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("gradeId", synchronousGradeId));
		// dealParams builds the list actually posted, for method "exercise.synchronization"; the
		// log shows the plain params only.
		List<NameValuePair> newparams = UrlUtil.dealParams(params, "exercise.synchronization", this);
		try {
			// UTF-8 is always supported in Java, so the catch leaves entity null only in theory.
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("------获取同步练习习题----", params.toString());
		return entity;
	}

	/**
	 * 智能练习组装参数
	 * @param subjectid
	 * @return
	 */
	private HttpEntity buildIEXERCISEHttpEntity(String subjectid) {
		HttpEntity entity = null;
		// 年级ID
		String gradeId = AamUserBeanUtils.getInstance().getAamUserBean().getGradeid();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId", AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectId", subjectid));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("gradeId", gradeId));
		// Grade "10" with subject "jcsub02" gets edition "bb02"; every other pair, e.g. grade "10"
		// with "jcsub01", gets "bb08".
		if ("10".equals(gradeId) && "jcsub02".equals(subjectid)) {
			params.add(ZBasicNameValuePair.createBasicNameValuePair("editionId", "bb02"));
		} else {
			params.add(ZBasicNameValuePair.createBasicNameValuePair("editionId", "bb08"));
		}
		List<NameValuePair> newparams = UrlUtil.dealParams(params, "exercise.intelligence", this);
		try {
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("------获取智能练习习题----", params.toString());
		return entity;
	}

	/**
	 * 设置练习题空图片
	 */
	private void setNoDataView() {
		// Replaces the WebView and the directory button with the empty image and resets the title
		// to the practice name.
		isNodata = true;
		nodata_img.setVisibility(View.VISIBLE);
        right_button.setVisibility(View.GONE);
		mWebView.setVisibility(View.GONE);
		if (practice_type == 3) {
			timeShow.setText("同步练习");
		} else {
			timeShow.setText("智能练习");
		}
		
	}

	/**
	 * 绑定请求服务器练习匹配题
	 */
	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			showDialog(PracticeDoActivity.this);
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}

		/**
		 * 试卷请求，返回结果错误
		 */
		@Override
		public void OnError(String error) {
			dismissLoaddialog();
			setNoDataView();
		}

		/**
		 * 请求试卷成功，下载Zipfile
		 */
		@Override
		public void OnPaserComplete(ResultBean mResultBean) {
			dismissLoaddialog();
			// The reply counts as success only when its code is empty; any non-empty code shows
			// the empty view.
			if (mResultBean != null && TextUtils.isEmpty(mResultBean.getCode())) {
				ShowExerciseBean t = (ShowExerciseBean) mResultBean.getResult();
				if (t == null) {
					setNoDataView();
					return;
				}
				key = t.getKey();
				periodId = t.getPeriodId();
				String path = t.getPath();
				if (!StringUtil.isNullOrEmpty(path)) {
					try {
						url = new URL(path);
						// For a path ending in "/res/p1.zip", fileName is "p1.zip" and filePath is
						// SDCardPATH + "HStudy/p1.zip". A MalformedURLException is only printed,
						// so the screen stays as it was.
						fileName = new File(url.getFile()).getName();
						filePath = SDCardPATH + "HStudy/" + fileName;
						doDownLoadWork(path);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				} else {
					setNoDataView();
				}
			} else {
				setNoDataView();
			}
		}
	};

	/**
	 * 下载练习题文件
	 * @param path
	 */
	private void doDownLoadWork(String path) {
		// Constructing the dialog with the path and practice type is the whole call; nothing is
		// kept.
		new DownLoadDialog(PracticeDoActivity.this, path, practice_type);
	}

	/**
	 * 下载结束回调，解压文件
	 * @param filePath
	 */
	public void doZipExtractorWork(String filePath) {
		// Extracts into the same HStudy folder that handlerOver reads the question file from.
		task = new ZipExtractorTask(filePath, SDCardPATH + "HStudy/", PracticeDoActivity.this, true, practice_type);
		task.execute();
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The right button opens the directory; the left one leaves, asking for confirmation only
		// while questions exist.
		switch (v.getId()) {
		case R.id.right_btn:
			toDirect();
			break;
		case R.id.left_btn:
			if (!isNodata) {
				final PracticeResultDialog dialog = new PracticeResultDialog(PracticeDoActivity.this);
				dialog.setOkbtnText("确定");
				dialog.setCancelbtnText("取消");
				dialog.setTipContentText("确定要退出练习？");
				dialog.setOkOnClick(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						finish();
					}
				});
			} else {
				finish();
			}
			break;
		}
	}

	/**
	 * 跳转目录
	 */
	private void toDirect() {
		// Builds the same extras as ExamJSInterface.toDirectory; request code 0 is what
		// onActivityResult checks.
		Intent intent = new Intent(PracticeDoActivity.this, PracticePreResultActivity.class);
        intent.putExtra("EXERCISE_TYPE", practice_type);
        if (practice_type == 3) {
            intent.putExtra("CHAPTERSBEAN", mChaptersBean);
        }
		intent.putExtra("SUBJECTBEAN", mAccountInformationBean);
		// answerlist is an ArrayList, so the cast to Serializable holds.
		intent.putExtra("ANSWERLIST", (Serializable) answerlist);
		intent.putExtra("KEY", key);
		intent.putExtra("TIMING", TimeHelper.formatTime(timing));
		intent.putExtra("PERIODID", periodId);
		startActivityForResult(intent, 0);
	}

	/**
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs before the check below, so firstTodirect resets even when no data comes back.
		firstTodirect = false;
		if (requestCode == 0 && data != null) {

			// INDEXPAGE is zero-based, unlike the bridge's questionJson: 2 selects the third
			// question, and the page receives its JSON plus 2 through qRedirect.
			int indexpage = data.getIntExtra("INDEXPAGE", 0);
			Gson gson = new Gson();
			String questionJson = gson.toJson(exercisePaperList.get(indexpage));
			mWebView.loadUrl("javascript:qRedirect(" + questionJson + "," + indexpage + ")");
		}
	}

	/**
	 * 题库 js调用的
	 */
	private final class ExamJSInterface {
		ExamJSInterface() {
		}

		/**
		 * Bridge methods are called by page script on a WebView thread, not the UI thread.
		 */
		@JavascriptInterface
		public int totalNum() {
			// Returns 0 for an empty list, so the page sees no questions.
			if (exercisePaperList != null && exercisePaperList.size() > 0) {
				return exercisePaperList.size();
			} else {
				return 0;
			}

		}

		@JavascriptInterface
		public String questionJson(int sort) {
			String questionJson = "";
			// sort is one-based: sort 1 reads element 0, and 0 or anything past the size returns
			// "". The chapter title is written into the bean before serializing, so every question
			// carries the screen title.
			if (exercisePaperList != null && sort > 0 && exercisePaperList.size() >= sort) {
				ExercisePaperBean bean = exercisePaperList.get(sort - 1);
				bean.setChapterTitle(testing_title_content);
				Gson gson = new Gson();
				questionJson = gson.toJson(bean);
			}
			return questionJson;
		}

		@JavascriptInterface
		public void toDirectory() {
			LogUtils.d("hxx", "---toDirectory--");
			Intent intent = new Intent(PracticeDoActivity.this, PracticePreResultActivity.class);
			intent.putExtra("EXERCISE_TYPE", practice_type);
			if (practice_type == 3) {
				intent.putExtra("CHAPTERSBEAN", mChaptersBean);
			}
			intent.putExtra("SUBJECTBEAN", mAccountInformationBean);
			intent.putExtra("ANSWERLIST", (Serializable) answerlist);
			intent.putExtra("KEY", key);
			intent.putExtra("TIMING", TimeHelper.formatTime(timing));
			intent.putExtra("PERIODID", periodId);
			startActivityForResult(intent, 0);
		}

		@JavascriptInterface
		public void answerOfObjective(String q_id, String u_answer) {
			LogUtils.d("hxx", "q_id--" + q_id + "u_answer--" + u_answer);
			// Every entry with a matching id is updated in both lists; an unknown q_id changes
			// nothing.
			for (int i = 0; i < answerlist.size(); i++) {
				PracticeResultBean bean = answerlist.get(i);
				if (q_id.equals(bean.getQuesId())) {
					bean.setAnswer(u_answer);
				}
			}
			for (int i = 0; i < exercisePaperList.size(); i++) {
				ExercisePaperBean bean = exercisePaperList.get(i);
				if (q_id.equals(bean.getQuesId())) {
					bean.setSub_answer(u_answer);
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		// Cancels the timer so no ticks keep being posted after the activity is gone.
		super.onDestroy();
		/** 关闭计时器 */
		stopTimer();
	}

	/**
	 * 计时器开始
	 */
	public void startTimer() {
		// Delay 0 and period 1000 make the first tick immediate. TimerTask runs on the timer's
		// thread, so it only posts message 1 and handler updates the view.
		timer = new Timer();
		timetask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}

		};
		timer.schedule(timetask, 0, 1000);
	}

	/**
	 * 计时器停止
	 */
	public void stopTimer() {
		// Null checks make repeated stop calls harmless.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timetask != null) {
			timetask.cancel();
			timetask = null;
		}
	}

	/**
	 * 计时器handler 消息
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Post-increment shows the value and then advances it: the first tick shows 0, the
				// next 1.
				timeShow.setText("计时" + TimeHelper.formatTimeMinute(timing++));
			}
			super.handleMessage(msg);
		}
	};

/**
 * 解压缩回调刷新
 */
	public Handler handlerOver = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog closes for any message; only a non-null obj, the extracted file
			// name, triggers loading.
			dismissLoaddialog();
			if (msg.obj != null) {
				String fileNaneStr = (String) msg.obj;
				// Each string in the list holds one question in JSON form.
				jsonList = UIHelper.ReadTxtFile(SDCardPATH + "HStudy/" + fileNaneStr);
				LogUtils.d("hxx", "jsonList---" + jsonList.size());
				// An empty file ends in the empty view, and neither the page nor the timer is
				// started.
				if (jsonList.size() == 0) {
					setNoDataView();
					return;
				}
				// Both lists are cleared and refilled in one loop so index i in each refers to the
				// same question.
				exercisePaperList.clear();
				answerlist.clear();
				for (int i = 0; i < jsonList.size(); i++) {
					String question = jsonList.get(i);
					ExercisePaperBean paperBean = ExercisePaperBean.praseExercisePaperBean(question);
					exercisePaperList.add(paperBean);
					PracticeResultBean bean = new PracticeResultBean();
					bean.setQuesId(paperBean.getQuesId());
					// Each answer starts as the placeholder "wzd" with a one-based index until
					// answerOfObjective replaces it.
					bean.setAnswer("wzd");
					bean.setIndex("" + (i + 1));
					answerlist.add(bean);
				}
				// The page is loaded only after the lists are filled, so its totalNum and
				// questionJson calls see the data; timing then starts.
				mWebView.loadUrl("file:///android_asset/exam_module/exercise.html");
				startTimer();
			}
		}
	};
	/**
	 * 弹出消息提示框
	 * 
	 */
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			Toast.makeText(PracticeDoActivity.this, message, Toast.LENGTH_SHORT).show();
			result.cancel();
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation while questions exist and leaves at once in the empty state;
		// other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isNodata) {
				final PracticeResultDialog dialog = new PracticeResultDialog(PracticeDoActivity.this);
				dialog.setOkbtnText("确定");
				dialog.setCancelbtnText("取消");
				dialog.setTipContentText("确定要退出练习？");
				dialog.setOkOnClick(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						finish();
					}
				});
			} else {
				finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
