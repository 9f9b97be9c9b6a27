package com.cylalix.hxx.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import backend.Backend;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.browser.BrowserActivity;
import com.cylalix.hxx.view.AutoListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Job 6: the score history, on the 成绩 tab and on its own screen (练习 / 考试). */
@RunWith(AppTestRunner.class)
public class AchievementTest {

	@Test
	public void scoreTabPagesTheTestsAndSumsSeveralSubjects() throws Exception {
		TestSupport.login("13800000001", "123456");
		MainActivity main = MainTests.open();
		MainTests.tab(main, R.id.tab_achievement);
		AchievementNewFragment page = MainTests.page(main, AchievementNewFragment.class);
		final AutoListView list = (AutoListView) page.getView().findViewById(R.id.mAutoListView);
		TestSupport.waitFor(() -> MainTests.rows(list) == 10);

		View newest = MainTests.row(list, 0);
		assertEquals("七年级(1)班第十一周周测", MainTests.text(newest, R.id.ep_title));
		ListView subjects = (ListView) newest.findViewById(R.id.mMyListView);
		assertEquals(4, subjects.getAdapter().getCount());
		assertEquals("总分", MainTests.text(subjects.getAdapter().getView(0, null, subjects), R.id.subject_name));
		assertEquals("270", MainTests.text(subjects.getAdapter().getView(0, null, subjects), R.id.score));
		assertEquals("数学", MainTests.text(subjects.getAdapter().getView(2, null, subjects), R.id.subject_name));

		// the next page is added below the first
		page.onLoad();
		TestSupport.waitFor(() -> MainTests.rows(list) == 11);
		assertEquals("七年级(1)班第十一周周测", MainTests.text(MainTests.row(list, 0), R.id.ep_title));
		assertEquals("七年级(1)班第一周周测", MainTests.text(MainTests.row(list, 10), R.id.ep_title));
		assertEquals(4, ((ListView) MainTests.row(list, 0).findViewById(R.id.mMyListView)).getAdapter().getCount());

		// a test's row opens its score page
		MainTests.row(list, 10).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(Backend.shared().url() + "/scorereport/sh01", web.getStringExtra("url"));
	}

	@Test
	public void scoreScreenSwitchesBetweenTestsAndExams() throws Exception {
		TestSupport.login("13800000001", "123456");
		AchievementActivity screen = Robolectric.buildActivity(AchievementActivity.class).setup().get();
		final AutoListView list = (AutoListView) screen.findViewById(R.id.mAutoListView);
		TestSupport.waitFor(() -> MainTests.rows(list) == 10);
		assertEquals("七年级(1)班第十一周周测", MainTests.text(MainTests.row(list, 0), R.id.ep_title));

		screen.findViewById(R.id.tab_test).performClick();
		TestSupport.waitFor(() -> MainTests.rows(list) == 2);
		assertEquals("2023年光谷第一中学七年级第一次月考", MainTests.text(MainTests.row(list, 1), R.id.ep_title));
	}
}
