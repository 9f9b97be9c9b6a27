package com.cylalix.hxx.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Job 7: score details of a package and of one subject, and the answer-sheet photos. */
@RunWith(AppTestRunner.class)
public class SubjectResultsDetailsActivityTest {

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
		TestSupport.waitFor(() -> ((android.view.ViewGroup) rows).getChildCount() == 1);
		assertEquals("2023年光谷第一中学七年级第一次月考", text(pack, R.id.tv_package_name));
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
		assertEquals("20", text(subject, R.id.tv_total));
		assertEquals("10", text(subject, R.id.tv_fenshu));
		View group = groups.getAdapter().getView(0, null, groups);
		assertEquals("选择题", ((TextView) group.findViewById(R.id.txt1)).getText().toString());
		String score = ((TextView) group.findViewById(R.id.txt2)).getText().toString();
		assertTrue(score, score.matches("得分10\\s+满分20"));
		group.findViewById(R.id.gotoWrong).performClick();
		Intent redo = shadowOf(subject).getNextStartedActivity();
		assertEquals(ResolveNewActivity.class.getName(), redo.getComponent().getClassName());
		assertEquals("e104", redo.getStringExtra("ep_id"));
		assertEquals("41", redo.getStringExtra("qg_id"));
	}

	@Test
	public void theAnswerSheetPhotosAreNumbered() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImgActivity.class);
		intent.putExtra("urls", new ArrayList<String>(Arrays.asList("\"http://127.0.0.1/card1.jpg\"", "\"http://127.0.0.1/card2.jpg\"")));
		ShowImgActivity photos = Robolectric.buildActivity(ShowImgActivity.class, intent).setup().get();
		Gallery gallery = (Gallery) photos.findViewById(R.id.gallery1);
		assertEquals(2, gallery.getAdapter().getCount());
		View second = gallery.getAdapter().getView(1, null, gallery);
		assertEquals("2/2", ((TextView) second.findViewById(R.id.tv_des)).getText().toString());
		assertTrue(second.findViewById(R.id.imageView1) != null);
	}
}
