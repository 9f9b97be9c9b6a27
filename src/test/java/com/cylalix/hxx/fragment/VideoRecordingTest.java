/*
 * Seeds watch-history records for a newly created student in the shared backend store. It then
 * opens the video history screen and checks how its list responds to the time and subject filters.
 * Every filter change reloads the list in the background, so each count is awaited with
 * TestSupport.waitFor rather than asserted at once. The first test reaches the screen through the
 * drawer entry on the main screen; the second builds it directly.
 */
package com.cylalix.hxx.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import backend.Backend;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.more.VideoRecordingActivity;
import com.cylalix.hxx.view.AutoListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The video watch history, opened from the drawer, with its time and subject filters. */
@RunWith(AppTestRunner.class)
public class VideoRecordingTest {

	/**
	 * Adds one history record for the given account to the videoHistory collection, dated daysAgo
	 * days before now. For example, daysAgo 3 moves the current time back three calendar days and
	 * stores it as yyyy-MM-dd HH:mm:ss.
	 */
	private static void watched(String student, String title, String subjectCode, int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		JsonObject v = new JsonObject();
		v.addProperty("accountId", student);
		// The store's counter keeps each seeded record's video id distinct.
		v.addProperty("video_id", "v" + Backend.shared().store.nextId());
		v.addProperty("video_url", "/practice/video/" + title + ".mp4");
		v.addProperty("video_image_url", "");
		v.addProperty("video_title", title);
		v.addProperty("subjectCode", subjectCode);
		v.addProperty("update_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
		Backend.shared().store.add("videoHistory", v);
	}

	/**
	 * Opens the time popup from the time filter area and taps the option with the given id. The
	 * popup is picked up as the application's latest popup window.
	 */
	private static void pickTime(VideoRecordingActivity screen, int optionId) {
		screen.findViewById(R.id.layout_areatype).performClick();
		PopupWindow times = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		times.getContentView().findViewById(optionId).performClick();
	}

	@Test
	public void historyFromTheDrawerFiltersByTime() throws Exception {
		// The account id ties the seeded records to this student only.
		String student = MainTests.freshStudent("李雷").get("accountId").getAsString();
		watched(student, "正数和负数", "2", 0);
		watched(student, "有理数的分类", "2", 3);
		watched(student, "《春》课文朗读", "1", 5);
		watched(student, "一般现在时", "3", 40);
		MainActivity main = MainTests.open();
		main.findViewById(R.id.lly_videoHistory).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		VideoRecordingActivity screen = Robolectric.buildActivity(VideoRecordingActivity.class, intent).setup().get();
		assertEquals("视频记录", MainTests.text(screen.findViewById(android.R.id.content), R.id.tv_title_name));
		final AutoListView list = (AutoListView) screen.findViewById(R.id.contact_list);

		// today's first
		TestSupport.waitFor(() -> MainTests.rows(list) == 1);
		// Of the four records (0, 3, 5 and 40 days old), the default view shows only today's.
		// Option tv_time6 shows all four, including the one from 40 days back.
		pickTime(screen, R.id.tv_time6);
		TestSupport.waitFor(() -> MainTests.rows(list) == 4);
		// tv_time2 is the range labelled 一周内: the records 0, 3 and 5 days old pass and the 40-day
		// one does not, which leaves three rows.
		pickTime(screen, R.id.tv_time2);
		TestSupport.waitFor(() -> MainTests.rows(list) == 3);
		assertEquals("一周内", MainTests.text(screen.findViewById(android.R.id.content), R.id.area_btn));
	}

	@Test
	public void historyOfOneSubject() throws Exception {
		String student = MainTests.freshStudent("韩梅梅").get("accountId").getAsString();
		watched(student, "正数和负数", "2", 0);
		watched(student, "《春》课文朗读", "1", 0);
		// Built without the drawer's intent, the screen still lists both of today's records for
		// the student.
		VideoRecordingActivity screen = Robolectric.buildActivity(VideoRecordingActivity.class).setup().get();
		final AutoListView list = (AutoListView) screen.findViewById(R.id.contact_list);
		TestSupport.waitFor(() -> MainTests.rows(list) == 2);

		screen.findViewById(R.id.layout_category).performClick();
		// A one-element array lets the lambda keep the popup it found, since a lambda cannot
		// assign a local variable. The subject list fills in after a load, so the wait also
		// requires its content layout.
		final PopupWindow[] subjects = new PopupWindow[1];
		TestSupport.waitFor(() -> (subjects[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
				&& subjects[0].getContentView().findViewById(R.id.lly_content) != null);
		LinearLayout rows = (LinearLayout) subjects[0].getContentView().findViewById(R.id.lly_content);
		// Row 0 is the all-subjects entry and row 2 is 数学. Picking it leaves one of the two rows
		// and puts 数学 on the subject button.
		assertEquals("全部学科", MainTests.text(rows.getChildAt(0), R.id.tv_content));
		assertEquals("数学", MainTests.text(rows.getChildAt(2), R.id.tv_content));
		rows.getChildAt(2).findViewById(R.id.tv_content).performClick();
		TestSupport.waitFor(() -> MainTests.rows(list) == 1);
		assertEquals("数学", MainTests.text(screen.findViewById(android.R.id.content), R.id.type_btn));
	}
}
