/*
 * Exercises MainFragment, the tab host of MainActivity. A tab tap changes the pager page, the
 * title and which header controls show, and the menu button opens the drawer that MainActivity
 * holds statically. On the 成绩 tab, the source picker's popup changes which package type the score
 * list loads.
 */
package com.cylalix.hxx.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.view.AutoListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The tab host of the main screen. */
@RunWith(AppTestRunner.class)
public class MainFragmentTest {

	@Test
	public void tabsSwitchThePagesAndTheTitle() throws Exception {
		TestSupport.login("13800000001", "123456");
		MainActivity main = MainTests.open();
		View bar = MainTests.host(main).getView();
		assertEquals("首页", MainTests.text(bar, R.id.tv_title_name));
		GridView tiles = (GridView) bar.findViewById(R.id.use_grid);
		assertEquals(View.VISIBLE, tiles.getVisibility());
		// The home tab shows three tiles.
		assertEquals(3, tiles.getAdapter().getCount());

		MainTests.tab(main, R.id.tab_message);
		assertEquals("消息", MainTests.text(bar, R.id.tv_title_name));
		// The message tab maps to pager item 3.
		assertEquals(3, ((ViewPager) bar.findViewById(R.id.main_viewpager)).getCurrentItem());
		assertEquals(View.GONE, tiles.getVisibility());
		assertEquals(View.GONE, bar.findViewById(R.id.tv_source).getVisibility());

		// the menu button slides the drawer out (drawing the screen runs the slide)
		bar.findViewById(R.id.btn_common).performClick();
		final Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// The loop is capped at ten rounds of 100 ms plus a draw, so a drawer that never opens
		// fails the assertion after about a second of looper time instead of hanging. It ends as
		// soon as the drawer is open.
		for (int i = 0; i < 10 && !MainActivity.mDrawerLayout.isDrawerOpen(MainActivity.mMenuListView); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			main.getWindow().getDecorView().draw(screen);
		}
		assertTrue(MainActivity.mDrawerLayout.isDrawerOpen(MainActivity.mMenuListView));
	}

	@Test
	public void scoreSourcePickerReloadsTheScoreTab() throws Exception {
		JsonObject me = MainTests.freshStudent("李雷");
		MainTests.scored(me, "3", "第一周周测", 40);
		MainTests.scored(me, "3", "第二周周测", 40);
		// That is two packages of eType "3" and one of eType "2" with papers of 45 and 38. The
		// default 常规测验 source lists the two.
		MainTests.scored(me, "2", "2023年光谷第一中学七年级期中联考", 45, 38);
		MainActivity main = MainTests.open();
		View bar = MainTests.host(main).getView();
		MainTests.tab(main, R.id.tab_achievement);
		assertEquals("成绩", MainTests.text(bar, R.id.tv_title_name));
		assertEquals("常规测验", MainTests.text(bar, R.id.tv_source));
		final AutoListView scores = (AutoListView) MainTests.page(main, AchievementNewFragment.class).getView()
				.findViewById(R.id.mAutoListView);
		TestSupport.waitFor(() -> MainTests.rows(scores) == 2);

		bar.findViewById(R.id.tv_source).performClick();
		// The picker is found as the application's latest popup window, and its content view is
		// the list of sources.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView sources = (ListView) popup.getContentView();
		assertEquals("阶段考试", sources.getAdapter().getItem(1));
		// A null view is enough here because the item is chosen by position. The label changes at
		// once, while the rows reload later, hence the wait below.
		sources.performItemClick(null, 1, 1);

		assertEquals("阶段考试", MainTests.text(bar, R.id.tv_source));
		TestSupport.waitFor(() -> MainTests.rows(scores) == 1);
		View first = MainTests.row(scores, 0);
		assertEquals("2023年光谷第一中学七年级期中联考", MainTests.text(first, R.id.ep_title));
		ListView subjects = (ListView) first.findViewById(R.id.mMyListView);
		View total = subjects.getAdapter().getView(0, null, subjects);
		assertEquals("总分", MainTests.text(total, R.id.subject_name));
		// 83 is 45 plus 38 from the exam's two papers.
		assertEquals("83", MainTests.text(total, R.id.score));
	}
}
