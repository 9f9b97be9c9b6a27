// Stand-in for the Evernote Android SDK (com.evernote.client.android), which no registry serves:
// the clients of one account (see EvernoteSession). The clients of a signed-out session answer
// AUTH_EXPIRED.
package com.evernote.client.android;

import com.evernote.client.android.asyncclient.EvernoteNoteStoreClient;
import com.evernote.client.android.asyncclient.EvernoteSearchHelper;
import com.evernote.client.android.asyncclient.EvernoteUserStoreClient;
import com.evernote.edam.type.User;

public class EvernoteClientFactory {
	private final EvernoteUserStoreClient userStoreClient;
	private final EvernoteNoteStoreClient noteStoreClient;
	private final EvernoteSearchHelper searchHelper;

	EvernoteClientFactory(User user) {
		userStoreClient = new EvernoteUserStoreClient(user);
		noteStoreClient = new EvernoteNoteStoreClient(user);
		searchHelper = new EvernoteSearchHelper(noteStoreClient);
	}

	public EvernoteUserStoreClient getUserStoreClient() {
		return userStoreClient;
	}

	public EvernoteNoteStoreClient getNoteStoreClient() {
		return noteStoreClient;
	}

	public EvernoteSearchHelper getEvernoteSearchHelper() {
		return searchHelper;
	}
}
