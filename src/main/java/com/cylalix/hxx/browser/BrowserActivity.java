/*
 * Shows one web page in a WebView under a custom title bar. onCreate builds the views through
 * initView, which passes the title view and the WebView to the overridable initPage, and only then
 * loads the "url" extra. Links clicked inside the page load in the same view through
 * InPageWebViewClient. openLink is the static entry point other screens use: it either reloads
 * their own WebView or starts this activity with the link.
 */
package com.cylalix.hxx.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.utils.UIHelper;

/**
 * 网页浏览：打开传入的网页地址(url)，页内链接也在本页打开
 */
public class BrowserActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private ImageView left_button;
	private ImageView right_button;
	private View navigation_view, status_view;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		initView();
		// The extra is the one openLink puts. The load starts only after initPage has installed
		// its client, so the page title reaches the title bar.
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * 页面布局: 有 title、left_btn、status_view、navigation_view 和 mWebView
	 */
	protected int getLayoutId() {
		return R.layout.browser;
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		left_button = (ImageView) findViewById(R.id.left_btn);
		left_button.setOnClickListener(this);
		setTintResource(R.drawable.bg_top);
		// Below API 19 the status and navigation spacers keep the sizes given in the layout.
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}
		mWebView = (WebView) findViewById(R.id.mWebView);
		initPage(title, mWebView);
	}

	/**
	 * 标题和网页设置: 不用右侧按钮，标题取网页的标题
	 */
	protected void initPage(final TextView title, WebView webView) {
		right_button = (ImageView) findViewById(R.id.right_btn);
		right_button.setVisibility(View.GONE);
		UIHelper.webViewSetting(webView);
		// The anonymous subclass keeps in-page link handling and sets the title after every
		// finished load, including pages reached through followed links.
		webView.setWebViewClient(new InPageWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				title.setText(view.getTitle());
			}
		});
	}

	/**
	 * 页内链接也在本页打开
	 */
	public static class InPageWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			// Returning true tells the WebView the app handled the URL, which the line above has
			// already loaded into the same view.
			return true;
		}
	}

	/**
	 * 带 js 接口的题目页里点开链接: 本地页面(file:///android_asset/)在原页打开，站外网页在网页浏览页打开
	 */
	public static void openLink(Activity activity, WebView view, String url) {
		// The prefix match is case-sensitive and needs all three slashes; any other URL opens in a
		// new BrowserActivity.
		if (url.startsWith("file:///android_asset/")) {
			view.loadUrl(url);
		} else {
			Intent intent = new Intent(activity, BrowserActivity.class);
			intent.putExtra("url", url);
			activity.startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
