/*
 * Drives PracticeHistoryActivity as a seeded student against the in-process backend. openFirstPage
 * logs in and waits until ten day groups are listed. The first test then pages with onLoadMore,
 * filters by subject through the popup grid, opens a record and feeds the started intent to
 * PracticeDoActivity. The other two tests make the next page fail, once with an unreachable server
 * address and once with a refusing backend method. Each then checks that nothing was added and
 * that a retry still loads the record. records counts records rather than rows because a new page
 * can extend an existing day.
 */
package com.cylalix.hxx.practicenew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import backend.Backend;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.practice.PracticeTests;
import com.cylalix.hxx.practicenew.bean.PracticeHistoryBean;
import com.cylalix.hxx.practicenew.bean.PracticeUrlParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The practice history by day, a page at a time, filtered by subject; a record opens its analysis. */
@RunWith(AppTestRunner.class)
public class PracticeHistoryActivityTest {

	/** The seeded student's practice history, once its first page of days is shown. */
	private static PracticeHistoryActivity openFirstPage() throws Exception {
		TestSupport.login("13800000001", "123456");
		PracticeHistoryActivity history = Robolectric.buildActivity(PracticeHistoryActivity.class).setup().get();
		final ListView days = (ListView) history.findViewById(R.id.mListView);
		// Loading is asynchronous, so the helper waits for the full first page of ten days.
		TestSupport.waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 10);
		return history;
	}

	@Test
	public void historyIsGroupedByDayPagedAndFilteredBySubject() throws Exception {
		PracticeHistoryActivity history = openFirstPage();
		final ListView days = (ListView) history.findViewById(R.id.mListView);
		PracticeHistoryBean newest = (PracticeHistoryBean) days.getAdapter().getItem(0);
		// The newest day comes first, with the day and the month in separate fields.
		assertEquals("8", newest.getTime1());
		assertEquals("11月", newest.getTime2());
		PracticeHistoryBean oldest = (PracticeHistoryBean) days.getAdapter().getItem(9);
		assertEquals(1, oldest.getData().size());

		history.onLoadMore();
		// The next page does not add a row. It replaces the tenth day with one holding two
		// records, so the count stays at 10.
		TestSupport.waitFor(() -> oldest != days.getAdapter().getItem(9));
		assertEquals(10, days.getAdapter().getCount());
		assertEquals(2, ((PracticeHistoryBean) days.getAdapter().getItem(9)).getData().size());

		history.findViewById(R.id.selectSubject).performClick();
		TestSupport.waitFor(() -> PracticeTests.text("语文") != null);
		GridView subjects = (GridView) PracticeTests.text("语文").getRootView().findViewById(R.id.subjectGridView);
		// Position 1 is the grid's second subject. After the reload only two days remain, and the
		// subject button shows the choice.
		subjects.performItemClick(PracticeTests.text("语文"), 1, 1);
		TestSupport.waitFor(() -> days.getAdapter().getCount() == 2);
		assertEquals("语文", PracticeTests.texts(history.getWindow().getDecorView(), "语文").get(0).getText().toString());

		PracticeTests.idle();
		View row = PracticeTests.text("同步练习 (1 春)");
		// Climbs from the label to the row whose id is main, because that row is the view that
		// takes the click.
		while (row.getId() != R.id.main) {
			row = (View) row.getParent();
		}
		row.performClick();
		Intent analysis = shadowOf(history).getNextStartedActivity();
		PracticeUrlParam params = (PracticeUrlParam) analysis.getSerializableExtra("params");
		assertEquals(PracticeUrlParam.ANALYSIS_FLAG, params.flag);
		PracticeDoActivity doing = Robolectric.buildActivity(PracticeDoActivity.class, analysis).setup().get();
		// The analysis URL is built from the record's id, title and counts, with the space in the
		// title left as it is.
		assertEquals(UrlUtil.ROOT_URL1 + "student/touch/analysis?id=4&title_name=1 春&all_count=2&right_count=2",
				shadowOf((android.webkit.WebView) doing.findViewById(R.id.mWebView)).getLastLoadedUrl());
		// With the analysis flag the header shows the page title, not a timer.
		assertEquals("练习解析", ((android.widget.TextView) doing.findViewById(R.id.timeShow)).getText().toString());
	}

	@Test
	public void aLoadMoreThatCannotReachTheServerAddsNothingAndIsAskedForAgain() throws Exception {
		PracticeHistoryActivity history = openFirstPage();
		final ListView days = (ListView) history.findViewById(R.id.mListView);
		// ROOT_URL is static, so the finally block restores it for later tests.
		String server = UrlUtil.ROOT_URL;
		UrlUtil.ROOT_URL = "http://127.0.0.1:1/router";
		try {
			history.onLoadMore();
			// The toast is the only sign that the failed request has finished.
			TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		} finally {
			UrlUtil.ROOT_URL = server;
		}
		// Ten records, as before: the failed page added nothing.
		assertEquals(10, records(days));

		history.onLoadMore();
		// Eleven records means the retry asked again for the page that failed instead of skipping
		// it.
		TestSupport.waitFor(() -> records(days) == 11);
	}

	@Test
	public void aLoadMoreTheServerRefusesAddsNothingAndIsAskedForAgain() throws Exception {
		PracticeHistoryActivity history = openFirstPage();
		final ListView days = (ListView) history.findViewById(R.id.mListView);
		// Keeps the registered handler, read by reflection, so it can be put back after the
		// refusal.
		Map<String, Backend.Method> methods = ReflectionHelpers.getField(Backend.shared(), "methods");
		Backend.Method recordPage = methods.get("stuExercise.queryRecordPageList");
		Backend.shared().method("stuExercise.queryRecordPageList", req -> Backend.refuse("isp.busy", "服务器忙"));
		try {
			history.onLoadMore();
			TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		} finally {
			// Restored before the retry, which must reach the real handler to load the record.
			Backend.shared().method("stuExercise.queryRecordPageList", recordPage);
		}
		assertEquals(10, records(days));

		history.onLoadMore();
		TestSupport.waitFor(() -> records(days) == 11);
	}

	/** The records shown, over all days. */
	private static int records(ListView days) {
		// Sums each day's records, so a page that extends a day still counts.
		int count = 0;
		for (int i = 0; i < days.getAdapter().getCount(); i++) {
			count += ((PracticeHistoryBean) days.getAdapter().getItem(i)).getData().size();
		}
		return count;
	}
}
