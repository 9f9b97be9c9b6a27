/*
 * Logs out from the main screen's drawer and checks that the session ends on both sides. A fresh
 * student is logged in first, so no other test's account is touched. Then the test taps quit,
 * confirms the dialog, and expects the login screen. Finally it waits until the backend no longer
 * knows the session and the stored user JSON is empty.
 */
package com.cylalix.hxx.accout;

import static com.cylalix.hxx.accout.AccountTestSupport.click;
import static com.cylalix.hxx.accout.AccountTestSupport.freshPhone;
import static com.cylalix.hxx.accout.AccountTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import backend.Backend;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Log out from the drawer. */
@RunWith(AppTestRunner.class)
public class LogoutTest {

	@Test
	public void quitEndsTheSessionAndOpensLogin() throws Exception {
		// loginFresh logs the new student in and returns the session id, which is used later to
		// check that the backend dropped it.
		final String sessionId = AccountTestSupport.loginFresh(AccountTestSupport.addStudent(freshPhone(), "123456"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.rly_quit);
		// The quit tap only shows a confirmation dialog; the test confirms it with its tv_ok
		// button.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();

		Intent next = waitForStarted(main);
		assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		// The server session and the stored "aamUserJson" may be cleared after the login screen
		// starts, so the test polls until both are gone.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Backend.shared().accounts.user(sessionId) == null
						&& PreferenceUtils.getInstance().getSettingStr("aamUserJson", "").isEmpty();
			}
		});
		assertFalse(HStudyApplication.isLogin);
	}
}
