// Stand-in for the Evernote Android SDK (com.evernote.client.android), which no registry serves:
// the sign-in session. There is no Evernote service here, so nobody is signed in unless a test
// signs someone in: logIn(userId) at once, or acceptNextLogin(userId) so that the next
// authenticate (the app's sign-in button) succeeds as that user. authenticate reports to the
// activity through EvernoteLoginFragment.ResultCallback on the main thread, true only when it
// signed someone in. Each user id keeps its own account (notebooks and notes, in memory) across
// sign-out and sign-in.
package com.evernote.client.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.evernote.client.android.login.EvernoteLoginFragment;
import com.evernote.edam.type.User;

import java.util.HashMap;
import java.util.Map;

public class EvernoteSession {
	private static EvernoteSession instance;

	private final Map<Integer, EvernoteClientFactory> accounts = new HashMap<Integer, EvernoteClientFactory>();
	private final EvernoteClientFactory signedOut = new EvernoteClientFactory(null);
	private EvernoteClientFactory current;
	private Integer nextLoginUserId;

	public static synchronized EvernoteSession getInstance() {
		// Created on first call here; in the Evernote SDK getInstance gives null until a session
		// has been built with EvernoteSession.Builder and made the singleton.
		if (instance == null) {
			instance = new EvernoteSession();
		}
		return instance;
	}

	public synchronized boolean isLoggedIn() {
		return current != null;
	}

	public synchronized boolean logOut() {
		boolean wasLoggedIn = current != null;
		current = null;
		return wasLoggedIn;
	}

	public synchronized EvernoteClientFactory getEvernoteClientFactory() {
		return current != null ? current : signedOut;
	}

	public void authenticate(final Activity activity) {
		Integer userId;
		synchronized (this) {
			userId = nextLoginUserId;
			nextLoginUserId = null;
		}
		if (userId != null) {
			logIn(userId);
		}
		final boolean successful = userId != null;
		if (activity instanceof EvernoteLoginFragment.ResultCallback) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					((EvernoteLoginFragment.ResultCallback) activity).onLoginFinished(successful);
				}
			});
		}
	}

	/**
	 * Test hook: signs the user in at once.
	 */
	public synchronized void logIn(int userId) {
		EvernoteClientFactory account = accounts.get(userId);
		if (account == null) {
			User user = new User();
			user.setId(userId);
			user.setUsername("user" + userId);
			account = new EvernoteClientFactory(user);
			accounts.put(userId, account);
		}
		current = account;
	}

	/**
	 * Test hook: the next authenticate signs this user in.
	 */
	public synchronized void acceptNextLogin(int userId) {
		nextLoginUserId = userId;
	}
}
