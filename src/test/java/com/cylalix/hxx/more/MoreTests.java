/*
 * Shared helpers for the wrong-book and package tests. freshStudent clones a seeded user under new
 * ids and a new phone, stores the clone and logs in as it. call and submit then act as that
 * logged-in student through the gateway, with the session id added first. addNote stores a wrong
 * question directly, and demo and texts read from the screens. freshStudent must run before call
 * or submit, because both read the session of the current login.
 */
package com.cylalix.hxx.more;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** What the wrong-book and package tests share: a fresh student, wrong questions of their own, the page bridge. */
final class MoreTests {

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private MoreTests() {
	}

	/** A new grade-7 student of 光谷第一中学 with no wrong questions or exams, logged in; returns the user record. */
	static JsonObject freshStudent() throws Exception {
		Store store = Backend.shared().store;
		// deepCopy keeps the seeded user 1001 unchanged while the clone gets new ids.
		JsonObject user = store.find("users", "accountId", "1001").deepCopy();
		String id = store.nextId();
		// The phone is "137" followed by the id zero-padded to 8 digits, for example id "42" gives
		// "13700000042". The id must parse as a long, and an id longer than 8 digits makes a
		// longer number.
		String phone = "137" + String.format("%08d", Long.parseLong(id));
		user.addProperty("accountId", "a" + id);
		user.addProperty("personId", "p" + id);
		user.addProperty("loginname", phone);
		user.addProperty("phone", phone);
		store.add("users", user);
		// The clone keeps everything but its ids and phone, and the login uses the new phone.
		TestSupport.login(phone, "123456");
		return user;
	}

	/** Stores a wrong question of the student (a choice question of 数学, answer B, answered A). */
	static JsonObject addNote(JsonObject user, String sourceCode, String paperCode, String ctime) {
		JsonObject n = new JsonObject();
		// The new id from nextId is used as e_id and also numbers the question title, for example
		// "第42题".
		n.addProperty("e_id", Backend.shared().store.nextId());
		n.addProperty("usercode", Store.str(user, "personId"));
		n.addProperty("grade", Store.str(user, "grade"));
		n.addProperty("subject_code", "2");
		n.addProperty("subject_name", "数学");
		n.addProperty("source_code", sourceCode);
		// The source name is looked up from the wrongSources record with the given source code.
		n.addProperty("source_name", Store.str(Backend.shared().store.find("wrongSources", "source_code", sourceCode), "source_name"));
		n.addProperty("paper_code", paperCode);
		n.addProperty("paper_name", paperCode + "试卷");
		n.addProperty("q_type", "1");
		n.addProperty("q_title", "第" + n.get("e_id").getAsString() + "题");
		n.addProperty("opt_1", "1");
		n.addProperty("opt_2", "2");
		n.addProperty("r_answer", "B");
		n.addProperty("w_answer", "A");
		n.addProperty("ctime", ctime);
		Backend.shared().store.add("wrongNotes", n);
		return n;
	}

	/** A gateway call of the logged-in student. */
	static org.json.JSONObject call(String method, String... namesAndValues) throws Exception {
		// The session pair goes first, then the caller's name-value pairs. For example, call("m",
		// "a", "1") sends ["sessionId", <id>, "a", "1"]. Arguments must come in pairs, and a user
		// must be logged in.
		String[] all = new String[namesAndValues.length + 2];
		all[0] = "sessionId";
		all[1] = AamUserBeanUtils.getInstance().getAamUserBean().getSessionId();
		System.arraycopy(namesAndValues, 0, all, 2, namesAndValues.length);
		return TestSupport.gateway(method, all);
	}

	/** Submits the logged-in student's answers to a paper, as the exam screen does. */
	static void submit(String packageId, String epId, String answerList) throws Exception {
		call("hks.examSubmit", "epId", epId, "packageId", packageId, "answerList", answerList);
	}

	/** Calls a method of the page's "Demo" bridge as the page's script does. */
	static Object demo(WebView webView, String name, Object... args) throws Exception {
		// Same lookup as MarkingTests.demo: the first declared method with that name and argument
		// count is invoked, including non-public ones.
		Object bridge = shadowOf(webView).getJavascriptInterface("Demo");
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** The texts of every TextView under the view, in layout order. */
	static List<String> texts(View view) {
		// A depth-first, pre-order walk: a view's own text comes before its children's, and
		// children are visited in index order.
		List<String> found = new ArrayList<String>();
		if (view instanceof TextView) {
			found.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}
}
