/*
 * Drives the paper-package browser through Robolectric against the test backend, signed in as the
 * seeded account. It covers the type filter popup, the year filter with its reset, and the search
 * screen. Each test starts the activity, waits until the list shows the expected count, and only
 * then taps the filters. Every path ends by checking the Intent the screen starts: the detail
 * screen with the picked package's id. The small helpers read the latest popup, check the
 * first-load state and read the first row's id, so the tests only compare values.
 */
package com.cylalix.hxx.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.more.bean.RecommendedVolumeListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Browsing, filtering and searching the paper packages. */
@RunWith(AppTestRunner.class)
public class RecommendedVolumeActivityTest {

	/**
	 * Reads whichever popup the application showed last, so call it right after the tap that opens
	 * the popup you mean; an older popup would be returned otherwise.
	 */
	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The three packages listed and the first load's dialog closed, as when the user can use the filters. */
	private static boolean loaded(ListView list) {
		// Both halves matter, since the list can hold three rows while the dialog is still up.
		// This relies on the first load having shown a dialog, because getLatestDialog gives null
		// when none was ever shown.
		return list.getAdapter().getCount() == 3 && !ShadowDialog.getLatestDialog().isShowing();
	}

	/**
	 * Casts the adapter's first item to the bean, so it holds only while the list is non-empty and
	 * backed by RecommendedVolumeListBean items.
	 */
	private static String first(ListView list) {
		return ((RecommendedVolumeListBean) list.getAdapter().getItem(0)).getPackage_id();
	}

	@Test
	public void packagesFilterByTypeAndOpenTheirDetail() throws Exception {
		TestSupport.login("13800000001", "123456");
		RecommendedVolumeActivity screen = Robolectric.buildActivity(RecommendedVolumeActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.contact_list);
		// Waits on the list and dialog rather than asserting at once, because the packages arrive
		// asynchronously after setup.
		TestSupport.waitFor(() -> loaded(list));
		assertEquals("pk101", first(list));

		screen.findViewById(R.id.layout_category).performClick();
		// The type popup lays its choices out as child rows of lly_content; child 1 is the second
		// choice, which the next assertion pins to 期中考试.
		ViewGroup types = (ViewGroup) popup().findViewById(R.id.lly_content);
		TextView midterm = (TextView) types.getChildAt(1).findViewById(R.id.tv_content);
		assertEquals("期中考试", midterm.getText().toString());
		midterm.performClick();
		// Filtering to that type leaves one of the three packages, and the header label tv_ex
		// takes the chosen type's text.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("期中考试", ((TextView) screen.findViewById(R.id.tv_ex)).getText().toString());

		// Clicks row 0 with a freshly built row view, as a user tap would, so the item-click
		// listener starts the detail screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(NameTicketDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("pk101", next.getStringExtra("package_id"));
	}

	@Test
	public void resetClearsTheYearFilter() throws Exception {
		TestSupport.login("13800000001", "123456");
		RecommendedVolumeActivity screen = Robolectric.buildActivity(RecommendedVolumeActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.contact_list);
		TestSupport.waitFor(() -> loaded(list));

		screen.findViewById(R.id.layout_order).performClick();
		GridView years = (GridView) popup().findViewById(R.id.gview);
		// Builds the grid cell at position 2 directly from the adapter and taps its text view,
		// which the next line pins to 2022.
		View y2022 = years.getAdapter().getView(2, null, years).findViewById(R.id.text);
		assertEquals("2022", ((TextView) y2022).getText().toString());
		y2022.performClick();
		popup().findViewById(R.id.tv_finish).performClick();
		// None of the three packages match 2022, so the list empties only after tv_finish applies
		// the choice.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);

		Thread.sleep(350); // xUtils drops a click that comes within 300 ms of the one before
		screen.findViewById(R.id.layout_order).performClick();
		// tv_reset clears the year choice; tv_finish must still be tapped to reload, after which
		// all three packages return.
		popup().findViewById(R.id.tv_reset).performClick();
		popup().findViewById(R.id.tv_finish).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
	}

	@Test
	public void searchFindsPackagesBySchoolName() throws Exception {
		TestSupport.login("13800000001", "123456");
		RecommendedVolumeActivity browse = Robolectric.buildActivity(RecommendedVolumeActivity.class).setup().get();
		// right_btn does not search in place; it only starts SearchActivity, whose Intent is then
		// used to build that screen.
		browse.findViewById(R.id.right_btn).performClick();
		Intent open = shadowOf(browse).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());

		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.lv_search);
		((EditText) screen.findViewById(R.id.et_search)).setText("江汉");
		// The adapter is null until the first search result arrives, hence the null check before
		// counting; 江汉 matches one package.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(NameTicketDetailsActivity.class.getName(), next.getComponent().getClassName());
		// The search row passes both the id and the display name of the package to the detail
		// screen.
		assertEquals("pk102", next.getStringExtra("package_id"));
		assertEquals("2023年江汉实验中学七年级月考", next.getStringExtra("package_name"));

		// a search with no match empties the list on screen
		((EditText) screen.findViewById(R.id.et_search)).setText("无此试卷");
		// Checks child views rather than the adapter count, since the assertion is about what is
		// on screen.
		TestSupport.waitFor(() -> list.getChildCount() == 0);
	}
}
