/*
 * Sets up the inherited BrowserActivity for the report: it supplies the yklx_report layout, sets
 * the title text and turns on JavaScript in the web view. Loading the page is left to the parent
 * class.
 */
package com.cylalix.hxx.reporting;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.browser.BrowserActivity;

/**
 * 易考乐学阶段考试报告: 成绩消息带来的报告网页地址(url)在本页打开
 */
public class YKLXReportActivity extends BrowserActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.yklx_report;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initPage(TextView title, WebView webView) {
		title.setText("成绩报告");
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// 报告中的链接也在本页打开
		webView.setWebViewClient(new InPageWebViewClient());
	}
}
