/*
 * Seeds a fresh student who has submitted two answers for one paper, then opens
 * `ResolveNewActivity` with the package and paper ids, as a report does. Each test waits for the
 * local analysis page and its question count before reading anything. The wrong-only view loads
 * analysis_w.html; pressing `rb_all` switches to analysis_a.html. `openCard` goes from the page's
 * `toDirectory` call to `AnswerListDetailsActivity` and returns the container of answer squares. A
 * tapped square finishes the card with result code 2 and a `qId`, and that result is passed back
 * to `onActivityResult` to produce a `qRedirect` script.
 */
package com.cylalix.hxx.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A paper's analysis on the HTML5 pages, and its answer card. */
@RunWith(AppTestRunner.class)
public class ResolveNewActivityTest {

	/** A fresh student who got 4101 wrong and 4102 right in e104, on the analysis screen as a report opens it. */
	private static ResolveNewActivity open() throws Exception {
		MoreTests.freshStudent();
		// Question 4101 is answered "A" against the key "B", and 4102 is answered "C". That leaves
		// one wrong question and one right one.
		MoreTests.submit("pk103", "e104", "[{\"q_id\":4101,\"answer\":\"A\"},{\"q_id\":4102,\"answer\":\"C\"}]");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResolveNewActivity.class);
		intent.putExtra("package_id", "pk103");
		intent.putExtra("ep_id", "e104");
		return Robolectric.buildActivity(ResolveNewActivity.class, intent).setup().get();
	}

	/**
	 * The `isWrong` extra is read with the opposite of the expected value as its default, so a
	 * missing extra fails the check. Both questions sit in the single "选择题" group.
	 */
	private static ViewGroup openCard(ResolveNewActivity screen, WebView page, boolean wrong) throws Exception {
		MoreTests.demo(page, "toDirectory");
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(AnswerListDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(wrong, next.getBooleanExtra("isWrong", !wrong));
		final AnswerListDetailsActivity card = Robolectric.buildActivity(AnswerListDetailsActivity.class, next).setup().get();
		final ListView groups = (ListView) card.findViewById(R.id.mPullToRefreshExpandableListView);
		// The card fills its list asynchronously, so the adapter may still be null right after
		// setup.
		TestSupport.waitFor(() -> groups.getAdapter() != null);
		assertEquals(1, groups.getAdapter().getCount());
		ViewGroup group = (ViewGroup) groups.getAdapter().getView(0, null, groups);
		assertEquals("选择题", ((TextView) group.findViewById(R.id.questionType)).getText().toString());
		return (ViewGroup) group.findViewById(R.id.question);
	}

	@Test
	public void theWrongQuestionsAnalysisAndItsCardJumpToAQuestion() throws Exception {
		ResolveNewActivity screen = open();
		final WebView page = (WebView) screen.findViewById(R.id.mWebView);
		// Both conditions are needed: the URL shows the wrong-only page has loaded, and a count of
		// 1 shows its data has arrived.
		TestSupport.waitFor(() -> "file:///android_asset/exam_module/analysis_w.html".equals(shadowOf(page).getLastLoadedUrl())
				&& (Integer) MoreTests.demo(page, "totalNum") == 1);
		JSONObject q = new JSONObject((String) MoreTests.demo(page, "questionJson", 1));
		assertEquals(4101, q.getInt("q_id"));
		assertEquals("A", q.getString("sub_answer"));
		assertEquals("B", q.getString("q_answer"));

		ViewGroup squares = openCard(screen, page, true);
		assertEquals(1, squares.getChildCount());
		TextView square = (TextView) squares.getChildAt(0);
		assertEquals("1", square.getText().toString());
		AnswerListDetailsActivity card = (AnswerListDetailsActivity) square.getContext();
		square.performClick();
		assertTrue(card.isFinishing());
		// Result code 2 is the value `onActivityResult` is given below together with the picked
		// intent.
		assertEquals(2, shadowOf(card).getResultCode());
		Intent picked = shadowOf(card).getResultIntent();
		assertEquals("4101", picked.getStringExtra("qId"));

		screen.onActivityResult(ResolveNewActivity.REQUEST_CODE, 2, picked);
		String redirect = shadowOf(page).getLastLoadedUrl();
		assertTrue(redirect, redirect.startsWith("javascript:qRedirect({") && redirect.contains("\"q_id\":4101")
				&& redirect.endsWith(",0,-1)"));
	}

	@Test
	public void allQuestionsShowWithARightAndAWrongSquareOnTheCard() throws Exception {
		ResolveNewActivity screen = open();
		final WebView page = (WebView) screen.findViewById(R.id.mWebView);
		TestSupport.waitFor(() -> (Integer) MoreTests.demo(page, "totalNum") == 1);
		// Switching to all questions reloads the page with both questions, so the count goes from
		// 1 to 2.
		screen.findViewById(R.id.rb_all).performClick();
		TestSupport.waitFor(() -> "file:///android_asset/exam_module/analysis_a.html".equals(shadowOf(page).getLastLoadedUrl())
				&& (Integer) MoreTests.demo(page, "totalNum") == 2);
		assertEquals(4102, new JSONObject((String) MoreTests.demo(page, "questionJson", 2)).getInt("q_id"));

		ViewGroup squares = openCard(screen, page, false);
		assertEquals(2, squares.getChildCount());
		// The squares follow question order: 4101 gets the wrong background and 4102 the right
		// one.
		assertEquals(R.drawable.options_wrong, shadowOf(squares.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.options_for, shadowOf(squares.getChildAt(1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aLinkToAnOutsidePageOpensInTheBrowserScreen() throws Exception {
		ResolveNewActivity screen = open();
		final WebView page = (WebView) screen.findViewById(R.id.mWebView);
		TestSupport.waitFor(() -> "file:///android_asset/exam_module/analysis_w.html".equals(shadowOf(page).getLastLoadedUrl()));

		TestSupport.outsideLinkOpensInBrowser(screen, page);
	}
}
