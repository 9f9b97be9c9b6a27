/*
 * Checks the school detail screen opened with a "SchoolId" extra. It shows the school's packages
 * and summary, subscribes the fresh student and checks the subscription record in the store. It
 * then opens the school profile and the first package. Every tap starts an activity that is read
 * back from the shadow's next started Intent.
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
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A school's packages, its profile and subscribing to it. */
@RunWith(AppTestRunner.class)
public class RecommendedSchoolsDetailsActivityTest {

	/**
	 * Reads a TextView's text by id from any activity, for both the school screen and the profile
	 * screen.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theSchoolsPackagesProfileAndSubscription() throws Exception {
		JsonObject user = MoreTests.freshStudent();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendedSchoolsDetailsActivity.class);
		intent.putExtra("SchoolId", "s001");
		final RecommendedSchoolsDetailsActivity screen = Robolectric.buildActivity(RecommendedSchoolsDetailsActivity.class, intent)
				.setup().get();
		final ListView packages = (ListView) screen.findViewById(R.id.contact_list);
		// The package list fills in asynchronously; a non-null adapter means it has loaded.
		TestSupport.waitFor(() -> packages.getAdapter() != null);
		assertEquals("光谷第一中学", text(screen, R.id.tv_title_name));
		// The info line starts with the paper count, 2 here.
		assertTrue(text(screen, R.id.tv_info).startsWith("试卷:2套"));
		assertEquals(2, packages.getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.booling_btn).getVisibility());

		screen.findViewById(R.id.booling_btn).performClick();
		// Subscribing is confirmed by the cancel button becoming visible.
		TestSupport.waitFor(() -> screen.findViewById(R.id.cancel_booling_btn).getVisibility() == View.VISIBLE);
		boolean stored = false;
		for (JsonObject s : Backend.shared().store.all("paperSubscriptions", "accountId", Store.str(user, "accountId"))) {
			// The flag becomes true if any of the student's subscriptions names school s001.
			stored |= "s001".equals(Store.str(s, "school_id"));
		}
		assertTrue(stored);

		Thread.sleep(350); // xUtils drops a click that comes within 300 ms of the one before
		screen.findViewById(R.id.lly_profile).performClick();
		Intent profile = shadowOf(screen).getNextStartedActivity();
		assertEquals(SchoolProfileActivity.class.getName(), profile.getComponent().getClassName());
		SchoolProfileActivity about = Robolectric.buildActivity(SchoolProfileActivity.class, profile).setup().get();
		assertEquals("光谷第一中学", text(about, R.id.tv_title_name));
		assertTrue(text(about, R.id.tv_info).startsWith("光谷第一中学创办于1998年"));

		// The first package row opens the package detail with package id pk101.
		packages.performItemClick(packages.getAdapter().getView(0, null, packages), 0, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(NameTicketDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("pk101", next.getStringExtra("package_id"));
	}
}
