package com.cylalix.hxx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.browser.BrowserActivity;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.wicity.core.afinal.FinalHttp;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** What the tests share: waiting for replies that arrive on the main looper, and a logged-in user. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds, or fails after 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met in 10 s");
	}

	/** Waits until no request or background task is running and their replies are handled, as when a screen's loading is over. */
	public static void settled() throws Exception {
		Field field = HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
		field.setAccessible(true);
		final ThreadPoolExecutor http = ((PriorityExecutor) field.get(null)).getThreadPoolExecutor();
		final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		Field runs = Class.forName("org.xutils.common.task.TaskProxy").getDeclaredField("sDefaultExecutor");
		runs.setAccessible(true);
		final ThreadPoolExecutor xtasks = ((PriorityExecutor) runs.get(null)).getThreadPoolExecutor();
		Field calls = FinalHttp.class.getDeclaredField("DEFAULT_EXECUTOR");
		calls.setAccessible(true);
		final ThreadPoolExecutor gateway = (ThreadPoolExecutor) calls.get(null);
		waitFor(() -> http.getActiveCount() == 0 && http.getQueue().isEmpty() && tasks.getActiveCount() == 0
				&& tasks.getQueue().isEmpty() && xtasks.getActiveCount() == 0 && xtasks.getQueue().isEmpty()
				&& gateway.getActiveCount() == 0 && gateway.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** A link to an outside page on a question page: the page stays, and the link opens in BrowserActivity. */
	public static void outsideLinkOpensInBrowser(Activity screen, WebView page) {
		String shown = shadowOf(page).getLastLoadedUrl();
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.example.com/lesson.html");
		assertEquals(shown, shadowOf(page).getLastLoadedUrl());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.example.com/lesson.html", next.getStringExtra("url"));
	}

	/** A gateway call as the app makes it (form POST with the protocol fields); returns the reply. */
	public static JSONObject gateway(String method, String... namesAndValues) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.add(ZBasicNameValuePair.createBasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params, method, null), "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(UrlUtil.ROOT_URL).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(EntityUtils.toByteArray(entity));
		}
		try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return new JSONObject(s.hasNext() ? s.next() : "{}");
		}
	}

	/** Logs in at the stand-in and keeps the user's profile as the app's login does; returns the session id. */
	public static String login(String account, String password) throws Exception {
		String sessionId = gateway("account.logon", "account", account, "password", password).getString("sessionId");
		JSONObject user = gateway("account.aamUser", "sessionId", sessionId);
		AamUserBeanUtils.getInstance().setAamUserBean();
		PreferenceUtils.getInstance().SetSettingString("aamUserJson", user.toString());
		HStudyApplication.isLogin = true;
		return sessionId;
	}
}
