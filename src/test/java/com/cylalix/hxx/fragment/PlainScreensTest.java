/*
 * Drives three simple screens through Robolectric: each activity is fully built with setup() and
 * then used through its views. The guide test checks the page count, the skip label and the page
 * indicator after a page switch, and that tapping the control row finishes the activity. The
 * second test checks the title and back button on the error and construction screens, reading text
 * through MainTests.text.
 */
package com.cylalix.hxx.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.ErrorActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.SwitchViewActivity;
import com.cylalix.hxx.view.MyScrollLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The guide pages, the error page and the under-construction page. */
@RunWith(AppTestRunner.class)
public class PlainScreensTest {

	@Test
	public void guidePagesShowThreePagesAndCloseOnSkip() {
		SwitchViewActivity guide = Robolectric.buildActivity(SwitchViewActivity.class).setup().get();
		// The guide's pages are the direct children of the scroll layout, so three children means
		// three pages.
		assertEquals(3, ((MyScrollLayout) guide.findViewById(R.id.ScrollLayout)).getChildCount());
		assertEquals("跳过", MainTests.text(guide.findViewById(android.R.id.content), R.id.tv_control));
		// Calling OnViewChange directly skips the swipe. Index 2 is the third and last page, so
		// the third indicator dot must carry the checked drawable. Drawables are compared by the
		// resource they were created from, not as instances.
		guide.OnViewChange(2);
		assertEquals(shadowOf(guide.getResources().getDrawable(R.drawable.top_check_on)).getCreatedFromResId(),
				shadowOf(guide.findViewById(R.id.img_dian3).getBackground()).getCreatedFromResId());
		// Tapping the control row, which is labelled 跳过 here, closes the guide.
		guide.findViewById(R.id.llayout).performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void errorAndConstructionPagesShowTheirTitleAndGoBack() {
		Activity error = Robolectric.buildActivity(ErrorActivity.class).setup().get();
		assertEquals("出错了", MainTests.text(error.findViewById(android.R.id.content), R.id.title));
		// The error screen hides its right title-bar button; the construction screen is not
		// checked for this.
		assertEquals(View.GONE, error.findViewById(R.id.right_btn).getVisibility());
		error.findViewById(R.id.left_btn).performClick();
		assertTrue(error.isFinishing());

		Activity building = Robolectric.buildActivity(ConstructionActivity.class).setup().get();
		assertEquals("建设中", MainTests.text(building.findViewById(android.R.id.content), R.id.title));
		building.findViewById(R.id.left_btn).performClick();
		assertTrue(building.isFinishing());
	}
}
