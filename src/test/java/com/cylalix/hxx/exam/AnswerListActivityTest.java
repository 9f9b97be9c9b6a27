/*
 * Tests of the answer sheet driven through the real exam screen. Each test starts with
 * ExamTests.freshStudent, so stored results belong to a new account. It then opens paper e102 of
 * package pk101 through ExamTests.start and answers objective questions through the page's Demo
 * bridge. Tapping the title bar's right button makes the exam screen start AnswerListActivity, and
 * the sheet is built from that intent. The exam screen and the intent stay in fields, so a test
 * can feed the sheet's result back or check that the exam screen finished after hand-in.
 */
package com.cylalix.hxx.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.exam.h5bean.ExamListBean;
import com.cylalix.hxx.exam.html5.ExamNewActivity;
import com.cylalix.hxx.markexampapers.MarkExamPapersMainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The answer sheet: jumping to a question, and handing the paper in from it. */
@RunWith(AppTestRunner.class)
public class AnswerListActivityTest {

	/**
	 * Kept so a test can pass the sheet's result back with receiveResult, or check that this
	 * screen finishes once the paper is handed in.
	 */
	private ExamNewActivity exam;
	/**
	 * The intent the exam screen started for the sheet; receiveResult is given it to pair the
	 * result with that request.
	 */
	private Intent opened;

	/** The 语文 paper opened, question 1 answered, and its answer sheet opened from the title bar. */
	private AnswerListActivity sheet() throws Exception {
		exam = Robolectric.buildActivity(ExamNewActivity.class, ExamTests.start("pk101", "e102")).setup().get();
		ExamTests.demo((WebView) exam.findViewById(R.id.mWebView), "answerOfObjective", "2101", "B");
		exam.findViewById(R.id.right_btn).performClick();
		opened = shadowOf(exam).getNextStartedActivity();
		return Robolectric.buildActivity(AnswerListActivity.class, opened).setup().get();
	}

	@Test
	public void tappingANumberShowsThatQuestionOnThePage() throws Exception {
		ExamTests.freshStudent();
		AnswerListActivity sheet = sheet();
		// The sheet groups question numbers under section headers that carry each section's total
		// marks, and each header appears exactly once.
		assertEquals(1, ExamTests.texts(ExamTests.screen(sheet), "选择题(共10分)").size());
		assertEquals(1, ExamTests.texts(ExamTests.screen(sheet), "阅读理解(共10分)").size());

		// The first TextView whose text is exactly "2" is question 2's number. Tapping it finishes
		// the sheet with that question, q_id 2102, in the result instead of starting another
		// screen.
		ExamTests.texts(ExamTests.screen(sheet), "2").get(0).performClick();
		assertTrue(sheet.isFinishing());
		Intent result = shadowOf(sheet).getResultIntent();
		assertEquals(2102, ((ExamListBean) result.getSerializableExtra("examListBean")).getQ_id());

		shadowOf(exam).receiveResult(opened, shadowOf(sheet).getResultCode(), result);
		String url = shadowOf((WebView) exam.findViewById(R.id.mWebView)).getLastLoadedUrl();
		// The exam screen moves the page by loading a javascript:qRedirect call whose JSON names
		// question 2102, ending in the arguments 1 and -1.
		assertTrue(url, url.startsWith("javascript:qRedirect({") && url.contains("\"q_id\":2102") && url.endsWith(",1,-1)"));
	}

	@Test
	public void handingInWithAQuestionLeftAsksFirstThenGoesToSelfMarking() throws Exception {
		String student = ExamTests.freshStudent();
		AnswerListActivity sheet = sheet();

		sheet.findViewById(R.id.submit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Of the objective questions only 2101 was answered, so handing in asks for confirmation
		// before submitting.
		assertEquals("还有客观题没完成,确定提交试卷吗？", ((TextView) dialog.findViewById(R.id.tv_tishi)).getText().toString());
		dialog.findViewById(R.id.tv_ok).performClick();

		// The submission runs off the main thread, and waitFor keeps idling the main looper until
		// the success toast appears.
		TestSupport.waitFor(() -> "试卷提交成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent next = shadowOf(sheet).getNextStartedActivity();
		assertEquals(MarkExamPapersMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("e102", next.getStringExtra("epId"));
		assertTrue(exam.isFinishing());
		JsonObject stored = ExamTests.result(student, "e102");
		// The stored record has marking status "2" and an objective score of 5, from the single
		// answer B to question 2101.
		assertEquals("2", Store.str(stored, "marking_status"));
		assertEquals("5", Store.str(stored, "kgt_score"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aSubjectivePartOfACompositeQuestionStillLeadsToSelfMarking() throws Exception {
		ExamTests.freshStudent();
		exam = Robolectric.buildActivity(ExamNewActivity.class, ExamTests.start("pk101", "e102")).setup().get();
		ExamTests.demo((WebView) exam.findViewById(R.id.mWebView), "answerOfObjective", "2101", "B");
		ExamTests.demo((WebView) exam.findViewById(R.id.mWebView), "answerOfObjective", "2102", "B");
		exam.findViewById(R.id.right_btn).performClick();
		opened = shadowOf(exam).getNextStartedActivity();
		// Rewrites the list the sheet will read before the sheet is built, so the reading question
		// becomes composite 2200 with subjective part 2201.
		ExamTests.readingAsComposite((List<ExamListBean>) opened.getSerializableExtra("examList"));
		AnswerListActivity sheet = Robolectric.buildActivity(AnswerListActivity.class, opened).setup().get();

		// Both objective questions are answered, so no confirmation is awaited; the subjective
		// part still sends the student to self-marking.
		sheet.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(() -> "试卷提交成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent next = shadowOf(sheet).getNextStartedActivity();
		assertEquals(MarkExamPapersMainActivity.class.getName(), next.getComponent().getClassName());
	}
}
