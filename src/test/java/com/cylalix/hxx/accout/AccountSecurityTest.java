/*
 * Drives the account security hub and the screens it starts. Each test logs a new student in
 * through loggedIn and builds AccountSecurityActivity. open clicks a row, checks the class of the
 * started intent, and builds that target from the intent; the test then fills in the form. Results
 * are checked on the toast and on the user JsonObject. The Backend store holds that same object,
 * so its fields show what the server changed.
 */
package com.cylalix.hxx.accout;

import static com.cylalix.hxx.accout.AccountTestSupport.click;
import static com.cylalix.hxx.accout.AccountTestSupport.freshPhone;
import static com.cylalix.hxx.accout.AccountTestSupport.type;
import static com.cylalix.hxx.accout.AccountTestSupport.waitForCode;
import static com.cylalix.hxx.accout.AccountTestSupport.waitForStarted;
import static com.cylalix.hxx.accout.AccountTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account security and the screens it opens. */
@RunWith(AppTestRunner.class)
public class AccountSecurityTest {

	/** A fresh student logged in as the app's login leaves it (the login keeps the password as pref pwd, without "remember"). */
	private static JsonObject loggedIn(String phone) throws Exception {
		// The login name is a second fresh phone. Only the phone field is then set to the
		// argument, so passing "" gives an account with no bound phone that can still log in by
		// loginname.
		JsonObject user = AccountTestSupport.addStudent(freshPhone(), "123456");
		user.addProperty("phone", phone);
		AccountTestSupport.loginFresh(user);
		// These settings match a login without remember: the password is kept as pwd, while
		// password and aamAccount are emptied.
		PreferenceUtils.getInstance().SetSettingString("pwd", "123456");
		PreferenceUtils.getInstance().SetSettingString("password", "");
		PreferenceUtils.getInstance().SetSettingString("aamAccount", "");
		return user;
	}

	private static <T extends android.app.Activity> T open(AccountSecurityActivity hub, int row, Class<T> type)
			throws Exception {
		click(hub, row);
		// The intent is taken off the hub's queue, so the next open call waits for a new start
		// instead of reusing this one.
		Intent next = waitForStarted(hub);
		assertEquals(type.getName(), next.getComponent().getClassName());
		// The started intent is passed to buildActivity so its extras reach the new screen.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void changePasswordTwiceChecksTheCurrentPassword() throws Exception {
		JsonObject user = loggedIn(freshPhone());
		AccountSecurityActivity hub = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
		String[] passwords = {"123456", "abc789", "xyz123"};
		// Two rounds run: 123456 to abc789, then abc789 to xyz123. Each round reopens the change
		// screen from the hub, so the second change only succeeds if the server kept the first new
		// password.
		for (int i = 1; i < passwords.length; i++) {
			ChangePasswordActivity change = open(hub, R.id.rly_change_pwd, ChangePasswordActivity.class);
			type(change, R.id.et_old_pwd, passwords[i - 1]);
			type(change, R.id.et_new_pwd, passwords[i]);
			type(change, R.id.et_new_qur_pwd, passwords[i]);
			// Toasts are cleared first so the wait below sees only this round's toast, not the
			// success toast left by the round before.
			ShadowToast.reset();
			click(change, R.id.btn_login);

			TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
			// Reading the stored user object shows the new password reached the server's record,
			// not just the screen.
			assertEquals(passwords[i], user.get("password").getAsString());
		}
	}

	@Test
	public void bindPhoneWithCode() throws Exception {
		JsonObject user = loggedIn("");
		AccountSecurityActivity hub = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
		// Because the phone is empty, the hub must show the bind-phone row.
		assertEquals(View.VISIBLE, hub.findViewById(R.id.rly_binding_phone).getVisibility());
		BindingPhoneActivity bind = open(hub, R.id.rly_binding_phone, BindingPhoneActivity.class);
		String phone = freshPhone();
		type(bind, R.id.et_phonenumber, phone);
		click(bind, R.id.btn_getcode);
		// waitForCode blocks until the Backend records a code for that number, so the get-code
		// click must reach the server before the code is typed.
		type(bind, R.id.et_code, waitForCode(phone));
		click(bind, R.id.btn_ok);

		waitForToast("绑定成功");
		assertEquals(phone, user.get("phone").getAsString());
		assertEquals(phone, AamUserBeanUtils.getInstance().getAamUserBean().getMobnum());
	}

	@Test
	public void modifyPhoneWithCodeSentToTheNewOne() throws Exception {
		String oldPhone = freshPhone();
		JsonObject user = loggedIn(oldPhone);
		AccountSecurityActivity hub = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
		assertEquals(oldPhone, ((TextView) hub.findViewById(R.id.tv_binding_phone)).getText().toString());
		ModifyPhoneActivity modify = open(hub, R.id.rly_change_phone, ModifyPhoneActivity.class);
		String newPhone = freshPhone();
		type(modify, R.id.et_old_phone, oldPhone);
		type(modify, R.id.et_new_account, newPhone);
		click(modify, R.id.tv_get_code);
		// The code is looked up for the new phone, so the test fails if the screen sends the code
		// to the old number.
		type(modify, R.id.et_code, waitForCode(newPhone));
		click(modify, R.id.btn_login);

		waitForToast("修改成功!");
		assertEquals(newPhone, user.get("phone").getAsString());
	}

	@Test
	public void bindThenUnbindTheSchoolAccount() throws Exception {
		JsonObject user = loggedIn(freshPhone());
		ActivityController<AccountSecurityActivity> controller = Robolectric.buildActivity(AccountSecurityActivity.class)
				.setup();
		AccountSecurityActivity hub = controller.get();
		BindingAccountActivity bind = open(hub, R.id.tv_yun_binding, BindingAccountActivity.class);
		type(bind, R.id.et_account, "zs2023");
		type(bind, R.id.et_pwd, "edu123");
		click(bind, R.id.btn_login);
		waitForToast("绑定成功");
		assertEquals("zs2023", user.get("aamAccount").getAsString());
		// btn_common closes the binding screen and returns to the hub.
		click(bind, R.id.btn_common);
		assertTrue(bind.isFinishing());

		// The hub label is checked only after a pause and resume, which is how the hub sees the
		// binding made on the other screen.
		controller.pause().resume();
		assertEquals("zs2023", ((TextView) hub.findViewById(R.id.tv_yun_binding)).getText().toString());
		click(hub, R.id.tv_yun_binding);
		// Clicking the bound label opens a confirm dialog, and its tv_ok button sends the unbind.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();

		waitForToast("解绑成功");
		assertEquals("", user.get("aamAccount").getAsString());
		assertEquals("绑定", ((TextView) hub.findViewById(R.id.tv_yun_binding)).getText().toString());
	}

	@Test
	public void wrongSchoolPasswordShowsServerMessage() throws Exception {
		loggedIn(freshPhone());
		BindingAccountActivity bind = Robolectric.buildActivity(BindingAccountActivity.class).setup().get();
		type(bind, R.id.et_account, "zs2023");
		type(bind, R.id.et_pwd, "wrong1");
		click(bind, R.id.btn_login);

		// The expected text is the server's rejection message for this account and password, so
		// the test checks that the reply text reaches the toast.
		waitForToast("慧学账号或密码错误");
	}
}
