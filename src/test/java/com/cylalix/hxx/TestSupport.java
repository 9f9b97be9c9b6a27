package com.cylalix.hxx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.utils.PreferenceUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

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
