/*
 * Tests of the exam screen driven as a student would use it. A fresh student is logged in and the
 * paper is opened through its detail screen. The page's script is played by calling the WebView's
 * "Demo" bridge directly, with ExamTests.onload standing in for window.onload. Pause state is
 * seeded beforehand through the hks.pauseExam gateway call, so a test can begin near the end of
 * the clock or at a given question. Outcomes are read from started intents, dialogs, toasts,
 * broadcasts and the backend store's examResults table.
 */
package com.cylalix.hxx.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.cylalix.hxx.more.SubjectResultsDetailsActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Taking the exam on the page, its clock, pausing and handing in. */
@RunWith(AppTestRunner.class)
public class ExamNewActivityTest {

	/**
	 * Builds the screen through its full lifecycle, so the WebView and its bridge exist when the
	 * test starts calling them.
	 */
	private static ExamNewActivity open(Intent intent) {
		return Robolectric.buildActivity(ExamNewActivity.class, intent).setup().get();
	}

	private static WebView web(ExamNewActivity exam) {
		return (WebView) exam.findViewById(R.id.mWebView);
	}

	/**
	 * Gives null when no dialog has been shown or the latest one was dismissed. A waitFor
	 * condition can therefore poll this before the dialog appears without failing.
	 */
	private static TextView dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(id);
	}

	@Test
	public void pageShowsQuestionsTakesAnswersAndOpensTheAnswerCard() throws Exception {
		ExamTests.freshStudent();
		ExamNewActivity exam = open(ExamTests.start("pk101", "e101"));
		WebView web = web(exam);
		// The screen loads the bundled exam page; the questions then come only through the bridge.
		assertEquals("file:///android_asset/exam_module/exam.html", shadowOf(web).getLastLoadedUrl());

		// Paper e101 has five questions, and questionJson(1) returns the first one as JSON.
		assertEquals(5, ExamTests.demo(web, "totalNum"));
		String first = (String) ExamTests.demo(web, "questionJson", 1);
		assertTrue(first.contains("\"q_id\":1101") && first.contains("相反数"));
		ExamTests.demo(web, "answerOfObjective", "1101", "B");

		// toDirectory is the page's own way to open the answer card, matching the title-bar
		// button.
		ExamTests.demo(web, "toDirectory");
		Intent card = shadowOf(exam).getNextStartedActivity();
		assertEquals(AnswerListActivity.class.getName(), card.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<ExamListBean> examList = (List<ExamListBean>) card.getSerializableExtra("examList");
		// The answer given through answerOfObjective is already on the first bean the card
		// receives.
		assertEquals("B", examList.get(0).getSub_answer());
	}

	@Test
	public void timeRunningOutHandsInAndScoresTheObjectiveAnswers() throws Exception {
		String student = ExamTests.freshStudent();
		// 2 seconds of the hour left, stopped at the second question with the first one answered
		ExamTests.call("hks.pauseExam", "epId", "e101", "packageId", "pk101", "timing", "3598", "pauseId", "1102",
				"answerList", "[{\"q_id\":1101,\"answer\":\"B\"}]");
		ExamNewActivity exam = open(ExamTests.start("pk101", "e101"));
		WebView web = web(exam);

		// The WebView runs no script, so the onload calls are replayed by hand. isRedirect then
		// posts the jump to the saved pauseId.
		ExamTests.onload(web);
		TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:qRedirect("));
		String redirect = shadowOf(web).getLastLoadedUrl();
		// The page resumes at the stored pauseId 1102, not at question 1, which go(1) had just
		// reported.
		assertTrue(redirect, redirect.contains("\"q_id\":1102") && redirect.endsWith(",1,-1)"));

		ExamTests.demo(web, "answerOfObjective", "1102", "B");
		ExamTests.demo(web, "answerOfObjective", "1103", "A");
		ExamTests.demo(web, "answerOfObjective", "1104", "C");
		ExamTests.demo(web, "answerOfObjective", "1105", "DA");
		// The remaining seconds run out while the answers are given, and the time-up dialog
		// reports the automatic hand-in.
		TestSupport.waitFor(() -> dialogText(R.id.tv_tishi) != null
				&& "考试时间结束，考卷已自动提交！".equals(dialogText(R.id.tv_tishi).getText().toString()));
		dialogText(R.id.tv_ok).performClick();

		TestSupport.waitFor(() -> "试卷提交成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent next = shadowOf(exam).getNextStartedActivity();
		assertEquals(SubjectResultsDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("e101", next.getStringExtra("ep_id"));
		JsonObject stored = ExamTests.result(student, "e101");
		// With no subjective questions the paper is marked straight away: status "4" and score 16,
		// and the student goes to the results screen rather than self-marking.
		assertEquals("4", Store.str(stored, "marking_status"));
		assertEquals("16", Store.str(stored, "score"));
	}

	@Test
	public void aSubjectivePartOfACompositeQuestionLeadsToSelfMarkingWhenTimeRunsOut() throws Exception {
		ExamTests.freshStudent();
		// Seeds a pause with timing 5398 and no answers; the test then waits for the dialog that
		// shows when the clock runs out.
		ExamTests.call("hks.pauseExam", "epId", "e102", "packageId", "pk101", "timing", "5398", "pauseId", "2101",
				"answerList", "[]");
		ExamNewActivity exam = open(ExamTests.start("pk101", "e102"));
		ExamTests.onload(web(exam));
		// The rewrite targets the screen's own examList field after onload, so the automatic
		// hand-in sees the composite question.
		ExamTests.readingAsComposite(ReflectionHelpers.<List<ExamListBean>>getField(exam, "examList"));
		TestSupport.waitFor(() -> dialogText(R.id.tv_ok) != null);
		dialogText(R.id.tv_ok).performClick();

		TestSupport.waitFor(() -> "试卷提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(MarkExamPapersMainActivity.class.getName(),
				shadowOf(exam).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fifteenMinutesBeforeTheEndTheStudentIsWarned() throws Exception {
		ExamTests.freshStudent();
		// Seeds timing 1499 for paper e104 of package pk103, after which the screen shows the
		// 15-minute warning.
		ExamTests.call("hks.pauseExam", "epId", "e104", "packageId", "pk103", "timing", "1499", "pauseId", "4101",
				"answerList", "[]");
		open(ExamTests.start("pk103", "e104"));
		TestSupport.waitFor(() -> dialogText(R.id.tv_tishi) != null
				&& "离考试结束还有15分钟,请抓紧时间答题！".equals(dialogText(R.id.tv_tishi).getText().toString()));
	}

	@Test
	public void leavingSavesTheAnswersAndTheQuestionReached() throws Exception {
		String student = ExamTests.freshStudent();
		ExamNewActivity exam = open(ExamTests.start("pk101", "e102"));
		WebView web = web(exam);
		ExamTests.demo(web, "answerOfObjective", "2101", "B");
		// currentQuestion records 2102 as the question reached, and it is stored later as pauseId.
		ExamTests.demo(web, "currentQuestion", "2102");

		exam.findViewById(R.id.left_btn).performClick();
		assertEquals("确定要退出考试?\n退出后该试卷将保存在考试列表中!", dialogText(R.id.tv_tishi).getText().toString());
		dialogText(R.id.tv_ok).performClick();

		// Leaving saves through a background call, and the screen finishes only after that.
		TestSupport.waitFor(() -> exam.isFinishing());
		JsonObject stored = ExamTests.result(student, "e102");
		// Status "1" marks a paused paper. Its answers keep the question type, here 1 for the
		// objective question 2101.
		assertEquals("1", Store.str(stored, "marking_status"));
		assertEquals("2102", Store.str(stored, "pauseId"));
		assertTrue(stored.toString(), stored.get("answers").toString().contains("{\"q_id\":2101,\"q_type\":1,\"answer\":\"B\"}"));
		boolean paused = false;
		// Besides saving, leaving sends an "action.pause" broadcast, found by scanning everything
		// the application sent.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			paused |= "action.pause".equals(sent.getAction());
		}
		assertTrue(paused);
	}

	@Test
	public void pauseButtonStopsTheClockBehindThePauseScreen() throws Exception {
		ExamTests.freshStudent();
		ExamNewActivity exam = open(ExamTests.start("pk101", "e101"));
		exam.findViewById(R.id.ll_pause).performClick();
		Intent pause = shadowOf(exam).getNextStartedActivity();
		assertEquals(PauseActivity.class.getName(), pause.getComponent().getClassName());
		String shown = ((TextView) exam.findViewById(R.id.timeShow)).getText().toString();
		// Real time passes and the looper runs any pending work, so a clock still running would
		// have changed the shown time.
		Thread.sleep(1500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(shown, ((TextView) exam.findViewById(R.id.timeShow)).getText().toString());

		PauseActivity overlay = Robolectric.buildActivity(PauseActivity.class, pause).setup().get();
		overlay.findViewById(R.id.returnExam).performClick();
		assertTrue(overlay.isFinishing());
		// Returning closes only the pause screen, and the exam underneath stays open.
		assertFalse(exam.isFinishing());
	}

	@Test
	public void aLinkToAnOutsidePageOpensInTheBrowserScreen() throws Exception {
		ExamTests.freshStudent();
		ExamNewActivity exam = open(ExamTests.start("pk101", "e101"));
		WebView web = web(exam);

		TestSupport.outsideLinkOpensInBrowser(exam, web);
	}
}
