/*
 * Sends real form posts through manager subclasses of AbstractWebLoadManager and records the
 * listener callbacks in Outcome. Each test builds a form with a gateway method name, starts the
 * manager and waits for a terminal callback. It then inspects what arrived: a parsed list, a
 * refusal code with its message, a connection-failure message from resources, or a cancellation.
 * The cancellation comes after an ended session and also logs the user out and opens the login
 * screen.
 */
package com.cylalix.hxx.http.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.accout.LoginNewActivity;
import com.cylalix.hxx.accout.manager.AllGradeManager;
import com.cylalix.hxx.accout.manager.LoginAamUserManager;
import com.cylalix.hxx.accout.manager.ReaultManager;
import com.cylalix.hxx.bean.InitClassBean;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Gateway calls through AbstractWebLoadManager against the stand-in. */
@RunWith(AppTestRunner.class)
public class AbstractWebLoadManagerTest {

	/** What a listener was told. */
	private static class Outcome implements AbstractWebLoadManager.OnWebLoadListener<ResultBean> {
		/**
		 * Set by OnStart; it does not end the wait in waitForEnd.
		 */
		boolean started;
		boolean cancelled;
		/**
		 * Stays null unless OnError fires, so a non-null value means the call failed before
		 * parsing.
		 */
		String error;
		ResultBean result;

		@Override
		public void OnCancel() {
			cancelled = true;
		}

		@Override
		public void OnError(String message) {
			error = message;
		}

		@Override
		public void OnPaserComplete(ResultBean result) {
			this.result = result;
		}

		@Override
		public void OnStart() {
			started = true;
		}

		/**
		 * Polls until a cancellation, an error or a parsed result arrives, whichever comes first.
		 */
		void waitForEnd() throws Exception {
			TestSupport.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return cancelled || error != null || result != null;
				}
			});
		}
	}

	/**
	 * Builds the UTF-8 form body for a gateway call. Arguments are read as name and value pairs,
	 * so an odd count throws ArrayIndexOutOfBoundsException. UrlUtil.dealParams then combines the
	 * pairs with the method name.
	 */
	private static HttpEntity form(String method, String... namesAndValues) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.add(ZBasicNameValuePair.createBasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return new UrlEncodedFormEntity(UrlUtil.dealParams(params, method, RuntimeEnvironment.getApplication()), "UTF-8");
	}

	@Test
	public void gatewayCallIsParsed() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// AllGradeManager is pointed at the normal router, so the call reaches the gateway.
		AllGradeManager manager = new AllGradeManager(app, UrlUtil.ROOT_URL);
		Outcome outcome = new Outcome();
		manager.setManagerListener(outcome);
		manager.startManager(form("temporary.allGrade"));
		outcome.waitForEnd();

		assertTrue(outcome.started);
		// A successful call here reports an empty code. The result holds the parsed grade list,
		// whose second entry is 八年级.
		assertEquals("", outcome.result.getCode());
		@SuppressWarnings("unchecked")
		List<InitClassBean> grades = (List<InitClassBean>) outcome.result.getResult();
		assertEquals(3, grades.size());
		assertEquals("八年级", grades.get(1).getGradeName());
	}

	@Test
	public void refusedCallCarriesServerMessage() throws Exception {
		ReaultManager manager = new ReaultManager(RuntimeEnvironment.getApplication(), UrlUtil.ROOT_URL);
		Outcome outcome = new Outcome();
		manager.setManagerListener(outcome);
		// A five-digit phone number is refused with code "9" and a message. The refusal still
		// reaches OnPaserComplete as a result rather than OnError.
		manager.startManager(form("account.verificationCode", "flag", "1", "phone", "12345"));
		outcome.waitForEnd();

		assertEquals("9", outcome.result.getCode());
		assertEquals("手机号码格式不正确", outcome.result.getMsg());
	}

	@Test
	public void unreachableServerReportsConnectFailure() throws Exception {
		// A router URL nobody listens on makes the connection fail.
		ReaultManager manager = new ReaultManager(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/router");
		Outcome outcome = new Outcome();
		manager.setManagerListener(outcome);
		manager.startManager(form("account.loginout", "sessionId", "x"));
		outcome.waitForEnd();

		// The failure goes through OnError, carrying the third entry of the net_error string
		// array.
		assertEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.net_error)[2], outcome.error);
	}

	@Test
	public void endedSessionSendsUserToLogin() throws Exception {
		// Marks the app as logged in, so the test can see the ended session reset it.
		HStudyApplication.isLogin = true;
		LoginAamUserManager manager = new LoginAamUserManager(RuntimeEnvironment.getApplication(), UrlUtil.ROOT_URL);
		Outcome outcome = new Outcome();
		manager.setManagerListener(outcome);
		// An unknown session id makes the manager cancel instead of parse. It clears the login
		// flag, starts the login screen and shows the relogin toast.
		manager.startManager(form("account.aamUser", "sessionId", "no-such-session"));
		outcome.waitForEnd();

		assertTrue(outcome.cancelled);
		assertFalse(HStudyApplication.isLogin);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
		// The login screen is started from the application context, which Android only allows with
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.relogin), ShadowToast.getTextOfLatestToast());
	}
}
