/*
 * Seeds a paper, a student's result and that student's login into the shared test backend, then
 * opens the marking screen for the paper and drives its page through `MarkingTests.demo`. The main
 * test follows one question from start to finish. It checks the question JSON handed to the page,
 * shows, plays and hides the explanation-video button, and records a score. It then opens the
 * answer sheet and feeds a picked tile back, which must produce a `qRedirect` script. The second
 * test uses the same setup and then runs the shared outside-link check.
 */
package com.cylalix.hxx.markexampapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import backend.Backend;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.exam.h5bean.ExamListBean;
import com.cylalix.hxx.markexampapers.html5.ExaminesScoreNewActivity;
import com.cylalix.hxx.reporting.ReportTests;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.work.VideoPlayerActivity;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** Marking one's own subjective answers on readover.html. */
@RunWith(AppTestRunner.class)
public class ExaminesScoreNewActivityTest {

	@Test
	public void pageShowsTheAnswerAndKeyAndTakesTheScore() throws Exception {
		JsonObject paper = ReportTests.paper();
		JsonObject me = ReportTests.student("s001", "c701", "7");
		ReportTests.result(me, paper, 10, 0, 10, null, 600);
		ReportTests.login(me);
		// The id of the paper's question at index 3. The store row looked up by this id gets the
		// video path, and later assertions compare the page's question against it.
		int qId = ReportTests.qId(paper, 3);
		// the written question has an explanation video (one the practice part serves)
		Backend.shared().store.find("examQuestions", "q_id", String.valueOf(qId))
				.addProperty("q_vedio_url", "/practice/video/r05.mp4");

		// The page is built only after the store edit, so the question JSON it reads already
		// carries the video path.
		ExaminesScoreNewActivity page = MarkingTests.markingPage(paper);
		WebView web = (WebView) page.findViewById(R.id.mWebView);
		assertEquals("file:///android_asset/exam_module/readover.html", shadowOf(web).getLastLoadedUrl());
		// Only the subjective question is marked.
		assertEquals(1, MarkingTests.demo(page, "totalNum"));
		assertEquals(1, MarkingTests.demo(page, "questionCount"));
		// Position 1 is the only question the page has, since `totalNum` and `questionCount` are
		// both 1.
		JSONObject question = new JSONObject((String) MarkingTests.demo(page, "questionJson", 1));
		assertEquals(qId, question.getInt("q_id"));
		assertEquals("解方程：3x − 7 = 2x + 5", question.getString("q_body"));
		assertEquals("3x − 2x = 5 + 7，x = 12", question.getString("sub_answer"));
		assertEquals("移项得 x = 12", question.getString("q_answer"));
		assertEquals(20, question.getInt("total_score"));

		// The store holds a relative path, but the page must receive it prefixed with the
		// backend's base URL.
		String video = Backend.shared().url() + "/practice/video/r05.mp4";
		assertEquals(video, question.getString("q_vedio_url"));
		MarkingTests.demo(page, "showVideoBtn", String.valueOf(qId), video);
		// The button's visibility is read only after queued main-looper work has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.video).getVisibility());
		// the button plays it (mobile data allowed: no prompt first)
		PreferenceUtils.getInstance().SetSettingBoolean("CANNOWIFI", true);
		page.findViewById(R.id.video).performClick();
		Intent player = shadowOf(page).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(video, player.getStringExtra("VideoPlayUrl"));
		// The URL is fetched from the running backend, which proves it serves the file as mp4 with
		// status 200.
		HttpURLConnection served = (HttpURLConnection) new URL(video).openConnection();
		assertEquals(200, served.getResponseCode());
		assertEquals("video/mp4", served.getContentType());
		// An empty URL for the same question must hide the button again.
		MarkingTests.demo(page, "showVideoBtn", String.valueOf(qId), "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, page.findViewById(R.id.video).getVisibility());

		// A score of "15" out of the question's `total_score` of 20. The sheet opened next must
		// report "15" and mark the question as read over.
		MarkingTests.demo(page, "getMarkingScores", String.valueOf(qId), "15", true);
		MarkingTests.demo(page, "toDirectory");
		Intent sheet = shadowOf(page).getNextStartedActivity();
		assertEquals(ExaminesScoreDetailsActivity.class.getName(), sheet.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<ExamListBean> marked = (List<ExamListBean>) sheet.getSerializableExtra("examList");
		assertEquals("15", marked.get(0).getUser_score());
		assertTrue(marked.get(0).isReadOver());
		// The sheet receives two groups, although only one question is marked.
		assertEquals(2, ((List<?>) sheet.getSerializableExtra("groupList")).size());

		// A tile picked on the sheet comes back and the page shows that question.
		Intent picked = new Intent();
		picked.putExtra("examListBean", marked.get(0));
		// The flag -1 and the index 0 reappear as the last two arguments of the redirect script,
		// `",0,-1)"`.
		picked.putExtra("flag", -1);
		picked.putExtra("index", 0);
		// The result is delivered with request code 0.
		shadowOf(page).receiveResult(sheet, 0, picked);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("javascript:qRedirect({"));
		assertTrue(url, url.contains("\"q_id\":" + qId));
		assertTrue(url, url.endsWith(",0,-1)"));
	}

	@Test
	public void aLinkToAnOutsidePageOpensInTheBrowserScreen() throws Exception {
		JsonObject paper = ReportTests.paper();
		JsonObject me = ReportTests.student("s001", "c701", "7");
		ReportTests.result(me, paper, 10, 0, 10, null, 600);
		ReportTests.login(me);
		ExaminesScoreNewActivity page = MarkingTests.markingPage(paper);
		WebView web = (WebView) page.findViewById(R.id.mWebView);

		TestSupport.outsideLinkOpensInBrowser(page, web);
	}
}
