/*
 * Checks that the web report screen loads the URL it is given, and that the backend serves a page
 * whose table holds the seeded score. No login is done; the URL alone names the package and the
 * student's exam number.
 */
package com.cylalix.hxx.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** The stage-exam (YKLX) web report a score message opens with its view URL. */
@RunWith(AppTestRunner.class)
public class YKLXReportActivityTest {

	@Test
	public void messageUrlOpensTheWebReport() throws Exception {
		JsonObject paper = ReportTests.paper();
		JsonObject me = ReportTests.student("s001", "c701", "7");
		// The score is 10+10+0+12 = 32, so both the subject row and the total read 32.
		ReportTests.result(me, paper, 10, 10, 0, 12, 600);
		String url = Backend.shared().url() + "/yklx/report?examId=" + Store.str(paper, "package_id") + "&code="
				+ Store.str(me, "examNo");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YKLXReportActivity.class);
		intent.putExtra("url", url);
		YKLXReportActivity report = Robolectric.buildActivity(YKLXReportActivity.class, intent).setup().get();
		assertEquals("成绩报告", ((TextView) report.findViewById(R.id.title)).getText().toString());
		WebView web = (WebView) report.findViewById(R.id.mWebView);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The \A delimiter makes Scanner return the whole stream as one token. The page is fetched
		// directly because the shadow WebView only records the URL.
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			String page = s.next();
			assertTrue(page, page.contains("<td>数学</td><td>32</td>"));
			assertTrue(page, page.contains("<td>总分</td><td>32</td>"));
		}

		// The back button finishes the screen.
		report.findViewById(R.id.left_btn).performClick();
		assertTrue(report.isFinishing());
	}
}
