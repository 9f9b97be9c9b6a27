/*
 * Follows a submitted paper from its package score screen to one subject's score detail. From
 * there the redo button opens the analysis, and the answer-sheet photo viewer is checked last.
 * Both tests seed a fresh student who submits e104, where one of two questions is right. The first
 * test walks package scores, subject scores and the redo Intent in order. The second adds two
 * answer-card photos to the backend store before opening the subject screen. That makes the card
 * button visible, and its Intent carries photo URLs numbered from 1.
 */
package com.cylalix.hxx.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Score details of a package and of one subject, and the answer-sheet photos. */
@RunWith(AppTestRunner.class)
public class SubjectResultsDetailsActivityTest {

	/**
	 * Reads a TextView's text by id from any activity; the view must exist and be a TextView.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void thePackagesScoresLeadToTheSubjectsScoresAndItsRedo() throws Exception {
		MoreTests.freshStudent();
		MoreTests.submit("pk103", "e104", "[{\"q_id\":4101,\"answer\":\"A\"},{\"q_id\":4102,\"answer\":\"C\"}]");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultsDetailsActivity.class);
		intent.putExtra("package_id", "pk103");
		ResultsDetailsActivity pack = Robolectric.buildActivity(ResultsDetailsActivity.class, intent).setup().get();
		final View rows = pack.findViewById(R.id.lly_related_link);
		// The subject rows are added to lly_related_link after the scores load, so one row there
		// means the screen has filled in.
		TestSupport.waitFor(() -> ((android.view.ViewGroup) rows).getChildCount() == 1);
		assertEquals("2023年光谷第一中学七年级第一次月考", text(pack, R.id.tv_package_name));
		// The paper is worth 20 and the student scored 10, having got one of its two questions
		// right.
		assertEquals("20", text(pack, R.id.tv_total));
		assertEquals("10", text(pack, R.id.tv_fenshu));
		View row = ((android.view.ViewGroup) rows).getChildAt(0);
		assertEquals("数学", ((TextView) row.findViewById(R.id.tv_discipline)).getText().toString());
		assertEquals("10", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
		row.performClick();
		Intent next = shadowOf(pack).getNextStartedActivity();
		assertEquals(SubjectResultsDetailsActivity.class.getName(), next.getComponent().getClassName());

		SubjectResultsDetailsActivity subject = Robolectric.buildActivity(SubjectResultsDetailsActivity.class, next).setup().get();
		final ListView groups = (ListView) subject.findViewById(R.id.myListView);
		TestSupport.waitFor(() -> groups.getAdapter() != null);
		assertEquals("数学成绩详情", text(subject, R.id.tv_title_name));
		// No answer-card photos are stored for e104 in this test, so the card button stays hidden.
		assertEquals(View.GONE, subject.findViewById(R.id.card).getVisibility());
		assertEquals("20", text(subject, R.id.tv_total));
		assertEquals("10", text(subject, R.id.tv_fenshu));
		View group = groups.getAdapter().getView(0, null, groups);
		assertEquals("选择题", ((TextView) group.findViewById(R.id.txt1)).getText().toString());
		String score = ((TextView) group.findViewById(R.id.txt2)).getText().toString();
		// The score text is matched by a pattern, so any whitespace between 得分10 and 满分20 passes.
		assertTrue(score, score.matches("得分10\\s+满分20"));
		group.findViewById(R.id.gotoWrong).performClick();
		Intent redo = shadowOf(subject).getNextStartedActivity();
		assertEquals(ResolveNewActivity.class.getName(), redo.getComponent().getClassName());
		assertEquals("e104", redo.getStringExtra("ep_id"));
		// The redo Intent names the exam and the question group; the group id arrives as the
		// string 41.
		assertEquals("41", redo.getStringExtra("qg_id"));
	}

	@Test
	public void theAnswerSheetPhotosAreNumbered() throws Exception {
		JsonObject user = MoreTests.freshStudent();
		MoreTests.submit("pk103", "e104", "[{\"q_id\":4101,\"answer\":\"A\"},{\"q_id\":4102,\"answer\":\"C\"}]");
		// two photos of the student's answer card, as the card upload keeps them
		JsonArray photos = new JsonArray();
		for (int i = 0; i < 2; i++) {
			JsonObject photo = new JsonObject();
			photo.addProperty("ext", "jpg");
			photo.addProperty("size", 4);
			photo.addProperty("data", "/9j/2Q==");
			photos.add(photo);
		}
		JsonObject card = new JsonObject();
		card.addProperty("accountId", Store.str(user, "accountId"));
		card.addProperty("ep_id", "e104");
		card.add("photos", photos);
		// Stored under the student's accountId and e104, the same keys the subject screen queries
		// with.
		Backend.shared().store.add("answerCards", card);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectResultsDetailsActivity.class);
		intent.putExtra("ep_id", "e104");
		// This screen reads the package id from the extra packageId, not package_id as the package
		// screen does.
		intent.putExtra("packageId", "pk103");
		SubjectResultsDetailsActivity subject = Robolectric.buildActivity(SubjectResultsDetailsActivity.class, intent).setup().get();
		final ListView groups = (ListView) subject.findViewById(R.id.myListView);
		TestSupport.waitFor(() -> groups.getAdapter() != null);
		// With the photos stored, the card button becomes visible once the load completes.
		assertEquals(View.VISIBLE, subject.findViewById(R.id.card).getVisibility());
		subject.findViewById(R.id.card).performClick();
		Intent open = shadowOf(subject).getNextStartedActivity();
		assertEquals(ShowImgActivity.class.getName(), open.getComponent().getClassName());
		// Each URL is built from the backend address, the accountId, the exam and a 1-based photo
		// number with its extension. It is also wrapped in literal double quotes.
		assertEquals("\"" + Backend.shared().url() + "/answercard/photo/" + Store.str(user, "accountId") + "/e104/1.jpg\"",
				open.getStringArrayListExtra("urls").get(0));

		ShowImgActivity sheet = Robolectric.buildActivity(ShowImgActivity.class, open).setup().get();
		Gallery gallery = (Gallery) sheet.findViewById(R.id.gallery1);
		// One gallery item per stored photo.
		assertEquals(2, gallery.getAdapter().getCount());
		View second = gallery.getAdapter().getView(1, null, gallery);
		// Each photo is labelled position/total, so the second of two reads 2/2.
		assertEquals("2/2", ((TextView) second.findViewById(R.id.tv_des)).getText().toString());
		assertTrue(second.findViewById(R.id.imageView1) != null);
	}
}
