/*
 * Checks that ResultsTabReportingActivity gives each paper of a package its own ViewPager tab.
 * twoPapersHandedIn seeds two papers under one package id, records a result on each for one
 * student and logs that student in. It then builds the intent as the score list does, leading with
 * a total row that has an empty paper id and is not a paper. shown takes the fragment for a tab
 * and waits until its report is filled in. The second test rebuilds the activity, as a screen turn
 * does, and checks that no tab is lost.
 */
package com.cylalix.hxx.reporting;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.more.bean.AchievementListBean;
import com.cylalix.hxx.more.bean.AchievementSubjectListBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The score report of a paper package, one tab per paper. */
@RunWith(AppTestRunner.class)
public class ResultsTabReportingActivityTest {

	/**
	 * Sets only the paper id and the subject name, which are all the tabs are built from.
	 */
	private static AchievementSubjectListBean row(String epId, String subject) {
		AchievementSubjectListBean bean = new AchievementSubjectListBean();
		bean.setEp_id(epId);
		bean.setEp_subject_name(subject);
		return bean;
	}

	/**
	 * A student logged in with two papers of one package handed in, and the screen's intent as the score list
	 * hands it over: the package's rows, the first one (the package total) not a paper.
	 */
	private static Intent twoPapersHandedIn() throws Exception {
		JsonObject first = ReportTests.paper();
		// The second paper reuses the first one's package id, so both land in one package.
		JsonObject second = ReportTests.paper(Store.str(first, "package_id"));
		JsonObject me = ReportTests.student("s001", "c701", "7");
		ReportTests.result(me, first, 10, 0, 0, 10, 600);
		ReportTests.result(me, second, 10, 10, 10, 16, 600);
		ReportTests.login(me);
		AchievementListBean bean = new AchievementListBean();
		List<AchievementSubjectListBean> rows = new ArrayList<AchievementSubjectListBean>();
		// The total row has no paper id. The tab count of two checks that it does not become a
		// tab.
		rows.add(row("", "总分"));
		rows.add(row(Store.str(first, "ep_id"), "数学"));
		rows.add(row(Store.str(second, "ep_id"), "数学二"));
		bean.setUserExamPaperList(rows);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultsTabReportingActivity.class);
		intent.putExtra("packageId", Store.str(first, "package_id"));
		intent.putExtra("AchievementListBean", bean);
		return intent;
	}

	/** The tab's page once its report is shown. */
	private static View shown(ViewPager pager, int position) throws Exception {
		// instantiateItem hands back the tab's fragment. The report loads asynchronously, so the
		// helper waits for a non-empty score.
		final View page = ((ResultsReportingFragment) pager.getAdapter().instantiateItem(pager, position)).getView();
		TestSupport.waitFor(() -> ((TextView) page.findViewById(R.id.myscore)).getText().length() > 0);
		return page;
	}

	@Test
	public void eachPaperOfThePackageHasItsOwnTab() throws Exception {
		Intent intent = twoPapersHandedIn();
		// PagerIndex chooses the tab shown first, here the second paper.
		intent.putExtra("PagerIndex", 1);
		ResultsTabReportingActivity tabs = Robolectric.buildActivity(ResultsTabReportingActivity.class, intent)
				.setup().get();

		ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("数学二", pager.getAdapter().getPageTitle(1).toString());
		assertEquals(1, pager.getCurrentItem());
		View page = shown(pager, 1);
		// The score, the tip and the time all come from the second paper's recorded result.
		assertEquals("46", ((TextView) page.findViewById(R.id.myscore)).getText().toString());
		assertEquals("你就是学霸！", ((TextView) page.findViewById(R.id.mytip)).getText().toString());
		assertEquals("10.00", ((TextView) page.findViewById(R.id.time_consume)).getText().toString());
	}

	@Test
	public void turningTheScreenKeepsEveryPaperTab() throws Exception {
		Intent intent = twoPapersHandedIn();
		ActivityController<ResultsTabReportingActivity> screen = Robolectric.buildActivity(ResultsTabReportingActivity.class, intent).setup();
		// The first tab is fully shown before the rebuild, so its state is saved along with it.
		shown((ViewPager) screen.get().findViewById(R.id.pager), 0);

		// recreate destroys the activity and builds it again from its saved state.
		ResultsTabReportingActivity turned = screen.recreate().get();
		TestSupport.settled();
		ViewPager pager = (ViewPager) turned.findViewById(R.id.pager);
		// Both tabs and their titles survive the rebuild.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("数学", pager.getAdapter().getPageTitle(0).toString());
	}
}
