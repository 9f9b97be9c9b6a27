/*
 * Checks the wrong-question book, which shows one tile per subject with its count of wrong
 * questions. The first test uses a logged-in seeded account: it checks the tile texts and that
 * tapping a subject opens its wrong list with the subject's code, title and position. The second
 * test starts from a fresh student, submits one paper with answers, and expects only the subject
 * those answers missed.
 */
package com.cylalix.hxx.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** My wrong questions, counted by subject. */
@RunWith(AppTestRunner.class)
public class AnalyticalWrongAcitivityTest {

	/**
	 * The tiles load asynchronously, so this waits until at least one child exists.
	 */
	private static ViewGroup openBook() throws Exception {
		AnalyticalWrongAcitivity screen = Robolectric.buildActivity(AnalyticalWrongAcitivity.class).setup().get();
		final ViewGroup tiles = (ViewGroup) screen.findViewById(R.id.contact_list);
		TestSupport.waitFor(() -> tiles.getChildCount() > 0);
		return tiles;
	}

	@Test
	public void subjectTilesCountTheWrongQuestionsAndOpenTheSubjectsPapers() throws Exception {
		TestSupport.login("13800000001", "123456");
		AnalyticalWrongAcitivity screen = Robolectric.buildActivity(AnalyticalWrongAcitivity.class).setup().get();
		final ViewGroup tiles = (ViewGroup) screen.findViewById(R.id.contact_list);
		TestSupport.waitFor(() -> tiles.getChildCount() > 0);
		// texts walks the tiles in layout order, so each subject name is followed by its count.
		assertEquals(Arrays.asList("语文", "1道错题", "数学", "3道错题", "英语", "1道错题"), MoreTests.texts(tiles));

		// Child 1 is the second tile. The started Intent carries subject code "2", that subject's
		// title and position 1.
		tiles.getChildAt(1).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(WrongListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("subjectCode"));
		assertEquals("数学错题", next.getStringExtra("title"));
		assertEquals(1, next.getIntExtra("positionStr", -1));
	}

	@Test
	public void aSubmittedPaperPutsItsWrongAnswersInTheBook() throws Exception {
		MoreTests.freshStudent();
		// A fresh student has no wrong questions, so every entry shown comes from this one
		// submission of answers A and C.
		MoreTests.submit("pk103", "e104", "[{\"q_id\":4101,\"answer\":\"A\"},{\"q_id\":4102,\"answer\":\"C\"}]");
		assertEquals(Arrays.asList("数学", "1道错题"), MoreTests.texts(openBook()));
	}
}
