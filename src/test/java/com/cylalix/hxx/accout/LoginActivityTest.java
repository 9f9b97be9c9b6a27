/*
 * Tests LoginActivity as opened from the drawer, with a MainActivity already open for another
 * user. A plain login must finish the screen, broadcast success and put the new user's name in the
 * drawer and their session in the app's bean. A first edu-cloud login for an account flagged
 * needsInfo goes through LoginAddInfoActivity to add a phone before the login completes. A wrong
 * code keeps that screen open.
 */
package com.cylalix.hxx.accout;

import static com.cylalix.hxx.accout.AccountTestSupport.broadcastSent;
import static com.cylalix.hxx.accout.AccountTestSupport.click;
import static com.cylalix.hxx.accout.AccountTestSupport.freshPhone;
import static com.cylalix.hxx.accout.AccountTestSupport.type;
import static com.cylalix.hxx.accout.AccountTestSupport.waitForCode;
import static com.cylalix.hxx.accout.AccountTestSupport.waitForStarted;
import static com.cylalix.hxx.accout.AccountTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import backend.Backend;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.fragment.MainTests;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Log in from the drawer, and complete a first edu-cloud login. */
@RunWith(AppTestRunner.class)
public class LoginActivityTest {

	@Before
	public void loggedOut() {
		HStudyApplication.isLogin = false;
	}

	/**
	 * The screen is built without an intent, filled with the account and password, and then the
	 * login button is clicked.
	 */
	private LoginActivity login(String account, String password) throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(activity, R.id.et_account, account);
		type(activity, R.id.et_pwd, password);
		click(activity, R.id.btn_login);
		return activity;
	}

	@Test
	public void drawerLoginKeepsTheNewUserForTheDrawerAndTheNextCalls() throws Exception {
		// A first user is logged in so the drawer already shows someone, and the login that
		// follows must replace that user.
		AccountTestSupport.loginFresh(AccountTestSupport.addStudent(freshPhone(), "123456"));
		MainActivity main = MainTests.open();
		// The test expects this account to log in with 123456 without any further steps.
		final LoginActivity activity = login("13800000001", "123456");

		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertTrue(HStudyApplication.isLogin);
		assertTrue(broadcastSent("action.loginsuccess"));
		// No activity may be started: a plain login closes itself and returns to the drawer.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("123456", PreferenceUtils.getInstance().getSettingStr("pwd", ""));
		assertEquals("张三", MainTests.text(main.getWindow().getDecorView(), R.id.tv_login_name));
		String sessionId = AamUserBeanUtils.getInstance().getAamUserBean().getSessionId();
		// The name is checked both in the drawer and on the server's user for the bean's session
		// id. This shows the app switched its session, not just the label.
		assertEquals("张三", Backend.shared().accounts.user(sessionId).get("name").getAsString());
	}

	@Test
	public void firstEduCloudLoginFromTheDrawerOverAnEndedSessionAddsPhoneThenLogsIn() throws Exception {
		String ended = AccountTestSupport.loginFresh(AccountTestSupport.addStudent(freshPhone(), "123456"));
		MainActivity main = MainTests.open();
		// The first session is ended on the server before the second login, so any later call the
		// app makes with it fails.
		TestSupport.gateway("account.loginout", "sessionId", ended);
		// The login name is hb plus a fresh phone, the phone field is empty and needsInfo is true.
		// This is the account state that must send the login to the add-info screen.
		JsonObject user = AccountTestSupport.addStudent("hb" + freshPhone(), "654321");
		user.addProperty("phone", "");
		user.addProperty("needsInfo", true);
		final LoginActivity activity = login(user.get("loginname").getAsString(), "654321");

		Intent next = waitForStarted(activity);
		assertEquals(LoginAddInfoActivity.class.getName(), next.getComponent().getClassName());
		LoginAddInfoActivity addInfo = Robolectric.buildActivity(LoginAddInfoActivity.class, next).setup().get();
		String phone = freshPhone();
		type(addInfo, R.id.et_phonenumber, phone);
		click(addInfo, R.id.btn_getcode);
		type(addInfo, R.id.et_code, waitForCode(phone));
		click(addInfo, R.id.btn_ok);

		waitForToast("补充信息成功!");
		assertTrue(addInfo.isFinishing());
		// Robolectric does not pass results between activities, so the add-info screen's result is
		// handed back to the login screen by hand.
		shadowOf(activity).receiveResult(next, Activity.RESULT_OK, shadowOf(addInfo).getResultIntent());
		TestSupport.waitFor(() -> activity.isFinishing());
		final int[] rounds = {0};
		// 21 idle rounds let late replies run. After that, no activity may have been started from
		// the application and the drawer must still be open.
		TestSupport.waitFor(() -> ++rounds[0] > 20);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(main.isFinishing());
		assertTrue(HStudyApplication.isLogin);
		assertEquals(user.get("name").getAsString(), MainTests.text(main.getWindow().getDecorView(), R.id.tv_login_name));
		assertEquals(phone, user.get("phone").getAsString());
		assertFalse(user.get("needsInfo").getAsBoolean());
		// This is an identity comparison: the session the app keeps must belong to this very user
		// object.
		assertTrue(Backend.shared().accounts.user(AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()) == user);
	}

	@Test
	public void wrongCodeShowsServerMessage() throws Exception {
		JsonObject user = AccountTestSupport.addStudent("hb" + freshPhone(), "654321");
		user.addProperty("needsInfo", true);
		// The extras are built by hand under the names the screen reads, so the screen is opened
		// directly without a login first.
		Intent intent = new Intent()
				.putExtra("USESSIONID", "u" + user.get("accountId").getAsString())
				.putExtra("PERSIONID", user.get("personId").getAsString())
				.putExtra("AAMACCOUNT", user.get("loginname").getAsString());
		LoginAddInfoActivity addInfo = Robolectric.buildActivity(LoginAddInfoActivity.class, intent).setup().get();
		type(addInfo, R.id.et_phonenumber, freshPhone());
		// This code was never sent, so the server must reject it and the screen must stay open.
		type(addInfo, R.id.et_code, "000000x");
		click(addInfo, R.id.btn_ok);

		waitForToast("验证码错误");
		assertFalse(addInfo.isFinishing());
	}
}
