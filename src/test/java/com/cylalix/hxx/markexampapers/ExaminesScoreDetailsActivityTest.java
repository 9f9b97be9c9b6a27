/*
 * Uses ReportTests to put a paper and a logged-in student's result into the shared store, and
 * MarkingTests to open the marking page and its score sheet. The marks are then handed in, and the
 * stored result is checked afterwards. A successful submission sets marking_status to "4", writes
 * the subjective score and recomputes the total. A failed one leaves the status at "2" and keeps
 * the sheet open.
 */
package com.cylalix.hxx.markexampapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.markexampapers.html5.ExaminesScoreNewActivity;
import com.cylalix.hxx.reporting.ReportTests;
import com.cylalix.hxx.reporting.ResultsReportingActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The marking sheet and handing in the scores. */
@RunWith(AppTestRunner.class)
public class ExaminesScoreDetailsActivityTest {

	/**
	 * Reads the score of the fourth answer, the paper's subjective question.
	 */
	private static double subjectiveScore(JsonObject result) {
		return result.getAsJsonArray("answers").get(3).getAsJsonObject().get("score").getAsDouble();
	}

	@Test
	public void handedInScoresAreKeptAndTheReportOpens() throws Exception {
		JsonObject paper = ReportTests.paper();
		JsonObject me = ReportTests.student("s001", "c701", "7");
		// The objective answers score 10 + 0 + 10 = 20, and the totals asserted below build on
		// that.
		JsonObject result = ReportTests.result(me, paper, 10, 0, 10, null, 600);
		ReportTests.login(me);

		ExaminesScoreNewActivity page = MarkingTests.markingPage(paper);
		// Gives the subjective question 15 of its 20 marks, as the page's script would, before the
		// sheet is opened.
		MarkingTests.demo(page, "getMarkingScores", String.valueOf(ReportTests.qId(paper, 3)), "15", true);
		final ExaminesScoreDetailsActivity sheet = MarkingTests.sheet(page);
		assertEquals("批阅详情", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
		assertEquals("有理数单元测验", ((TextView) sheet.findViewById(R.id.ep_title)).getText().toString());
		// The sheet shows the paper's two question groups.
		assertEquals(2, ((ExpandableListView) sheet.findViewById(R.id.mExpandableListView)).getExpandableListAdapter()
				.getGroupCount());

		// Submitting finishes both the sheet and the marking page. It then opens the results
		// report for the same paper and package.
		sheet.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(() -> sheet.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Intent report = shadowOf(sheet).getNextStartedActivity();
		assertEquals(ResultsReportingActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(Store.str(paper, "ep_id"), report.getStringExtra("ep_id"));
		assertEquals(Store.str(paper, "package_id"), report.getStringExtra("packageId"));
		assertTrue(page.isFinishing());
		assertEquals("4", Store.str(result, "marking_status"));
		assertEquals(15, subjectiveScore(result), 0);
		// The total is the 20 objective marks plus the 15 just given.
		assertEquals(35, result.get("score").getAsDouble(), 0);
	}

	@Test
	public void unscoredQuestionCountsZeroAfterConfirming() throws Exception {
		JsonObject paper = ReportTests.paper();
		JsonObject me = ReportTests.student("s001", "c701", "7");
		JsonObject result = ReportTests.result(me, paper, 10, 10, 10, null, 600);
		ReportTests.login(me);

		final ExaminesScoreDetailsActivity sheet = MarkingTests.sheet(MarkingTests.markingPage(paper));
		sheet.findViewById(R.id.submit).performClick();
		// With no score recorded for the subjective question, submitting first asks for
		// confirmation.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("还有题目没有提交分数,确定提交批阅吗？",
				((TextView) confirm.findViewById(R.id.tv_tishi)).getText().toString());
		confirm.findViewById(R.id.tv_ok).performClick();
		TestSupport.waitFor(() -> sheet.isFinishing());
		assertEquals("4", Store.str(result, "marking_status"));
		assertEquals(0, subjectiveScore(result), 0);
		// Confirming counts the unscored question as 0, so the total is 10 + 10 + 10 + 0 = 30.
		assertEquals(30, result.get("score").getAsDouble(), 0);
	}

	@Test
	public void scoreAboveFullMarksIsRefused() throws Exception {
		JsonObject paper = ReportTests.paper();
		JsonObject me = ReportTests.student("s001", "c701", "7");
		JsonObject result = ReportTests.result(me, paper, 10, 10, 10, null, 600);
		ReportTests.login(me);

		ExaminesScoreNewActivity page = MarkingTests.markingPage(paper);
		// 25 is above the question's 20 full marks.
		MarkingTests.demo(page, "getMarkingScores", String.valueOf(ReportTests.qId(paper, 3)), "25", true);
		ExaminesScoreDetailsActivity sheet = MarkingTests.sheet(page);
		sheet.findViewById(R.id.submit).performClick();
		// The submission fails with a toast, the status stays at "2" and the sheet remains open.
		TestSupport.waitFor(() -> "提交失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", Store.str(result, "marking_status"));
		assertTrue(!sheet.isFinishing());
	}
}
