/*
 * Checks the analysis version of the paper report, which adds the student's name and the online
 * maximum and average to the school figures. The test seeds two students from different schools,
 * opens the report and polls until the score shows. It then inflates knowledge rows to check their
 * percent text and bar drawable.
 */
package com.cylalix.hxx.reporting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The test report, which adds the student's name and the online maximum and average. */
@RunWith(AppTestRunner.class)
public class TestReportingActivityTest {

	private static String text(TestReportingActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void reportNamesTheStudentAndShowsOnlineFigures() throws Exception {
		JsonObject paper = ReportTests.paper();
		JsonObject me = ReportTests.student("s001", "c701", "7");
		// Own score is 10+0+10+5 = 25, and the s003 student scores 50. So the online maximum is 50
		// and the average is (25+50)/2 = 37.5, while school s001 holds only 25.
		ReportTests.result(me, paper, 10, 0, 10, 5, 900);
		ReportTests.result(ReportTests.student("s003", "c901", "7"), paper, 10, 10, 10, 20, 900);
		ReportTests.login(me);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestReportingActivity.class);
		intent.putExtra("ep_id", Store.str(paper, "ep_id"));
		intent.putExtra("packageId", Store.str(paper, "package_id"));
		final TestReportingActivity report = Robolectric.buildActivity(TestReportingActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> text(report, R.id.myscore).length() > 0);
		// The name comes from the seeded account this student was cloned from.
		assertEquals("张三同学", text(report, R.id.studentname));
		assertEquals("数学考试分析报告", text(report, R.id.subjectname));
		assertEquals("25", text(report, R.id.myscore));
		assertEquals("要加油哦！", text(report, R.id.mytip));
		assertEquals("50", text(report, R.id.onlinemaxscore));
		assertEquals("37.5", text(report, R.id.onlineavgscore));
		assertEquals("25", text(report, R.id.schoolmaxscore));

		// Knowledge rows: 相反数 fully got (green bar), 绝对值 missed (default bar).
		ListView list = (ListView) report.findViewById(R.id.mListView);
		// Rows follow question order: row 0 is q1, scored 10 of 10, and row 1 is q2, scored 0.
		View mastered = list.getAdapter().getView(0, null, list);
		View missed = list.getAdapter().getView(1, null, list);
		assertEquals("相反数", ((TextView) mastered.findViewById(R.id.knowledge_name)).getText().toString());
		assertEquals("100%", ((TextView) mastered.findViewById(R.id.progress_value)).getText().toString());
		// A fully mastered row uses the green bar, and a missed one the default bar.
		assertEquals(R.drawable.progresssape_green, shadowOf(((ProgressBar) mastered.findViewById(R.id.my_progress))
				.getProgressDrawable()).getCreatedFromResId());
		assertEquals("0%", ((TextView) missed.findViewById(R.id.progress_value)).getText().toString());
		assertEquals(R.drawable.progresssape, shadowOf(((ProgressBar) missed.findViewById(R.id.my_progress))
				.getProgressDrawable()).getCreatedFromResId());
	}
}
