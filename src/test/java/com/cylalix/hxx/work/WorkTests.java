/*
 * Builds the fixtures the work screen tests run against and reaches into what those screens show.
 * Fresh students, guidances, homework and tests are deep copies of seeded records in the shared
 * backend store, each with a new id from nextId. The student helpers also log in, so every later
 * helper that reads personId or classId works on that student. Server calls go over HTTP with the
 * logged-in session id, as the app sends them. The view helpers walk a view tree and build list
 * and grid rows from their adapters, so tests can find texts and ids in rows that were never laid
 * out.
 */
package com.cylalix.hxx.work;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.work.bean.NewHomeWorkItem;
import com.cylalix.hxx.work.manager.UploadFileManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.xutils.common.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** What the homework and guidance tests share: fresh students and items, the server's view, uploads, screens. */
public final class WorkTests {

	private WorkTests() {
	}

	/**
	 * Every helper reads and writes this one store, so records added here are what the app's
	 * requests see.
	 */
	public static Store store() {
		return Backend.shared().store;
	}

	/** A new student of 七年级(1)班 (a copy of 13800000001 with nothing handed in), logged in; returns the personId. */
	public static String freshStudent() throws Exception {
		return freshStudent("c701");
	}

	/**
	 * A new student alone in a new class, logged in; returns the personId. The fresh guidance, homework and
	 * tests made after it go to that class, so they do not show in the seeded class's lists.
	 */
	public static String freshClassStudent() throws Exception {
		// Each call makes a new class id from nextId, prefixed cw, so the student is its class's
		// only member.
		return freshStudent("cw" + store().nextId());
	}

	/**
	 * Copies the seeded user with account 1001 so the new one has all its fields, then overwrites
	 * every identifying field with values derived from one nextId. The phone, also the login name,
	 * is 137 followed by the id zero-padded to eight digits, and Long.parseLong needs nextId to be
	 * numeric. Logging in with 123456 relies on the password copied from that user.
	 */
	private static String freshStudent(String classId) throws Exception {
		JsonObject user = store().find("users", "accountId", "1001").deepCopy();
		user.addProperty("classId", classId);
		String id = store().nextId();
		String phone = "137" + String.format("%08d", Long.parseLong(id));
		user.addProperty("accountId", "w" + id);
		user.addProperty("personId", "pw" + id);
		user.addProperty("loginname", phone);
		user.addProperty("phone", phone);
		user.addProperty("name", "学生" + id);
		store().add("users", user);
		TestSupport.login(phone, "123456");
		return "pw" + id;
	}

	public static String personId() {
		// Reads the app's logged-in user, so it follows the latest freshStudent call.
		return AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
	}

	private static String classId() {
		// Looks the student up in the store by personId, so the fresh items below go to that
		// student's class.
		return Store.str(store().find("users", "personId", personId()), "classId");
	}

	/** A new guidance (a copy of g1001) for the logged-in student's class that nobody has answered; returns its id. */
	public static String freshGuidance(String answerType, String needAnswer) {
		JsonObject g = store().find("workGuidances", "id", "g1001").deepCopy();
		String id = "gw" + store().nextId();
		g.addProperty("id", id);
		g.addProperty("classId", classId());
		g.addProperty("title", "导学" + id);
		g.addProperty("answerType", answerType);
		g.addProperty("needAnswer", needAnswer);
		// Only answerType 5 gets a question bank. It is copied from g1004 so that answering it
		// never touches the seed's questions.
		if ("5".equals(answerType)) {
			g.add("questions", store().find("workGuidances", "id", "g1004").get("questions").deepCopy());
		}
		store().add("workGuidances", g);
		return id;
	}

	/** A new homework (a copy of h2001) for the logged-in student's class with no answers; returns its id. */
	public static String freshHomework(String hwType, String isPublic) {
		JsonObject h = store().find("workHomeworks", "hwId", "h2001").deepCopy();
		String id = "hw" + store().nextId();
		h.addProperty("hwId", id);
		h.addProperty("classId", classId());
		h.addProperty("hwType", hwType);
		h.addProperty("isPublic", isPublic);
		// The content is 作业 plus the id, a text unique to this homework that the detail tests wait
		// for.
		h.addProperty("content", "作业" + id);
		store().add("workHomeworks", h);
		return id;
	}

	/** A new online test (a copy of e3001) for the logged-in student's class; returns its id. */
	public static String freshExam() {
		JsonObject e = store().find("workExams", "id", "e3001").deepCopy();
		// Only the id and class change; the questions, and their ids, stay those of e3001.
		String id = "ew" + store().nextId();
		e.addProperty("id", id);
		e.addProperty("classId", classId());
		store().add("workExams", e);
		return id;
	}

	/** A classmate's stored guidance answer. */
	public static JsonObject classmateGuidanceAnswer(String guidanceId, String praisedBy) {
		JsonObject a = new JsonObject();
		// The classmate is fixed as p2001, and praisedBy is the one person put in its praise list.
		a.addProperty("id", "gaw" + store().nextId());
		a.addProperty("guidanceId", guidanceId);
		a.addProperty("userId", "p2001");
		a.addProperty("userName", "李明");
		a.addProperty("answerTime", "2024-09-02 09:10:00");
		a.addProperty("answerContent", "我的预习笔记");
		JsonArray files = new JsonArray();
		files.add("f9009");
		a.add("files", files);
		JsonArray praise = new JsonArray();
		praise.add(praisedBy);
		a.add("praise", praise);
		store().add("workGuidanceAnswers", a);
		return a;
	}

	/** Hands in a text answer to a guidance as the logged-in student, the way the hand-in screen does. */
	public static void answerGuidance(String guidanceId, String text) throws Exception {
		JsonObject body = new JsonObject();
		body.addProperty("guidanceId", guidanceId);
		body.addProperty("userId", personId());
		body.addProperty("userName", "学生");
		body.addProperty("answerContent", text);
		// A reply whose result is not 000000 fails the test with the whole reply.
		JsonObject reply = post("/coursecenter_api/guidance/addAnswer", body);
		if (!"000000".equals(Store.str(reply, "result"))) {
			throw new AssertionError(reply.toString());
		}
	}

	/** The logged-in student's name. */
	public static String name() {
		return Store.str(store().find("users", "personId", personId()), "name");
	}

	/** A stored homework answer of a student. */
	public static JsonObject homeworkAnswer(String hwId, String sid, String sName, String... fids) {
		JsonObject a = new JsonObject();
		// Each answer gets its own id from nextId. fids are copied into files in the given order
		// and may repeat, and praisedBy starts empty.
		a.addProperty("aid", "haw" + store().nextId());
		a.addProperty("hwId", hwId);
		a.addProperty("sid", sid);
		a.addProperty("sName", sName);
		a.addProperty("descriptions", "");
		a.addProperty("answerTime", "2024-09-02 07:40:00");
		JsonArray files = new JsonArray();
		for (String fid : fids) {
			files.add(fid);
		}
		a.add("files", files);
		a.add("praisedBy", new JsonArray());
		store().add("workHomeworkAnswers", a);
		return a;
	}

	/** The bytes the object store holds for a file the CMS knows. */
	public static byte[] stored(String fid) {
		// Looks the file up by fid, then its bytes through bosKey. It returns the base64-decoded
		// data of the first matching object, or null when either lookup finds nothing.
		JsonObject file = store().find("workFiles", "fid", fid);
		if (file == null) {
			return null;
		}
		for (JsonObject o : store().all("bosObjects", "key", Store.str(file, "bosKey"))) {
			return java.util.Base64.getDecoder().decode(Store.str(o, "data"));
		}
		return null;
	}

	/** Every record of a table whose field equals the value. */
	public static List<JsonObject> all(String table, String field, String value) {
		return store().all(table, field, value);
	}

	/** A course-centre call as the app makes it (JSON with the session fields); returns the reply. */
	public static JsonObject post(String path, JsonObject body) throws Exception {
		// Adds userSessionId to the caller's body before sending, so the call changes that body.
		body.addProperty("userSessionId", AamUserBeanUtils.getInstance().getAamUserBean().getUsessionid());
		HttpURLConnection c = (HttpURLConnection) new URL(UrlUtil.server("http://203.0.113.10:21214" + path)).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The \A delimiter makes next() return the whole reply as one token. An error status makes
		// getInputStream throw instead of returning the body.
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return JsonParser.parseString(s.next()).getAsJsonObject();
		}
	}

	/** The item of the logged-in student's list as the list screens hand it to a detail screen. */
	public static NewHomeWorkItem item(String hgid) throws Exception {
		JsonObject body = new JsonObject();
		body.addProperty("userId", personId());
		body.addProperty("userType", "0");
		JsonObject page = new JsonObject();
		page.addProperty("currPage", 1);
		// A page size of 1000 fetches the whole list in one request, so no paging is needed to
		// find the item.
		page.addProperty("pageSize", 1000);
		body.add("pageInfo", page);
		JSONArray list = new JSONObject(post("/coursecenter_api/hwGuidance/hwGuidanceListNew", body).toString())
				.getJSONObject("data").getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (hgid.equals(list.getJSONObject(i).getString("hgid"))) {
				// Parsed with the app's own parser so the detail screen gets the same item a list
				// row would give it.
				return NewHomeWorkItem.parserNewHomeWorkItem(list.getJSONObject(i));
			}
		}
		throw new AssertionError("no item " + hgid);
	}

	/** An intent that carries the item as the list rows do. */
	public static Intent detail(Class<?> screen, String hgid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("NewHomeWorkItem", item(hgid));
		return intent;
	}

	/** A small JPEG picture file. */
	public static File picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// 40 by 30 pixels filled with one colour, written as JPEG at quality 90.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff2bc8a0);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** A file with the given text. */
	public static File file(String name, String text) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	/** Uploads a file as the upload screens do (object store, then the CMS); returns what the callback gets. */
	public static String upload(File file) throws Exception {
		// A one-slot array lets the anonymous callback hand its result back. onError stores
		// "error" so the wait ends on failure too.
		final String[] result = new String[1];
		new UploadFileManager().uploadBaiduCloud(file, personId(), new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				result[0] = s;
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				result[0] = "error";
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
		// Polls until a success or an error callback has set the slot.
		TestSupport.waitFor(() -> result[0] != null);
		return result[0];
	}

	/** Calls a method of a page's "jslistener" bridge as the page's script does. */
	public static void js(WebView webView, String name, Object... args) throws Exception {
		Object bridge = shadowOf(webView).getJavascriptInterface("jslistener");
		// Matches the bridge method by name and parameter count only, taking the first declared
		// match. setAccessible lets non-public methods be called too.
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				m.invoke(bridge, args);
				return;
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** The JSON a page got through javascript:init('base64'). */
	public static String initData(WebView webView) {
		String url = shadowOf(webView).getLastLoadedUrl();
		if (url == null || !url.startsWith("javascript:init('")) {
			return null;
		}
		// Strips the javascript:init(' prefix and the '); suffix, then decodes the rest as base64
		// without line wraps. The URL must end in '); for the cut to land on the payload.
		String base64 = url.substring("javascript:init('".length(), url.length() - "');".length());
		return new String(android.util.Base64.decode(base64, android.util.Base64.NO_WRAP), StandardCharsets.UTF_8);
	}

	/**
	 * Every TextView under the view (in layout order) whose text equals the given one. The rows of lists and
	 * grids (their headers and footers included) are taken from their adapters, laid out or not.
	 */
	public static List<TextView> texts(View view, String text) {
		List<TextView> found = new ArrayList<TextView>();
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			found.add((TextView) view);
		}
		// For an AdapterView the rows come from the adapter instead of its laid-out children, so a
		// row that is on screen is not counted twice. Each getView call gets no recycled view and
		// builds a new row.
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				found.addAll(texts(adapter.getView(i, null, (ViewGroup) view), text));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(texts(((ViewGroup) view).getChildAt(i), text));
			}
		}
		return found;
	}

	/** The first view with the id under the view, list and grid rows (from their adapters) included, or null. */
	public static View find(View view, int id) {
		// Depth-first search that checks the view itself before its rows or children. An adapter
		// is searched row by row in order, and the first hit wins.
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				View found = find(adapter.getView(i, null, (ViewGroup) view), id);
				if (found != null) {
					return found;
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first visible view showing exactly this text, clicked. */
	public static void click(View root, String text) {
		for (TextView v : texts(root, text)) {
			// A view counts if it is shown or is itself VISIBLE. Rows built from an adapter are
			// never attached, so isShown is false for them and only their own visibility decides.
			if (v.isShown() || v.getVisibility() == View.VISIBLE) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("nothing shows " + text);
	}

	/**
	 * A finger on the target, a view inside root: root is laid out (480 px wide) if it is not yet, and the
	 * innermost clickable view under the target's centre is clicked, as a touch there would. Fails when no
	 * clickable view lies under it.
	 */
	public static void tap(View root, View target) {
		// A root that was never laid out is measured to 480 px wide with unbounded height and laid
		// out, so the positions used below exist.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		}
		// Starts at the target's centre and adds each ancestor's offset up to root, minus its
		// parent's scroll. Example: a target 100 wide at left 20, inside a child at left 10 of an
		// unscrolled root, gives x = 50 + 20 + 10 = 80. The target must lie under root, or the
		// walk runs past the top.
		int x = target.getWidth() / 2;
		int y = target.getHeight() / 2;
		for (View v = target; v != root; v = (View) v.getParent()) {
			View parent = (View) v.getParent();
			x += v.getLeft() - parent.getScrollX();
			y += v.getTop() - parent.getScrollY();
		}
		View hit = hit(root, x, y);
		if (hit == null) {
			throw new AssertionError("nothing clickable under the tap");
		}
		hit.performClick();
	}

	private static View hit(View view, int x, int y) {
		// Invisible views and points outside the view's bounds miss; the point is in the view's
		// own coordinates.
		if (view.getVisibility() != View.VISIBLE || x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) {
			return null;
		}
		if (view instanceof ViewGroup) {
			// Children are tried from last to first because later children draw on top. The point
			// is moved into each child's coordinates by adding the scroll and subtracting the
			// child's offset.
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				View child = ((ViewGroup) view).getChildAt(i);
				View hit = hit(child, x + view.getScrollX() - child.getLeft(), y + view.getScrollY() - child.getTop());
				if (hit != null) {
					return hit;
				}
			}
		}
		// A view is the hit only if no child took the point and it is itself clickable; otherwise
		// the search falls back to its parent.
		return view.isClickable() ? view : null;
	}

	/** The screen's decor view, to search its texts. */
	public static View screen(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The broadcasts the app has sent with this action. */
	public static List<Intent> broadcasts(String action) {
		List<Intent> list = new ArrayList<Intent>();
		// Robolectric records every broadcast the application sends, so this sees all of them sent
		// so far in the test, filtered by action.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				list.add(i);
			}
		}
		return list;
	}
}
