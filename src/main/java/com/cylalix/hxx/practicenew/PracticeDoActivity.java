/*
 * Hosts a practice page in a WebView and keeps a seconds counter in the native title bar. Two
 * practice modes POST their parameters to one URL, and every other mode GETs a history-analysis
 * URL with a fixed title. A Timer thread posts a message each second to the Handler, which formats
 * and shows the elapsed time. The page drives the timer and the back controls through a JavaScript
 * bridge named "hxx", and its title decides whether leaving asks for confirmation. Destroying the
 * activity broadcasts a refresh and stops the timer.
 */
package com.cylalix.hxx.practicenew;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.exam.TimeHelper;
import com.cylalix.hxx.practicenew.bean.PracticeUrlParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.x;

public class PracticeDoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate so other code can reach the live activity.
	 */
	public static PracticeDoActivity instance = null;
	private TextView timeShow;

	private WebView mWebView;

	private View status_view, navigation_view;

	private ImageView left_button, right_button;

	private Timer timer = null;
	private TimerTask timetask = null;
	/**
	 * Elapsed seconds. The handler formats the current value before incrementing, so the first
	 * tick shows 0.
	 */
	private int timing = 0;
	private List<String> jsonList = new ArrayList<String>();
	private LinearLayout nodata_img;

	private String synchronousGradeId;

	private boolean isNodata = false;

	private boolean firstTodirect = false;
	/**
	 * Also a mode marker: onPageFinished starts the timer only while this equals "计时" plus the
	 * formatted zero.
	 */
	private String testing_title_content;// 正在练习 或者 计时12312:33

	private String periodId;

	private String key;

	/**
	 * Set from the page title; when true, leaving needs a confirmation dialog.
	 */
	private boolean showDiolog;

	/**
	 * Toggled by the page through the bridge. While false, the left button and the confirmed back
	 * key do nothing.
	 */
	private boolean canUse = true;

	PracticeUrlParam params;

	public String timeString;

	/**
	 * Created on the activity's thread, so updates posted from the Timer thread touch the TextView
	 * safely.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) // handle message
		{
			switch (msg.what) {
			case 1:
				timeString = TimeHelper.formatTimeMinute(timing++);
				timeShow.setText("计时" + timeString);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * params must be non-null, because onCreate dereferences params.flag straight away.
	 */
	public static final void enterIn(Context context, PracticeUrlParam params) {
		Intent intent = new Intent(context, PracticeDoActivity.class);
		intent.putExtra("params", params);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.practice_do);
		x.view().inject(this);
		instance = this;
		// The clients and the bridge are attached here, before the first load below, so the first
		// page already sees "hxx".
		initView();
		params = (PracticeUrlParam) getIntent().getSerializableExtra("params");
		if (params.flag == PracticeUrlParam.TONGBU_FLAG) {
			testing_title_content = "计时" + TimeHelper.formatTimeMinute(0);
			mWebView.postUrl(PracticeUrlParam.URL_PRACTICE,
					params.buildParams(params).getBytes());
		} else if (params.flag == PracticeUrlParam.ZHINENG_FLAG) {
			testing_title_content = "计时" + TimeHelper.formatTimeMinute(0);
			mWebView.postUrl(PracticeUrlParam.URL_PRACTICE,
					params.buildParams(params).getBytes());
		} else {
			// History mode sets a title that never matches the timing marker, so the timer does
			// not auto-start.
			testing_title_content = "练习解析";
			Log.d("lucifer", "url--->" + params.buidlHisToryUrl(params));
			mWebView.loadUrl(params.buidlHisToryUrl(params));
		}
		timeShow.setText(testing_title_content);

	}

	private void initView() {
		setTintResource(R.drawable.bg_top);
		// From API 19, spacer views are sized to the status and navigation bar heights.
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
		left_button.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.mWebView);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webview中缓存
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		mWebView.getSettings().setSupportMultipleWindows(true);

		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(true);

		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setUseWideViewPort(true);

		if (Build.VERSION.SDK_INT >= 19) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		mWebView.setWebViewClient(new WebViewClient() {

			// Every link is kept inside this WebView instead of going to an external browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// A loading dialog is shown at each page start and dismissed in onPageFinished.
				showDialog(PracticeDoActivity.this);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissLoaddialog();
				if (("计时" + TimeHelper.formatTimeMinute(0))
						.equals(testing_title_content)) {
					// Reloads are harmless here, because startTimer does nothing while a timer
					// already exists.
					startTimer();
				}
			}
		});

		mWebView.addJavascriptInterface(new ExamJSInterface(), "hxx");
		mWebView.setWebChromeClient(new MyWebChromeClient());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// With canUse false the click is ignored entirely.
			if (canUse) {
				if (showDiolog) {
					PracticeResultDialog dialog = new PracticeResultDialog(this);
					dialog.setOkbtnText("确定");
					dialog.setCancelbtnText("取消");
					dialog.setTipContentText("确定要退出练习？");
					dialog.setOkOnClick(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 确定以后跳到练习主界面
							dialog.dismiss();
							finish();
						}
					});
					dialog.show();
				} else {
					finish();
				}
				break;

			}

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key is not passed to super here, so it cannot finish the activity. Exit happens
		// only through the dialog's OK.
		if (keyCode == KeyEvent.KEYCODE_BACK && showDiolog) {
			if (canUse) {
				PracticeResultDialog dialog = new PracticeResultDialog(this);
				dialog.setOkbtnText("确定");
				dialog.setCancelbtnText("取消");
				dialog.setTipContentText("确定要退出练习？");
				dialog.setOkOnClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 确定以后跳到练习主界面
						dialog.dismiss();
						finish();
					}
				});
				dialog.show();
			}
			return false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onDestroy() {// 返回到练习主界面 需要刷新历史记录
		// Asks the practice main screen to refresh its history.
		Intent intent = new Intent("action.refresh.practicemain");
		sendBroadcast(intent);
		super.onDestroy();
		stopTimer();
	}

	public void startTimer() {
		// This guard prevents a second Timer; stopTimer must null it before a restart can happen.
		if (timer == null) {
			timer = new Timer();
			timetask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			if (timing != 0) {
				// The task fires at once, at delay 0, so the decrement re-shows the last value.
				// For example, paused after showing 10, timing is 11, drops to 10, and the first
				// tick shows 10 again.
				timing--;
			}
			timer.schedule(timetask, 0, 1000);
		}
	}

	public void stopTimer() {
		if (timer != null) {
			// A cancelled Timer cannot be rescheduled, so both references are cleared for the next
			// startTimer.
			timer.cancel();
			timer = null;
		}
		if (timetask != null) {
			timetask.cancel();
			timetask = null;
		}
	}

	/**
	 * Methods here run on the WebView's JavaScript thread, not the UI thread.
	 */
	private final class ExamJSInterface {

		@JavascriptInterface
		public String getTimerCount() {
			// Returns the last shown time string, or null before the first tick.
			return timeString;
		}

		@JavascriptInterface
		public void stopTimer() {
			// Stop resets the count so the next start begins at zero; pauseTimer keeps it so the
			// count resumes.
			timing = 0;
			PracticeDoActivity.this.stopTimer();
		}

		@JavascriptInterface
		public void pauseTimer() {
			PracticeDoActivity.this.stopTimer();
		}

		@JavascriptInterface
		public void startTimer() {
			PracticeDoActivity.this.startTimer();
		}

		@JavascriptInterface
		public void setUseEnable() {

			// The flag is written on the bridge thread; only the button state is posted.
			PracticeDoActivity.this.canUse = false;
			// Called off the UI thread, so the view change is posted there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PracticeDoActivity.this.left_button.setEnabled(false);
				}
			});
		}

		@JavascriptInterface
		public void setUse() {
			PracticeDoActivity.this.canUse = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PracticeDoActivity.this.left_button.setEnabled(true);
				}
			});
		}

	}

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Page alerts appear as toasts. result.cancel completes the JavaScript alert so the
			// page does not wait.
			Toast.makeText(PracticeDoActivity.this, message, Toast.LENGTH_SHORT)
					.show();
			result.cancel();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// "正在练习" turns on exit confirmation and timing mode. Any other non-empty title under
			// 12 characters is shown and turns confirmation off. For example, an 11-character
			// title is shown and a 12-character one is ignored.
			if ("正在练习".equals(title)) {
				showDiolog = true;
				testing_title_content = "计时" + TimeHelper.formatTimeMinute(0);
			} else if (!TextUtils.isEmpty(title) && title.length() < 12) {
				showDiolog = false;
				timeShow.setText(title);
				testing_title_content = title;
			}

		}

	}

}
