// Stand-in for the Evernote Android SDK (com.evernote.client.android), which no registry serves:
// the answer of an *Async call.
package com.evernote.client.android.asyncclient;

public interface EvernoteCallback<T> {

	void onSuccess(T result);

	void onException(Exception exception);
}
