// Stand-in for the Evernote Android SDK (com.evernote.client.android), which no registry serves:
// the note store of the signed-in account, kept in memory (there is no Evernote service here).
// Notebooks and notes that the app creates stay here, so a test can read them back (getNotes,
// listNotebooks). It keeps the service's rules that the app reacts to: a notebook name is taken
// once (DATA_CONFLICT, compared without case), unknown guids answer EDAMNotFoundException, and a
// client of a signed-out session answers AUTH_EXPIRED. *Async calls answer on the calling thread.
package com.evernote.client.android.asyncclient;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteSortOrder;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.User;
import com.evernote.thrift.TException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class EvernoteNoteStoreClient {
	private final User user;
	private final List<Notebook> notebooks = new ArrayList<Notebook>();
	private final List<Note> notes = new ArrayList<Note>();
	private int updateCount = 0;

	public EvernoteNoteStoreClient(User user) {
		this.user = user;
	}

	public synchronized List<Notebook> listNotebooks() throws EDAMUserException, EDAMSystemException, TException {
		checkSignedIn();
		List<Notebook> list = new ArrayList<Notebook>();
		for (Notebook notebook : notebooks) {
			list.add(new Notebook(notebook));
		}
		return list;
	}

	public void listNotebooksAsync(EvernoteCallback<List<Notebook>> callback) {
		List<Notebook> list;
		// The Evernote SDK runs async calls on a worker thread and posts the answer to the main
		// thread; here listNotebooks runs and the callback answers before this method returns.
		try {
			list = listNotebooks();
		} catch (Exception e) {
			callback.onException(e);
			return;
		}
		callback.onSuccess(list);
	}

	public synchronized Notebook createNotebook(Notebook notebook) throws EDAMUserException, EDAMSystemException, TException {
		checkSignedIn();
		checkName(notebook.getName(), null);
		Notebook created = new Notebook(notebook);
		long now = System.currentTimeMillis();
		created.setGuid(UUID.randomUUID().toString());
		created.setServiceCreated(now);
		created.setServiceUpdated(now);
		created.setUpdateSequenceNum(++updateCount);
		notebooks.add(created);
		return new Notebook(created);
	}

	public synchronized int updateNotebook(Notebook notebook) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
		checkSignedIn();
		Notebook stored = findNotebook(notebook.getGuid());
		checkName(notebook.getName(), stored);
		Notebook updated = new Notebook(notebook);
		updated.setServiceCreated(stored.getServiceCreated());
		updated.setServiceUpdated(System.currentTimeMillis());
		updated.setUpdateSequenceNum(++updateCount);
		notebooks.set(notebooks.indexOf(stored), updated);
		return updated.getUpdateSequenceNum();
	}

	/**
	 * A note without a notebook goes to the first notebook of the account.
	 */
	public synchronized Note createNote(Note note) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
		checkSignedIn();
		// Only a blank title is refused here; the Evernote service also refuses titles with
		// leading or trailing spaces or over its length limit.
		if (!note.isSetTitle() || note.getTitle().trim().length() == 0) {
			EDAMUserException e = new EDAMUserException(EDAMErrorCode.BAD_DATA_FORMAT);
			e.setParameter("Note.title");
			throw e;
		}
		Note created = new Note(note);
		if (note.isSetNotebookGuid()) {
			findNotebook(note.getNotebookGuid());
		} else {
			// The Evernote service files such a note in the account's default notebook; here it is
			// simply the first notebook created, and with none the call answers
			// EDAMNotFoundException.
			if (notebooks.isEmpty()) {
				notFound("Note.notebookGuid", null);
			}
			created.setNotebookGuid(notebooks.get(0).getGuid());
		}
		long now = System.currentTimeMillis();
		created.setGuid(UUID.randomUUID().toString());
		if (!created.isSetCreated()) {
			created.setCreated(now);
		}
		if (!created.isSetUpdated()) {
			created.setUpdated(now);
		}
		created.setActive(true);
		created.setUpdateSequenceNum(++updateCount);
		notes.add(created);
		return new Note(created);
	}

	public synchronized Note updateNote(Note note) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
		checkSignedIn();
		Note stored = findNote(note.getGuid());
		Note updated = new Note(note);
		if (!updated.isSetNotebookGuid()) {
			updated.setNotebookGuid(stored.getNotebookGuid());
		} else {
			findNotebook(updated.getNotebookGuid());
		}
		updated.setCreated(stored.getCreated());
		updated.setUpdated(System.currentTimeMillis());
		updated.setActive(true);
		updated.setUpdateSequenceNum(++updateCount);
		notes.set(notes.indexOf(stored), updated);
		return new Note(updated);
	}

	/**
	 * The account's active notes, in the order they were created.
	 */
	public synchronized List<Note> getNotes() {
		List<Note> list = new ArrayList<Note>();
		for (Note note : notes) {
			if (note.isActive()) {
				list.add(new Note(note));
			}
		}
		return list;
	}

	/**
	 * Active notes that pass the filter's notebook and words (every word in the title, without
	 * case), sorted by its order (descending unless ascending is set), from offset, at most
	 * maxNotes of them.
	 */
	synchronized List<Note> findNotes(NoteFilter filter, int offset, int maxNotes) throws EDAMUserException, EDAMSystemException, TException {
		checkSignedIn();
		List<Note> found = new ArrayList<Note>();
		for (Note note : notes) {
			if (!note.isActive()) {
				continue;
			}
			if (filter != null && filter.isSetNotebookGuid() && !filter.getNotebookGuid().equals(note.getNotebookGuid())) {
				continue;
			}
			// Words match only the title here; the Evernote service searches the words in the
			// note's content and other fields too, with its own search grammar.
			if (filter != null && filter.isSetWords() && !hasWords(note.getTitle(), filter.getWords())) {
				continue;
			}
			found.add(new Note(note));
		}
		if (filter != null && filter.isSetOrder()) {
			final NoteSortOrder order = NoteSortOrder.findByValue(filter.getOrder());
			final int sign = filter.isAscending() ? 1 : -1;
			Collections.sort(found, new Comparator<Note>() {
				@Override
				public int compare(Note a, Note b) {
					int c = 0;
					if (order == NoteSortOrder.CREATED) {
						c = compareLong(a.getCreated(), b.getCreated());
					} else if (order == NoteSortOrder.UPDATED) {
						c = compareLong(a.getUpdated(), b.getUpdated());
					} else if (order == NoteSortOrder.UPDATE_SEQUENCE_NUMBER) {
						c = compareLong(a.getUpdateSequenceNum(), b.getUpdateSequenceNum());
					} else if (order == NoteSortOrder.TITLE) {
						c = a.getTitle().compareToIgnoreCase(b.getTitle());
					}
					return sign * c;
				}
			});
		}
		int from = Math.min(offset, found.size());
		int to = Math.min(from + maxNotes, found.size());
		return new ArrayList<Note>(found.subList(from, to));
	}

	private static int compareLong(long a, long b) {
		return a < b ? -1 : (a == b ? 0 : 1);
	}

	private static boolean hasWords(String title, String words) {
		String lower = title == null ? "" : title.toLowerCase();
		for (String word : words.trim().toLowerCase().split("\\s+")) {
			if (!lower.contains(word)) {
				return false;
			}
		}
		return true;
	}

	private void checkSignedIn() throws EDAMSystemException {
		if (user == null) {
			throw new EDAMSystemException(EDAMErrorCode.AUTH_EXPIRED);
		}
	}

	private void checkName(String name, Notebook self) throws EDAMUserException {
		// Only a blank or repeated name is refused here; the Evernote service also refuses names
		// over its length limit or with leading or trailing spaces.
		if (name == null || name.trim().length() == 0) {
			EDAMUserException e = new EDAMUserException(EDAMErrorCode.BAD_DATA_FORMAT);
			e.setParameter("Notebook.name");
			throw e;
		}
		for (Notebook notebook : notebooks) {
			if (notebook != self && notebook.getName().equalsIgnoreCase(name)) {
				EDAMUserException e = new EDAMUserException(EDAMErrorCode.DATA_CONFLICT);
				e.setParameter("Notebook.name");
				throw e;
			}
		}
	}

	private Notebook findNotebook(String guid) throws EDAMNotFoundException {
		for (Notebook notebook : notebooks) {
			if (notebook.getGuid().equals(guid)) {
				return notebook;
			}
		}
		notFound("Notebook.guid", guid);
		return null;
	}

	private Note findNote(String guid) throws EDAMNotFoundException {
		for (Note note : notes) {
			if (note.getGuid().equals(guid)) {
				return note;
			}
		}
		notFound("Note.guid", guid);
		return null;
	}

	private static void notFound(String identifier, String key) throws EDAMNotFoundException {
		EDAMNotFoundException e = new EDAMNotFoundException();
		e.setIdentifier(identifier);
		e.setKey(key);
		throw e;
	}
}
