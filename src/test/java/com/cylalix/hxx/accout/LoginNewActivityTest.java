/*
 * Drives the login screen under Robolectric against the in-process Backend and checks where each
 * login ends up. Every test starts logged out because of loggedOut(). Each test then types an
 * account and password through login() and waits for the next activity or a toast. Seeded accounts
 * pick the path: 13800000001 is a student with password 123456, 13800000002 goes to the teacher
 * screen, and 13800000004 gets a platform choice. Backend.shared() is one store for all tests, so
 * a test that adds data, like the forced client version, removes it again in a finally block.
 */
package com.cylalix.hxx.accout;

import static com.cylalix.hxx.accout.AccountTestSupport.click;
import static com.cylalix.hxx.accout.AccountTestSupport.type;
import static com.cylalix.hxx.accout.AccountTestSupport.waitForStarted;
import static com.cylalix.hxx.accout.AccountTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import backend.Backend;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.fragment.AppUpdateActivity;
import com.cylalix.hxx.teacher.TeacherMainActivity;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's login screen (opened by the splash, logout and session expiry). */
@RunWith(AppTestRunner.class)
public class LoginNewActivityTest {

	/**
	 * Runs before every test: the login flow writes both the user bean and
	 * HStudyApplication.isLogin, so resetting them stops a test from inheriting the previous
	 * test's session.
	 */
	@Before
	public void loggedOut() {
		AamUserBeanUtils.getInstance().setAamUserBean();
		HStudyApplication.isLogin = false;
	}

	/**
	 * Builds a new, fully set-up login activity, fills both fields and taps login, then returns at
	 * once. The reply comes later, so callers must follow with waitForStarted or waitForToast
	 * before asserting.
	 */
	private LoginNewActivity login(String account, String password) throws Exception {
		LoginNewActivity activity = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
		type(activity, R.id.et_account, account);
		type(activity, R.id.et_pwd, password);
		click(activity, R.id.btn_login);
		return activity;
	}

	@Test
	public void loginKeepsProfileChecksVersionAndOpensMain() throws Exception {
		LoginNewActivity activity = login("13800000001", "123456");

		// waitForStarted blocks until the activity has started another one and returns that
		// intent; the started screen itself is not built.
		Intent next = waitForStarted(activity);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertTrue(HStudyApplication.isLogin);
		assertEquals("张三", AamUserBeanUtils.getInstance().getAamUserBean().getName());
		assertEquals("s001", AamUserBeanUtils.getInstance().getAamUserBean().getOrgaid());
		// The session id the client kept must resolve on the backend to the same user, which shows
		// the client stored the session the server issued and not a stale one.
		String sessionId = AamUserBeanUtils.getInstance().getAamUserBean().getSessionId();
		assertEquals("张三", Backend.shared().accounts.user(sessionId).get("name").getAsString());
		// the seeded newest client (vcod 2) is newer than this build (versionCode 1), not forced
		assertTrue(PreferenceUtils.getInstance().getSettingBool("updateTip", false));
		// The version details are kept in preferences as a JSON string; the download url must sit
		// under the backend's /appupdate/ path.
		JSONObject versionInfo = new JSONObject(PreferenceUtils.getInstance().getSettingStr("versionInfo", ""));
		assertEquals("1.1", versionInfo.getString("vnum"));
		assertTrue(versionInfo.getString("url").startsWith(Backend.shared().url() + "/appupdate/"));
	}

	@Test
	public void firstEduCloudLoginAddsInfoThenOpensMain() throws Exception {
		// A fresh account is used so the needsInfo flag cannot change how the shared seeded
		// accounts log in.
		JsonObject user = AccountTestSupport.addStudent(AccountTestSupport.freshPhone(), "654321");
		user.addProperty("needsInfo", true);
		LoginNewActivity activity = login(user.get("loginname").getAsString(), "654321");
		Intent addInfoIntent = waitForStarted(activity);
		// Robolectric does not launch started activities, so the add-info screen is built from the
		// intent the login screen sent.
		LoginAddInfoActivity addInfo = Robolectric.buildActivity(LoginAddInfoActivity.class, addInfoIntent).setup().get();
		String phone = user.get("phone").getAsString();
		type(addInfo, R.id.et_phonenumber, phone);
		click(addInfo, R.id.btn_getcode);
		// waitForCode returns the code the backend issued for that phone after btn_getcode asked
		// for one.
		type(addInfo, R.id.et_code, AccountTestSupport.waitForCode(phone));
		click(addInfo, R.id.btn_ok);
		waitForToast("补充信息成功!");

		// Passes the add-info screen's result back to the login screen as onActivityResult would;
		// only after this does login go on to the main screen.
		shadowOf(activity).receiveResult(addInfoIntent, Activity.RESULT_OK, shadowOf(addInfo).getResultIntent());
		assertEquals(MainActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
		assertEquals(user.get("name").getAsString(), AamUserBeanUtils.getInstance().getAamUserBean().getName());
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		// Right account, wrong password: the toast must carry the server's error text, and the
		// login screen must stay open with isLogin still false.
		LoginNewActivity activity = login("13800000001", "654321");

		waitForToast("用户名或密码错误");
		assertFalse(activity.isFinishing());
		assertFalse(HStudyApplication.isLogin);
	}

	@Test
	public void forcedUpdateOpensUpdateScreenInsteadOfMain() throws Exception {
		// A client version marked forced, with vcod 3, newer than the seeded vcod 2 named in the
		// first test.
		JsonObject forced = new JsonObject();
		forced.addProperty("cod", "1");
		forced.addProperty("forced", "1");
		forced.addProperty("name", "慧学习");
		forced.addProperty("vcod", "3");
		forced.addProperty("vnum", "2.0");
		forced.addProperty("file", "hxx_2.0.apk");
		// Added to the shared store; the finally block removes it so later tests see only the
		// seeded versions.
		Backend.shared().store.add("clientVersions", forced);
		try {
			LoginNewActivity activity = login("13800000001", "123456");

			Intent next = waitForStarted(activity);
			assertEquals(AppUpdateActivity.class.getName(), next.getComponent().getClassName());
			// Unlike a normal login, the login screen is not finished and stays held in the static
			// LoginNewActivity.loginactivity.
			assertFalse(activity.isFinishing());
			assertEquals(activity, LoginNewActivity.loginactivity);
			AppUpdateActivity update = Robolectric.buildActivity(AppUpdateActivity.class, next).setup().get();
			// On a forced update the close button is hidden, so the update screen cannot be
			// dismissed.
			assertEquals(View.GONE, update.findViewById(R.id.close_btn).getVisibility());
		} finally {
			Backend.shared().store.remove("clientVersions", forced);
		}
	}

	@Test
	public void accountOnTwoPlatformsChoosesOneThenLogsIn() throws Exception {
		LoginNewActivity activity = login("13800000004", "123456");

		// A one-element array holds the popup because the anonymous Callable can only capture
		// effectively final locals.
		final PopupWindow[] popup = new PopupWindow[1];
		com.cylalix.hxx.TestSupport.waitFor(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The platform popup appears only after the login reply arrives, so the test polls
				// for the latest popup until it is showing.
				popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return popup[0] != null && popup[0].isShowing();
			}
		});
		popup[0].getContentView().findViewById(R.id.confirm).performClick();

		Intent next = waitForStarted(activity);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The server-side session behind the client's session id records the platform that was
		// confirmed.
		assertEquals("420000", Backend.shared().accounts
				.user(AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()).get("platformCode").getAsString());
	}

	@Test
	public void teacherGoesToTeacherScreen() throws Exception {
		LoginNewActivity activity = login("13800000002", "123456");

		Intent next = waitForStarted(activity);
		assertEquals(TeacherMainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void registerLinkLoadsGradesAndSchoolsThenOpensRegistration() throws Exception {
		// No login this time: only the register link is tapped.
		LoginNewActivity activity = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
		click(activity, R.id.btn_register);

		Intent next = waitForStarted(activity);
		assertEquals(RegistrationMessageActivity.class.getName(), next.getComponent().getClassName());
		// Before opening registration, the login screen fetched grades and schools and stored them
		// in the local database; the seeded data has three of each.
		assertEquals(3, HxxLocalDatabase.getInstence(activity).getClassBean().size());
		assertEquals(3, HxxLocalDatabase.getInstence(activity).getSchoolBean().size());
	}
}
