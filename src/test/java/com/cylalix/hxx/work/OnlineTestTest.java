/*
 * Tests the online test answer screen, its scoring and the student's analysis screens end to end.
 * The answer screen is opened on a fresh copy of the seeded paper, and answers are fed through the
 * page script bridge with QuestionBankTest's helpers. The hand-in is checked in the stored result
 * record. The analysis screen is then built from the intent the answer screen started. Its WebView
 * content is read back from the javascript:init call it makes once a page reports finished.
 */
package com.cylalix.hxx.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.work.exam.ExamAnswerQuestionActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Answering an online test, its scoring against the keys, and the student's analysis of it. */
@RunWith(AppTestRunner.class)
public class OnlineTestTest {

	/**
	 * Waits for the chapter name, which appears once the paper has loaded. It then runs the main
	 * looper for 100 ms so the pager's question pages exist before a test reaches into them.
	 */
	private static ExamAnswerQuestionActivity open(String paperId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamAnswerQuestionActivity.class);
		intent.putExtra("PaperId", paperId);
		final ExamAnswerQuestionActivity activity = Robolectric.buildActivity(ExamAnswerQuestionActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> "第一章 有理数".equals(((TextView) activity.findViewById(R.id.tv_chapter_name)).getText().toString()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return activity;
	}

	/**
	 * The finish summary is filled only after the result loads, so a non-empty text marks the
	 * screen ready.
	 */
	private static ExamAnalyzeDetailStudentActivity analysis(Intent intent) throws Exception {
		final ExamAnalyzeDetailStudentActivity activity = Robolectric.buildActivity(ExamAnalyzeDetailStudentActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> ((TextView) activity.findViewById(R.id.tv_finish_info)).getText().length() > 0);
		return activity;
	}

	/**
	 * Four questions are answered: option 0 on the first, options 0 and 2 on the second, option 0
	 * on the third, and "7" in the gap of the fourth. The key makes three of them right. The
	 * third, answered A against key B, is stored with status 2.
	 */
	@Test
	public void answersAreScoredAndTheAnalysisShowsTheResult() throws Exception {
		String me = WorkTests.freshClassStudent();
		String paper = WorkTests.freshExam();
		ExamAnswerQuestionActivity activity = open(paper);
		assertEquals("/4", ((TextView) activity.findViewById(R.id.tv_bottom_count)).getText().toString());

		QuestionBankTest.choose(activity, 0, "0", 0);
		QuestionBankTest.choose(activity, 1, "1", 0);
		QuestionBankTest.choose(activity, 1, "1", 2);
		QuestionBankTest.choose(activity, 2, "2", 0);
		QuestionBankTest.fill(activity, 3, "7");
		QuestionBankTest.commit(activity);

		TestSupport.waitFor(() -> !WorkTests.all("workExamResults", "paperId", paper).isEmpty());
		JsonObject result = WorkTests.all("workExamResults", "paperId", paper).get(0);
		assertEquals(me, Store.str(result, "studentId"));
		assertEquals(3, result.get("rightNum").getAsInt());
		assertEquals(2, result.getAsJsonObject("statuses").get("e3001-3").getAsInt());
		TestSupport.waitFor(() -> activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExamAnalyzeDetailStudentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(paper, next.getStringExtra("PaperId"));
		assertTrue(!WorkTests.broadcasts("action_guidance_workhandin").isEmpty());

		ExamAnalyzeDetailStudentActivity detail = analysis(next);
		assertEquals("全部4题    正确3题", ((TextView) detail.findViewById(R.id.tv_finish_info)).getText().toString());
		assertEquals("第一章 有理数 单元检测", ((TextView) detail.findViewById(R.id.tv_header_desc)).getText().toString());
		WebView web = (WebView) detail.findViewById(R.id.webview);
		// The Robolectric WebView loads no page, so the finished callback is called by hand. The
		// client answers by loading javascript:init with the questions, which initData decodes.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/exam/4.0_analyzeQuestionStudent.html");
		JsonArray shown = JsonParser.parseString(WorkTests.initData(web)).getAsJsonArray();
		assertEquals(4, shown.size());
		assertEquals("A", Store.str(shown.get(2).getAsJsonObject(), "userAnswer"));
		assertEquals("B", Store.str(shown.get(2).getAsJsonObject(), "answer"));

		// tv_more shows the question grid. The third cell of its first row is labelled 3 and opens
		// the single-question pager at the zero-based index 2.
		detail.findViewById(R.id.tv_more).performClick();
		LinearLayout grid = (LinearLayout) detail.findViewById(R.id.layout_question_all);
		assertEquals(View.VISIBLE, grid.getVisibility());
		View third = ((ViewGroup) grid.getChildAt(0)).getChildAt(2);
		assertEquals("3", ((TextView) third).getText().toString());
		third.performClick();
		Intent question = shadowOf(detail).getNextStartedActivity();
		assertEquals(ExamAnalyzeQuestionActivity.class.getName(), question.getComponent().getClassName());
		assertEquals(2, question.getIntExtra("PagerIndex", -1));

		ExamAnalyzeQuestionActivity pager = Robolectric.buildActivity(ExamAnalyzeQuestionActivity.class, question).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The pager keeps neighbouring fragments too, so only the student fragment that has a view
		// and is the visible page is checked. The test returns on the first match and fails if
		// none is visible.
		for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
			if (f instanceof ExamAnalyzeQuestionStudentFragment && f.getView() != null && f.getUserVisibleHint()) {
				WebView page = (WebView) f.getView().findViewById(R.id.webview);
				shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/exam/4.0_analyzeQuestionStudent.html");
				assertTrue(WorkTests.initData(page), WorkTests.initData(page).contains("0是最小的有理数。"));
				return;
			}
		}
		throw new AssertionError("the tapped question is not shown");
	}

	/**
	 * onPause is called by hand so the screen keeps the answers given so far, one of them to the
	 * fourth question. The paper then loses that question, and reopening must still open it,
	 * counting three.
	 */
	@Test
	public void answersKeptFromALongerPaperDoNotStopItOpening() throws Exception {
		WorkTests.freshClassStudent();
		String paper = WorkTests.freshExam();
		ExamAnswerQuestionActivity activity = open(paper);
		QuestionBankTest.choose(activity, 0, "0", 0);
		QuestionBankTest.fill(activity, 3, "7");
		activity.onPause();

		// find returns the stored record itself, so removing from its question array changes the
		// paper the backend serves next.
		WorkTests.store().find("workExams", "id", paper).getAsJsonArray("questions").remove(3);
		ExamAnswerQuestionActivity again = open(paper);
		assertEquals("/3", ((TextView) again.findViewById(R.id.tv_bottom_count)).getText().toString());
	}

	/**
	 * The answers go straight to exerciseSave, as the answer screen would send them. The question
	 * ids are those copied from e3001, and three of the four answers match the key. Opening the
	 * paper afterwards must show the 获取数据失败 toast instead of questions.
	 */
	@Test
	public void aHandedInTestCannotBeAnsweredAgain() throws Exception {
		WorkTests.freshClassStudent();
		String paper = WorkTests.freshExam();
		JsonObject body = new JsonObject();
		body.addProperty("studentId", WorkTests.personId());
		body.addProperty("paperId", paper);
		JsonArray ids = new JsonArray();
		JsonArray answers = new JsonArray();
		for (String[] qa : new String[][]{{"e3001-1", "1"}, {"e3001-2", "0,2"}, {"e3001-3", "1"}, {"e3001-4", "7"}}) {
			ids.add(qa[0]);
			answers.add(qa[1]);
		}
		body.add("paperQuesIdList", ids);
		body.add("paperQuesAnswerList", answers);
		assertEquals(3, WorkTests.post("/coursecenter_api/examstu/exerciseSave", body).getAsJsonObject("data").get("rightNum").getAsInt());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamAnswerQuestionActivity.class);
		intent.putExtra("PaperId", paper);
		Robolectric.buildActivity(ExamAnswerQuestionActivity.class, intent).setup();
		TestSupport.waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
