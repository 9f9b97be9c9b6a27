/*
 * Logs in the seeded student and opens `WrongBySubjectNewActivity` for maths. `openMaths` waits
 * until error.html has loaded before returning the screen. The tests read records through
 * `MoreTests.demo` and expect two records, newest first, with the video button shown for the
 * first. The second test runs the shared outside-link check on the same page.
 */
package com.cylalix.hxx.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A subject's practice wrong questions on the HTML5 page. */
@RunWith(AppTestRunner.class)
public class WrongBySubjectNewActivityTest {

	/** The seeded student's maths wrong questions, once the page is loaded. */
	private static WrongBySubjectNewActivity openMaths() throws Exception {
		// The data the assertions expect belongs to this seeded account.
		TestSupport.login("13800000001", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongBySubjectNewActivity.class);
		intent.putExtra("subjectName", "数学");
		intent.putExtra("subjectCode", "2");
		WrongBySubjectNewActivity screen = Robolectric.buildActivity(WrongBySubjectNewActivity.class, intent).setup().get();
		final WebView page = (WebView) screen.findViewById(R.id.mWebView);
		TestSupport.waitFor(() -> "file:///android_asset/exam_module/error.html".equals(shadowOf(page).getLastLoadedUrl()));
		return screen;
	}

	@Test
	public void thePageReadsTheQuestionsNewestFirstAndShowsTheVideoButton() throws Exception {
		WrongBySubjectNewActivity screen = openMaths();
		final WebView page = (WebView) screen.findViewById(R.id.mWebView);
		assertEquals("数学错题", ((android.widget.TextView) screen.findViewById(R.id.title)).getText().toString());

		// The seeded student has two maths wrong questions.
		assertEquals(2, MoreTests.demo(page, "totalRecord"));
		// Positions start at 1, and the newest record, "w002", comes first.
		JSONObject first = new JSONObject((String) MoreTests.demo(page, "wrongJson", 1));
		assertEquals("w002", first.getString("e_id"));
		assertEquals("A", first.getString("w_answer"));
		assertEquals("有理数的加法", new JSONObject((String) MoreTests.demo(page, "wrongJson", 2)).getString("knowledge_name"));
		// A position past the last record yields an empty string rather than an error.
		assertEquals("", MoreTests.demo(page, "wrongJson", 3));

		// The video URL is taken from the record itself. The button appears asynchronously, so the
		// test waits for it.
		MoreTests.demo(page, "showVideoBtn", "w002", first.getString("q_video_url"));
		TestSupport.waitFor(() -> screen.findViewById(R.id.video).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aLinkToAnOutsidePageOpensInTheBrowserScreen() throws Exception {
		WrongBySubjectNewActivity screen = openMaths();
		final WebView page = (WebView) screen.findViewById(R.id.mWebView);

		TestSupport.outsideLinkOpensInBrowser(screen, page);
	}
}
