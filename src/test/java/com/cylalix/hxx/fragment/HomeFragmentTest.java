/*
 * Tests the 学习 dashboard in two ways. The first uses the seeded account 13800000001 with its
 * banners, task, paper sets and courses. The second uses a fresh student whose tasks go straight
 * into the store's studentTasks collection. Hiding a task is checked on screen and on the very
 * JsonObject the helper stored, whose hidden flag the server flips.
 */
package com.cylalix.hxx.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import backend.Backend;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The home dashboard (学习 tab) and hiding a task. */
@RunWith(AppTestRunner.class)
public class HomeFragmentTest {

	/** A task a teacher gave the student, shown on the dashboard. */
	private static JsonObject task(String student, String name, String relTime) {
		JsonObject t = new JsonObject();
		// nextId keeps task ids distinct across tests that share the backend.
		t.addProperty("task_id", "t" + Backend.shared().store.nextId());
		t.addProperty("accountId", student);
		t.addProperty("task_name", name);
		t.addProperty("rel_type", "3");
		// rel_time uses "yyyy-MM-dd HH:mm". The dashboard lists the later time first, which the
		// second test relies on for row order.
		t.addProperty("rel_time", relTime);
		t.addProperty("subject_name", "数学");
		t.addProperty("teacher_name", "王");
		t.addProperty("ep_id", "");
		t.addProperty("package_id", "");
		t.addProperty("state", "1");
		t.addProperty("hidden", false);
		Backend.shared().store.add("studentTasks", t);
		return t;
	}

	@Test
	public void dashboardShowsBannersTasksSchoolsAndCourses() throws Exception {
		TestSupport.login("13800000001", "123456");
		MainActivity main = MainTests.open();
		MainTests.tab(main, R.id.tab_study);
		final View home = MainTests.page(main, HomeFragment.class).getView();
		final ListView tasks = (ListView) home.findViewById(R.id.job_list);
		// The seeded account has exactly one task, so one row means the load is done.
		TestSupport.waitFor(() -> MainTests.rows(tasks) == 1);
		assertEquals("期中联考·语文", MainTests.text(MainTests.row(tasks, 0), R.id.task_title));
		assertEquals("卷", MainTests.text(MainTests.row(tasks, 0), R.id.task_type));

		// three banners, wrapped for the carousel, one dot each
		assertEquals(5, ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.page_layout)).getChildCount());

		ListView schools = (ListView) home.findViewById(R.id.papers_list);
		// Only the first of the two school rows is read. It has 2 papers.
		assertEquals(2, MainTests.rows(schools));
		assertEquals("光谷第一中学试卷精选", MainTests.text(MainTests.row(schools, 0), R.id.tickect_name));
		assertEquals("试卷:2套", MainTests.text(MainTests.row(schools, 0), R.id.ticket_count));

		ListView courses = (ListView) home.findViewById(R.id.course_list);
		assertEquals(2, MainTests.rows(courses));
		assertEquals("七年级英语语法专项", MainTests.text(MainTests.row(courses, 0), R.id.course_name));
		assertEquals("七年级数学同步精讲（上）", MainTests.text(MainTests.row(courses, 1), R.id.course_name));
		// The second course row reports its progress as 2 of 5 lessons.
		assertEquals("已学习2/5课", MainTests.text(MainTests.row(courses, 1), R.id.course_schedule));
	}

	@Test
	public void hidingATaskTakesItOffTheDashboard() throws Exception {
		String student = MainTests.freshStudent("李雷").get("accountId").getAsString();
		JsonObject unit = task(student, "第二单元阶段测验", "2023-11-20 14:30");
		task(student, "第一单元阶段测验", "2023-10-12 14:30");
		// No tab is tapped: the home page is already among the host's pages when the screen opens.
		MainActivity main = MainTests.open();
		final ListView tasks = (ListView) MainTests.page(main, HomeFragment.class).getView().findViewById(R.id.job_list);
		// The fresh student has only these two tasks, so two rows means they have loaded.
		TestSupport.waitFor(() -> MainTests.rows(tasks) == 2);
		View row = MainTests.row(tasks, 0);
		assertEquals("第二单元阶段测验", MainTests.text(row, R.id.task_title));
		// The per-row hide control shows on a task the student owns.
		assertEquals(View.VISIBLE, row.findViewById(R.id.hidden).getVisibility());

		row.findViewById(R.id.hidden).performClick();
		TestSupport.waitFor(() -> MainTests.rows(tasks) == 1);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// The flag reads true on the stored object, which shows the hide reached the store and not
		// just the list.
		assertTrue(unit.get("hidden").getAsBoolean());
		assertEquals("第一单元阶段测验", MainTests.text(MainTests.row(tasks, 0), R.id.task_title));
	}
}
