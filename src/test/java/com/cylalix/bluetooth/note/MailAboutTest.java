/*
 * Robolectric tests of the page editor's mail mark and of the about screen. Pen dots reach the
 * editor as local "action_pen_dot" broadcasts. The main looper is advanced by hand so the delayed
 * mail runs, and the mail appears as the next activity the editor started.
 * pageOfAUserWithAMailAddress prepares, in order, a signed-in user, the notes settings, a stored
 * page and the open editor.
 */
package com.cylalix.bluetooth.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.cylalix.bluetooth.note.ui.AbourtActivity;
import com.cylalix.bluetooth.note.ui.BaseActivity;
import com.cylalix.bluetooth.note.ui.EditBookPageActivity;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.neolab.sdk.ink.structure.Dot;
import kr.neolab.sdk.ink.structure.DotType;

/** A pen stroke on the page's mail mark mails the page; the about screen. */
@RunWith(AppTestRunner.class)
public class MailAboutTest {

	@Before
	public void setUp() throws Exception {
		NoteTests.reset();
		// The mailed page image is checked as a file in external storage, so storage is reported
		// as mounted before each test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Page 2 of the A5 book open in the editor, for a user with a mail address. */
	private static EditBookPageActivity pageOfAUserWithAMailAddress() throws Exception {
		JsonObject user = NoteTests.freshPhoneUser("note123", "");
		// The mail intent's EXTRA_EMAIL must carry the address added here.
		user.addProperty("email", "hanmei@example.com");
		NoteTests.signIn(user);
		NoteTests.notesConfig();
		NoteTests.localPage("3_27_605", 2);
		// Set before the editor starts, as the other editor tests also do.
		BaseActivity.isLogining = true;
		EditBookPageActivity.startBookMainActivity(RuntimeEnvironment.getApplication(), 3, 27, 605, 2, true,
				NoteInfo.getNoteInfoByBookId("3_27_605"));
		// startBookMainActivity only records its intent on the shadow application. Popping that
		// intent and building the activity from it gives the editor the same extras the app would.
		return Robolectric.buildActivity(EditBookPageActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	@Test
	public void aStrokeOnTheMailMarkMailsThePage() throws Exception {
		final EditBookPageActivity page = pageOfAUserWithAMailAddress();

		// the A5 book has its mail mark at the bottom right (55..62, 82..87)
		long t = System.currentTimeMillis();
		// The three dots are down, move and up at x = 57, 58 and 59 with y = 84, 20 ms apart.
		// Every one of them lies inside the mark's range.
		int[] types = {DotType.PEN_ACTION_DOWN.getValue(), DotType.PEN_ACTION_MOVE.getValue(), DotType.PEN_ACTION_UP.getValue()};
		for (int i = 0; i < 3; i++) {
			Dot dot = new Dot(57f + i, 84f, 200, types[i], t + i * 20, 3, 27, 605, 2, 0xFF000000, 0, 0, 0, 2);
			LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("action_pen_dot").putExtra("dot", dot));
		}

		// the page is mailed a second after it is saved
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The one-element array lets the polling lambda hand the started intent out to the
		// asserts.
		final Intent[] mail = new Intent[1];
		TestSupport.waitFor(() -> (mail[0] = shadowOf(page).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_SEND, mail[0].getAction());
		assertEquals("hanmei@example.com", mail[0].getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("墨香笔记[A5方格笔记本]", mail[0].getStringExtra(Intent.EXTRA_SUBJECT));
		Uri stream = mail[0].getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(stream.getPath()).exists());
		// The shared file is named after page 2, the page that was open.
		assertTrue(stream.getPath().endsWith("whty_notes/share/2.png"));
	}

	@Test
	public void withoutAMailAddressThePageIsNotMailed() throws Exception {
		NoteTests.signIn(NoteTests.freshPhoneUser("note123", ""));
		NoteTests.notesConfig();
		BaseActivity.isLogining = true;
		EditBookPageActivity.startBookMainActivity(RuntimeEnvironment.getApplication(), 3, 27, 605, 2, true,
				NoteInfo.getNoteInfoByBookId("3_27_605"));
		EditBookPageActivity page = Robolectric.buildActivity(EditBookPageActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		Dot up = new Dot(58f, 84f, 200, DotType.PEN_ACTION_UP.getValue(), System.currentTimeMillis(), 3, 27, 605, 2, 0, 0, 0, 0, 2);
		// A single up dot on the mark is enough to reach the mail address check.
		LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("action_pen_dot").putExtra("dot", up));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Waiting for the toast about the missing mail address makes sure the stroke was handled
		// before the test asserts that nothing was started.
		TestSupport.waitFor(() -> "没有绑定邮箱，不能激活邮件保存功能".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void thePageIsSavedBeforeItIsMailed() throws Exception {
		final EditBookPageActivity page = pageOfAUserWithAMailAddress();
		final List<Boolean> mailedAtSave = new ArrayList<Boolean>();
		LocalBroadcastManager.getInstance(page).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// peek leaves the intent in place, so the wait below still sees it. Each save
				// broadcast adds one entry telling whether a mail was already pending at that
				// moment.
				mailedAtSave.add(shadowOf(page).peekNextStartedActivity() != null);
			}
		}, new IntentFilter("action_book_save"));
		Dot up = new Dot(58f, 84f, 200, DotType.PEN_ACTION_UP.getValue(), System.currentTimeMillis(), 3, 27, 605, 2, 0, 0, 0, 0, 2);
		LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("action_pen_dot").putExtra("dot", up));

		// Each poll advances the looper by half a second, until the editor has started an
		// activity.
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return shadowOf(page).peekNextStartedActivity() != null;
		});
		// The expected list means exactly one save, made before any mail. A second save, or a mail
		// started first, changes the list.
		assertEquals(Arrays.asList(false), mailedAtSave);
	}

	@Test
	public void aboutShowsTheVersion() {
		AbourtActivity about = Robolectric.buildActivity(AbourtActivity.class).setup().get();
		// The about screen's text view must read the version string exactly.
		assertEquals("1.0版", ((TextView) about.findViewById(R.id.text)).getText().toString());
	}
}
