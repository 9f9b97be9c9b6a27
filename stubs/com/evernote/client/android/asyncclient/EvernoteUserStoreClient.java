// Stand-in for the Evernote Android SDK (com.evernote.client.android), which no registry serves:
// the signed-in account's user. A client of a signed-out session answers AUTH_EXPIRED.
package com.evernote.client.android.asyncclient;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.User;
import com.evernote.thrift.TException;

public class EvernoteUserStoreClient {
	private final User user;

	public EvernoteUserStoreClient(User user) {
		this.user = user;
	}

	public User getUser() throws EDAMUserException, EDAMSystemException, TException {
		if (user == null) {
			throw new EDAMSystemException(EDAMErrorCode.AUTH_EXPIRED);
		}
		return new User(user);
	}
}
