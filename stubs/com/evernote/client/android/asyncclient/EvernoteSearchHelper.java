// Stand-in for the Evernote Android SDK (com.evernote.client.android), which no registry serves:
// note search over the signed-in account's note store (see EvernoteNoteStoreClient.findNotes).
// There are only the account's own notes here, so every scope searches them.
package com.evernote.client.android.asyncclient;

import com.evernote.client.android.type.NoteRef;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.type.Note;
import com.evernote.thrift.TException;

import java.util.ArrayList;
import java.util.List;

public class EvernoteSearchHelper {
	private final EvernoteNoteStoreClient noteStoreClient;

	public EvernoteSearchHelper(EvernoteNoteStoreClient noteStoreClient) {
		this.noteStoreClient = noteStoreClient;
	}

	public Result execute(Search search) throws EDAMUserException, EDAMSystemException, TException {
		List<NoteRef> refs = new ArrayList<NoteRef>();
		for (Note note : noteStoreClient.findNotes(search.noteFilter, search.offset, search.maxNotes)) {
			refs.add(new NoteRef(note.getGuid(), note.getNotebookGuid(), note.getTitle()));
		}
		return new Result(refs);
	}

	public enum Scope {
		PERSONAL_NOTES, LINKED_NOTEBOOKS, BUSINESS
	}

	public static class Search {
		private NoteFilter noteFilter = new NoteFilter();
		private int offset = 0;
		private int maxNotes = 10;

		public Search setOffset(int offset) {
			this.offset = offset;
			return this;
		}

		public Search setMaxNotes(int maxNotes) {
			this.maxNotes = maxNotes;
			return this;
		}

		public Search setNoteFilter(NoteFilter noteFilter) {
			this.noteFilter = noteFilter;
			return this;
		}

		/**
		 * The scope argument is ignored and nothing is stored, so every search covers the same
		 * notes; in the real SDK each added scope is kept, and execute searches personal notes,
		 * linked notebooks or business notes according to the scopes given.
		 */
		public Search addScope(Scope scope) {
			return this;
		}
	}

	public static class Result {
		private final List<NoteRef> noteRefs;

		Result(List<NoteRef> noteRefs) {
			this.noteRefs = noteRefs;
		}

		public List<NoteRef> getAllAsNoteRef() {
			return noteRefs;
		}
	}
}
