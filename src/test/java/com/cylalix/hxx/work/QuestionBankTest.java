/*
 * Answers a guidance question bank through the same script bridge its pages call, one pager page
 * at a time, then hands the answers in and checks the scored record in the store. The helpers
 * page, choose, fill and commit are shared with OnlineTestTest, which drives its answer screen
 * through the same pager id, Index fragment argument and bridge.
 */
package com.cylalix.hxx.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.work.guidance.GuidanceDetailsActivity;
import com.cylalix.hxx.work.guidance.WorkGuidanceAnswerQuestionActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Answering a guidance's question bank page by page and handing the answers in to be scored. */
@RunWith(AppTestRunner.class)
public class QuestionBankTest {

	/** Shows question index of the pager and returns its page's WebView. */
	static WebView page(FragmentActivity activity, int index) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		pager.setCurrentItem(index);
		// Idling the main looper lets the pager create the fragment for the new page. The fragment
		// manager also holds neighbouring pages, so the page is matched by its Index argument, not
		// by its place in the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f != null && f.getArguments() != null && f.getArguments().getInt("Index", -1) == index && f.getView() != null) {
				return (WebView) f.getView().findViewById(R.id.webview);
			}
		}
		throw new AssertionError("no page " + index);
	}

	/**
	 * Sends the same JSON the page script sends on a tap, with every index as a string. Option
	 * indexes count from 0, so option 2 is C. A second call on the same multiple-choice question
	 * adds to the first, as "A,C" in the scoring test shows.
	 */
	static void choose(FragmentActivity activity, int index, String type, int option) throws Exception {
		WorkTests.js(page(activity, index), "clickOption",
				"{\"questionType\":\"" + type + "\",\"questionIndex\":\"" + index + "\",\"optionIndex\":\"" + option + "\"}");
	}

	/**
	 * Fills the single gap (option 0 of one) of a fill-in question. The text is put into the JSON
	 * unescaped, so it must not contain quotes or backslashes.
	 */
	static void fill(FragmentActivity activity, int index, String text) throws Exception {
		WorkTests.js(page(activity, index), "fillGapBlur",
				"{\"questionIndex\":\"" + index + "\",\"optionIndex\":\"0\",\"answerText\":\"" + text + "\",\"fillCount\":\"1\"}");
	}

	/**
	 * Taps commit, then 确定 in the latest dialog; that dialog must already be showing when the
	 * click returns.
	 */
	static void commit(FragmentActivity activity) {
		activity.findViewById(R.id.tv_commit).performClick();
		WorkTests.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
	}

	/**
	 * Reaches the answer screen the way a student does, from the guidance detail's submit button,
	 * and builds it from the intent that button started.
	 */
	private static WorkGuidanceAnswerQuestionActivity open(String guidanceId) throws Exception {
		GuidanceDetailsActivity detail = GuidanceDetailsActivityTest.open(guidanceId, "导学" + guidanceId);
		detail.findViewById(R.id.btn_submit).performClick();
		Intent opened = shadowOf(detail).getNextStartedActivity();
		assertEquals(WorkGuidanceAnswerQuestionActivity.class.getName(), opened.getComponent().getClassName());
		WorkGuidanceAnswerQuestionActivity activity = Robolectric.buildActivity(WorkGuidanceAnswerQuestionActivity.class, opened).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return activity;
	}

	/**
	 * freshGuidance with answerType 5 copies g1004's questions. Three are answered, the second
	 * with options 0 and 2, and two of them match the key. The stored answer for g1004-2 is the
	 * letters joined by a comma.
	 */
	@Test
	public void answersAreHandedInAndScoredAgainstTheKeys() throws Exception {
		String me = WorkTests.freshClassStudent();
		String id = WorkTests.freshGuidance("5", "1");
		WorkGuidanceAnswerQuestionActivity activity = open(id);
		assertEquals(1, WorkTests.texts(WorkTests.screen(activity), "1.3 有理数的加减法").size());

		WebView first = page(activity, 0);
		// The first page's content only arrives through javascript:init after the finished
		// callback, which Robolectric never fires by itself.
		shadowOf(first).getWebViewClient().onPageFinished(first, "file:///android_asset/exam/4.0_answerQuestion.html");
		assertTrue(WorkTests.initData(first), WorkTests.initData(first).contains("下列各数中，是负数的是"));

		choose(activity, 0, "0", 2);
		choose(activity, 1, "1", 0);
		choose(activity, 1, "1", 2);
		fill(activity, 2, "-3");
		commit(activity);

		TestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		List<JsonObject> results = WorkTests.all("workGuidanceResults", "guidanceId", id);
		assertEquals(me, Store.str(results.get(0), "userId"));
		assertEquals(2, results.get(0).get("rightNum").getAsInt());
		assertEquals("A,C", Store.str(results.get(0).getAsJsonObject("answers"), "g1004-2"));
		assertFalse(WorkTests.broadcasts("action_guidance_workhandin").isEmpty());
	}

	/**
	 * Only the first two questions are answered, so commit is refused with a toast counting one
	 * unanswered question. After 500 ms of idling, no result record may exist.
	 */
	@Test
	public void anUnansweredQuestionStopsTheHandIn() throws Exception {
		WorkTests.freshClassStudent();
		String id = WorkTests.freshGuidance("5", "1");
		WorkGuidanceAnswerQuestionActivity activity = open(id);

		choose(activity, 0, "0", 2);
		choose(activity, 1, "1", 0);
		choose(activity, 1, "1", 1);
		commit(activity);

		assertEquals("还有1道题未完成，请完成后提交", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(WorkTests.all("workGuidanceResults", "guidanceId", id).isEmpty());
	}
}
