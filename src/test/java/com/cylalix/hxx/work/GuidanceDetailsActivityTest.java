/*
 * Opens GuidanceDetailsActivity on guidance records created through WorkTests and checks both what
 * the screen shows and what it writes back: the resource grid, the join record for guidance that
 * needs no answer, praise toggling and continuing an answer. open waits for a given text to
 * appear, while answerRow and answers read the answer list through its adapter. Actions of other
 * screens are simulated by sending the broadcasts those screens send, then waiting until the store
 * and the list catch up.
 */
package com.cylalix.hxx.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.work.guidance.ChoiceFiletypeActivity;
import com.cylalix.hxx.work.guidance.GuidanceDetailsActivity;
import com.cylalix.hxx.work.guidance.HandinWorkActivity;
import com.cylalix.hxx.work.guidance.bean.NewWorkGuidanceAnswerBean;
import com.cylalix.hxx.work.view.SlidePreviewImageActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The guidance detail, its praise and continuing an answer from the detail screen. */
@RunWith(AppTestRunner.class)
public class GuidanceDetailsActivityTest {

	static GuidanceDetailsActivity open(String guidanceId, String shown) throws Exception {
		// Built from the intent WorkTests.detail makes for the id.
		final GuidanceDetailsActivity activity = Robolectric.buildActivity(GuidanceDetailsActivity.class,
				WorkTests.detail(GuidanceDetailsActivity.class, guidanceId)).setup().get();
		// The content arrives after setup, so the screen is polled until the expected text is
		// shown.
		TestSupport.waitFor(() -> !WorkTests.texts(WorkTests.screen(activity), shown).isEmpty());
		return activity;
	}

	/** The answer rows as drawn by the list's adapter. */
	static View answerRow(GuidanceDetailsActivity activity, String userName) {
		ListView list = (ListView) activity.findViewById(R.id.mAutoListView);
		ListAdapter adapter = list.getAdapter();
		// Only NewWorkGuidanceAnswerBean items are matched; a freshly built row for the first one
		// with the user name is returned, and it shows the state at call time only.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof NewWorkGuidanceAnswerBean
					&& userName.equals(((NewWorkGuidanceAnswerBean) adapter.getItem(i)).getUserName())) {
				return adapter.getView(i, null, list);
			}
		}
		throw new AssertionError("no answer of " + userName);
	}

	/** The answers the list shows. */
	static int answers(GuidanceDetailsActivity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.mAutoListView)).getAdapter();
		int n = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items that are not answer beans are not counted.
			if (adapter.getItem(i) instanceof NewWorkGuidanceAnswerBean) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void detailShowsResourcesAndOpensTheHandInThenTheClassAnswers() throws Exception {
		WorkTests.freshClassStudent();
		// The second argument is "0" in the test where opening alone counts as taking part.
		String id = WorkTests.freshGuidance("1", "1");
		// A classmate's answer exists from the start, yet the list shows none until this student's
		// own answer is handed in, as asserted below.
		WorkTests.classmateGuidanceAnswer(id, "p2002");
		GuidanceDetailsActivity activity = open(id, "导学" + id);
		View screen = WorkTests.screen(activity);

		assertEquals(1, WorkTests.texts(screen, "王老师").size());
		assertEquals(1, WorkTests.texts(screen, "学习素材").size());
		GridView grid = (GridView) WorkTests.find(screen, R.id.mResouceGridView);
		// The grid shows 4 resources until expanded, then 5.
		assertEquals(4, grid.getAdapter().getCount());
		WorkTests.find(screen, R.id.ll_expand).performClick();
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals(0, answers(activity));

		// The submit bar is shown while this student has no answer and hidden once one exists.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll__submit).getVisibility());
		activity.findViewById(R.id.btn_submit).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(HandinWorkActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(0, opened.getIntExtra("WorkType", -1));
		assertEquals("1", opened.getStringExtra("AnswerType"));
		// The id travels under the extra spelled "gudanceId".
		assertEquals(id, opened.getStringExtra("gudanceId"));

		// what the hand-in screen does on success
		WorkTests.answerGuidance(id, "我的回答");
		// Sends the broadcast the hand-in screen sends on success; the detail then reloads and
		// shows both answers, 2 in all.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_guidance_workhandin"));
		TestSupport.waitFor(() -> answers(activity) == 2);
		View row = answerRow(activity, "李明");
		assertEquals("我的预习笔记", ((TextView) row.findViewById(R.id.content)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.praiseCount)).getText().toString());
		ListView files = (ListView) row.findViewById(R.id.handinwork_listview);
		assertEquals(1, files.getAdapter().getCount());
		View file = files.getAdapter().getView(0, null, files);
		// Tapping the file's size text opens the image preview.
		WorkTests.tap(file, file.findViewById(R.id.workfile_size));
		assertEquals(SlidePreviewImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The own row offers continueAddAnswer, while the submit bar is gone.
		assertEquals(View.VISIBLE, answerRow(activity, WorkTests.name()).findViewById(R.id.continueAddAnswer).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ll__submit).getVisibility());
	}

	@Test
	public void openingAGuidanceThatNeedsNoAnswerCountsAsTakingPart() throws Exception {
		String me = WorkTests.freshClassStudent();
		String id = WorkTests.freshGuidance("1", "0");
		GuidanceDetailsActivity activity = open(id, "导学" + id);

		// Opening alone must show one participant, store a join record for this student and send
		// action.affird.
		assertEquals(1, WorkTests.texts(WorkTests.screen(activity), "已参与1人").size());
		assertEquals(me, Store.str(WorkTests.all("workGuidanceJoins", "guidanceId", id).get(0), "userId"));
		assertFalse(WorkTests.broadcasts("action.affird").isEmpty());
	}

	@Test
	public void praiseAndUnpraiseAClassmatesAnswer() throws Exception {
		String me = WorkTests.freshClassStudent();
		String id = WorkTests.freshGuidance("1", "1");
		JsonObject answer = WorkTests.classmateGuidanceAnswer(id, "p2002");
		WorkTests.answerGuidance(id, "我的回答");
		GuidanceDetailsActivity activity = open(id, "我的预习笔记");

		// The first click adds this student's id to the classmate answer's praise array in the
		// store and lifts the count from 1 to 2.
		answerRow(activity, "李明").findViewById(R.id.clickToPraise).performClick();
		TestSupport.waitFor(() -> answer.getAsJsonArray("praise").toString().contains(me));
		TestSupport.waitFor(() -> "2".equals(((TextView) answerRow(activity, "李明").findViewById(R.id.praiseCount)).getText().toString()));

		// A second click removes the id again and the count returns to 1.
		answerRow(activity, "李明").findViewById(R.id.clickToPraise).performClick();
		TestSupport.waitFor(() -> !answer.getAsJsonArray("praise").toString().contains(me));
		TestSupport.waitFor(() -> "1".equals(((TextView) answerRow(activity, "李明").findViewById(R.id.praiseCount)).getText().toString()));
	}

	@Test
	public void unpraisingAfterReloadTakesAwayTheOwnPraise() throws Exception {
		String me = WorkTests.freshClassStudent();
		String id = WorkTests.freshGuidance("1", "1");
		JsonObject answer = WorkTests.classmateGuidanceAnswer(id, "p2002");
		// The praise is written into the stored answer before opening, so the screen must learn it
		// from loading rather than from a click.
		answer.getAsJsonArray("praise").add(me);
		WorkTests.answerGuidance(id, "我的回答");
		GuidanceDetailsActivity activity = open(id, "我的预习笔记");
		assertEquals("2", ((TextView) answerRow(activity, "李明").findViewById(R.id.praiseCount)).getText().toString());

		answerRow(activity, "李明").findViewById(R.id.clickToPraise).performClick();
		TestSupport.waitFor(() -> "1".equals(((TextView) answerRow(activity, "李明").findViewById(R.id.praiseCount)).getText().toString()));
		// Only the classmate's original praise remains.
		assertEquals("[\"p2002\"]", answer.getAsJsonArray("praise").toString());
	}

	@Test
	public void continuingAnAnswerAddsTheUploadedFile() throws Exception {
		String me = WorkTests.freshClassStudent();
		String id = WorkTests.freshGuidance("1", "1");
		WorkTests.answerGuidance(id, "第一次回答");
		GuidanceDetailsActivity activity = open(id, "第一次回答");
		String name = WorkTests.name();

		answerRow(activity, name).findViewById(R.id.continueAddAnswer).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChoiceFiletypeActivity.class.getName(), opened.getComponent().getClassName());
		// Continuing opens the chooser with WorkType 2 and a limit of 9.
		assertEquals(2, opened.getIntExtra("WorkType", -1));
		assertEquals(9, opened.getIntExtra("limit", -1));

		// what the upload screens broadcast when started with WorkType 2
		String info = WorkTests.upload(WorkTests.picture("continue.jpg"));
		Bundle bundle = new Bundle();
		bundle.putString("extra_info", info);
		bundle.putString("answer_type", "2");
		bundle.putString("path", "/sdcard/continue.jpg");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.hxx.action.upload_success_continue").putExtra("bundle", bundle));

		// The continuation is stored as a second answer record whose files list holds the uploaded
		// resourceId.
		TestSupport.waitFor(() -> WorkTests.all("workGuidanceAnswers", "guidanceId", id).size() == 2);
		List<JsonObject> answers = WorkTests.all("workGuidanceAnswers", "guidanceId", id);
		assertEquals(new org.json.JSONObject(info).getString("resourceId"), answers.get(1).getAsJsonArray("files").get(0).getAsString());
		// On screen, the file is merged into the single existing row, and the first text is kept.
		TestSupport.waitFor(() -> answers(activity) == 1
				&& ((ListView) answerRow(activity, name).findViewById(R.id.handinwork_listview)).getAdapter().getCount() == 1);
		assertTrue(WorkTests.texts(answerRow(activity, name), "第一次回答").size() == 1);
	}
}
