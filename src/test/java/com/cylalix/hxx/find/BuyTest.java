/*
 * Buys courses from the detail screen as a fresh student and checks both the UI and the shopOrders
 * records. A course priced "0" is bought with one tap. A course priced "4900" opens
 * CourseSureOrderActivity, whose pay button goes through PayTask. settle() follows each tap so
 * pending work finishes before views or the store are read.
 */
package com.cylalix.hxx.find;

import static com.cylalix.hxx.find.ShopTests.settle;
import static com.cylalix.hxx.find.ShopTests.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import backend.Backend;
import backend.Store;

import com.alipay.sdk.app.PayTask;
import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.find.huischool.CourseSureOrderActivity;
import com.cylalix.hxx.find.huischool.HuiSchoolCoursesDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Buying a course: a free one at once, a paid one through the order screen and Alipay. */
@RunWith(AppTestRunner.class)
public class BuyTest {

	@Test
	public void aFreeCourseIsBoughtAtOnce() throws Exception {
		String accountId = ShopTests.freshStudent();
		// The price is given in cents, as the checks below show: "4900" appears as ¥49.00. A price
		// of "0" skips the order screen entirely.
		String courseId = ShopTests.freshCourse("0");
		HuiSchoolCoursesDetailActivity detail = CourseDetailTest.open(courseId);
		View screen = CourseDetailTest.screen(detail);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sell_layout).getVisibility());

		screen.findViewById(R.id.studybtn).performClick();
		TestSupport.waitFor(() -> "购买课程成功".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		// After the purchase the sell layout is hidden, so the buy button is no longer offered.
		assertEquals(View.GONE, screen.findViewById(R.id.sell_layout).getVisibility());
		JsonObject order = Backend.shared().store.find("shopOrders", "course_id", courseId);
		assertEquals(accountId, Store.str(order, "accountId"));
		// pay_status "2" marks the completed free purchase. The failed payment below leaves "0".
		assertEquals("2", Store.str(order, "pay_status"));
	}

	@Test
	public void aPaidCourseGoesToTheOrderAndAlipayAnswersUnpaidUnlessPaid() throws Exception {
		ShopTests.freshStudent();
		String courseId = ShopTests.freshCourse("4900");
		HuiSchoolCoursesDetailActivity detail = CourseDetailTest.open(courseId);
		CourseDetailTest.screen(detail).findViewById(R.id.studybtn).performClick();
		settle();
		Intent confirm = shadowOf(detail).getNextStartedActivity();
		assertEquals(CourseSureOrderActivity.class.getName(), confirm.getComponent().getClassName());

		// The intent captured from the detail screen is passed directly into the new activity, so
		// the order screen receives the extras the app sent.
		CourseSureOrderActivity order = Robolectric.buildActivity(CourseSureOrderActivity.class, confirm).setup().get();
		settle();
		View screen = order.getWindow().getDecorView();
		assertEquals("测试课程" + courseId, text(screen, R.id.tv_title));
		assertEquals("购买后365天内有效", text(screen, R.id.tv_userlife));
		assertEquals("¥49.00", text(screen, R.id.sell_price));
		assertEquals("¥49.00", text(screen, R.id.sellview));
		// There is no discount, so the total ¥49.00 equals the price.
		assertEquals("¥0.00", text(screen, R.id.preferential_price));

		screen.findViewById(R.id.paybtn).performClick();
		// Before any result is set on PayTask, the payment reports failure and the order stays
		// unpaid with status "0".
		TestSupport.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", Store.str(Backend.shared().store.find("shopOrders", "course_id", courseId), "pay_status"));

		// The "9000" result is set before the second click so that this payment reports success.
		PayTask.setNextResult("9000");
		screen.findViewById(R.id.paybtn).performClick();
		TestSupport.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
