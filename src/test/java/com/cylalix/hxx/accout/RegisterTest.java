/*
 * Registers a student through the same screens a user would. The path runs from the login screen's
 * register link to RegistrationMessageActivity, which collects name, school and grade, and then to
 * RegisteredActivity, which collects phone, code and password. Each next screen is built by hand
 * from the intent the previous one started. Results are passed back with receiveResult. The
 * backend store is then checked for the new user, and a real logon with the new password must
 * succeed. The other tests cover the school search keeping old hits, and a code refused when it
 * was issued for a different phone.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Register from the login screen; the new account can log in. */
@RunWith(AppTestRunner.class)
public class RegisterTest {

	/** Types into the school search and waits for the hits. */
	private static ListView search(SearchSchoolsActivity activity, String text) throws Exception {
		// Waits for the list to change: the hit count before typing is recorded (-1 when there is
		// no adapter yet). The wait ends only when an adapter exists and its count differs, so a
		// search that returns as many hits as before is not detected; the no-hits test waits on
		// the loading dialog instead.
		final ListView list = (ListView) activity.findViewById(R.id.lv_search);
		final int before = list.getAdapter() == null ? -1 : list.getAdapter().getCount();
		type(activity, R.id.et_search, text);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() != before;
			}
		});
		return list;
	}

	@Test
	public void registerThenLogIn() throws Exception {
		LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
		click(login, R.id.btn_register);
		RegistrationMessageActivity message = Robolectric
				.buildActivity(RegistrationMessageActivity.class, waitForStarted(login)).setup().get();
		type(message, R.id.et_name, "王小明");

		// the school, from the school search
		click(message, R.id.et_school);
		Intent searchIntent = waitForStarted(message);
		SearchSchoolsActivity search = Robolectric.buildActivity(SearchSchoolsActivity.class, searchIntent).setup().get();
		// The seeded schools give exactly one hit for this query.
		ListView hits = search(search, "江汉");
		assertEquals(1, hits.getAdapter().getCount());
		// Tapping a row ends the search screen with SearchSchoolsActivity.RESULT_CODE and the
		// chosen school in the result intent, which is handed back to the registration screen.
		hits.performItemClick(hits.getAdapter().getView(0, null, hits), 0, 0);
		assertEquals(SearchSchoolsActivity.RESULT_CODE, shadowOf(search).getResultCode());
		shadowOf(message).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals("江汉实验中学", ((TextView) message.findViewById(R.id.et_school)).getText().toString());

		// the grade, from the list the login screen stored
		click(message, R.id.et_cls);
		// The grade list is a popup built from the grades the login screen stored; the test takes
		// the latest popup the application showed.
		PopupWindow grades = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup rows = (ViewGroup) grades.getContentView().findViewById(R.id.lly_content);
		// Picks the second row (index 1); the next line checks its label, and the backend later
		// stores grade "8" for it.
		rows.getChildAt(1).findViewById(R.id.tv_content).performClick();
		assertEquals("八年级", ((TextView) message.findViewById(R.id.et_cls)).getText().toString());

		click(message, R.id.btn_next);
		RegisteredActivity registered = Robolectric.buildActivity(RegisteredActivity.class, waitForStarted(message))
				.setup().get();
		// A phone number no other account uses, so the registration cannot collide with an
		// existing login name.
		String phone = freshPhone();
		type(registered, R.id.et_account, phone);
		click(registered, R.id.tv_get_verification_code);
		type(registered, R.id.et_code, waitForCode(phone));
		type(registered, R.id.et_pwd, "abc123");
		type(registered, R.id.et_pwd1, "abc123");
		click(registered, R.id.btn_login);

		waitForToast("注册成功！");
		assertTrue(registered.isFinishing());
		// The new user must carry the entered name plus the ids behind the chosen school and
		// grade, not their labels.
		JsonObject user = Backend.shared().store.find("users", "loginname", phone);
		assertEquals("王小明", Store.str(user, "name"));
		assertEquals("s003", Store.str(user, "school"));
		assertEquals("8", Store.str(user, "grade"));
		// A gateway logon with the new credentials must return code "student", which shows the
		// account can log in.
		assertEquals("student", TestSupport.gateway("account.logon", "account", phone, "password", "abc123").getString("code"));
	}

	@Test
	public void searchWithNoHitsKeepsThePreviousHitsPickable() throws Exception {
		// Opened without an intent, straight on the search screen.
		SearchSchoolsActivity search = Robolectric.buildActivity(SearchSchoolsActivity.class).setup().get();
		ListView hits = search(search, "光谷");
		assertEquals(2, hits.getAdapter().getCount());
		type(search, R.id.et_search, "光谷第九");
		// The loading dialog is shown while this search runs. Since the hit count is not expected
		// to change, its closing is the only sign that the search finished.
		final Dialog loading = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !loading.isShowing();
			}
		});
		// A search with no hits leaves the earlier two hits in the list.
		assertEquals(2, hits.getAdapter().getCount());

		// The second of the earlier hits still maps to school "s002", so the kept rows remain
		// pickable with their own ids.
		hits.performItemClick(hits.getAdapter().getView(1, null, hits), 1, 1);
		assertEquals("s002", shadowOf(search).getResultIntent().getStringExtra("school_id"));
	}

	@Test
	public void codeForAnotherPhoneIsRefused() throws Exception {
		// The extras RegistrationMessageActivity would pass, so the test starts directly at the
		// account step.
		Intent intent = new Intent().putExtra("name", "李小红").putExtra("school", "s001").putExtra("grade", "7")
				.putExtra("gradeName", "七年级").putExtra("schoolName", "光谷第一中学");
		RegisteredActivity registered = Robolectric.buildActivity(RegisteredActivity.class, intent).setup().get();
		String phone = freshPhone();
		type(registered, R.id.et_account, phone);
		click(registered, R.id.tv_get_verification_code);
		// The code is issued for the first phone; the account field is then changed to another
		// number before submitting.
		String code = waitForCode(phone);
		String other = freshPhone();
		type(registered, R.id.et_account, other);
		type(registered, R.id.et_code, code);
		type(registered, R.id.et_pwd, "abc123");
		type(registered, R.id.et_pwd1, "abc123");
		click(registered, R.id.btn_login);

		// The backend refuses the mismatched code, so no user is created under the second number.
		waitForToast("注册失败！");
		assertTrue(Backend.shared().store.find("users", "loginname", other) == null);
	}
}
