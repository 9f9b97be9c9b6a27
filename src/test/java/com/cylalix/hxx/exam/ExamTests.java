package com.cylalix.hxx.exam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.exam.h5bean.ExamListBean;
import com.cylalix.hxx.exam.h5bean.QListBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/** What the exam and task tests share: a fresh student, the way into a paper, the page's bridge. */
public final class ExamTests {

	private ExamTests() {
	}

	/** A new student of 光谷第一中学 (seeded like 13800000001, with no exams or tasks), logged in; returns the account id. */
	public static String freshStudent() throws Exception {
		Store store = Backend.shared().store;
		JsonObject user = store.find("users", "accountId", "1001").deepCopy();
		String id = store.nextId();
		String phone = "139" + String.format("%08d", Long.parseLong(id));
		user.addProperty("accountId", "a" + id);
		user.addProperty("personId", "p" + id);
		user.addProperty("loginname", phone);
		user.addProperty("phone", phone);
		store.add("users", user);
		TestSupport.login(phone, "123456");
		return "a" + id;
	}

	/** A gateway call of the logged-in student. */
	public static org.json.JSONObject call(String method, String... namesAndValues) throws Exception {
		String[] all = new String[namesAndValues.length + 2];
		all[0] = "sessionId";
		all[1] = com.cylalix.hxx.accout.bean.AamUserBeanUtils.getInstance().getAamUserBean().getSessionId();
		System.arraycopy(namesAndValues, 0, all, 2, namesAndValues.length);
		return TestSupport.gateway(method, all);
	}

	/** Opens the paper's detail screen as a task row does and waits until the paper is downloaded and read. */
	public static SingleTestDetailsActivity details(String packageId, String epId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleTestDetailsActivity.class);
		intent.putExtra("package_id", packageId);
		intent.putExtra("ep_id", epId);
		final SingleTestDetailsActivity activity = Robolectric.buildActivity(SingleTestDetailsActivity.class, intent)
				.setup().get();
		TestSupport.waitFor(() -> activity.findViewById(R.id.right_btn).isEnabled());
		return activity;
	}

	/** The 语文 paper's reading question made a composite one: a passage with no type of its own, the subjective question its part. */
	public static void readingAsComposite(List<ExamListBean> questions) {
		for (ExamListBean question : questions) {
			if (question.getQ_id() == 2201) {
				QListBean part = new QListBean();
				part.setQ_id(2201);
				part.setQ_type(2);
				question.setQ_id(2200);
				question.setQ_type(0);
				question.setqList(new ArrayList<QListBean>(Collections.singletonList(part)));
			}
		}
	}

	/** Taps 开始考试 on the paper's detail screen; returns the intent of the exam screen it opens. */
	public static Intent start(String packageId, String epId) throws Exception {
		SingleTestDetailsActivity activity = details(packageId, epId);
		activity.findViewById(R.id.beginTest).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Calls a method of the page's "Demo" bridge as the page's script does. */
	public static Object demo(WebView webView, String name, Object... args) throws Exception {
		Object bridge = shadowOf(webView).getJavascriptInterface("Demo");
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Runs the page's window.onload as its script does (the WebView runs none): its calls in the page's order. go(1)
	 * reports question 1 as the one shown before the app's main thread runs what Demo.isRedirect posts.
	 */
	public static void onload(WebView webView) throws Exception {
		String page;
		try (Scanner s = new Scanner(RuntimeEnvironment.getApplication().getAssets().open("exam_module/exam.html"),
				"UTF-8").useDelimiter("\\A")) {
			page = s.next();
		}
		page = page.substring(page.indexOf("window.onload"));
		for (String call : page.substring(page.indexOf('{') + 1, page.indexOf('}')).split(";")) {
			if (call.trim().equals("go(1)")) {
				ExamListBean first = new Gson().fromJson((String) demo(webView, "questionJson", 1), ExamListBean.class);
				List<QListBean> sub = first.getqList();
				demo(webView, "currentQuestion", "" + (sub != null && !sub.isEmpty() ? sub.get(0).getQ_id() : first.getQ_id()));
			} else if (call.trim().equals("Demo.isRedirect()")) {
				demo(webView, "isRedirect");
			} else if (!call.trim().isEmpty()) {
				throw new AssertionError("onload calls " + call.trim());
			}
		}
	}

	/** Every TextView under the view (in layout order) whose text equals the given one. */
	public static List<TextView> texts(View view, String text) {
		List<TextView> found = new ArrayList<TextView>();
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			found.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(texts(((ViewGroup) view).getChildAt(i), text));
			}
		}
		return found;
	}

	/** The student's stored record of a paper (the score-report part reads the same table). */
	public static JsonObject result(String accountId, String epId) {
		for (JsonObject r : Backend.shared().store.all("examResults", "accountId", accountId)) {
			if (Store.str(r, "ep_id").equals(epId)) {
				return r;
			}
		}
		return null;
	}

	/** The screen's decor view, to search its texts. */
	public static View screen(Activity activity) {
		return activity.getWindow().getDecorView();
	}
}
