/*
 * Logs in the seeded account and opens the 发现 tab. It checks the title and the grid's two entries:
 * the first starts RecommendedVolumeActivity, and the second only shows a toast.
 */
package com.cylalix.hxx.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.find.FindMainFragment;
import com.cylalix.hxx.more.RecommendedVolumeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The 发现 tab and its app grid. */
@RunWith(AppTestRunner.class)
public class FindMainFragmentTest {

	@Test
	public void appGridOpensThePaperApp() throws Exception {
		TestSupport.login("13800000001", "123456");
		MainActivity main = MainTests.open();
		MainTests.tab(main, R.id.tab_find);
		assertEquals("发现", MainTests.text(MainTests.host(main).getView(), R.id.tv_title_name));
		GridView apps = (GridView) MainTests.page(main, FindMainFragment.class).getView().findViewById(R.id.find_gridview);
		assertEquals(2, apps.getAdapter().getCount());
		assertEquals("名卷", MainTests.text(apps.getAdapter().getView(0, null, apps), R.id.app_name));

		// The click goes through the grid's item listener with position and id, so the handler
		// decides by position. The view passed is a fresh row from the adapter.
		apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
		assertEquals(RecommendedVolumeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		apps.performItemClick(apps.getAdapter().getView(1, null, apps), 1, 1);
		// The second entry starts nothing, and only the toast is checked.
		assertEquals("暂无应用添加", ShadowToast.getTextOfLatestToast());
	}
}
