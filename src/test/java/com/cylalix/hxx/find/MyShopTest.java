/*
 * Tests of the shop's "my" screens against the in-process backend. Students, courses, orders and
 * collections are created through ShopTests and gateway calls before a screen is built.
 * ShopTests.settle waits for loading to finish, and then rows are counted and read. Results are
 * checked on the screen, in started intents and toasts, and in the backend store's shopOrders and
 * shopCollections tables. The refresh tests point UrlUtil.ROOT_URL at an unreachable address for
 * one pull and restore it afterwards.
 */
package com.cylalix.hxx.find;

import static com.cylalix.hxx.find.ShopTests.row;
import static com.cylalix.hxx.find.ShopTests.rows;
import static com.cylalix.hxx.find.ShopTests.settle;
import static com.cylalix.hxx.find.ShopTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.find.bean.OrderBean;
import com.cylalix.hxx.find.huischool.CourseSureOrderActivity;
import com.cylalix.hxx.find.huischool.HuiSchoolCourseMoreAvtivity;
import com.cylalix.hxx.find.huischool.HuiSchoolMainActivity;
import com.cylalix.hxx.find.huischool.MyCollectActivity;
import com.cylalix.hxx.find.huischool.MyCourseActivity;
import com.cylalix.hxx.find.huischool.MyOrderActivity;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.whtydown.DownloadPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** My orders, my collection, my courses, the shop home and its "more" menu. */
@RunWith(AppTestRunner.class)
public class MyShopTest {

	/** Orders the course at the stand-in as the detail screen does; orders made one after another. */
	private static String order(String courseId) throws Exception {
		// A 2 ms gap keeps consecutive orders apart in time, which fixes their list order: the
		// later of two unpaid orders is listed first.
		Thread.sleep(2);
		// The returned order_code is what the order rows show, so tests use it to tell rows apart.
		return TestSupport.gateway("create.order", "sessionId", ShopTests.session(), "orderName", "x",
				"orderPrice", "x", "relType", "1", "relId", courseId).getJSONObject("order").getString("order_code");
	}

	/** The order list of the tab that shows. */
	private static ListView orders(MyOrderActivity screen) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) screen.findViewById(R.id.tabs);
		// The pager keeps several tab pages as children. The first page whose list has rows is
		// taken as the tab that shows.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.listView);
			if (list.getAdapter() != null && list.getAdapter().getCount() > 0) {
				return list;
			}
		}
		// When every list is empty, the first page's list is returned, so a count still has a list
		// to read.
		return (ListView) pager.getChildAt(0).findViewById(R.id.listView);
	}

	/** Pulls the top of the list down and lets go, as a user refreshes it. */
	private static void pull(ListView list) {
		// Down at y 10, moved to y 900 and released there: a long downward drag from the top. The
		// list treats it as a refresh, as the row counts in the refresh tests show.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 900, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 900, 0));
	}

	/** Pulls the list while the server can't be reached. */
	private static void pullOffline(ListView list) throws Exception {
		String server = UrlUtil.ROOT_URL;
		// Nothing listens on loopback port 1, so the refresh request fails. The finally block
		// restores the address even if pulling throws, so later calls reach the server again.
		UrlUtil.ROOT_URL = "http://127.0.0.1:1/router";
		try {
			pull(list);
			settle();
		} finally {
			UrlUtil.ROOT_URL = server;
		}
	}

	private static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void ordersAreListedByStatusCancelledAndPaid() throws Exception {
		ShopTests.freshStudent();
		// Prices are given in hundredths: 4900 is shown as ¥49.00 and 5900 as ¥59.00. The third
		// course is free.
		String unpaid = order(ShopTests.freshCourse("4900"));
		String cancelled = order(ShopTests.freshCourse("5900"));
		order(ShopTests.freshCourse("0"));
		MyOrderActivity screen = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		settle();
		assertEquals("我的订单", text(screen.getWindow().getDecorView(), R.id.tv_title_name));
		// The first tab lists all three orders.
		assertEquals(3, rows(orders(screen)));

		screen.findViewById(R.id.ll_tab2).performClick();
		settle();
		ListView list = orders(screen);
		// The second tab holds the two priced orders, with the later one (¥59.00) first; the free
		// order is not among them.
		assertEquals(2, rows(list));
		View first = row(list, 0);
		assertEquals("订单号:" + cancelled, text(first, R.id.order_code));
		assertEquals("¥59.00", text(first, R.id.order_price));
		first.findViewById(R.id.order_cancel).performClick();
		settle();
		assertEquals(1, rows(orders(screen)));
		// Cancelling removes the row and stores pay_status "3", which the fourth tab shows as
		// 交易关闭.
		assertEquals("3", Store.str(Backend.shared().store.find("shopOrders", "order_code", cancelled), "pay_status"));

		screen.findViewById(R.id.ll_tab4).performClick();
		settle();
		assertEquals("交易关闭", text(row(orders(screen), 0), R.id.trade_finish));

		screen.findViewById(R.id.ll_tab2).performClick();
		settle();
		View open = row(orders(screen), 0);
		assertEquals("订单号:" + unpaid, text(open, R.id.order_code));
		// Paying an open order opens the confirmation screen, which shows that order's ¥49.00.
		open.findViewById(R.id.order_pay).performClick();
		CourseSureOrderActivity confirm = Robolectric.buildActivity(CourseSureOrderActivity.class,
				next(screen, CourseSureOrderActivity.class)).setup().get();
		settle();
		assertEquals("¥49.00", text(confirm.getWindow().getDecorView(), R.id.sell_price));
		assertEquals("¥49.00", text(confirm.getWindow().getDecorView(), R.id.sellview));
	}

	@Test
	public void loadingMoreOrdersFetchesTheNextPage() throws Exception {
		ShopTests.freshStudent();
		// Twelve orders are more than fit in the first page of ten.
		for (int i = 0; i < 12; i++) {
			order(ShopTests.freshCourse("100"));
		}
		MyOrderActivity screen = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		settle();
		assertEquals(10, rows(orders(screen)));
		screen.onLoad();
		settle();
		ListView list = orders(screen);
		Set<String> codes = new HashSet<>();
		for (int i = 0; i < rows(list); i++) {
			// Adapter positions count header views, so row i is read at i plus the header count.
			// Twelve distinct codes show that the second page repeated no order.
			codes.add(((OrderBean) list.getAdapter().getItem(i + list.getHeaderViewsCount())).getOrder_code());
		}
		assertEquals(12, rows(list));
		assertEquals(12, codes.size());
	}

	@Test
	public void collectionListsAndRemovesCourses() throws Exception {
		String accountId = ShopTests.freshStudent();
		String kept = ShopTests.freshCourse("100");
		String removed = ShopTests.freshCourse("100");
		TestSupport.gateway("course.collectionCourse", "sessionId", ShopTests.session(), "courseId", kept, "type", "1");
		// The 5 ms gap makes the second collection the latest, and it is listed first.
		Thread.sleep(5);
		TestSupport.gateway("course.collectionCourse", "sessionId", ShopTests.session(), "courseId", removed, "type", "1");
		MyCollectActivity screen = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		settle();
		final ListView list = (ListView) screen.findViewById(R.id.mAutoListView);
		assertEquals(2, rows(list));
		View latest = row(list, 0);
		assertEquals("测试课程" + removed, text(latest, R.id.tv_title));

		latest.findViewById(R.id.delete_btn).performClick();
		settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The row goes away only after the delete reply is handled, so the count is polled.
		TestSupport.waitFor(() -> rows(list) == 1);
		assertEquals(1, Backend.shared().store.all("shopCollections", "accountId", accountId).size());

		// Tapping the remaining row opens the course detail for that course.
		row(list, 0).findViewById(R.id.main).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(kept, next(screen, com.cylalix.hxx.find.huischool.HuiSchoolCoursesDetailActivity.class)
				.getStringExtra("COURSE_ID"));
	}

	@Test
	public void myCoursesShowProgress() throws Exception {
		// A seeded account with study progress is used instead of a fresh student.
		TestSupport.login("13800000001", "123456");
		MyCourseActivity screen = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
		settle();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		assertTrue(rows(list) >= 2);
		int hc01 = -1;
		for (int i = 0; i < rows(list); i++) {
			if ("七年级数学同步精讲（上）".equals(text(row(list, i), R.id.tv_title))) {
				hc01 = i;
			}
		}
		assertEquals("已学习2/5课", text(row(list, hc01), R.id.tv_video_count));
		// The course listed just before the found one is one not yet started, so this depends on
		// the seeded order.
		assertEquals("未开始学习", text(row(list, hc01 - 1), R.id.tv_video_count));
	}

	@Test
	public void aFailedRefreshOfMyCoursesCanBePulledAgainAndRepeatsNoPage() throws Exception {
		twelveCoursesBought();
		MyCourseActivity screen = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
		// onLoad acts as the list's load-more, used to fetch the second page.
		failedRefreshRepeatsNoPage((ListView) screen.findViewById(R.id.listView), screen::onLoad);
	}

	@Test
	public void aFailedRefreshOfTheShopHomeCanBePulledAgainAndRepeatsNoPage() throws Exception {
		twelveCoursesBought();
		HuiSchoolMainActivity home = Robolectric.buildActivity(HuiSchoolMainActivity.class).setup().get();
		failedRefreshRepeatsNoPage((ListView) home.findViewById(R.id.listView), home::onLoad);
	}

	private static void twelveCoursesBought() throws Exception {
		ShopTests.freshStudent();
		for (int i = 0; i < 12; i++) {
			order(ShopTests.freshCourse("0"));
		}
	}

	/** Both pages of the bought courses shown, a pull that can't reach the server, a load-more, a pull that can. */
	private static void failedRefreshRepeatsNoPage(ListView list, Runnable loadMore) throws Exception {
		settle();
		loadMore.run();
		settle();
		// Both pages are shown: 10 plus 2 rows.
		assertEquals(12, rows(list));

		pullOffline(list);
		loadMore.run();
		settle();
		// After the failed pull, load-more must not append the second page again, so the count
		// stays 12.
		assertEquals(12, rows(list));
		pull(list);
		settle();
		// A refresh that reaches the server starts over with only the first page of ten.
		assertEquals(10, rows(list));
	}

	@Test
	public void shopHomeAndMoreMenuLeadToTheirScreens() throws Exception {
		// Logged out, the home shows its login prompt and hides the course part.
		HStudyApplication.isLogin = false;
		HuiSchoolMainActivity home = Robolectric.buildActivity(HuiSchoolMainActivity.class).setup().get();
		assertEquals("慧学堂", text(home.getWindow().getDecorView(), R.id.tv_title_name));
		assertEquals(View.VISIBLE, home.findViewById(R.id.huischool_login).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.huischool).getVisibility());

		ShopTests.freshStudent();
		// Orders the free course c10 straight away, so the home lists one bought course that has
		// not been started.
		TestSupport.gateway("create.order", "sessionId", ShopTests.session(), "orderName", "x", "orderPrice", "0",
				"relType", "1", "relId", "c10");
		home = Robolectric.buildActivity(HuiSchoolMainActivity.class).setup().get();
		settle();
		ListView mine = (ListView) home.findViewById(R.id.listView);
		assertEquals(1, rows(mine));
		assertEquals("八年级物理运动和力", text(row(mine, 0), R.id.tv_title));
		assertEquals("未开始学习", text(row(mine, 0), R.id.tv_video_count));
		home.findViewById(R.id.my_download).performClick();
		next(home, DownloadPage.class);
		home.findViewById(R.id.my_booking).performClick();
		next(home, MyOrderActivity.class);

		HuiSchoolCourseMoreAvtivity more = Robolectric.buildActivity(HuiSchoolCourseMoreAvtivity.class).setup().get();
		more.findViewById(R.id.my_download).performClick();
		// The download entry of the more menu shows a toast and closes the menu. A new menu is
		// then built, because this one has finished.
		assertEquals("该模块正在开发中", ShadowToast.getTextOfLatestToast());
		assertTrue(more.isFinishing());
		more = Robolectric.buildActivity(HuiSchoolCourseMoreAvtivity.class).setup().get();
		more.findViewById(R.id.my_course).performClick();
		next(more, MyCourseActivity.class);
		assertTrue(more.isFinishing());
	}
}
