/*
 * Checks the score history both on the main screen's 成绩 tab and on AchievementActivity. The data
 * comes from packages seeded as marked through MainTests.scored, plus one paper handed in through
 * the real exam page and answer sheet. The first test covers the newest-first order, the
 * per-subject rows, the score-page URLs and loading a second page. The second test covers
 * switching the screen from eType "3" packages to eType "2" ones.
 */
package com.cylalix.hxx.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.browser.BrowserActivity;
import com.cylalix.hxx.exam.AnswerListActivity;
import com.cylalix.hxx.exam.ExamTests;
import com.cylalix.hxx.exam.html5.ExamNewActivity;
import com.cylalix.hxx.practice.PracticeTests;
import com.cylalix.hxx.reporting.ReportTests;
import com.cylalix.hxx.view.AutoListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The score history, on the 成绩 tab and on its own screen (练习 / 考试). */
@RunWith(AppTestRunner.class)
public class AchievementTest {

	@Test
	public void anExamHandedInIsListedFirstWithTheScoreItsReportShows() throws Exception {
		JsonObject me = MainTests.freshStudent("李雷");
		// Ten earlier packages plus the one below make eleven. That is a full first page of ten
		// and one more row after onLoad.
		for (int week = 1; week <= 10; week++) {
			MainTests.scored(me, "3", "第" + week + "周周测", 40);
		}
		// a test of two papers: one marked before, the other handed in now on the exam page
		String packageId = MainTests.scored(me, "3", "第十一周周测", 45);
		// This adds a second paper to the package that scored just created, so the package holds
		// one paper marked 45 and this one.
		JsonObject paper = ReportTests.paper(packageId);
		// ExamTests.start builds the launch intent from the package id and the new paper's ep_id.
		ExamNewActivity exam = Robolectric.buildActivity(ExamNewActivity.class,
				ExamTests.start(packageId, Store.str(paper, "ep_id"))).setup().get();
		WebView page = (WebView) exam.findViewById(R.id.mWebView);
		String[] answers = {"A", "C", "B"};
		for (int i = 0; i < 3; i++) {
			// Answers go in through the page's answerOfObjective hook, keyed by the ids of the
			// paper's first three questions.
			ExamTests.demo(page, "answerOfObjective", String.valueOf(ReportTests.qId(paper, i)), answers[i]);
		}
		exam.findViewById(R.id.right_btn).performClick();
		// The answer sheet is built from the intent the exam page started, so it carries the
		// exam's state into the submit.
		AnswerListActivity sheet = Robolectric.buildActivity(AnswerListActivity.class,
				shadowOf(exam).getNextStartedActivity()).setup().get();
		sheet.findViewById(R.id.submit).performClick();
		// The main screen is only opened after the submit toast, so the handed-in paper's score
		// already exists when the tab loads.
		TestSupport.waitFor(() -> "试卷提交成功".equals(ShadowToast.getTextOfLatestToast()));

		MainActivity main = MainTests.open();
		MainTests.tab(main, R.id.tab_achievement);
		AchievementNewFragment tab = MainTests.page(main, AchievementNewFragment.class);
		final AutoListView list = (AutoListView) tab.getView().findViewById(R.id.mAutoListView);
		TestSupport.waitFor(() -> MainTests.rows(list) == 10);
		// the tab loads page 1 twice as it opens (its view and the pager's visible hint); the user
		// pulls to refresh once both are over, so that the list holds one load's rows
		TestSupport.settled();
		tab.onRefresh();
		TestSupport.waitFor(() -> MainTests.rows(list) == 10);
		View newest = MainTests.row(list, 0);
		assertEquals("第十一周周测", MainTests.text(newest, R.id.ep_title));
		ListView subjects = (ListView) newest.findViewById(R.id.mMyListView);
		// There are three subject rows: the total first, then one for each of the package's two
		// papers.
		assertEquals(3, subjects.getAdapter().getCount());
		assertEquals("总分", MainTests.text(subjects.getAdapter().getView(0, null, subjects), R.id.subject_name));
		// 65 is the marked paper's 45 plus the handed-in paper's 20.
		assertEquals("65", MainTests.text(subjects.getAdapter().getView(0, null, subjects), R.id.score));
		// two choices right, the written answer not marked yet
		View handedIn = subjects.getAdapter().getView(2, null, subjects);
		assertEquals("20", MainTests.text(handedIn, R.id.score));

		// the test's row and the paper's row open their score pages, which show the same scores
		newest.performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
		// The score page URL is the backend URL, then /scorereport/, the student's accountId and
		// the package id.
		String url = Backend.shared().url() + "/scorereport/" + Store.str(me, "accountId") + "/" + packageId;
		assertEquals(url, web.getStringExtra("url"));
		assertTrue(PracticeTests.page(url, null).contains("<td>总分</td><td>65</td>"));
		handedIn.performClick();
		String paperPage = PracticeTests.page(shadowOf(main).getNextStartedActivity().getStringExtra("url"), null);
		// The paper's own page shows only its 20, and none of the other paper's 45.
		assertTrue(paperPage, paperPage.contains("<td>数学</td><td>20</td>") && !paperPage.contains("45"));

		// the next page is added below the first
		tab.onLoad();
		TestSupport.waitFor(() -> MainTests.rows(list) == 11);
		assertEquals("第十一周周测", MainTests.text(MainTests.row(list, 0), R.id.ep_title));
		assertEquals("第10周周测", MainTests.text(MainTests.row(list, 10), R.id.ep_title));
		// The row that was already shown keeps its three subject rows after the append, so a page
		// load does not rebind earlier rows.
		assertEquals(3, ((ListView) MainTests.row(list, 0).findViewById(R.id.mMyListView)).getAdapter().getCount());
	}

	@Test
	public void scoreScreenSwitchesBetweenTestsAndExams() throws Exception {
		JsonObject me = MainTests.freshStudent("韩梅梅");
		MainTests.scored(me, "3", "第一周周测", 40);
		MainTests.scored(me, "2", "七年级期中联考", 45, 38);
		// The screen opens on eType "3", so only 第一周周测 is listed at first.
		AchievementActivity screen = Robolectric.buildActivity(AchievementActivity.class).setup().get();
		final AutoListView list = (AutoListView) screen.findViewById(R.id.mAutoListView);
		TestSupport.waitFor(() -> MainTests.rows(list) == 1);
		assertEquals("第一周周测", MainTests.text(MainTests.row(list, 0), R.id.ep_title));

		screen.findViewById(R.id.tab_test).performClick();
		// Both lists hold one row, so the count alone would pass before the reload. The title
		// check waits for the new source.
		TestSupport.waitFor(() -> MainTests.rows(list) == 1
				&& "七年级期中联考".equals(MainTests.text(MainTests.row(list, 0), R.id.ep_title)));
		ListView subjects = (ListView) MainTests.row(list, 0).findViewById(R.id.mMyListView);
		// 83 is the sum of the two papers' 45 and 38.
		assertEquals("83", MainTests.text(subjects.getAdapter().getView(0, null, subjects), R.id.score));
	}
}
