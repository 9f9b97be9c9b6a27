/*
 * Creates throwaway shop fixtures in the shared backend store so that a test which changes state
 * touches only records of its own. One helper clones the seeded account 1001 into a new student
 * and logs that student in; another clones course c05 into a new course with its own ids. The
 * remaining helpers poll the main looper until the latest dialog is gone, and read texts and data
 * rows from lists.
 */
package com.cylalix.hxx.find;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

/** What the shop tests share: fresh students and courses, so a test that changes state touches only its own. */
public final class ShopTests {

	private ShopTests() {
	}

	/** A new student like the seeded one, logged in as the app's login leaves them; returns their accountId. */
	public static String freshStudent() throws Exception {
		Store store = Backend.shared().store;
		// The edits go to a deep copy, so the seeded 1001 record stays as other tests find it.
		JsonObject user = store.find("users", "accountId", "1001").deepCopy();
		// One id feeds every derived field. For example, id "42" gives phone "13600000042",
		// accountId "s42" and personId "p42". Long.parseLong needs the id to be digits, and %08d
		// pads it to eight so the phone has eleven digits.
		String id = store.nextId();
		String phone = "136" + String.format("%08d", Long.parseLong(id));
		user.addProperty("accountId", "s" + id);
		user.addProperty("personId", "p" + id);
		user.addProperty("loginname", phone);
		user.addProperty("phone", phone);
		user.addProperty("name", "学生" + id);
		store.add("users", user);
		// The new phone is the login name. The session id that comes back is stored under the
		// preference key the app reads.
		String sessionId = TestSupport.login(phone, "123456");
		// as LoginActivity keeps it
		PreferenceUtils.getInstance().SetSettingString("sessionId", sessionId);
		return "s" + id;
	}

	/** The session of the logged-in student. */
	public static String session() {
		// This reads the app's user-bean singleton rather than the store.
		return AamUserBeanUtils.getInstance().getAamUserBean().getSessionId();
	}

	/** A new course on sale, shaped like c05 (one group: a trial chapter and two more), at a price in fen. */
	public static String freshCourse(String price) {
		Store store = Backend.shared().store;
		JsonObject course = store.find("shopCourses", "course_id", "c05").deepCopy();
		String id = "t" + store.nextId();
		course.addProperty("course_id", id);
		course.addProperty("course_code", "KC" + id);
		course.addProperty("course_name", "测试课程" + id);
		course.addProperty("sell_price", price);
		// n runs across all groups and is not reset per group, so chapter ids are unique within
		// the course. c05's three chapters become id-1, id-2 and id-3, and each gets a matching
		// video path.
		int n = 0;
		for (JsonElement d : course.getAsJsonArray("directories")) {
			JsonArray children = d.getAsJsonObject().getAsJsonArray("child");
			for (JsonElement c : children) {
				n++;
				c.getAsJsonObject().addProperty("directory_id", id + "-" + n);
				c.getAsJsonObject().addProperty("video_path", "/shop/video/" + id + "-" + n + ".mp4");
			}
		}
		store.add("shopCourses", course);
		return id;
	}

	/** Runs the main looper until no loading dialog shows (the screen's requests are answered). */
	public static void settle() throws Exception {
		TestSupport.waitFor(() -> {
			// Only the most recently created dialog is checked. An earlier dialog that is still
			// open does not hold the wait.
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		});
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The data rows of a list (without its header and footer rows). */
	public static int rows(ListView list) {
		// A list with no adapter yet counts as zero rows, so a waitFor can poll a list before its
		// first load.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row view of a data position of a list. */
	public static View row(ListView list, int position) {
		// Position is a data position, so the header count is added. A null convertView inflates a
		// fresh row from the adapter's current data.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}
}
