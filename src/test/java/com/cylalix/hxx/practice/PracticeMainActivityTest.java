/*
 * Drives the old practice home under Robolectric. One test logs in a seeded account and waits for
 * the totals to arrive. It then follows the intelligent-practice click through the subject picker
 * to the intent that starts PracticeDoActivity. The other test runs as a guest and checks that the
 * same click leads to LoginActivity instead. Every result is read from views or from the shadow's
 * queue of started activities, so the assertions depend on the clicks happening in the order
 * written.
 */
package com.cylalix.hxx.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.accout.LoginActivity;
import com.cylalix.hxx.more.bean.AccountInformationBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The old practice home with the user's totals, and the intelligent practice of a chosen subject. */
@RunWith(AppTestRunner.class)
public class PracticeMainActivityTest {

	@Test
	public void homeShowsTotalsAndStartsIntelligentPracticeOfTheChosenSubject() throws Exception {
		TestSupport.login("13800000001", "123456");
		final PracticeMainActivity main = Robolectric.buildActivity(PracticeMainActivity.class).setup().get();
		final TextView total = (TextView) main.findViewById(R.id.total_count);
		// The totals arrive after setup, so the test polls until the total reads 28 before
		// checking the other fields, which could otherwise still be unfilled.
		TestSupport.waitFor(() -> "28".equals(total.getText().toString()));
		assertEquals("0", ((TextView) main.findViewById(R.id.today_count)).getText().toString());
		assertEquals("82%", ((TextView) main.findViewById(R.id.right_rate)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.login_layout).getVisibility());

		main.findViewById(R.id.intelligence_practice).performClick();
		// The subject choices appear in a window of their own, which is why PracticeTests.text
		// searches every window and not just the activity.
		TestSupport.waitFor(() -> PracticeTests.text("数学") != null);
		assertNotNull(PracticeTests.text("语文"));
		PracticeTests.text("数学").performClick();

		// getNextStartedActivity removes the intent from the queue, so this is the one started by
		// the subject click.
		Intent practice = shadowOf(main).getNextStartedActivity();
		assertEquals(PracticeDoActivity.class.getName(), practice.getComponent().getClassName());
		// A value of 4 is expected here, while the chapter practice in
		// SynchronousGradeActivityTest expects 3.
		assertEquals(4, practice.getIntExtra("EXERCISE_TYPE", 0));
		assertEquals("2", ((AccountInformationBean) practice.getSerializableExtra("SUBJECTBEAN")).getSubjectId());
	}

	@Test
	public void guestIsSentToLogInForIntelligentPractice() throws Exception {
		// The static flag is cleared before the activity is built, so setup sees a guest and shows
		// the login layout.
		HStudyApplication.isLogin = false;
		PracticeMainActivity main = Robolectric.buildActivity(PracticeMainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.practice_detail_layout).getVisibility());

		main.findViewById(R.id.intelligence_practice).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The static isFresh flag must be set once the guest has been sent to log in.
		assertEquals(true, PracticeMainActivity.isFresh);
	}
}
