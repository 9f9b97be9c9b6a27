/*
 * Account helpers. freshPhone and addStudent create users in the shared Backend store, and
 * loginFresh logs them in through TestSupport.login. type sets a view's text, and click waits
 * before tapping. The wait helpers rely on TestSupport.waitFor idling the main looper until a
 * code, a toast or a started activity appears. The helpers that return an intent take it off the
 * shadow's queue, so a second call waits for the next start.
 */
package com.cylalix.hxx.accout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import backend.Backend;

import com.cylalix.hxx.TestSupport;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** What the account tests share: fresh users at the stand-in, typing, clicking and waiting for what the user sees. */
final class AccountTestSupport {

	/**
	 * The counter is seeded from the clock so separate runs start from different numbers. The
	 * AtomicInteger keeps numbers unique within a run, even across threads.
	 */
	private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 1000000));

	private AccountTestSupport() {
	}

	/** A phone number no seeded or earlier user has. */
	static String freshPhone() {
		// The counter is reduced mod 100000000 and padded to eight digits, which always gives 11
		// digits. A counter of 1234 gives 13900001234.
		return String.format("139%08d", NEXT.incrementAndGet() % 100000000);
	}

	/** Adds a student of 光谷第一中学 七年级(1)班 at the stand-in, so a test may change it freely. */
	static JsonObject addStudent(String phone, String password) {
		Backend backend = Backend.shared();
		JsonObject user = new JsonObject();
		// personId and examNo are built from nextId. The name uses the id's last two characters,
		// so an id of 1017 gives a name ending in 17, and an id shorter than two characters would
		// throw.
		String id = backend.store.nextId();
		user.addProperty("accountId", id);
		user.addProperty("personId", "p" + id);
		user.addProperty("type", "student");
		user.addProperty("loginname", phone);
		user.addProperty("phone", phone);
		user.addProperty("password", password);
		user.addProperty("name", "测试" + id.substring(id.length() - 2));
		user.addProperty("grade", "7");
		user.addProperty("gradeName", "七年级");
		user.addProperty("periodId", "2");
		user.addProperty("school", "s001");
		user.addProperty("schoolName", "光谷第一中学");
		user.addProperty("classId", "c701");
		user.addProperty("className", "七年级(1)班");
		user.addProperty("examNo", "2023" + id);
		user.addProperty("platformCode", "420000");
		// An empty aamAccount means no school account is bound, which is the state the binding
		// tests start from.
		user.addProperty("aamAccount", "");
		user.addProperty("usericon", "");
		// The stored object is the same one returned, so a test can edit it in place and later
		// read the changes the server made.
		backend.store.add("users", user);
		return user;
	}

	/** A fresh student, logged in as the app's login leaves it; returns the session id. */
	static String loginFresh(JsonObject user) throws Exception {
		return TestSupport.login(user.get("loginname").getAsString(), user.get("password").getAsString());
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Clicks a view; xUtils drops a click that comes less than 300 ms after the one before, as a double tap. */
	static void click(Activity activity, int id) throws InterruptedException {
		// 350 ms clears the 300 ms window with some margin. Without the sleep, a second click in
		// the same test could be dropped, and the wait that follows would time out.
		Thread.sleep(350);
		activity.findViewById(id).performClick();
	}

	/** Waits until the stand-in has sent a verification code to the phone and returns it. */
	static String waitForCode(final String phone) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Backend.shared().accounts.codeSentTo(phone) != null;
			}
		});
		// The code is read again once the condition holds, not kept from inside the condition.
		return Backend.shared().accounts.codeSentTo(phone);
	}

	/** Waits until a toast with this text is shown. */
	static void waitForToast(final String text) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Waits until the activity starts another one and returns its intent. */
	static Intent waitForStarted(final Activity activity) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the intent queued so that getNextStartedActivity below takes the
				// same one.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits until something starts an activity from the application (a receiver or a manager) and returns its intent. */
	static Intent waitForStartedFromApp() throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// This is the application's own start queue, separate from any activity's, so
				// starts made from a receiver or manager show up here.
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Whether the app has sent a broadcast with this action. */
	static boolean broadcastSent(String action) {
		// Every broadcast sent since the application was created is scanned, so one sent earlier
		// in the same test also counts.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}
}
