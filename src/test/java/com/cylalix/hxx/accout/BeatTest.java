/*
 * Tests the session keep-alive. startBeat has BeatUtils set a repeating alarm and checks its
 * interval, and the test then fires the alarm's PendingIntent by hand. If the session was ended on
 * the server first, the app must start the login screen from the application, clear isLogin,
 * broadcast a logout and finish the main screen. With a live session, none of that may happen.
 */
package com.cylalix.hxx.accout;

import static com.cylalix.hxx.accout.AccountTestSupport.broadcastSent;
import static com.cylalix.hxx.accout.AccountTestSupport.freshPhone;
import static com.cylalix.hxx.accout.AccountTestSupport.waitForStartedFromApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.fragment.MainTests;
import com.cylalix.hxx.utils.BeatUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Callable;

/** The session keep-alive; a dead session logs the user out to the login screen. */
@RunWith(AppTestRunner.class)
public class BeatTest {

	@After
	public void stop() {
		// The beat is stopped after each test so an alarm set here does not stay scheduled into
		// the next test.
		BeatUtils.stopBeat(RuntimeEnvironment.getApplication());
	}

	private static ShadowAlarmManager.ScheduledAlarm startBeat() {
		Context app = RuntimeEnvironment.getApplication();
		BeatUtils.startBeat(app);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm beat = alarms.peekNextScheduledAlarm();
		// 15 * 60 * 1000 is 900000 ms, so the beat repeats every 15 minutes.
		assertEquals(15 * 60 * 1000, beat.interval);
		return beat;
	}

	@Test
	public void deadSessionLogsOut() throws Exception {
		String sessionId = AccountTestSupport.loginFresh(AccountTestSupport.addStudent(freshPhone(), "123456"));
		MainActivity main = MainTests.open();
		ShadowAlarmManager.ScheduledAlarm beat = startBeat();
		// Ending the session on the server before the beat fires is what makes the beat's check
		// fail.
		TestSupport.gateway("account.loginout", "sessionId", sessionId);

		// The PendingIntent is sent by hand so the beat runs now instead of after the interval.
		beat.operation.send();

		Intent next = waitForStartedFromApp();
		assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
		// The login screen is started from the application context, so FLAG_ACTIVITY_NEW_TASK must
		// be set on the intent.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(HStudyApplication.isLogin);
		assertTrue(broadcastSent("action.logout"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void liveSessionStaysLoggedIn() throws Exception {
		AccountTestSupport.loginFresh(AccountTestSupport.addStudent(freshPhone(), "123456"));
		ShadowAlarmManager.ScheduledAlarm beat = startBeat();

		beat.operation.send();
		// There is nothing to wait for here, so the condition counts 21 looper rounds, about one
		// second. This gives the beat's reply time to arrive before the negative checks below.
		final int[] rounds = {0};
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ++rounds[0] > 20;
			}
		});

		assertTrue(HStudyApplication.isLogin);
		assertFalse(broadcastSent("action.logout"));
	}
}
