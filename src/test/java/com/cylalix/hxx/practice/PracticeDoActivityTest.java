/*
 * Runs a chapter's practice through its local HTML page and reflective calls on the page's "Demo"
 * bridge. The main test starts with `PracticeDoActivity`, answers two of three questions and jumps
 * back from the answer card. It then submits through the confirmation dialog and checks the stored
 * counts and `PracticeResultActivity`. Finally it opens the analysis, jumps from its review grid
 * and switches to all questions. Intents are passed from screen to screen with
 * `getNextStartedActivity`, and results are delivered with `receiveResult`. Other tests cover a
 * chapter with no paper and the outside-link check on both the practice and analysis pages.
 */
package com.cylalix.hxx.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practice.bean.ChaptersBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** A chapter's practice (paper zip, local page, "Demo" bridge), answer card and submit, result, analysis. */
@RunWith(AppTestRunner.class)
public class PracticeDoActivityTest {

	@Test
	public void chapterPracticeIsAnsweredSubmittedScoredAndAnalysed() throws Exception {
		String personId = PracticeTests.freshStudent();
		PracticeDoActivity doing = Robolectric.buildActivity(PracticeDoActivity.class, practice("c010101", "1.1 正数和负数"))
				.setup().get();
		final WebView page = (WebView) doing.findViewById(R.id.mWebView);
		TestSupport.waitFor(() -> "file:///android_asset/exam_module/exercise.html".equals(shadowOf(page).getLastLoadedUrl()));
		// The object the page registered under "Demo". `call` invokes its methods the way the
		// page's script would.
		Object demo = shadowOf(page).getJavascriptInterface("Demo");
		// The chapter's paper has three questions, q101 to q103.
		assertEquals(3, call(demo, "totalNum"));
		String first = (String) call(demo, "questionJson", 1);
		assertTrue(first.contains("\"quesId\":\"q101\"") && first.contains("同步练习(1.1 正数和负数)"));
		assertFalse("no key on the paper", first.contains("quesAnswer"));
		// q101 is answered "B" and q102 "A", and q103 is left blank. The submit later counts 1
		// right, 1 wrong and 1 given up.
		call(demo, "answerOfObjective", "q101", "B");
		call(demo, "answerOfObjective", "q102", "A");
		call(demo, "toDirectory");

		// The answer card leads back to a question, then is opened again to hand in.
		Intent cardIntent = shadowOf(doing).getNextStartedActivity();
		PracticePreResultActivity back = Robolectric.buildActivity(PracticePreResultActivity.class, cardIntent).setup().get();
		GridView cells = (GridView) back.findViewById(R.id.answer_gridview);
		// Grid position 2 is the cell "03", the third question. The redirect below names q103 and
		// ends with that index, `",2)"`.
		cells.performItemClick(PracticeTests.text("03"), 2, 2);
		assertTrue(back.isFinishing());
		// The card's result is handed to the practice screen, which then loads the redirect script
		// into the page.
		shadowOf(doing).receiveResult(cardIntent, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:qRedirect({\"quesId\":\"q103\""));
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith(",2)"));
		call(demo, "toDirectory");
		cardIntent = shadowOf(doing).getNextStartedActivity();
		PracticePreResultActivity card = Robolectric.buildActivity(PracticePreResultActivity.class, cardIntent).setup().get();
		// With q103 unanswered, submitting first shows a confirmation. Its `loginbtn` confirms the
		// submission.
		card.findViewById(R.id.submit).performClick();
		assertNotNull(PracticeTests.text("还有题目未作答，确定提交吗？"));
		PracticeTests.text("还有题目未作答，确定提交吗？").getRootView().findViewById(R.id.loginbtn).performClick();
		TestSupport.waitFor(card::isFinishing);
		// Submitting also finishes the practice screen, not just the card.
		assertTrue(doing.isFinishing());
		Intent resultIntent = shadowOf(card).getNextStartedActivity();
		assertEquals(PracticeResultActivity.class.getName(), resultIntent.getComponent().getClassName());

		Store store = Backend.shared().store;
		JsonObject record = store.find("practiceRecords", "usercode", personId);
		assertEquals(1, record.get("right_count").getAsInt());
		assertEquals(1, record.get("wrong_count").getAsInt());
		assertEquals(1, record.get("giveup_count").getAsInt());

		PracticeResultActivity result = Robolectric.buildActivity(PracticeResultActivity.class, resultIntent).setup().get();
		assertEquals("答对1题", text(result, R.id.right_count));
		assertEquals("答错1题", text(result, R.id.wrong_count));
		assertEquals("放弃1题", text(result, R.id.unanswer_count));
		// 1 right out of 3 questions gives 33%.
		assertEquals("33%", text(result, R.id.right_rate));
		// The chapter name appears only after the result screen's data arrives, so the test waits
		// for it.
		TestSupport.waitFor(() -> PracticeTests.text("正数和负数") != null);

		result.findViewById(R.id.view_analysis_btn).performClick();
		Intent analysisIntent = shadowOf(result).getNextStartedActivity();
		PracticeResolveActivity analysis = Robolectric.buildActivity(PracticeResolveActivity.class, analysisIntent).setup().get();
		final WebView analysisPage = (WebView) analysis.findViewById(R.id.mWebView);
		TestSupport.waitFor(() -> "file:///android_asset/exam_module/e_analysis_w.html".equals(shadowOf(analysisPage).getLastLoadedUrl()));
		Object analysisDemo = shadowOf(analysisPage).getJavascriptInterface("Demo");
		// The wrong-only analysis holds 2 questions: the wrong q102 and the unanswered q103.
		assertEquals(2, call(analysisDemo, "totalNum"));
		String wrong = (String) call(analysisDemo, "questionJson", 1);
		// The first wrong question is q102: key "C", answered "A".
		assertTrue(wrong.contains("\"quesAnswer\":\"C\"") && wrong.contains("\"userQuesAnswer\":\"A\""));

		call(analysisDemo, "toDirectory");
		Intent reviewIntent = shadowOf(analysis).getNextStartedActivity();
		PracticePreResolveActivity review = Robolectric.buildActivity(PracticePreResolveActivity.class, reviewIntent).setup().get();
		((GridView) review.findViewById(R.id.answer_gridview)).performItemClick(PracticeTests.text("3"), 1, 1);
		shadowOf(analysis).receiveResult(reviewIntent, shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
		assertTrue(shadowOf(analysisPage).getLastLoadedUrl().startsWith("javascript:qRedirect({"));
		assertTrue(shadowOf(analysisPage).getLastLoadedUrl().contains("\"quesId\":\"q103\""));

		analysis.findViewById(R.id.rb_all).performClick();
		// The switch to all questions completes only after pending work has run.
		PracticeTests.idle();
		assertEquals("file:///android_asset/exam_module/e_analysis_a.html", shadowOf(analysisPage).getLastLoadedUrl());
		assertEquals(3, call(analysisDemo, "totalNum"));
	}

	@Test
	public void chapterWithoutPaperShowsTheEmptyState() throws Exception {
		PracticeTests.freshStudent();
		// This chapter has no paper, so the screen shows its empty view and hides the page.
		PracticeDoActivity doing = Robolectric.buildActivity(PracticeDoActivity.class, practice("c9999", "不存在的章节"))
				.setup().get();
		TestSupport.waitFor(() -> doing.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals("同步练习", text(doing, R.id.timeShow));
		assertEquals(View.GONE, doing.findViewById(R.id.mWebView).getVisibility());
	}

	@Test
	public void aLinkToAnOutsidePageOpensInTheBrowserScreen() throws Exception {
		PracticeTests.freshStudent();
		PracticeDoActivity doing = Robolectric.buildActivity(PracticeDoActivity.class, practice("c010101", "1.1 正数和负数"))
				.setup().get();
		final WebView page = (WebView) doing.findViewById(R.id.mWebView);
		TestSupport.waitFor(() -> "file:///android_asset/exam_module/exercise.html".equals(shadowOf(page).getLastLoadedUrl()));

		TestSupport.outsideLinkOpensInBrowser(doing, page);
	}

	@Test
	public void aLinkOnTheAnalysisToAnOutsidePageOpensInTheBrowserScreen() throws Exception {
		PracticeTests.freshStudent();
		// the analysis of the seeded practice record 1, as its result screen hands it on
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeResolveActivity.class);
		intent.putExtra("TITLE", "1.1 正数和负数");
		// The analysis archive of seeded practice record 1, addressed on the running backend.
		intent.putExtra("ZIPPATH", Backend.shared().url() + "/practice/analysis/1.zip");
		PracticeResolveActivity analysis = Robolectric.buildActivity(PracticeResolveActivity.class, intent).setup().get();
		final WebView page = (WebView) analysis.findViewById(R.id.mWebView);
		TestSupport.waitFor(() -> "file:///android_asset/exam_module/e_analysis_w.html".equals(shadowOf(page).getLastLoadedUrl()));

		TestSupport.outsideLinkOpensInBrowser(analysis, page);
	}

	/** The extras a chapter row of the synchronous practice gives. */
	static Intent practice(String chapterId, String title) {
		ChaptersBean chapter = new ChaptersBean();
		chapter.setChapterId(chapterId);
		chapter.setChapterTitle(title);
		chapter.setSynchronousGradeId("7");
		AccountInformationBean math = PracticeTests.subject("2", "数学", "bb08", "人教课标版");
		math.setTextbooksId("tb01");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeDoActivity.class);
		intent.putExtra("EXERCISE_TYPE", 3);
		intent.putExtra("CHAPTERSBEAN", chapter);
		intent.putExtra("SUBJECTBEAN", math);
		return intent;
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A method of a page bridge, called as the page's script does. */
	static Object call(Object bridge, String name, Object... args) throws Exception {
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
