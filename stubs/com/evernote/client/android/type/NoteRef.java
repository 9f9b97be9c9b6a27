// Stand-in for the Evernote Android SDK (com.evernote.client.android), which no registry serves:
// a reference to a note found by EvernoteSearchHelper.
package com.evernote.client.android.type;

public class NoteRef {
	private final String guid;
	private final String notebookGuid;
	private final String title;

	public NoteRef(String guid, String notebookGuid, String title) {
		this.guid = guid;
		this.notebookGuid = notebookGuid;
		this.title = title;
	}

	public String getGuid() {
		return guid;
	}

	public String getNotebookGuid() {
		return notebookGuid;
	}

	public String getTitle() {
		return title;
	}
}
