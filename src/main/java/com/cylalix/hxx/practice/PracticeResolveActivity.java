/*
 * Shows answer explanations in a WebView that loads bundled asset pages. The ZIPPATH extra is a
 * URL whose file name fixes filePath, and a DownLoadDialog is then built for it. handlerOver takes
 * a file name in msg.obj and reads that file line by line, turning each line into a
 * PracticeResolveBean. It builds a list of all questions and a list of wrong ones, plus matching
 * PracticeResultBean lists for the answer card, then loads the wrong-answer page. The page fetches
 * questions through the "Demo" interface from tempList, which holds whichever list the radio group
 * has selected. The answer card (PracticePreResolveActivity) returns an index that
 * onActivityResult passes to the page's qRedirect.
 */
package com.cylalix.hxx.practice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.browser.BrowserActivity;
import com.cylalix.hxx.practice.bean.PracticeResolveBean;
import com.cylalix.hxx.practice.bean.PracticeResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.utils.UIHelper;
import com.cylalix.hxx.view.DownLoadDialog;
import com.cylalix.hxx.view.ZipExtractorTask;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("SetJavaScriptEnabled")
public class PracticeResolveActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Holds one line of the read file for each question, each parsed into a bean in handlerOver.
	 */
	private List<String> jsonList = new ArrayList<String>();// 解析数据集合

	@ViewInject(R.id.back)
	private ImageButton mBack;

	@ViewInject(R.id.card_list)
	private ImageButton mNews;

	@ViewInject(R.id.rgresolve)
	private RadioGroup mCheck;

	@ViewInject(R.id.rb_all)
	private RadioButton mAAnalytical;

	@ViewInject(R.id.rb_wrong)
	private RadioButton mAnalyticalWrong;

	private ImageButton video;

	private String testing_title_content = "";
	
	private WebView mWebView;
	private LinearLayout noData;

	public static final int REQUEST_CODE = 0;

	// 接收传递过来的文件
	private List<PracticeResolveBean> practiceAllResolveList = new ArrayList<PracticeResolveBean>();
	private List<PracticeResolveBean> practiceWrongResolveList = new ArrayList<PracticeResolveBean>();
	/**
	 * The list currently served to the page; it is refilled on each tab change and after loading,
	 * and always mirrors one of the two lists above.
	 */
	private List<PracticeResolveBean> tempList = new ArrayList<PracticeResolveBean>();

	private URL url;
	private String fileName = "";
	private String filePath = "";
	/**
	 * Computed once, when the class loads, from the external storage root with a trailing slash;
	 * "HStudy/" is appended wherever it is used.
	 */
	private static String SDCardPATH = Environment.getExternalStorageDirectory()
			+ "/";
	private String zipPath;

	private ZipExtractorTask task;

	private List<PracticeResultBean> allresultlist = new ArrayList<PracticeResultBean>();
	private List<PracticeResultBean> wrongresultlist = new ArrayList<PracticeResultBean>();
	/**
	 * Reused buffer sent to the answer card; it is cleared and refilled from the list of the
	 * current tab before each launch.
	 */
	private List<PracticeResultBean> resultlist = new ArrayList<PracticeResultBean>();

	/**
	 * Starts true to match handlerOver, which first loads the wrong-answer page.
	 */
	private boolean isWrong = true;
	private boolean firstTodirect = true;
	private View status_view,navigation_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resolve_h5);
		x.view().inject(this);
		testing_title_content = getIntent().getStringExtra("TITLE");
		zipPath = getIntent().getStringExtra("ZIPPATH");
		// finish() only schedules closing the screen; execution still continues into init().
		if(zipPath==null||"".equals(zipPath))
				finish();
		init();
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
		mNews.setImageResource(R.drawable.ic_answer_card_list);
		mNews.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mCheck.setVisibility(View.VISIBLE);
		mCheck.setOnCheckedChangeListener(this);
		video = (ImageButton) findViewById(R.id.video);
		video.setOnClickListener(this);
		video.setBackgroundResource(R.drawable.btn_video);
		video.setVisibility(View.GONE);
		noData = (LinearLayout)findViewById(R.id.noData);
		noData.setVisibility(View.GONE);
		mWebView = (WebView)findViewById(R.id.mWebView);
		// JavaScript must be on for the asset pages to call the Demo interface.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				BrowserActivity.openLink(PracticeResolveActivity.this, view, url);
				return true;
			}
		});
		// The pages reach the @JavascriptInterface methods through the global name Demo; WebView
		// runs these calls on its own thread, not on the UI thread.
		mWebView.addJavascriptInterface(new ExamJSInterface(), "Demo");
		mWebView.setWebChromeClient(new MyWebChromeClient());

		showDialog(this);

		initData(zipPath);
	}

	private void initData(String path) {
		if (!StringUtil.isNullOrEmpty(path)) {
			LogUtils.d("hxx", "path-----" + path);
			try {
				url = new URL(path);
				// For a URL whose path is /a/b/res.zip, fileName is res.zip and filePath becomes
				// SDCardPATH + "HStudy/res.zip".
				fileName = new File(url.getFile()).getName();
				filePath = SDCardPATH + "HStudy/" + fileName;
				doDownLoadWork(path);
			} catch (MalformedURLException e) {
				// A malformed URL is only logged; no download starts and the loading dialog shown
				// in init() stays open.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		tempList.clear();
		switch (checkedId) {
		case R.id.rb_wrong:// 错题
			isWrong = true;
			tempList.addAll(practiceWrongResolveList);
			break;
		case R.id.rb_all:// 全部
			isWrong = false;
			tempList.addAll(practiceAllResolveList);
			break;
		}
		// The load is queued on the view's message queue, so it runs after the current callback
		// returns.
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				if(isWrong){
					mWebView.loadUrl("file:///android_asset/exam_module/e_analysis_w.html");
				}else{
					mWebView.loadUrl("file:///android_asset/exam_module/e_analysis_a.html");
				}
			}
		});
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.card_list:
			resultlist.clear();
			if (isWrong) {
				resultlist.addAll(wrongresultlist);
			} else {
				resultlist.addAll(allresultlist);
			}
			Intent intent = new Intent(PracticeResolveActivity.this,
					PracticePreResolveActivity.class);
			intent.putExtra("ANSWERLIST", (Serializable) resultlist);
			intent.putExtra("TITLE", testing_title_content);
			this.startActivityForResult(intent, 0);
			break;
		}

	}

	private final class ExamJSInterface {
        ExamJSInterface(){}
		@JavascriptInterface
		public int totalNum() {
			// An empty list reports 0, so the page gets no questions to request.
			if (tempList != null && tempList.size() > 0) {
				return tempList.size();
			} else {
				return 0;
			}
		}

		@JavascriptInterface
		public String questionJson(int sort) {
			String questionJson = "";
			// sort counts from 1: sort 1 reads tempList.get(0), and 0 or any value past the size
			// returns the empty string.
			if (tempList != null && sort > 0 && tempList.size() >= sort) {
				PracticeResolveBean bean = tempList.get(sort - 1);
				// The title is written into the shared bean itself before it is serialized.
				bean.setChapterTitle(testing_title_content);
				Gson gson = new Gson();
				questionJson = gson.toJson(bean);
			}
			return questionJson;
		}

		@JavascriptInterface
		public void toDirectory() {
			LogUtils.d("hxx", "---目录页--");
			resultlist.clear();
			if (isWrong) {
				resultlist.addAll(wrongresultlist);
			} else {
				resultlist.addAll(allresultlist);
			}
			// Same launch as the card_list button in onClick, but triggered from the page.
			Intent intent = new Intent(PracticeResolveActivity.this,PracticePreResolveActivity.class);
			intent.putExtra("ANSWERLIST", (Serializable) resultlist);
			intent.putExtra("TITLE", testing_title_content);
			PracticeResolveActivity.this.startActivityForResult(intent, 0);
		}
	}

	private void doDownLoadWork(final String urlPath) {
		new DownLoadDialog(this, urlPath, 5);
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that creates it; field
	 * initialization here runs on the UI thread, so messages are handled there.
	 */
	public Handler handlerOver = new Handler() {
		public void handleMessage(Message msg) {
			dismissLoaddialog();
			// With a null obj, parsing is skipped, but the wrong-answer page below still loads
			// with whatever the wrong list already holds.
			if (msg.obj != null) {
				String fileNaneStr = (String) msg.obj;
				// 获取数据
				jsonList = UIHelper.ReadTxtFile(SDCardPATH + "HStudy/" + fileNaneStr);
				LogUtils.d("hxx", "jsonList---" + jsonList.size());
				// finish() does not return here; with no lines the loop runs zero times and the
				// page load below still happens.
				if (jsonList.size() == 0) {
					Toast.makeText(getActivity(), "暂无练习解析数据",
							Toast.LENGTH_LONG).show();
					finish();
				}
				practiceWrongResolveList.clear();
				allresultlist.clear();
				wrongresultlist.clear();
				for (int i = 0; i < jsonList.size(); i++) {
					String question = jsonList.get(i);
					PracticeResolveBean paperBean = PracticeResolveBean
							.praseExerciseResolvePaperBean(question);
					// Numbers questions from 1, matching the 1-based sort taken by questionJson.
					paperBean.setSort(i + 1);
					practiceAllResolveList.add(paperBean);
					PracticeResultBean mPracticeResultBean = new PracticeResultBean();
					mPracticeResultBean.setIsRight(paperBean.getIsRight());
					mPracticeResultBean.setIndex((i + 1) + "");
					allresultlist.add(mPracticeResultBean);
					// Anything other than the string "1", including null, counts as wrong; an
					// isRight of "0" puts the question in both wrong lists.
					if (!"1".equals(paperBean.getIsRight())) {
						practiceWrongResolveList.add(paperBean);
						wrongresultlist.add(mPracticeResultBean);
					}
				}
				tempList.clear();
				// 隐藏错题切换按钮
				if (practiceWrongResolveList.size() == 0) {
					// If this changes the checked button, onCheckedChanged runs at once: it fills
					// tempList with every question and posts the all-questions page. The empty
					// addAll below then leaves tempList unchanged, and the posted load replaces
					// the wrong-answer page loaded right after.
					mAAnalytical.setChecked(true);
					mCheck.setClickable(false);
					mAnalyticalWrong.setClickable(false);
					mAAnalytical.setClickable(false);
				}
			}

			tempList.addAll(practiceWrongResolveList);
			mWebView.loadUrl("file:///android_asset/exam_module/e_analysis_w.html");
		};
	};

	public void doZipExtractorWork(final String filePath) {
		// Extracts into the same HStudy folder from which handlerOver reads the data file.
		task = new ZipExtractorTask(filePath, SDCardPATH + "HStudy/", this,
				true, 5);
		task.execute();
	}
	
	final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Toast.makeText(PracticeResolveActivity.this, message, Toast.LENGTH_SHORT).show();
            // cancel() closes the page's alert call, and returning true tells WebView that no
            // system dialog is needed.
            result.cancel();
            return true;
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {// 结果
			if (data != null) {
				// INDEXPAGE is the zero-based cell position on the card, which was built from the
				// list of the current tab. It therefore indexes tempList for that same tab; a
				// missing extra gives 0.
				int indexpage = data.getIntExtra("INDEXPAGE", 0);
				Gson gson = new Gson();
				String questionJson = gson.toJson(tempList.get(indexpage));
				// The JSON is put straight in as an object literal, so with index 2 the page runs
				// qRedirect({…},2).
				mWebView.loadUrl("javascript:qRedirect(" + questionJson + ","
						+ indexpage + ")");
			}
		}
	}

}
