/*
 * Tests that SplashActivity's 2 s timer and its start button both open LoginNewActivity and finish
 * the splash. Pressing the button or leaving before the timer fires cancels the timer, so no
 * second or late login screen opens. The activities are only created, and the late cases are
 * checked by sleeping past the timer and idling the main looper.
 */
package com.cylalix.hxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cylalix.hxx.accout.LoginNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** The start chain: the splash opens the login screen. */
@RunWith(AppTestRunner.class)
public class SplashActivityTest {

	@Test
	public void timerOpensLogin() throws Exception {
		// created only: the 2 s timer starts at the end of onCreate, and a first setup() in a JVM can take longer
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		// Nothing has started straight after creation; the timer is still pending.
		assertNull(shadowOf(splash).peekNextStartedActivity());

		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(splash).peekNextStartedActivity() != null;
			}
		});
		// Takes the intent off the queue, so a later empty check means nothing else started.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void startButtonOpensLoginAtOnce() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		splash.findViewById(R.id.start).performClick();

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// the cancelled timer opens no second login screen
		Thread.sleep(2500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void leavingBeforeTheTimerOpensNothing() throws Exception {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
		SplashActivity splash = controller.get();
		splash.onBackPressed();
		// Back is pressed and the activity destroyed before the timer fires, so a still-scheduled
		// timer would start an activity during the idle below.
		controller.destroy();

		Thread.sleep(2500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
