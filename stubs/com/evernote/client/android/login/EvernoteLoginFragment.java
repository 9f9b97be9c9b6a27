// Stand-in for the Evernote Android SDK (com.evernote.client.android), which no registry serves:
// only the callback through which a sign-in reports back to the activity that asked for it (see
// EvernoteSession.authenticate).
package com.evernote.client.android.login;

public class EvernoteLoginFragment {

	public interface ResultCallback {

		void onLoginFinished(boolean successful);
	}
}
