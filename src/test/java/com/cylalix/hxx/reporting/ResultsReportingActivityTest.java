/*
 * Exercises the single-paper score report, opened with a package id and an ep_id, against results
 * seeded through ReportTests. After launch each test polls until the own-score field is filled,
 * since the report arrives asynchronously. It then checks the computed texts and the screens the
 * buttons launch. The last two tests use ids that match no paper. They check that the failure
 * toast appears and that the fields stay empty, tabs included.
 */
package com.cylalix.hxx.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.more.ResolveNewActivity;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practice.PracticeDoActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The score report of one paper. */
@RunWith(AppTestRunner.class)
public class ResultsReportingActivityTest {

	/**
	 * The extras are ep_id and packageId. setup() drives the whole lifecycle, so loading has
	 * started by the time this returns.
	 */
	static ResultsReportingActivity open(String packageId, String epId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultsReportingActivity.class);
		intent.putExtra("ep_id", epId);
		intent.putExtra("packageId", packageId);
		return Robolectric.buildActivity(ResultsReportingActivity.class, intent).setup().get();
	}

	static String text(ResultsReportingActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void reportComparesOwnScoreWithSchoolAndOnline() throws Exception {
		JsonObject paper = ReportTests.paper();
		JsonObject me = ReportTests.student("s001", "c701", "7");
		// Own score is 40, in 605 s. School s001 holds 40 and 20: maximum 40, average 30, and the
		// one other taker beaten, 100.0%. Everyone together holds 40, 20 and 50, so one of two
		// others is beaten, 50.0%.
		ReportTests.result(me, paper, 10, 10, 0, 20, 605);
		ReportTests.result(ReportTests.student("s001", "c702", "7"), paper, 10, 0, 0, 10, 3000);
		ReportTests.result(ReportTests.student("s002", "c801", "7"), paper, 10, 10, 10, 20, 2000);
		ReportTests.login(me);

		final ResultsReportingActivity report = open(Store.str(paper, "package_id"), Store.str(paper, "ep_id"));
		TestSupport.waitFor(() -> text(report, R.id.myscore).length() > 0);
		assertEquals("成绩报告", text(report, R.id.title));
		assertEquals("数学考试成绩报告", text(report, R.id.subjectname));
		assertEquals("有理数单元测验", text(report, R.id.papername));
		assertEquals("40", text(report, R.id.myscore));
		assertEquals("你离学霸仅一步之遥！", text(report, R.id.mytip));
		assertEquals("100.0%", text(report, R.id.beat_school));
		assertEquals("50.0%", text(report, R.id.beat_online));
		// The maximum and average texts carry a trailing space.
		assertEquals("40 ", text(report, R.id.schoolmaxscore));
		assertEquals("30 ", text(report, R.id.schoolavgscore));
		// The 605 seconds read as minutes.seconds: 10 minutes 5 seconds gives 10.05.
		assertEquals("10.05", text(report, R.id.time_consume));
		assertEquals(4, ((ListView) report.findViewById(R.id.mListView)).getAdapter().getCount());
		// The only knowledge point scored zero is q3's, so the tip names it.
		assertEquals("知识点有理数的乘法 还未掌握，需加强巩固练习，赶紧去练习吧~", text(report, R.id.howtip));

		// The online tab is chosen before asking for the resolution. The launched intent carries
		// ep_id and package_id.
		report.findViewById(R.id.onlinetab).performClick();
		report.findViewById(R.id.goto_resolve).performClick();
		Intent resolve = shadowOf(report).getNextStartedActivity();
		assertEquals(ResolveNewActivity.class.getName(), resolve.getComponent().getClassName());
		assertEquals(Store.str(paper, "ep_id"), resolve.getStringExtra("ep_id"));
		assertEquals(Store.str(paper, "package_id"), resolve.getStringExtra("package_id"));

		// Practice starts with exercise type 4 and the paper's subject id "2".
		report.findViewById(R.id.startbtn).performClick();
		Intent practice = shadowOf(report).getNextStartedActivity();
		assertEquals(PracticeDoActivity.class.getName(), practice.getComponent().getClassName());
		assertEquals(4, practice.getIntExtra("EXERCISE_TYPE", 0));
		assertEquals("2", ((AccountInformationBean) practice.getSerializableExtra("SUBJECTBEAN")).getSubjectId());
	}

	@Test
	public void everyKnowledgePointMasteredShowsTheGeneralTip() throws Exception {
		JsonObject paper = ReportTests.paper();
		JsonObject me = ReportTests.student("s001", "c701", "7");
		// Full marks by the only taker: nobody else is beaten online (0.0%), and 125 s shows as
		// 2.05.
		ReportTests.result(me, paper, 10, 10, 10, 20, 125);
		ReportTests.login(me);

		final ResultsReportingActivity report = open(Store.str(paper, "package_id"), Store.str(paper, "ep_id"));
		TestSupport.waitFor(() -> text(report, R.id.myscore).length() > 0);
		assertEquals("50", text(report, R.id.myscore));
		assertEquals("你就是学霸！", text(report, R.id.mytip));
		assertEquals("0.0%", text(report, R.id.beat_online));
		assertEquals("2.05", text(report, R.id.time_consume));
		assertEquals("各知识点掌握良好，请继续保持~", text(report, R.id.howtip));
	}

	@Test
	public void unknownPaperLeavesTheReportEmpty() throws Exception {
		ReportTests.login(ReportTests.student("s001", "c701", "7"));
		// pk101 with e999 matches no seeded result, so the load fails and only the toast reports
		// it.
		ResultsReportingActivity report = open("pk101", "e999");
		TestSupport.waitFor(() -> "网络不佳，稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(report, R.id.myscore));
		assertTrue(text(report, R.id.subjectname).isEmpty());
	}

	@Test
	public void theTabsDoNothingWhileNoReportIsLoaded() throws Exception {
		ReportTests.login(ReportTests.student("s001", "c701", "7"));
		ResultsReportingActivity report = open("pk101", "e999");
		TestSupport.waitFor(() -> "网络不佳，稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// With no report loaded, tapping either tab must neither finish the screen nor fill in a
		// score.
		report.findViewById(R.id.schooltab).performClick();
		report.findViewById(R.id.onlinetab).performClick();
		assertTrue(!report.isFinishing());
		assertEquals("", text(report, R.id.myscore));
	}
}
