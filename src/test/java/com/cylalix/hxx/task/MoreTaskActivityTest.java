/*
 * Exercises the hidden-task list. Each test writes hidden tasks for a fresh student straight into
 * the backend's studentTasks table, opens the screen, and waits for the expected number of data
 * rows. The tests cover unhiding a task in edit mode, opening a task according to its type, and
 * paging past the first ten rows with onLoad.
 */
package com.cylalix.hxx.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.exam.ExamTests;
import com.cylalix.hxx.exam.SingleTestDetailsActivity;
import com.cylalix.hxx.view.AutoListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The hidden tasks (更多任务), showing one again, and the stage-test info. */
@RunWith(AppTestRunner.class)
public class MoreTaskActivityTest {

	/** A hidden task of the student, as a teacher would have given it. */
	private static JsonObject task(String student, String relType, String name, String subject, String epId) {
		// nextId keeps task ids unique across tests. Only a non-empty ep_id gets a package. The
		// tests use rel_type "1" with a paper, and "2" and "3" without one.
		JsonObject t = new JsonObject();
		t.addProperty("task_id", "t" + Backend.shared().store.nextId());
		t.addProperty("accountId", student);
		t.addProperty("task_name", name);
		t.addProperty("rel_type", relType);
		t.addProperty("rel_time", "2023-10-12 14:30");
		t.addProperty("subject_name", subject);
		t.addProperty("teacher_name", "刘");
		t.addProperty("ep_id", epId);
		t.addProperty("package_id", epId.isEmpty() ? "" : "pk101");
		t.addProperty("state", "1");
		// A hidden value of true puts the task on this screen; the unhide test reads it back.
		t.addProperty("hidden", true);
		Backend.shared().store.add("studentTasks", t);
		return t;
	}

	/**
	 * Waits until the count of data rows, excluding header and footer views, equals rows.
	 */
	private static MoreTaskActivity open(final int rows) throws Exception {
		MoreTaskActivity screen = Robolectric.buildActivity(MoreTaskActivity.class).setup().get();
		final AutoListView list = (AutoListView) screen.findViewById(R.id.mAutoListView);
		TestSupport.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows);
		return screen;
	}

	/** The task row at a position of the data (the list's own header row comes before it). */
	private static View row(AutoListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// Builds a fresh view on each call, so later taps act on that view and not on one already
		// shown.
		return adapter.getView(position + list.getHeaderViewsCount(), null, list);
	}

	@Test
	public void showingATaskAgainTakesItOffTheHiddenList() throws Exception {
		String student = ExamTests.freshStudent();
		task(student, "1", "期中联考·数学", "数学", "e101");
		JsonObject stage = task(student, "3", "第一单元阶段测验", "语文", "");
		MoreTaskActivity screen = open(2);
		AutoListView list = (AutoListView) screen.findViewById(R.id.mAutoListView);
		// A rel_type "1" task shows the paper mark. Outside edit mode, no unhide button shows.
		assertEquals("卷", ((TextView) row(list, 0).findViewById(R.id.task_type)).getText().toString());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.cancelhidebtn).getVisibility());

		// The cancel button toggles edit mode. While editing, its text becomes the cancel text and
		// each row gets an unhide button.
		screen.findViewById(R.id.cancel).performClick();
		assertEquals("取消", ((TextView) screen.findViewById(R.id.cancel)).getText().toString());
		View stageRow = row(list, 1);
		assertEquals(View.VISIBLE, stageRow.findViewById(R.id.cancelhidebtn).getVisibility());
		// Unhiding the stage task reloads the list, leaving only the paper task.
		stageRow.findViewById(R.id.cancelhidebtn).performClick();

		TestSupport.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		// Reads hidden from the same JsonObject given to the store, which the unhide request has
		// set to false.
		assertFalse(stage.get("hidden").getAsBoolean());
		assertEquals("期中联考·数学", ((TextView) row(list, 0).findViewById(R.id.task_title)).getText().toString());
	}

	@Test
	public void tappingARowOpensThatTask() throws Exception {
		String student = ExamTests.freshStudent();
		task(student, "1", "期中联考·数学", "数学", "e101");
		task(student, "3", "第一单元阶段测验", "语文", "");
		MoreTaskActivity screen = open(2);
		AutoListView list = (AutoListView) screen.findViewById(R.id.mAutoListView);

		// The position passed includes the header offset, as the list's own click handling would
		// see it.
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		Intent exam = shadowOf(screen).getNextStartedActivity();
		assertEquals(SingleTestDetailsActivity.class.getName(), exam.getComponent().getClassName());
		assertEquals("e101", exam.getStringExtra("ep_id"));

		// A rel_type "3" task opens the stage-test screen. Building that screen from the captured
		// intent checks the data it was handed: the subject's first character, the task name, the
		// teacher name with its suffix, and the release time.
		list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(StageTestActivity.class.getName(), intent.getComponent().getClassName());
		StageTestActivity stage = Robolectric.buildActivity(StageTestActivity.class, intent).setup().get();
		assertEquals("语", ((TextView) stage.findViewById(R.id.subjectName)).getText().toString());
		assertEquals("第一单元阶段测验", ((TextView) stage.findViewById(R.id.taskName)).getText().toString());
		assertEquals("刘老师", ((TextView) stage.findViewById(R.id.teacherName)).getText().toString());
		assertEquals("2023-10-12 14:30", ((TextView) stage.findViewById(R.id.date)).getText().toString());
	}

	@Test
	public void moreThanTenHiddenTasksComeAPageAtATime() throws Exception {
		String student = ExamTests.freshStudent();
		// Twelve practice tasks, two more than the first page holds.
		for (int i = 1; i <= 12; i++) {
			task(student, "2", "练习" + i, "数学", "");
		}
		MoreTaskActivity screen = open(10);
		// onLoad is called directly to fetch the next page, as reaching the list's end would. The
		// two remaining rows are appended after the first ten.
		screen.onLoad();
		AutoListView list = (AutoListView) screen.findViewById(R.id.mAutoListView);
		TestSupport.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 12);
		assertEquals("练习12", ((TextView) row(list, 11).findViewById(R.id.task_title)).getText().toString());
	}
}
