/*
 * Taps the host app's notes tile twice for one fresh student and checks where each tap leads. The
 * first tap happens while the student's backend record has no pen address, and it should lead to
 * the pairing screen and cache a notebook user built from the student. The second tap comes after
 * a pen address is added to that same record, and it should lead to the shelf and start the pen
 * service. NoteTests supplies the reset, the tile lookup and the backend record lookup.
 */
package com.cylalix.bluetooth.note;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import backend.Store;

import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.model.Subject;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.pen.NeoSampleService;
import com.cylalix.bluetooth.note.ui.PenPairConnectionActivity;
import com.cylalix.bluetooth.note.ui.SingleFlingBookActivity;
import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.fragment.MainTests;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The host app's "notes" tile opens the pen pairing, or the shelf once a pen is bound. */
@RunWith(AppTestRunner.class)
public class EnterNotesTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Drops the singleton local broadcast manager and disconnects the pen, so receivers and
		// pen state left by earlier tests cannot react here.
		NoteTests.reset();
	}

	@Test
	public void notesTileOpensPairingWithoutAPenAndTheShelfWithOne() throws Exception {
		JsonObject student = MainTests.freshStudent("王明");
		main = MainTests.open();
		// Taps only after the main screen has cached the subject list under Subject.key.
		TestSupport.waitFor(() -> ACache.get(main).getAsObject(Subject.key) != null);

		Intent pairing = NoteTests.tapNotes(main);
		assertEquals(PenPairConnectionActivity.class.getName(), pairing.getComponent().getClassName());
		UserModel notesUser = (UserModel) ACache.get(main).getAsObject("UserModel.key");
		assertEquals(Store.str(student, "personId"), notesUser.userId);
		assertEquals("tpUserLoginRememberInfo.key", notesUser.userLoginRememberKey);

		// the pen was bound (on another phone): the tile now opens the shelf and starts the pen service
		NoteTests.serverUser(Store.str(student, "personId")).addProperty("penMac", "9C:7B:D2:51:52:53");
		// Nothing on the phone was changed between the taps; only the backend record gained a pen
		// address, and that alone switches the outcome from pairing to shelf.
		Intent shelf = NoteTests.tapNotes(main);
		assertEquals(SingleFlingBookActivity.class.getName(), shelf.getComponent().getClassName());
		// The started service is read from the application's shadow rather than the activity's.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NeoSampleService.class.getName(), service.getComponent().getClassName());
	}
}
