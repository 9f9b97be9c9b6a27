/*
 * Exercises the exam history screen against the backend store. ExamTests creates a fresh student,
 * and backend calls pause or hand in papers before the list is built. The list loads
 * asynchronously, so the tests poll on the number of data rows. A later hand-in shows only after
 * an action.submit broadcast makes the screen reload. Each package row holds a nested list of its
 * papers, whose state text and click target depend on the paper's status.
 */
package com.cylalix.hxx.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.exam.ExamTests;
import com.cylalix.hxx.exam.SingleTestDetailsActivity;
import com.cylalix.hxx.markexampapers.MarkExamPapersMainActivity;
import com.cylalix.hxx.more.RecommendedVolumeActivity;
import com.cylalix.hxx.view.AutoListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The exam history, paper packages with the student's papers and where each stands. */
@RunWith(AppTestRunner.class)
public class ExaminationNewActivityTest {

	/**
	 * The adapter count includes header and footer views, so these are subtracted to count data
	 * rows only.
	 */
	private static int rows(AutoListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void pausedAndHandedInPapersAreListedAndOpenTheirScreens() throws Exception {
		ExamTests.freshStudent();
		// Pausing e104 of pk103 gives one package row before the screen opens.
		ExamTests.call("hks.pauseExam", "epId", "e104", "packageId", "pk103", "timing", "60", "pauseId", "4101",
				"answerList", "[]");
		ExaminationNewActivity screen = Robolectric.buildActivity(ExaminationNewActivity.class).setup().get();
		final AutoListView list = (AutoListView) screen.findViewById(R.id.mAutoListView);
		TestSupport.waitFor(() -> rows(list) == 1);

		// handing in another paper reloads the list
		ExamTests.call("hks.examSubmit", "epId", "e102", "packageId", "pk101", "answerList", "[]");
		// The screen shows the new submission only after this broadcast; without it the wait below
		// would time out.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action.submit"));
		TestSupport.waitFor(() -> rows(list) == 2);

		View pk103 = null;
		View pk101 = null;
		// Package order is not assumed, so rows are matched by package name.
		for (int i = 0; i < 2; i++) {
			// Positions are shifted past the header views.
			View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
			String name = ((TextView) row.findViewById(R.id.ep_title)).getText().toString();
			if (name.equals("2023年光谷第一中学七年级第一次月考")) {
				pk103 = row;
			} else if (name.equals("2023年光谷第一中学七年级期中联考")) {
				pk101 = row;
			}
		}
		ListView paused = (ListView) pk103.findViewById(R.id.mMyListView);
		View pausedPaper = paused.getAdapter().getView(0, null, paused);
		assertEquals("数学", ((TextView) pausedPaper.findViewById(R.id.subject_name)).getText().toString());
		assertEquals("已暂停", ((TextView) pausedPaper.findViewById(R.id.state)).getText().toString());
		// A paused paper reopens its exam details with the ep_id extra. A waiting one opens
		// marking with the epId extra, a different key.
		pausedPaper.performClick();
		Intent resume = shadowOf(screen).getNextStartedActivity();
		assertEquals(SingleTestDetailsActivity.class.getName(), resume.getComponent().getClassName());
		assertEquals("e104", resume.getStringExtra("ep_id"));

		ListView handedIn = (ListView) pk101.findViewById(R.id.mMyListView);
		View handedInPaper = handedIn.getAdapter().getView(0, null, handedIn);
		assertEquals("待批阅", ((TextView) handedInPaper.findViewById(R.id.state)).getText().toString());
		handedInPaper.performClick();
		Intent mark = shadowOf(screen).getNextStartedActivity();
		assertEquals(MarkExamPapersMainActivity.class.getName(), mark.getComponent().getClassName());
		assertEquals("e102", mark.getStringExtra("epId"));
	}

	@Test
	public void aMarkedPaperAfterAWaitingOneShowsNoStatus() throws Exception {
		ExamTests.freshStudent();
		// Both hand-ins go to pk101, giving one package row with two papers, the first of which
		// still waits for marking.
		ExamTests.call("hks.examSubmit", "epId", "e102", "packageId", "pk101", "answerList", "[]");
		ExamTests.call("hks.examSubmit", "epId", "e101", "packageId", "pk101", "answerList", "[]");
		ExaminationNewActivity screen = Robolectric.buildActivity(ExaminationNewActivity.class).setup().get();
		final AutoListView list = (AutoListView) screen.findViewById(R.id.mAutoListView);
		TestSupport.waitFor(() -> rows(list) == 1);

		View pk101 = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		ListView papers = (ListView) pk101.findViewById(R.id.mMyListView);
		View waiting = papers.getAdapter().getView(0, null, papers);
		assertEquals("待批阅", ((TextView) waiting.findViewById(R.id.state)).getText().toString());
		// Row 1 is built twice: once fresh, and once reusing the waiting row as convertView. A
		// recycled view must therefore have its state text cleared and its dot hidden.
		for (View row : new View[] {papers.getAdapter().getView(1, null, papers), papers.getAdapter().getView(1, waiting, papers)}) {
			assertEquals("数学", ((TextView) row.findViewById(R.id.subject_name)).getText().toString());
			assertEquals("", ((TextView) row.findViewById(R.id.state)).getText().toString());
			assertEquals(View.GONE, row.findViewById(R.id.dot_img).getVisibility());
		}
	}

	@Test
	public void withNoExamsTheStudentIsSentToFindAPaper() throws Exception {
		ExamTests.freshStudent();
		ExaminationNewActivity screen = Robolectric.buildActivity(ExaminationNewActivity.class).setup().get();
		final TextView tip = (TextView) screen.findViewById(R.id.tv_tishi_yu);
		// With no exams the list stays empty, so the wait is on the tip text instead.
		TestSupport.waitFor(() -> "您还没有参加考试".equals(tip.getText().toString()));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_go_exam).getVisibility());

		screen.findViewById(R.id.tv_go_exam).performClick();
		assertEquals(RecommendedVolumeActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
