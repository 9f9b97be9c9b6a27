/*
 * Robolectric tests of the notebook shelf and the subject chooser. Each test builds its state
 * through NoteTests: fake server notebooks, a signed-in user, page files on the phone, and
 * NoteInfo lists or subjects put into ACache. It then opens the activity and polls with
 * TestSupport.waitFor until the asynchronous loading, uploading or saving it checks has happened.
 * renaming and pressOn drive the name field with touches dispatched through the activity.
 * subjectChooser opens the chooser with the book passed in a bundle.
 */
package com.cylalix.bluetooth.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Store;

import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.exrecyclerview.RecyclerViewPager;
import com.cylalix.bluetooth.note.model.Subject;
import com.cylalix.bluetooth.note.ui.LoginActivity;
import com.cylalix.bluetooth.note.ui.SubjectBookActivity;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.ui.SingleFlingBookActivity;
import com.cylalix.bluetooth.note.util.NoteConfigDownloadTask;
import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** The notebook shelf with the books of the server and of the phone. */
@RunWith(AppTestRunner.class)
public class ShelfTest {

	@Before
	public void setUp() throws Exception {
		NoteTests.reset();
	}

	@Test
	public void shelfShowsTheServersBooksAndUploadsTheOnesOnlyOnThePhone() throws Exception {
		JsonObject user = NoteTests.freshPhoneUser("note123", "9C:7B:D2:11:12:13");
		NoteTests.serverNotebook(user, "3_27_605", "物理笔记", "4");
		NoteTests.signIn(user);
		NoteTests.localPage("3_27_605", 1);
		// written with the pen on this phone only: the pen service put it on the local shelf
		NoteTests.localPage("3_27_606", 2);
		NoteInfo written = new NoteInfo();
		written.noteId = "3_27_606";
		written.createTime = "20231120093000";
		ArrayList<NoteInfo> local = new ArrayList<NoteInfo>();
		local.add(written);
		// Only 3_27_606 is in the local shelf cache, and 3_27_605 comes from the server. The shelf
		// must merge both to reach two items.
		ACache.get(RuntimeEnvironment.getApplication()).put(NoteInfo.key(), local);

		SingleFlingBookActivity shelf = Robolectric.buildActivity(SingleFlingBookActivity.class).setup().get();
		final RecyclerViewPager pager = (RecyclerViewPager) shelf.findViewById(R.id.viewpager);
		// Two items: the server's book plus the one known only to the phone.
		TestSupport.waitFor(() -> pager.getAdapter().getItemCount() == 2);

		assertTrue(new File(NoteConfigDownloadTask.getNotesConfigPath()).exists());
		TestSupport.waitFor(() -> NoteTests.serverNotebookOf(user, "3_27_606") != null);
		// The name asserted here comes from the uploaded book's server record; this test never
		// sets it.
		assertEquals("语文作文本", Store.str(NoteTests.serverNotebookOf(user, "3_27_606"), "noteName"));
		String shown = ((EditText) shelf.findViewById(R.id.noteName)).getText().toString();
		// Which book the pager shows is not fixed here, so either name is accepted.
		assertTrue(shown, shown.equals("物理笔记") || shown.equals("语文作文本"));
		assertEquals("2本", ((TextView) shelf.findViewById(R.id.menu_booknum)).getText().toString());
	}

	/** The shelf showing the user's one book, 物理笔记, with its name typed over. */
	private static SingleFlingBookActivity renaming(JsonObject user, String typed) throws Exception {
		NoteTests.serverNotebook(user, "3_27_605", "物理笔记", "4");
		NoteTests.signIn(user);
		NoteTests.localPage("3_27_605", 1);
		SingleFlingBookActivity shelf = Robolectric.buildActivity(SingleFlingBookActivity.class).setup().get();
		final EditText name = (EditText) shelf.findViewById(R.id.noteName);
		// settled lets pending work finish after the name appears, so a late load cannot overwrite
		// the text typed below.
		TestSupport.waitFor(() -> "物理笔记".equals(name.getText().toString()));
		TestSupport.settled();

		name.requestFocus();
		// The shadow is told about the focus as well, so the activity's getCurrentFocus returns
		// the field while the touch is dispatched.
		shadowOf(shelf).setCurrentFocus(name);
		name.setText(typed);
		return shelf;
	}

	private static void pressOn(SingleFlingBookActivity shelf, View view) {
		int[] at = new int[2];
		// These are window coordinates, which is what the activity's dispatchTouchEvent receives.
		// The press lands one pixel inside the view's top-left corner.
		view.getLocationInWindow(at);
		// Dispatching through the activity rather than the view lets the activity's own touch
		// handling see the press.
		shelf.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
	}

	@Test
	public void renameTheBookOnShow() throws Exception {
		JsonObject user = NoteTests.freshPhoneUser("note123", "9C:7B:D2:11:12:14");
		// The spaces around the typed name must be trimmed. Both the server record and the field
		// end up with the bare name.
		SingleFlingBookActivity shelf = renaming(user, "  力学笔记 ");
		pressOn(shelf, shelf.findViewById(R.id.name_ok));

		TestSupport.waitFor(() -> "力学笔记".equals(Store.str(NoteTests.serverNotebookOf(user, "3_27_605"), "noteName")));
		assertEquals("力学笔记", ((EditText) shelf.findViewById(R.id.noteName)).getText().toString());
	}

	@Test
	public void aPressInsideTheNameFieldKeepsTheTypedName() throws Exception {
		SingleFlingBookActivity shelf = renaming(NoteTests.freshPhoneUser("note123", "9C:7B:D2:11:12:17"), "力学笔记");
		EditText name = (EditText) shelf.findViewById(R.id.noteName);
		pressOn(shelf, name);

		assertEquals("力学笔记", name.getText().toString());
	}

	@Test
	public void aBookWhoseIdIsPartOfAnotherBooksIdStaysOnTheShelf() throws Exception {
		JsonObject user = NoteTests.freshPhoneUser("note123", "9C:7B:D2:11:12:16");
		NoteTests.serverNotebook(user, "3_27_605", "物理笔记", "4");
		// The id 3_27_60 is a prefix of 3_27_605, and both must remain as separate books.
		NoteTests.serverNotebook(user, "3_27_60", "数学笔记", "2");
		NoteTests.signIn(user);
		NoteTests.localPage("3_27_605", 1);
		NoteTests.localPage("3_27_60", 1);
		SingleFlingBookActivity shelf = Robolectric.buildActivity(SingleFlingBookActivity.class).setup().get();
		final RecyclerViewPager pager = (RecyclerViewPager) shelf.findViewById(R.id.viewpager);
		TestSupport.waitFor(() -> pager.getAdapter().getItemCount() > 0);
		// The test waits for the first items and then lets work settle, so the exact count of two
		// is checked after the shelf has stopped changing.
		TestSupport.settled();

		assertEquals(2, pager.getAdapter().getItemCount());
		assertEquals(2, ((ArrayList<NoteInfo>) ACache.get(shelf).getAsObject(NoteInfo.key())).size());
	}

	@Test
	public void aBookWithoutSubjectGetsOneChosen() throws Exception {
		JsonObject user = NoteTests.freshPhoneUser("note123", "9C:7B:D2:11:12:15");
		// An empty subject id gives the book no subject.
		NoteTests.serverNotebook(user, "3_27_605", "课堂笔记", "");
		NoteTests.signIn(user);
		SubjectBookActivity subject = subjectChooser(new String[][] {{"1", "语文"}, {"2", "数学"}, {"4", "物理"}});
		RecyclerView grid = (RecyclerView) subject.findViewById(R.id.rv_list);
		TestSupport.waitFor(() -> grid.getChildCount() == 3);
		// Child 2 is the third cached subject: id "4", 物理.
		grid.getChildAt(2).performClick();
		subject.findViewById(R.id.button).performClick();

		// The chooser finishes after saving, so finishing marks the point where the save can be
		// checked.
		TestSupport.waitFor(subject::isFinishing);
		assertEquals("4", Store.str(NoteTests.serverNotebookOf(user, "3_27_605"), "subjectId"));
		NoteInfo cached = ((ArrayList<NoteInfo>) ACache.get(subject).getAsObject(NoteInfo.key())).get(0);
		assertEquals("物理", cached.subjectName);
	}

	@Test
	public void aSubjectIsChosenWhenNoUserIsCached() throws Exception {
		// There is no signIn here, so the choice is checked only in the local cache.
		SubjectBookActivity subject = subjectChooser(new String[][] {{"1", "语文"}, {"4", "物理"}});
		RecyclerView grid = (RecyclerView) subject.findViewById(R.id.rv_list);
		TestSupport.waitFor(() -> grid.getChildCount() == 2);
		// Child 1 is the second subject given: id "4", 物理.
		grid.getChildAt(1).performClick();
		subject.findViewById(R.id.button).performClick();

		TestSupport.waitFor(subject::isFinishing);
		NoteInfo cached = ((ArrayList<NoteInfo>) ACache.get(subject).getAsObject(NoteInfo.key())).get(0);
		assertEquals("物理", cached.subjectName);
	}

	@Test
	public void theShelfOpensTheLoginWhenNoUserIsCached() throws Exception {
		// Only create() runs, and the asserts show the shelf has already started the login and is
		// finishing at that point.
		SingleFlingBookActivity shelf = Robolectric.buildActivity(SingleFlingBookActivity.class).create().get();

		assertEquals(LoginActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shelf.isFinishing());
	}

	/** The subject chooser of the phone's book 3_27_605 (no subject yet), with these subjects (id, name) cached. */
	private static SubjectBookActivity subjectChooser(String[][] subjectIdsAndNames) {
		// Subjects are cached under Subject.key in the order given. The tests pick grid children
		// by that order.
		ArrayList<Subject> subjects = new ArrayList<Subject>();
		for (String[] s : subjectIdsAndNames) {
			Subject subject = new Subject();
			subject.subjectId = s[0];
			subject.subjectName = s[1];
			subjects.add(subject);
		}
		ACache.get(RuntimeEnvironment.getApplication()).put(Subject.key, subjects);
		NoteInfo book = NoteInfo.getNoteInfoByBookId("3_27_605");
		// userName matches the name the server notebook gets in aBookWithoutSubjectGetsOneChosen.
		book.userName = "课堂笔记";
		ArrayList<NoteInfo> local = new ArrayList<NoteInfo>();
		local.add(book);
		ACache.get(RuntimeEnvironment.getApplication()).put(NoteInfo.key(), local);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", book);
		// The chooser gets the book as the "bean" entry of the "bundle" extra.
		return Robolectric.buildActivity(SubjectBookActivity.class, new Intent().putExtra("bundle", bundle)).setup().get();
	}
}
