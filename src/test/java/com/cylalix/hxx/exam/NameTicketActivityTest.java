/*
 * Walks a fresh student through the famous-paper school list: open it, subscribe to the first
 * school, then tap that school's row. Each step is checked on the screen, in the backend store and
 * in the activity that gets started. The list fills after an asynchronous load, so every read of
 * it waits through TestSupport.waitFor first.
 */
package com.cylalix.hxx.exam;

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
import com.cylalix.hxx.more.RecommendedSchoolsDetailsActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The famous-paper schools (名卷) and subscribing to one. */
@RunWith(AppTestRunner.class)
public class NameTicketActivityTest {

	@Test
	public void subscribingToASchoolTurnsItsButtonToCancel() throws Exception {
		String student = ExamTests.freshStudent();
		NameTicketActivity screen = Robolectric.buildActivity(NameTicketActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		// The adapter fills only after the load finishes. Reading rows before the count reaches 2
		// would find an empty list.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("名卷", ((TextView) screen.findViewById(R.id.tv_title_name)).getText().toString());

		// This row view is built from the adapter before the click. The wait below asks the
		// adapter for a new view of row 0, which shows the button state after subscribing.
		final View row = list.getAdapter().getView(0, null, list);
		assertEquals("光谷第一中学试卷精选", ((TextView) row.findViewById(R.id.tickect_name)).getText().toString());
		assertEquals("试卷 :2套", ((TextView) row.findViewById(R.id.ticket_count)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.booking_btn).getVisibility());
		row.findViewById(R.id.booking_btn).performClick();

		TestSupport.waitFor(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.cancel_booking_btn)
				.getVisibility() == View.VISIBLE);
		boolean stored = false;
		// Any stored subscription of this student with school_id s001 counts. The |= keeps the
		// result true once one is found, so other schools or repeated records do not change it.
		for (JsonObject s : Backend.shared().store.all("paperSubscriptions", "accountId", student)) {
			stored |= "s001".equals(Store.str(s, "school_id"));
		}
		assertTrue(stored);

		// The click passes position 0, which selects the school whose id, s001, is expected in the
		// intent below.
		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(RecommendedSchoolsDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("s001", next.getStringExtra("SchoolId"));
	}
}
