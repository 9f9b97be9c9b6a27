/*
 * Seeds maths wrong notes for a fresh student and opens `WrongBySubjectActivity` on subject "2".
 * The tests count list rows with `rows`, leaving out headers and footers. The first test checks a
 * first page of 10 rows, then a second page through `onLoad`. It then filters by the exam source
 * through the popup and opens the remaining note's detail. The second test points the server root
 * at a dead address for one pull-to-refresh, restores it, and checks that a second pull reloads
 * the first page.
 */
package com.cylalix.hxx.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.more.bean.WrongBySubjectInfoBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A subject's wrong questions as a list, with paging and the source picker, and one question's detail. */
@RunWith(AppTestRunner.class)
public class WrongBySubjectActivityTest {

	/**
	 * For example, 10 notes with one header and one footer give a count of 12, which yields 10
	 * rows.
	 */
	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Pulls the top of the list down and lets go, as a user refreshes it. */
	private static void pull(ListView list) {
		// The touch goes down at y=10 and is dragged to y=900 before release. That drag is long
		// enough for the list to treat it as a pull.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 900, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 900, 0));
	}

	private static WrongBySubjectActivity openMaths() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongBySubjectActivity.class);
		intent.putExtra("subjectName", "数学");
		intent.putExtra("subjectCode", "2");
		return Robolectric.buildActivity(WrongBySubjectActivity.class, intent).setup().get();
	}

	@Test
	public void theListPagesFiltersBySourceAndOpensAQuestion() throws Exception {
		JsonObject user = MoreTests.freshStudent();
		// Ten practice notes, timed 20231001120000 to 20231010120000; `%02d` pads the day to two
		// digits.
		for (int i = 1; i <= 10; i++) {
			MoreTests.addNote(user, "SP1460533119748", "LX1", "202310" + String.format("%02d", i) + "120000");
		}
		// One exam note brings the total to 11, one more than the first page holds.
		JsonObject exam = MoreTests.addNote(user, "SP1488953110911", "KS1", "20231105120000");
		final WrongBySubjectActivity screen = openMaths();
		final ListView list = (ListView) screen.findViewById(R.id.mAutoListView);
		TestSupport.waitFor(() -> rows(list) == 10);
		assertEquals("数学错题", ((TextView) screen.findViewById(R.id.title)).getText().toString());

		// `onLoad` fetches the next page, which adds the eleventh row.
		screen.onLoad();
		TestSupport.waitFor(() -> rows(list) == 11);

		screen.findViewById(R.id.right_btn).performClick();
		ListView sources = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.mListView);
		// Row 1 of the popup is the exam source. Picking it leaves only the exam note and relabels
		// the button "考试".
		sources.performItemClick(null, 1, 1);
		TestSupport.waitFor(() -> rows(list) == 1);
		assertEquals("考试", ((TextView) screen.findViewById(R.id.right_btn)).getText().toString());

		// The first data row comes after any header views.
		int at = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(AnalyticalWrongDetailsActivity.class.getName(), next.getComponent().getClassName());
		WrongBySubjectInfoBean bean = (WrongBySubjectInfoBean) next.getSerializableExtra("WrongBySubjectInfoBean");
		assertEquals(exam.get("e_id").getAsString(), bean.getE_id());

		AnalyticalWrongDetailsActivity detail = Robolectric.buildActivity(AnalyticalWrongDetailsActivity.class, next).setup().get();
		ListView options = (ListView) detail.findViewById(R.id.listView);
		assertEquals(2, rows(options));
		// The detail shows the note's stored time string as is.
		assertEquals("20231105120000", ((TextView) detail.findViewById(R.id.time)).getText().toString());
		assertEquals("B", shadowOf((WebView) detail.findViewById(R.id.q_answer)).getLastLoadDataWithBaseURL().data);
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.q_title)).getLastLoadDataWithBaseURL().data
				.contains(bean.getQ_title()));
	}

	@Test
	public void aRefreshThatFailsCanBePulledAgain() throws Exception {
		JsonObject user = MoreTests.freshStudent();
		for (int i = 1; i <= 11; i++) {
			MoreTests.addNote(user, "SP1460533119748", "LX1", "202310" + String.format("%02d", i) + "120000");
		}
		final WrongBySubjectActivity screen = openMaths();
		final ListView list = (ListView) screen.findViewById(R.id.mAutoListView);
		TestSupport.waitFor(() -> rows(list) == 10);
		screen.onLoad();
		TestSupport.waitFor(() -> rows(list) == 11);

		String server = UrlUtil.ROOT_URL;
		// Nothing listens on port 1 of the loopback address, so this refresh fails. The `finally`
		// block restores the root so later requests and tests reach the backend.
		UrlUtil.ROOT_URL = "http://127.0.0.1:1/router";
		try {
			pull(list);
			TestSupport.settled();
		} finally {
			UrlUtil.ROOT_URL = server;
		}
		// After the failed refresh, a new pull must still work and reset the list to the first
		// page of 10 rows.
		pull(list);
		TestSupport.waitFor(() -> rows(list) == 10);
	}
}
