/*
 * Drives the homework detail screen through Robolectric against the in-process backend store, with
 * one fresh student and homework per test so seeded data never enters the counts. Each test seeds
 * answers with WorkTests and opens the screen from the item the list endpoint returns. It then
 * waits for a known text, taps views, and checks the started intents, the stored records or the
 * rebuilt rows. A successful hand-in is simulated by writing the answer to the store and sending
 * the broadcast the screen reloads on, since the hand-in screen itself is never run here.
 */
package com.cylalix.hxx.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.work.guidance.HandinPicActivity;
import com.cylalix.hxx.work.guidance.HandinWorkActivity;
import com.cylalix.hxx.work.homework.HomeWorkDetailsActivity;
import com.cylalix.hxx.work.homework.bean.NewWorkStudentSubmitBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The homework detail, confirming a notice, praising and continuing a homework answer. */
@RunWith(AppTestRunner.class)
public class HomeWorkDetailsActivityTest {

	/**
	 * The intent carries the item fetched from the list endpoint, and setup only starts the
	 * asynchronous load, so the helper waits until the given text is on screen before returning.
	 */
	private static HomeWorkDetailsActivity open(String hwId, String shown) throws Exception {
		final HomeWorkDetailsActivity activity = Robolectric.buildActivity(HomeWorkDetailsActivity.class,
				WorkTests.detail(HomeWorkDetailsActivity.class, hwId)).setup().get();
		TestSupport.waitFor(() -> !WorkTests.texts(WorkTests.screen(activity), shown).isEmpty());
		return activity;
	}

	/**
	 * Rows are rebuilt from the adapter with no recycled view on every call, so a row fetched
	 * after a reload reflects the new data. Items that are not student submissions are skipped,
	 * and a missing name fails the test.
	 */
	private static View submissionRow(HomeWorkDetailsActivity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.mAutoListView);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof NewWorkStudentSubmitBean
					&& name.equals(((NewWorkStudentSubmitBean) adapter.getItem(i)).getsName())) {
				return adapter.getView(i, null, list);
			}
		}
		throw new AssertionError("no submission of " + name);
	}

	/**
	 * Reads a TextView's text inside a row or screen; a wrong id fails with a null pointer rather
	 * than an assertion.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The homework is made with hwType "t1" and isPublic "Y" and has one classmate answer. The
	 * detail shows one hand-in, the submit bar and no confirm button. Submit opens the hand-in
	 * screen with AnswerType "2", the homework id and WorkType 1.
	 */
	@Test
	public void detailShowsTheWorkAndOpensTheHandInThenTheSubmissions() throws Exception {
		String me = WorkTests.freshClassStudent();
		String id = WorkTests.freshHomework("t1", "Y");
		WorkTests.homeworkAnswer(id, "p2002", "王芳", "f9008");
		HomeWorkDetailsActivity activity = open(id, "作业" + id);
		View screen = WorkTests.screen(activity);

		assertEquals("课后作业", text(screen, R.id.title));
		assertTrue(((TextView) WorkTests.find(screen, R.id.createTime)).getText().toString().startsWith("截止时间 : "));
		assertEquals(1, WorkTests.texts(screen, "课本第12页.jpg").size());
		assertEquals(1, WorkTests.texts(screen, "赶紧交作业吧").size());
		assertEquals("已提交1人", ((TextView) WorkTests.find(screen, R.id.hasSubmit_tip)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll__submit).getVisibility());
		assertFalse("确认 shows on a homework to hand in", activity.findViewById(R.id.btn_affird).isShown());

		activity.findViewById(R.id.btn_submit).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(HandinWorkActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("2", opened.getStringExtra("AnswerType"));
		assertEquals(id, opened.getStringExtra("gudanceId"));
		assertEquals(1, opened.getIntExtra("WorkType", -1));

		// what the hand-in screen does on success
		WorkTests.homeworkAnswer(id, me, "我", "f9002");
		// Without this broadcast the screen keeps its first load and the count stays at 已提交1人.
		// After it, the student's own row offers continuing and the submit bar goes away.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_guidance_workhandin"));
		TestSupport.waitFor(() -> !WorkTests.texts(WorkTests.screen(activity), "已提交2人").isEmpty());
		View row = submissionRow(activity, "王芳");
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_praise).getVisibility());
		assertEquals(1, ((ListView) row.findViewById(R.id.handinwork_listview)).getAdapter().getCount());
		assertEquals(View.VISIBLE, submissionRow(activity, "我").findViewById(R.id.continueAddAnswer).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ll__submit).getVisibility());
	}

	/**
	 * With hwType "t4" the screen shows the confirm bar instead. One tap stores a second answer
	 * record for the student, raises the count from 1 to 2, hides the bar and sends the
	 * action.affird broadcast.
	 */
	@Test
	public void confirmingANoticeCountsTheStudentAndTellsTheLists() throws Exception {
		String me = WorkTests.freshClassStudent();
		String id = WorkTests.freshHomework("t4", "Y");
		WorkTests.homeworkAnswer(id, "p2002", "王芳");
		HomeWorkDetailsActivity activity = open(id, "已确认1人");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll__affird).getVisibility());

		activity.findViewById(R.id.btn_affird).performClick();
		TestSupport.waitFor(() -> !WorkTests.texts(WorkTests.screen(activity), "已确认2人").isEmpty());
		// The classmate's answer was stored first, so the student's new record is expected second.
		assertEquals(me, Store.str(WorkTests.all("workHomeworkAnswers", "hwId", id).get(1), "sid"));
		assertEquals(View.GONE, activity.findViewById(R.id.ll__affird).getVisibility());
		assertFalse(activity.findViewById(R.id.btn_affird).isShown());
		assertFalse(WorkTests.broadcasts("action.affird").isEmpty());
	}

	/**
	 * Uses the seeded homework h2001, whose long content has an expand toggle; one tap must switch
	 * its label to 收起.
	 */
	@Test
	public void expandingTheContentTakesOneTap() throws Exception {
		WorkTests.freshStudent();
		HomeWorkDetailsActivity activity = open("h2001", "完成课本第12页练习第1-4题，写在作业本上拍照上传。");
		TextView expand = (TextView) WorkTests.find(WorkTests.screen(activity), R.id.expand);
		expand.performClick();
		assertEquals("收起", expand.getText().toString());
	}

	/**
	 * With isPublic "N" the first tab lists only the student's own row, even though two answers
	 * exist; the second tab lists both.
	 */
	@Test
	public void privateWorkShowsOnlyTheOwnAnswerFirstAndEveryoneInTheSecondTab() throws Exception {
		String me = WorkTests.freshClassStudent();
		String id = WorkTests.freshHomework("t", "N");
		WorkTests.homeworkAnswer(id, "p2001", "李明", "f9009");
		WorkTests.homeworkAnswer(id, me, "我", "f9008");
		HomeWorkDetailsActivity activity = open(id, "已提交2人");

		submissionRow(activity, "我");
		// The adapter count includes header and footer views, so they are subtracted to leave only
		// submission rows: 1 here.
		assertEquals(1, ((ListView) activity.findViewById(R.id.mAutoListView)).getAdapter().getCount()
				- ((ListView) activity.findViewById(R.id.mAutoListView)).getHeaderViewsCount()
				- ((ListView) activity.findViewById(R.id.mAutoListView)).getFooterViewsCount());
		WorkTests.find(WorkTests.screen(activity), R.id.ll_tab2).performClick();
		submissionRow(activity, "李明");
		submissionRow(activity, "我");
	}

	/**
	 * The test polls the very JsonObject it put in the store, so it relies on the backend updating
	 * that record in place. A second tap on the same button removes the praise and brings the
	 * count back to 0.
	 */
	@Test
	public void praisingAHomeworkAnswerIsStoredAndCanBeTakenBack() throws Exception {
		String me = WorkTests.freshClassStudent();
		String id = WorkTests.freshHomework("t1", "Y");
		JsonObject answer = WorkTests.homeworkAnswer(id, "p2002", "王芳", "f9008");
		WorkTests.homeworkAnswer(id, me, "我", "f9002");
		HomeWorkDetailsActivity activity = open(id, "作业" + id);
		assertEquals("0", text(submissionRow(activity, "王芳"), R.id.praiseCount));

		submissionRow(activity, "王芳").findViewById(R.id.clickToPraise).performClick();
		TestSupport.waitFor(() -> answer.getAsJsonArray("praisedBy").toString().contains(me));
		TestSupport.waitFor(() -> "1".equals(text(submissionRow(activity, "王芳"), R.id.praiseCount)));

		submissionRow(activity, "王芳").findViewById(R.id.clickToPraise).performClick();
		TestSupport.waitFor(() -> answer.getAsJsonArray("praisedBy").size() == 0);
		TestSupport.waitFor(() -> "0".equals(text(submissionRow(activity, "王芳"), R.id.praiseCount)));
	}

	/**
	 * The homework is deleted from the store so the reload is refused; the screen must keep the
	 * content and attachment it already showed rather than clearing them.
	 */
	@Test
	public void aReloadTheServerRefusesKeepsTheWorkShown() throws Exception {
		WorkTests.freshClassStudent();
		String id = WorkTests.freshHomework("t1", "Y");
		HomeWorkDetailsActivity activity = open(id, "作业" + id);

		WorkTests.store().remove("workHomeworks", WorkTests.store().find("workHomeworks", "hwId", id));
		activity.updateUI();
		TestSupport.settled();
		assertEquals(1, WorkTests.texts(WorkTests.screen(activity), "作业" + id).size());
		assertEquals(1, WorkTests.texts(WorkTests.screen(activity), "课本第12页.jpg").size());
	}

	/**
	 * Twelve files are already stored for the student. Continuing with pictures therefore opens
	 * the picture hand-in with WorkType 2 and a limit of 20 - 12 = 8.
	 */
	@Test
	public void continuingAPictureAnswerLeavesRoomForTwentyFilesInAll() throws Exception {
		String me = WorkTests.freshClassStudent();
		String id = WorkTests.freshHomework("t1", "Y");
		WorkTests.homeworkAnswer(id, me, "我", "f9002", "f9003", "f9007", "f9008", "f9009", "f9002", "f9003",
				"f9007", "f9008", "f9009", "f9002", "f9003");
		HomeWorkDetailsActivity activity = open(id, "作业" + id);

		submissionRow(activity, "我").findViewById(R.id.continueAddAnswer).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(HandinPicActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(2, opened.getIntExtra("WorkType", -1));
		assertEquals(8, opened.getIntExtra("limit", -1));
	}
}
