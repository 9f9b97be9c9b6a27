/*
 * Runs the notebook's account screens end to end against the shared backend store: phone login,
 * edu-cloud login, registration, password reset, password change and e-mail change. Each case
 * types into EditTexts by id and clicks a button. It then polls with TestSupport.waitFor for a
 * toast, a started activity or the screen finishing. Last, it checks both the backend record and
 * what ACache holds on the phone. Users come from NoteTests.freshPhoneUser, so every case gets its
 * own id and phone number and cases do not see each other's accounts.
 */
package com.cylalix.bluetooth.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import backend.Store;

import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.model.UserLoginRememberInfo;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.ui.ChangeEmailActivity;
import com.cylalix.bluetooth.note.ui.ChangePassActivity;
import com.cylalix.bluetooth.note.ui.LoginActivity;
import com.cylalix.bluetooth.note.ui.PenPairConnectionActivity;
import com.cylalix.bluetooth.note.ui.RegisterPhoneActivity;
import com.cylalix.bluetooth.note.ui.ResetPassActivity;
import com.cylalix.bluetooth.note.ui.SingleFlingBookActivity;
import com.cylalix.bluetooth.note.ui.TpLoginActivity;
import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The notebook's own login, edu-cloud login, register, reset, change password and e-mail. */
@RunWith(AppTestRunner.class)
public class NoteAccountTest {

	@Before
	public void grant() throws Exception {
		// Resets broadcast and pen state, then grants storage, location and phone-state
		// permissions before any screen is built.
		NoteTests.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * Sets the text directly with no key events; the cast fails if the id names a view that is not
	 * an EditText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Compares only with the latest toast, so a later toast with other text hides an earlier
	 * match.
	 */
	private static void waitForToast(final String text) throws Exception {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Each poll takes the next started intent off this activity's shadow; the first non-null one
	 * is returned.
	 */
	private static Intent waitForStart(final Activity a) throws Exception {
		final Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void phoneLoginWithABoundPenOpensTheShelf() throws Exception {
		// Giving the record a pen address selects the shelf over pairing, and the cached UserModel
		// must carry that same address.
		JsonObject user = NoteTests.freshPhoneUser("note789", "9C:7B:D2:00:11:22");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_phone, Store.str(user, "phone"));
		type(login, R.id.login_et_password, "note789");
		login.findViewById(R.id.button).performClick();

		// Login is asynchronous, so the started screen is polled for rather than read at once.
		assertEquals(SingleFlingBookActivity.class.getName(), waitForStart(login).getComponent().getClassName());
		UserModel cached = (UserModel) ACache.get(login).getAsObject("UserModel.key");
		assertEquals(Store.str(user, "userId"), cached.userId);
		assertEquals("9C:7B:D2:00:11:22", cached.penAddress);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		JsonObject user = NoteTests.freshPhoneUser("note789", "");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_phone, Store.str(user, "phone"));
		type(login, R.id.login_et_password, "note000");
		login.findViewById(R.id.button).performClick();

		// The toast text is the server's message for a bad password, passed through unchanged.
		waitForToast("账号或密码错误");
		UserLoginRememberInfo remembered = (UserLoginRememberInfo) ACache.get(login).getAsObject("UserLoginRememberInfo.key");
		// After a failed login the remembered password is cleared to an empty string, while a
		// record is still cached.
		assertEquals("", remembered.passwd);
	}

	@Test
	public void eduCloudLoginWithoutAPenGoesToPairing() throws Exception {
		// Uses a host-app account rather than a freshPhoneUser; the expected id p1003 and platform
		// code 420000 are what the backend returns for it.
		TpLoginActivity login = Robolectric.buildActivity(TpLoginActivity.class).setup().get();
		type(login, R.id.login_et_phone, "13800000003");
		type(login, R.id.login_et_password, "123456");
		login.findViewById(R.id.button).performClick();

		Intent next = waitForStart(login);
		assertEquals(PenPairConnectionActivity.class.getName(), next.getComponent().getClassName());
		UserModel cached = (UserModel) ACache.get(login).getAsObject("UserModel.key");
		assertEquals("p1003", cached.userId);
		assertEquals("420000", cached.userPlatformCode);
		// The edu-cloud login remembers its details under its own key,
		// tpUserLoginRememberInfo.key, not UserLoginRememberInfo.key.
		UserLoginRememberInfo remembered = (UserLoginRememberInfo) ACache.get(login).getAsObject("tpUserLoginRememberInfo.key");
		assertEquals("湖北教育云", remembered.platformName);
	}

	@Test
	public void registerWithTheTextedCode() throws Exception {
		// Takes a fresh number and swaps 137 for 136, for example 13700004322 becomes 13600004322,
		// so no notebook user with this phone exists yet.
		String phone = Store.str(NoteTests.freshPhoneUser("x", ""), "phone").replace("137", "136");
		RegisterPhoneActivity register = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
		type(register, R.id.login_et_phone, phone);
		register.findViewById(R.id.registerCode).performClick();
		// Waits for the code the backend stored for this phone in mnoteVerifyCodes, then types it
		// back as if read from the text message.
		TestSupport.waitFor(() -> NoteTests.store().find("mnoteVerifyCodes", "phone", phone) != null);
		String code = Store.str(NoteTests.store().find("mnoteVerifyCodes", "phone", phone), "code");

		type(register, R.id.login_et_code, code);
		type(register, R.id.login_et_password, "hello1");
		register.findViewById(R.id.register).performClick();

		waitForToast("注册成功");
		// A successful registration shows the toast and also closes the screen.
		assertTrue(register.isFinishing());
		JsonObject made = NoteTests.store().find("mnoteUsers", "phone", phone);
		// A plain phone registration is stored with platform code 9999999, the same code
		// freshPhoneUser uses.
		assertEquals("9999999", Store.str(made, "userPlatformCode"));
	}

	@Test
	public void registeringAnEduCloudPhoneOffersTheEduCloudLogin() throws Exception {
		RegisterPhoneActivity register = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
		// This phone belongs to an edu-cloud account, so registration is turned away with a dialog
		// that points to third-party login.
		type(register, R.id.login_et_phone, "13800000004");
		register.findViewById(R.id.registerCode).performClick();
		TestSupport.waitFor(() -> NoteTests.store().find("mnoteVerifyCodes", "phone", "13800000004") != null);
		type(register, R.id.login_et_code, Store.str(NoteTests.store().find("mnoteVerifyCodes", "phone", "13800000004"), "code"));
		type(register, R.id.login_et_password, "hello1");
		register.findViewById(R.id.register).performClick();

		// The refusal is a dialog, not a toast, so the message view is polled through
		// NoteTests.dialogText.
		TestSupport.waitFor(() -> NoteTests.dialogText(R.id.message) != null);
		assertTrue(NoteTests.dialogText(R.id.message).contains("第三方账号登录"));
		// No mnoteUsers record was created for the refused phone.
		assertEquals(null, NoteTests.store().find("mnoteUsers", "phone", "13800000004"));
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		JsonObject user = NoteTests.freshPhoneUser("old123", "");
		String phone = Store.str(user, "phone");
		ResetPassActivity reset = Robolectric.buildActivity(ResetPassActivity.class).setup().get();
		type(reset, R.id.userPhone, phone);
		reset.findViewById(R.id.registerCode).performClick();
		TestSupport.waitFor(() -> NoteTests.store().find("mnoteVerifyCodes", "phone", phone) != null);
		type(reset, R.id.login_et_code, Store.str(NoteTests.store().find("mnoteVerifyCodes", "phone", phone), "code"));
		type(reset, R.id.userNewPass, "new456");
		type(reset, R.id.userAgPass, "new456");
		reset.findViewById(R.id.button).performClick();

		waitForToast("设置成功");
		// The backend keeps a reset password as lower-case MD5 hex in passwordMd5, so the expected
		// value is hashed the same way.
		assertEquals(NoteTests.md5("new456"), Store.str(user, "passwordMd5"));
	}

	@Test
	public void changePasswordKeepsTheNewOneForAutoLogin() throws Exception {
		JsonObject user = NoteTests.freshPhoneUser("old123", "");
		NoteTests.signIn(user);
		ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
		type(change, R.id.userPass, "old123");
		// The new password differs from the old only in letter case, and it is accepted.
		type(change, R.id.userNewPass, "Old123");
		type(change, R.id.userAgPass, "Old123");
		change.findViewById(R.id.button).performClick();

		// Success here is seen as the screen finishing, not as a toast.
		TestSupport.waitFor(change::isFinishing);
		assertEquals(NoteTests.md5("Old123"), Store.str(user, "passwordMd5"));
		UserLoginRememberInfo remembered = (UserLoginRememberInfo) ACache.get(change).getAsObject("UserLoginRememberInfo.key");
		// The new password is remembered in plain form for auto login, under the phone login's
		// key.
		assertEquals("Old123", remembered.passwd);
	}

	@Test
	public void changePasswordWithAWrongCurrentOneIsRefused() throws Exception {
		JsonObject user = NoteTests.freshPhoneUser("old123", "");
		NoteTests.signIn(user);
		ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
		type(change, R.id.userPass, "bad123");
		type(change, R.id.userNewPass, "new123");
		type(change, R.id.userAgPass, "new123");
		change.findViewById(R.id.button).performClick();

		waitForToast("当前密码错误");
		assertEquals("old123", Store.str(user, "password"));
	}

	@Test
	public void changeEmail() throws Exception {
		JsonObject user = NoteTests.freshPhoneUser("old123", "");
		NoteTests.signIn(user);
		ChangeEmailActivity email = Robolectric.buildActivity(ChangeEmailActivity.class).setup().get();
		type(email, R.id.email_input, "lilei@example.com");
		email.findViewById(R.id.button).performClick();

		TestSupport.waitFor(email::isFinishing);
		// The backend record and the cached UserModel both get the new address, and the cached
		// model keeps its user id.
		assertEquals("lilei@example.com", Store.str(user, "email"));
		UserModel cached = (UserModel) ACache.get(email).getAsObject("UserModel.key");
		assertEquals("lilei@example.com", cached.userEmail);
		assertNotNull(cached.userId);
	}
}
