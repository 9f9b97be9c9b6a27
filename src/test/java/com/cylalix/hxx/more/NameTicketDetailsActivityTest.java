/*
 * Checks the paper-package detail screen opened with a "package_id" extra. open waits until the
 * paper list has an adapter before returning. The tests check the header fields and the rows. An
 * unsat paper offers the exam, and a paper the fresh student has submitted shows its score and
 * opens the report with that paper's ids. The last test empties a package of papers and changes
 * its stored introduction. It then checks that an "action.pause" broadcast reloads the header
 * while the list stays empty.
 */
package com.cylalix.hxx.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.exam.SingleTestDetailsActivity;
import com.cylalix.hxx.reporting.ResultsReportingActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A paper package's detail (名卷详情). */
@RunWith(AppTestRunner.class)
public class NameTicketDetailsActivityTest {

	/**
	 * Returns only after the list adapter is set, so rows can be read at once.
	 */
	private static NameTicketDetailsActivity open(String packageId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NameTicketDetailsActivity.class);
		intent.putExtra("package_id", packageId);
		final NameTicketDetailsActivity screen = Robolectric.buildActivity(NameTicketDetailsActivity.class, intent).setup().get();
		final ListView papers = (ListView) screen.findViewById(R.id.contact_list);
		TestSupport.waitFor(() -> papers.getAdapter() != null);
		return screen;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void thePackageShowsItsPapersAndAnUnsatPaperOpensTheExam() throws Exception {
		MoreTests.freshStudent();
		NameTicketDetailsActivity screen = open("pk101");
		// The header views are found through the window's decor view.
		assertEquals("名卷详情", text(screen.getWindow().getDecorView(), R.id.tv_title_name));
		assertEquals("光谷第一中学", text(screen.getWindow().getDecorView(), R.id.tv_school));
		assertEquals("40", text(screen.getWindow().getDecorView(), R.id.tv_total_sc));
		assertEquals("2023年光谷第一中学七年级期中联考", text(screen.getWindow().getDecorView(), R.id.tv_package_name));
		assertTrue(text(screen.getWindow().getDecorView(), R.id.tv_introduction).startsWith("光谷第一中学七年级上学期期中联考试卷"));

		ListView papers = (ListView) screen.findViewById(R.id.contact_list);
		assertEquals(2, papers.getAdapter().getCount());
		View row = papers.getAdapter().getView(0, null, papers);
		assertEquals("数", text(row, R.id.iv_kemu));
		assertEquals("去考试", text(row, R.id.tv_exam_status));
		// A row click with position 0 and id 0 starts the exam details for the first paper, e101
		// of pk101.
		papers.performItemClick(row, 0, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SingleTestDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("pk101", next.getStringExtra("package_id"));
		assertEquals("e101", next.getStringExtra("ep_id"));
	}

	@Test
	public void aMarkedPaperShowsItsScoreAndOpensTheReport() throws Exception {
		MoreTests.freshStudent();
		// Answers B and A to questions 4101 and 4102. The marked row then shows the score "10"
		// instead of an exam label.
		MoreTests.submit("pk103", "e104", "[{\"q_id\":4101,\"answer\":\"B\"},{\"q_id\":4102,\"answer\":\"A\"}]");
		NameTicketDetailsActivity screen = open("pk103");
		ListView papers = (ListView) screen.findViewById(R.id.contact_list);
		View row = papers.getAdapter().getView(0, null, papers);
		assertEquals("10", text(row, R.id.tv_exam_status));
		papers.performItemClick(row, 0, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ResultsReportingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("e104", next.getStringExtra("ep_id"));
		assertEquals("pk103", next.getStringExtra("packageId"));
	}

	@Test
	public void aPackageWithoutPapersReloadsAfterAnExamIsPaused() throws Exception {
		MoreTests.freshStudent();
		Store store = Backend.shared().store;
		for (JsonObject paper : store.all("examPapers", "package_id", "pk102")) {
			store.remove("examPapers", paper);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NameTicketDetailsActivity.class);
		intent.putExtra("package_id", "pk102");
		final NameTicketDetailsActivity screen = Robolectric.buildActivity(NameTicketDetailsActivity.class, intent).setup().get();
		// With no papers the list adapter may never be set, so this waits on the package name
		// instead of the adapter.
		TestSupport.waitFor(() -> text(screen.getWindow().getDecorView(), R.id.tv_package_name).length() > 0);

		// The stored record is changed directly, so only a fresh load can show the new
		// introduction.
		store.find("packageDetails", "package_id", "pk102").addProperty("introduction", "新的简介");
		// Waiting for the new text proves the broadcast made the screen load the package again.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action.pause"));
		TestSupport.waitFor(() -> text(screen.getWindow().getDecorView(), R.id.tv_introduction).equals("新的简介"));
		ListView papers = (ListView) screen.findViewById(R.id.contact_list);
		// An empty package may leave no adapter or an empty one, and both are accepted.
		assertTrue(papers.getAdapter() == null || papers.getAdapter().getCount() == 0);
	}
}
