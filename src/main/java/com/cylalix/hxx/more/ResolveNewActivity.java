/*
 * Shows an exam's answer analysis, either wrong answers only or all questions, in a WebView that
 * loads bundled HTML pages and reads question data through a JavaScript bridge. getExamInfo asks
 * the server for a package URL and starts a download. Once a message carrying a file name reaches
 * handlerOver, it parses the extracted file line by line into wrongList or allList and loads the
 * matching page. examList is the state shared with the page: it is cleared and refilled from one
 * of the two caches whenever the mode changes. Picks from the answer-card screen return through
 * onActivityResult as a qRedirect JavaScript call, and the video button plays a question's video
 * and posts a history record.
 */
package com.cylalix.hxx.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.browser.BrowserActivity;
import com.cylalix.hxx.exam.bean.VideoStudyBean;
import com.cylalix.hxx.exam.h5bean.ExamDataBean;
import com.cylalix.hxx.exam.h5bean.ExamListBean;
import com.cylalix.hxx.exam.h5bean.QListBean;
import com.cylalix.hxx.exam.h5manager.ExamInfoManager;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.practice.manager.EditionAddManager;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.utils.UIHelper;
import com.cylalix.hxx.view.CommonDialog;
import com.cylalix.hxx.view.DownLoadDialog;
import com.cylalix.hxx.view.ZipExtractorTask;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("SetJavaScriptEnabled") public class ResolveNewActivity extends BaseActivity implements
        OnClickListener, OnCheckedChangeListener {
	/**
	 * Set in onCreate, so it refers to the most recently created instance.
	 */
	public static ResolveNewActivity instance = null;
	/**
	 * Root of external storage with a trailing slash; downloads and extracted files are addressed
	 * as SDCardPATH + "HStudy/" + name.
	 */
	private static String SDCardPATH = Environment.getExternalStorageDirectory()
			+ "/";
	@ViewInject(R.id.back)
	private ImageButton mBack;
	@ViewInject(R.id.rgresolve)
	private RadioGroup mCheck;
	@ViewInject(R.id.rb_wrong)
	private RadioButton mAnalyticalWrong;
	@ViewInject(R.id.rb_all)
	private RadioButton mAAnalytical;
	@ViewInject(R.id.card_list)
	private ImageButton mNews;
	private LinearLayout noData;
	private WebView mWebView;
	private ImageButton video;
	/**
	 * Lines read from the extracted question file; each element is the JSON of one ExamListBean.
	 */
	private List<String> jsonList = new ArrayList<String>();
	/**
	 * The list the web page sees through ExamJSInterface. It only ever holds the contents of
	 * wrongList or allList, copied in after a clear.
	 */
	private List<ExamListBean> examList = new ArrayList<ExamListBean>();

	/**
	 * Per-mode caches. An empty cache means that mode has not been loaded yet, so onCheckedChanged
	 * fetches it instead of reusing it.
	 */
	private List<ExamListBean> wrongList = new ArrayList<ExamListBean>();
	private List<ExamListBean> allList = new ArrayList<ExamListBean>();
	private String package_id = "", ep_id = "", qg_id = "", ep_subject_name = "",
			ep_subject_id = "", fileName = "", filePath = "";
	private URL url;
	private String video_url = "";
	private String q_id = "";
	/**
	 * Selects the mode: true requests flag "3" and shows analysis_w.html, false requests flag "1"
	 * and shows analysis_a.html. Starting true makes wrong answers the first view.
	 */
	private boolean isWrong = true;
	/**
	 * Cleared by the first isRedirect call, so the jump to qg_id happens at most once per
	 * activity.
	 */
	private boolean isFirst = true;
	private View status_view,navigation_view;
	/**
	 * Used both to start AnswerListDetailsActivity and to recognise its result in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this has to come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resolve_h5);
		// Fills the @ViewInject fields; it must run after setContentView and before init, which
		// uses mBack, mNews and mCheck.
		x.view().inject(this);
		instance = this;
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		setTintResource(R.drawable.bg_top);
		//沉浸式状态栏以及虚拟按键显示
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					navigation_view = (View) findViewById(R.id.navigation_view);
					status_view = (View) findViewById(R.id.status_view);
					// On KITKAT and later the spacer views are sized to the status and navigation
					// bar heights, so the layout's content sits between the two bars.
					int statusheight = getStatusHeight(this);
					int navigationheight = getNavigationHeight(this);
					status_view.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, statusheight));
					navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, navigationheight));
				}
		mBack.setImageResource(R.drawable.ic_back);
		mBack.setOnClickListener(this);

		mNews.setImageResource(R.drawable.ic_answer_card_list);
		mNews.setOnClickListener(this);
		// Stays disabled until questions are available; handlerOver and onCheckedChanged enable
		// it.
		mNews.setEnabled(false);

		mCheck.setVisibility(View.VISIBLE);
		mCheck.setOnCheckedChangeListener(this);

		video = (ImageButton) findViewById(R.id.video);
		video.setOnClickListener(this);
		video.setBackgroundResource(R.drawable.btn_video);
		// Hidden until the page reports a question with a video through showVideoBtn.
		video.setVisibility(View.GONE);
		noData = (LinearLayout) findViewById(R.id.noData);
		noData.setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The app's own pages open in this WebView; a link to an outside page opens in BrowserActivity.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				BrowserActivity.openLink(ResolveNewActivity.this, view, url);
				// Returning true tells the WebView the URL was handled here, so it does not load
				// it itself.
				return true;
			}
		});
		// Script in the loaded pages reaches ExamJSInterface under the name Demo; only its
		// @JavascriptInterface methods are callable.
		mWebView.addJavascriptInterface(new ExamJSInterface(), "Demo");
		mWebView.setWebChromeClient(new MyWebChromeClient());
		initData();
	}

	private void initData() {
		// A missing extra leaves the field null. These values are sent as request parameters, and
		// qg_id is later checked with isNullOrEmpty.
		package_id = getIntent().getStringExtra("package_id");
		ep_id = getIntent().getStringExtra("ep_id");
		ep_subject_name = getIntent().getStringExtra("ep_subject_name");
		ep_subject_id = getIntent().getStringExtra("ep_subject_id");
		qg_id = getIntent().getStringExtra("qg_id");

		// initData runs only from onCreate, where isWrong is still true, so the first request uses
		// flag "3".
		if (isWrong) {
			getExamInfo("3");
		} else {
			getExamInfo("1");
		}
	}

	/*
	 * 获取下载地址
	 */
	public void getExamInfo(final String flag) {
		// A new manager is built for each call. OnStart shows the loading dialog. An error, a
		// cancel, a non-empty result code and an empty URL each dismiss it. Once the download
		// starts, the dialog stays up until handlerOver dismisses it.
		ExamInfoManager examInfoManager = new ExamInfoManager(this,
				UrlUtil.ROOT_URL);
		examInfoManager
				.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

					@Override
					public void OnError(String error) {
						dismissLoaddialog();
						if (!StringUtil.isNullOrEmpty(error)) {
							Toast.makeText(ResolveNewActivity.this, error,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnPaserComplete(ResultBean result) {
						// A non-empty code is treated as failure; only an empty code is read as an
						// ExamDataBean.
						if (result == null
								|| !TextUtils.isEmpty(result.getCode())) {
							dismissLoaddialog();
						} else {
							ExamDataBean edBean = (ExamDataBean) result
									.getResult();
							String path = edBean.getExam_down_url();
							try {
								if (!StringUtil.isNullOrEmpty(path)) {
									url = new URL(path);
									// The name comes from the URL's path: a path of
									// "/dl/exam12.zip" gives fileName "exam12.zip" and filePath
									// SDCardPATH + "HStudy/exam12.zip".
									fileName = new File(url.getFile()).getName();
									filePath = SDCardPATH + "HStudy/"
											+ fileName;
									doDownLoadWork(path);
								} else {
									dismissLoaddialog();
									Toast.makeText(ResolveNewActivity.this, "网络不佳，请稍后重试!",
											Toast.LENGTH_SHORT).show();
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void OnCancel() {
						dismissLoaddialog();
					}

					@Override
					public void OnStart() {
						showDialog(ResolveNewActivity.this);
					}
				});
		examInfoManager.startManager(createExamInfoEntity(flag));
	}

	/**
	 * Builds a form body holding ep_id, package_id, the current user's session id and the mode
	 * flag, passed through UrlUtil.dealParams under "hks.examdata". UTF-8 is a charset every Java
	 * platform must support, so the entity is normally non-null.
	 */
	private HttpEntity createExamInfoEntity(String flag) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("ep_id", ep_id));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("package_id", package_id));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("flag", flag));
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params,
					"hks.examdata", this), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("hxx", "---examdata---" + params.toString());
		return entity;
	}

	// 下载试题包
	private void doDownLoadWork(String path) {
		new DownLoadDialog(this, path, 2);
	}

	// 解压试题包
	public void doZipExtractorWork(String filePath) {
		// Extracts into the same HStudy directory that the download path uses, which is where
		// handlerOver later looks up the file name it receives.
		ZipExtractorTask task = new ZipExtractorTask(filePath, SDCardPATH
				+ "HStudy/", this, true, 2);
		task.execute();
	}

	// 获取试题包里的试题
	public Handler handlerOver = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages without an obj are ignored. obj is the file's name relative to SDCardPATH +
			// "HStudy/".
			if (msg.obj != null) {
				dismissLoaddialog();
				String fileNaneStr = (String) msg.obj;
				jsonList = UIHelper.ReadTxtFile(SDCardPATH + "HStudy/"
						+ fileNaneStr);
				// examList is rebuilt at the end of this method from the cache for the current
				// mode.
				examList.clear();
				if (jsonList != null && jsonList.size() > 0) {
					mNews.setEnabled(true);
					mWebView.setVisibility(View.VISIBLE);
					noData.setVisibility(View.GONE);
					int sum = jsonList.size();
					Gson mg = new Gson();
					// Each line is parsed into one bean and appended to the cache selected by
					// isWrong at the moment the message arrives.
					for (int i = 0; i < sum; i++) {
						ExamListBean bean = mg.fromJson(jsonList.get(i),
								ExamListBean.class);
						if (isWrong) {
							wrongList.add(bean);
						} else {
							allList.add(bean);
						}
					}
				} else {
					// With no readable lines, the WebView is hidden and the card button disabled.
					// Wrong mode shows the noData panel; all mode shows a toast instead.
					mNews.setEnabled(false);
					mWebView.setVisibility(View.GONE);
					if (isWrong) {
						noData.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(ResolveNewActivity.this, "网络不佳，请稍后重试!",
								Toast.LENGTH_SHORT).show();
					}

				}
				// The page is loaded in both branches, and it reads whatever examList now holds
				// through totalNum and questionJson.
				if (isWrong) {
					examList.addAll(wrongList);
					mWebView.loadUrl("file:///android_asset/exam_module/analysis_w.html");
				} else {
					examList.addAll(allList);
					mWebView.loadUrl("file:///android_asset/exam_module/analysis_a.html");
				}
			}
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		// The UI is reset to show the WebView before the data is known. If the cache for the
		// chosen mode is empty, examList stays empty here and getExamInfo leads to handlerOver
		// refilling it and loading the page again.
		mWebView.setVisibility(View.VISIBLE);
		noData.setVisibility(View.GONE);
		mNews.setEnabled(true);
		examList.clear();
		switch (arg1) {
		case R.id.rb_wrong:
			isWrong = true;
			if (wrongList.size() == 0) {
				getExamInfo("3");
			} else {
				examList.addAll(wrongList);
			}
			break;

		case R.id.rb_all:
			isWrong = false;
			if (allList.size() == 0) {
				getExamInfo("1");
			} else {
				examList.addAll(allList);
			}
			break;

		}
		// Loads the page for the new mode after this callback returns. In the fetch case this
		// first load sees an empty examList.
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				if (isWrong) {
					mWebView.loadUrl("file:///android_asset/exam_module/analysis_w.html");
				} else {
					mWebView.loadUrl("file:///android_asset/exam_module/analysis_a.html");
				}
			}
		});

	}

	/**
	 * Shows a JavaScript alert() as a short toast instead of a dialog. cancel() completes the
	 * pending alert so the script continues, and returning true suppresses the WebView's default
	 * dialog.
	 */
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			Toast.makeText(ResolveNewActivity.this, message, 0).show();
			result.cancel();
			return true;
		}
	}

	/**
	 * The WebView calls these methods on its own background thread, so every view change inside
	 * them is posted to the UI thread through mWebView.post.
	 */
	private final class ExamJSInterface {
		ExamJSInterface() {
		}

		@JavascriptInterface
		public int totalNum() {
			// Counts entries, so a question group counts as one.
			return examList != null ? examList.size() : 0;
		}

		@JavascriptInterface
		public int questionCount() {
			// A single entry adds 1 and a group adds its sub-question count. For example, [single,
			// group of 3, single] gives 5.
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

		@JavascriptInterface
		public String questionJson(final int sort) {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					video.setVisibility(View.GONE);
				}
			});

			String questionJson = "";
			if (sort >= 1 && sort <= examList.size()) {
				ExamListBean bean = examList.get(sort - 1);
				if (bean.getqList() != null) {
					// Resets the group's sort on the shared bean before it is serialized.
					bean.setSort(0);
				}
				// index becomes the 1-based number of the entry's first question: earlier entries
				// add 1 or their group size, and the entry itself adds 1. With [single, group of
				// 3, single], sort 3 gives 1+3+1 = 5 and sort 2 gives 1+1 = 2.
				int count = 0;
				if (examList != null) {
					for (int i = 0; i < sort; i++) {
						ExamListBean bean0 = examList.get(i);
						if (bean0.getqList() == null) {
							count++;
						} else {
							if (i < sort - 1) {
								count += bean0.getqList().size();
							} else {
								count++;
							}
						}
					}
					bean.setIndex(count);
				}
				Gson gson = new Gson();
				questionJson = gson.toJson(bean);
				LogUtils.d("hxx", "---");
			}
			return questionJson;

		}

		// 查询目录
		@JavascriptInterface
		public void toDirectory() {
			// Same launch as toCaption, triggered from the page; the chosen question comes back
			// through onActivityResult.
			Intent intent = new Intent(ResolveNewActivity.this,
					AnswerListDetailsActivity.class);
			intent.putExtra("package_id", package_id);
			intent.putExtra("ep_id", ep_id);
			intent.putExtra("isWrong", isWrong);
			startActivityForResult(intent, REQUEST_CODE);
		}

		// 视频按钮
		@JavascriptInterface
		public void showVideoBtn(String qId, String videoUrl) {
			// Values are stored only for a non-empty URL. An empty URL hides the button but keeps
			// the previous video_url and q_id.
			if (!StringUtil.isNullOrEmpty(videoUrl)) {
				mWebView.post(new Runnable() {
					@Override
					public void run() {
						video.setVisibility(View.VISIBLE);
					}
				});
				video_url = videoUrl;
				q_id = qId;
			} else {
				mWebView.post(new Runnable() {
					@Override
					public void run() {
						video.setVisibility(View.GONE);
					}
				});
			}
		}
		// 是否自动跳转
		@JavascriptInterface
		public void isRedirect() {
			// Only the first call has any effect. The search and the loadUrl are posted because
			// WebView methods must run on the UI thread.
			if (isFirst) {
				mWebView.post(new Runnable() {
					@Override
					public void run() {
						// Without a qg_id extra, no redirect is sent.
						if (!StringUtil.isNullOrEmpty(qg_id)) {
							int sort = -1, index = -1;
							ExamListBean elbean = null;
							for (int i = 0; i < examList.size(); i++) {
								ExamListBean bean = examList.get(i);
								// The first entry with the group id wins. A group entry gets
								// sort 0 and a single one keeps -1.
								if (qg_id.equals("" + bean.getQg_id())) {
									elbean = bean;
									index = i;
									if (bean.getqList() != null) {
										sort = 0;
									}
									break;
								}
							}
							// With no match, Gson serializes the null bean as "null", so qRedirect
							// receives null, -1, -1.
							Gson gson = new Gson();
							String questionJson = gson.toJson(elbean);
							// Calls the page's qRedirect function with the entry JSON, its
							// position in examList and the sub-question index.
							mWebView.loadUrl("javascript:qRedirect("
									+ questionJson + "," + index + "," + sort
									+ ")");
						}

					}
				});
				isFirst = false;
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id for the video, back and answer-card buttons.
		switch (v.getId()) {
		case R.id.video:
			showVideo();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.card_list:
			toCaption();
			break;
		}
	}

	private void toCaption() {
		// Passes isWrong so the answer-card screen matches the current mode.
		Intent intent = new Intent(this, AnswerListDetailsActivity.class);
		intent.putExtra("package_id", package_id);
		intent.putExtra("ep_id", ep_id);
		intent.putExtra("isWrong", isWrong);
		startActivityForResult(intent, REQUEST_CODE);
	}

	private CommonDialog mCustomMenu;

	private void showVideo() {
		// There are three cases: no active network shows a toast; Wi-Fi or the stored CANNOWIFI
		// setting plays at once; any other network asks for confirmation first.
		boolean isCanNoWifi = PreferenceUtils.getInstance().getSettingBool(
				"CANNOWIFI", false);
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
		} else if ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				|| isCanNoWifi) {
			play();
		} else {
			// The dialog is created once and reused; its text and listeners are set again on every
			// call.
			if (mCustomMenu == null) {
				mCustomMenu = new CommonDialog(this, R.style.Loading,
						R.layout.tishi_dialog);
			}
			TextView mWifiTip = (TextView) mCustomMenu
					.findViewById(R.id.tv_tishi);
			mWifiTip.setText("当前无wifi，是否允许用流量播放？");
			TextView setok = (TextView) mCustomMenu.findViewById(R.id.tv_ok);
			TextView setcancel = (TextView) mCustomMenu
					.findViewById(R.id.tv_cancel);

			setok.setText("确定");
			setok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
					play();
				}
			});
			setcancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			});
			mCustomMenu.setparams();
			mCustomMenu.show();
		}
	}

	public void play() {
		// Starts playback first, then builds the history record. The time is milliseconds since
		// the epoch as a string.
		UIHelper.playVideo(this, video_url);
		VideoStudyBean vsBean = new VideoStudyBean();
		vsBean.setQ_id(q_id);
		vsBean.setQ_video_url(video_url);
		vsBean.setSub_name(ep_subject_name);
		Date date = new Date();
		long time = date.getTime();
		vsBean.setTime(String.valueOf(time));
		// Matches q_id against single entries and every group sub-question. The search runs to the
		// end, so the last match sets knowledge_name; with no match it stays unset.
		for (int i = 0; i < examList.size(); i++) {
			ExamListBean elBean = examList.get(i);
			if (elBean.getqList() == null) {
				int qId = elBean.getQ_id();
				if (q_id.equals("" + qId)) {
					vsBean.setKnowledge_name(elBean.getKnowledge_name());
				}
			} else {
				List<QListBean> qList = elBean.getqList();
				for (int j = 0; j < qList.size(); j++) {
					QListBean qlbean = qList.get(j);
					int qId = qlbean.getQ_id();
					if (q_id.equals("" + qId)) {
						vsBean.setKnowledge_name(qlbean.getKnowledge_name());
					}
				}
			}
		}
		addVideoHistory(ep_subject_id, ep_subject_name, vsBean);
	}

	protected void dismissDialog() {
		// Dismisses only a dialog that exists and is showing, so calling this at other times does
		// nothing.
		if (mCustomMenu != null && mCustomMenu.isShowing()) {
			mCustomMenu.dismiss();
		}
	}

	/*
	 * 添加视频记录
	 */
	private void addVideoHistory(String subjectCode, String subjectName,
			VideoStudyBean mVideoStudyBean) {
		// mAddVideoListener ignores every callback, so the record is sent without any feedback to
		// the user.
		EditionAddManager manager = new EditionAddManager(this,
				UrlUtil.ROOT_URL);
		manager.setManagerListener(mAddVideoListener);
		manager.startManager(buildAddVideoHttpEntity(subjectCode, subjectName,
				mVideoStudyBean));
	}

	private HttpEntity buildAddVideoHttpEntity(String subjectCode,
			String subjectName, VideoStudyBean mVideoStudyBean) {
		// Sends the session, subject, video URL, knowledge name as title and question id under
		// "hxtVideo.addHistory"; imgurl and instroduction are sent empty.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectName", subjectName));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectCode", subjectCode));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("url", mVideoStudyBean.getQ_video_url()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("title", mVideoStudyBean.getKnowledge_name()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("resId", mVideoStudyBean.getQ_id()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("imgurl", ""));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("instroduction", ""));

		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params,
					"hxtVideo.addHistory", this), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("hxx", "--添加视频记录---" + params.toString());
		return entity;
	}
	
	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mAddVideoListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
		@Override
		public void OnError(String error) {
		}

		@Override
		public void OnPaserComplete(ResultBean bean) {
		}

		@Override
		public void OnCancel() {
		}

		@Override
		public void OnStart() {
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for REQUEST_CODE that carry data are handled.
		if (requestCode == REQUEST_CODE && data != null) {
			// qId identifies the question picked on the answer-card screen.
			String qId = data.getStringExtra("qId");
			int sort = -1, index = -1;
			ExamListBean elbean = null;
			// The redirect is sent once after the search; with no match it carries null JSON and
			// -1 indices.
			for (int i = 0; i < examList.size(); i++) {
				ExamListBean bean = examList.get(i);
				// A single entry match sets only index. A match on a group's sub-question j sets
				// index and sort = j. The search does not stop, so the last match wins.
				if (bean.getqList() == null) {
					if (qId.equals("" + bean.getQ_id())) {
						index = i;
						elbean = bean;
					}
				} else {
					List<QListBean> qList=bean.getqList();
					for (int j = 0; j < qList.size(); j++) {
						QListBean qlbean=qList.get(j);
						if (qId.equals("" + qlbean.getQ_id())) {
							index = i;
							sort = j;
							elbean = bean;
						}
					}
				}
			}
			Gson gson = new Gson();
			String questionJson = gson.toJson(elbean);
			// Sends the same qRedirect call that isRedirect uses, so the page jumps to the picked
			// question.
			mWebView.loadUrl("javascript:qRedirect(" + questionJson + ","
					+ index + "," + sort + ")");
		}
	}
}
