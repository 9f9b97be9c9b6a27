/*
 * Shared helpers for the practice tests. freshStudent clones the seeded user in the Backend store
 * under a new id and logs the clone in, so a test can write records without touching the seeded
 * account. The view helpers walk every window root in reverse order and keep only visible text
 * views. page fetches a server page over HTTP, so a test can read and submit the HTML that drives
 * the activity.
 */
package com.cylalix.hxx.practice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** What the practice tests share: fresh students, subjects, and reading and clicking what the user sees. */
public final class PracticeTests {

	private PracticeTests() {
	}

	/** Logs in a new student of grade 7 (a copy of the seeded one, without history); returns the personId. */
	public static String freshStudent() throws Exception {
		Store store = Backend.shared().store;
		// deepCopy leaves the seeded record with accountId 1001 unchanged when the copy's ids and
		// phone are overwritten below.
		JsonObject user = store.find("users", "accountId", "1001").deepCopy();
		String id = store.nextId();
		// The phone is 137 followed by the id padded to eight digits, e.g. id 42 gives
		// 13700000042. Long.parseLong throws if nextId returns anything but digits.
		String phone = "137" + String.format("%08d", Long.parseLong(id));
		user.addProperty("accountId", "pa" + id);
		user.addProperty("personId", "ps" + id);
		user.addProperty("loginname", phone);
		user.addProperty("phone", phone);
		store.add("users", user);
		TestSupport.login(phone, "123456");
		return "ps" + id;
	}

	/** A subject as the subject lists hand it on. */
	public static AccountInformationBean subject(String id, String name, String editionId, String editionName) {
		AccountInformationBean bean = new AccountInformationBean();
		bean.setSubjectId(id);
		bean.setSubjectName(name);
		bean.setEditionId(editionId);
		bean.setEditionName(editionName);
		return bean;
	}

	public static void idle() {
		// Runs the tasks already queued on the main looper, so posted UI updates are visible to
		// the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown text views under a view whose text is exactly the given one. */
	public static List<TextView> texts(View root, String text) {
		List<TextView> found = new ArrayList<TextView>();
		collect(root, text, found);
		return found;
	}

	/** The first shown text view with the text, in the given view or any window (dialogs, popups). */
	public static TextView text(String text) {
		// Windows are searched in the order windows() returns them, so a match in a later window
		// wins over the same text in an earlier one.
		for (View root : windows()) {
			List<TextView> found = texts(root, text);
			if (!found.isEmpty()) {
				return found.get(0);
			}
		}
		// null means no visible text view in any window matches; callers poll for this with
		// waitFor.
		return null;
	}

	/** Every text shown in the windows, one after the other. */
	public static String screen() {
		StringBuilder all = new StringBuilder();
		for (View root : windows()) {
			all(root, all);
		}
		return all.toString();
	}

	/** The root views of the windows on screen: activities, dialogs and popups. */
	public static List<View> windows() {
		List<View> roots = new ArrayList<View>(WindowManagerGlobal.getInstance().getWindowViews());
		// Reversing the list is what makes text() prefer later windows, such as a dialog, over the
		// activity below them.
		java.util.Collections.reverse(roots);
		return roots;
	}

	private static void collect(View view, String text, List<TextView> found) {
		// A view that is not VISIBLE hides its whole subtree, so the walk stops there and text
		// only in hidden views is never found.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The match is on the whole text, so a label that merely contains the string does not
		// count.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			found.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text, found);
			}
		}
	}

	private static void all(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Each text is followed by '|', e.g. "数学|语文|", and callers test the result with
			// contains.
			out.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** A page of the stand-in as the WebView gets it (a form POST when a body is given). */
	public static String page(String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Turning on setDoOutput makes the request a POST; without a body it stays a GET.
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
		}
		// The \A delimiter makes the Scanner return the whole body as one token, and an empty body
		// gives "". An error status makes getInputStream throw, so a failing page fails the test.
		try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}
}
