/*
 * Plays a whole chapter practice through PracticeDoActivity. The test fetches the server pages
 * itself and stands in for the page's script by calling the activity's "hxx" JavaScript interface
 * through call. It checks that the timer header and the back button follow each bridge call. The
 * second test makes a bridge call from a worker thread and checks that its effect reaches the
 * button once the main looper has run. Both tests share the backend store, where the submitted
 * practice record is looked up.
 */
package com.cylalix.hxx.practicenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.practice.PracticeTests;
import com.cylalix.hxx.practicenew.bean.PracticeUrlParam;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The new practice and its analysis, pages of the server that drive the "hxx" bridge. */
@RunWith(AppTestRunner.class)
public class PracticeDoActivityTest {

	@Test
	public void chapterPracticePageIsAnsweredScoredAndAnalysed() throws Exception {
		// A fresh student means the lookup by usercode further down can only find the record this
		// run hands in.
		String personId = PracticeTests.freshStudent();
		PracticeUrlParam params = new PracticeUrlParam();
		params.flag = PracticeUrlParam.TONGBU_FLAG;
		params.periodId = "2";
		params.subjectId = "2";
		params.subjectName = "数学";
		params.chapterCode = "c010101";
		params.chapterName = "1.1 正数和负数";
		params.userCode = personId;
		params.userName = "张三";
		params.schoolName = "光谷第一中学";
		params.gradeName = "七年级(1)班";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeDoActivity.class);
		intent.putExtra("params", params);
		PracticeDoActivity doing = Robolectric.buildActivity(PracticeDoActivity.class, intent).setup().get();
		TextView header = (TextView) doing.findViewById(R.id.timeShow);
		// Before the page starts the timer, the header shows a zero count.
		assertEquals("计时00:00", header.getText().toString());
		WebView web = (WebView) doing.findViewById(R.id.mWebView);

		// The page the activity posts its parameters to.
		String paper = PracticeTests.page(PracticeUrlParam.URL_PRACTICE, params.buildParams(params));
		// The activity's web view renders nothing here, so the test reads the served page to check
		// that it starts the timer and carries the inputs for q101 and q103.
		assertTrue(paper.contains("<title>正在练习</title>") && paper.contains("hxx.startTimer()"));
		assertTrue(paper.contains("name=\"q_q101\"") && paper.contains("name=\"q_q103\""));
		// Hands the title to the chrome client, as a loading WebView would.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "正在练习");
		Object hxx = shadowOf(web).getJavascriptInterface("hxx");
		call(hxx, "startTimer");
		// Sleeping just over a second lets the timer tick at least once. The idle then runs the
		// header updates posted to the main thread, and the prefix check accepts any count under
		// ten seconds.
		Thread.sleep(1200);
		PracticeTests.idle();
		assertTrue(header.getText().toString().startsWith("计时00:0"));
		// Back during a practice asks for confirmation. Cancelling leaves the activity open for
		// the hand-in below.
		doing.findViewById(R.id.left_btn).performClick();
		assertNotNull(PracticeTests.text("确定要退出练习？"));
		PracticeTests.text("确定要退出练习？").getRootView().findViewById(R.id.cancelbtn).performClick();

		// The page hands in: it locks the back button, pauses the timer and posts the form.
		call(hxx, "setUseEnable");
		call(hxx, "pauseTimer");
		assertFalse(doing.findViewById(R.id.left_btn).isEnabled());
		// The hidden key is taken from the served paper so the submission matches that paper.
		Matcher key = Pattern.compile("name=\"key\" value=\"(\\w+)\"").matcher(paper);
		assertTrue(key.find());
		// The time comes from the bridge's own count. With answers B, C and A for the three
		// questions, two are right and one is wrong, as the result line shows.
		String result = PracticeTests.page(UrlUtil.ROOT_URL1 + "student/touch/submitExercise",
				"key=" + key.group(1) + "&time=" + call(hxx, "getTimerCount") + "&q_q101=B&q_q102=C&q_q103=A");
		assertTrue(result.contains("<title>练习结果</title>") && result.contains("共3题 答对2题 答错1题 放弃0题"));
		// The stored record proves the submission reached the backend, filed under this student.
		JsonObject record = Backend.shared().store.find("practiceRecords", "usercode", personId);
		assertEquals("3", Store.str(record, "source_code"));
		assertEquals("1.1 正数和负数", Store.str(record, "title_name"));
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "练习结果");
		call(hxx, "stopTimer");
		// After stopTimer and setUse the header shows the page title instead of the count, and
		// back works again.
		call(hxx, "setUse");
		assertEquals("练习结果", header.getText().toString());
		assertTrue(doing.findViewById(R.id.left_btn).isEnabled());

		// The result page links to the analysis.
		Matcher link = Pattern.compile("href=\"(analysis\\?[^\"]+)\"").matcher(result);
		assertTrue(link.find());
		// The href is HTML-escaped, so each &amp; is turned back into & before the URL is used.
		String analysisUrl = UrlUtil.ROOT_URL1 + "student/touch/" + link.group(1).replace("&amp;", "&");
		// The client loads the link in the same web view, so it becomes the last loaded URL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, analysisUrl);
		assertEquals(analysisUrl, shadowOf(web).getLastLoadedUrl());
		String analysis = PracticeTests.page(analysisUrl, null);
		assertTrue(analysis.contains("<title>练习解析</title>") && analysis.contains("你的答案：A　正确答案：C　错误"));

		// On the analysis page, back finishes the activity straight away, with no confirmation
		// dialog.
		doing.findViewById(R.id.left_btn).performClick();
		assertTrue(doing.isFinishing());
	}

	@Test
	public void thePageLocksTheBackButtonFromTheBridgeThread() throws Exception {
		PracticeUrlParam params = new PracticeUrlParam();
		// Only the flag is set, since this test needs the bridge and not a page.
		params.flag = PracticeUrlParam.ZHINENG_FLAG;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeDoActivity.class);
		intent.putExtra("params", params);
		PracticeDoActivity doing = Robolectric.buildActivity(PracticeDoActivity.class, intent).setup().get();
		final Object hxx = shadowOf((WebView) doing.findViewById(R.id.mWebView)).getJavascriptInterface("hxx");
		// The array carries any failure out of the lambda, whose captured locals must be
		// effectively final.
		final Throwable[] thrown = new Throwable[1];
		Thread bridge = new Thread(() -> {
			try {
				call(hxx, "setUseEnable");
			} catch (InvocationTargetException e) {
				thrown[0] = e.getCause();
			} catch (Exception e) {
				thrown[0] = e;
			}
		});
		bridge.start();
		// Joining first ensures the call has returned before idle runs whatever it posted to the
		// main looper.
		bridge.join();
		PracticeTests.idle();
		assertNull(thrown[0]);
		assertFalse(doing.findViewById(R.id.left_btn).isEnabled());
	}

	/**
	 * Finds a no-argument method declared on the bridge's own class, so inherited methods are not
	 * found. It opens the method to reflection and returns its result. Anything the method throws
	 * comes out wrapped in an InvocationTargetException.
	 */
	static Object call(Object bridge, String name) throws Exception {
		Method m = bridge.getClass().getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(bridge);
	}
}
