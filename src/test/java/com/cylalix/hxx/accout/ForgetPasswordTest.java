/*
 * Tests password recovery with nobody logged in. The main test goes from the login screen to
 * ForgetPwdActivity, asks for a code and types the code the Backend recorded for the phone. On
 * ResetPasswordActivity it sets a new password and confirms it by logging in through the gateway.
 * The other tests check the server's refusal for an unknown phone and the back arrow.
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

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A forgotten password, reset from the login screen (nobody logged in). */
@RunWith(AppTestRunner.class)
public class ForgetPasswordTest {

	@Before
	public void loggedOut() {
		// The stored user and the login flag are cleared so the screens behave as if nobody is
		// logged in, whatever an earlier test left behind.
		AamUserBeanUtils.getInstance().setAamUserBean();
		HStudyApplication.isLogin = false;
	}

	@Test
	public void resetWithTheCodeSentToThePhone() throws Exception {
		String phone = freshPhone();
		JsonObject user = AccountTestSupport.addStudent(phone, "123456");
		LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
		click(login, R.id.tv_forget_pwd);
		// The intent the login screen started is used to build the next screen, so it gets the
		// same extras.
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, waitForStarted(login)).setup().get();
		type(forget, R.id.et_phone, phone);
		click(forget, R.id.tv_code);
		type(forget, R.id.et_code, waitForCode(phone));
		click(forget, R.id.btn_next);

		Intent next = waitForStarted(forget);
		assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
		type(reset, R.id.et_pwd, "newpw1");
		type(reset, R.id.et_pwd1, "newpw1");
		click(reset, R.id.btn_next);

		waitForToast("找回密码成功！");
		assertTrue(reset.isFinishing());
		assertEquals("newpw1", user.get("password").getAsString());
		// Logging in through the gateway with the new password proves the server accepts it. The
		// reply's code field must read student.
		assertEquals("student", TestSupport.gateway("account.logon", "account", phone, "password", "newpw1").getString("code"));
	}

	@Test
	public void unknownPhoneShowsServerMessage() throws Exception {
		// This screen is built without an intent. The fresh phone belongs to no user, so the
		// server refuses to send a code.
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		type(forget, R.id.et_phone, freshPhone());
		click(forget, R.id.tv_code);

		waitForToast("该手机号未注册");
	}

	@Test
	public void backArrowCloses() throws Exception {
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		click(forget, R.id.btn_common);
		assertTrue(forget.isFinishing());
	}
}
