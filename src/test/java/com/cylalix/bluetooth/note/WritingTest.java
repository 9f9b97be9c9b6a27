/*
 * Robolectric tests of writing with the pen. The fake PenCtrl from NoteTests.reset feeds live dots
 * or offline strokes, which NeoSampleService and PenClientCtrl carry into the app. The tests check
 * the editor that gets started, the local broadcasts, and the stroke and image files that
 * PenDataStorageUtil reads back per page. setUp signs in, creates the service and connects to the
 * pen before any dot is fed. tearDown destroys the service and disconnects the pen, so the next
 * test starts with neither. The last tests open the editor directly and drive its page view with
 * touches and reflection on its matrix.
 */
package com.cylalix.bluetooth.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.exrecyclerview.RecyclerViewPager;
import com.cylalix.bluetooth.note.pen.NeoSampleService;
import com.cylalix.bluetooth.note.pen.PenClientCtrl;
import com.cylalix.bluetooth.note.pen.SampleImageView;
import com.cylalix.bluetooth.note.ui.BaseActivity;
import com.cylalix.bluetooth.note.ui.EditBookPageActivity;
import com.cylalix.bluetooth.note.util.NoteConfigDownloadTask;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.util.PenDataStorageUtil;
import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.neolab.sdk.ink.structure.Dot;
import kr.neolab.sdk.ink.structure.DotType;
import kr.neolab.sdk.ink.structure.Stroke;
import kr.neolab.sdk.pen.PenCtrl;

/** Live writing and the pen's offline pages, stored per page on the phone. */
@RunWith(AppTestRunner.class)
public class WritingTest {

	/**
	 * The fake pen returned by NoteTests.reset, used to feed dots and offline strokes.
	 */
	private PenCtrl pen;
	/**
	 * Kept so tearDown can destroy the service created in setUp.
	 */
	private ServiceController<NeoSampleService> service;

	@Before
	public void setUp() throws Exception {
		pen = NoteTests.reset();
		NoteTests.signIn(NoteTests.freshPhoneUser("note123", "9C:7B:D2:21:22:23"));
		BaseActivity.isLogining = true;
		service = Robolectric.buildService(NeoSampleService.class).create();
		// Connects to the pen after the service exists. Every test feeds its dots only after this.
		PenClientCtrl.getInstance(RuntimeEnvironment.getApplication()).connect("9C:7B:D2:21:22:23");
	}

	@After
	public void tearDown() {
		service.destroy();
		pen.disconnect();
	}

	static Dot dot(int type, float x, float y, long time, int page) {
		// Only type, x, y, time and page vary between dots; every other field is fixed.
		return new Dot(x, y, 180, type, time, 3, 27, 605, page, 0xFF000000, 0, 0, 0, 0);
	}

	/** A short line from (10,10) to (20,14) on a page of the A5 book 3_27_605. */
	static List<Dot> line(int page) {
		List<Dot> dots = new ArrayList<Dot>();
		long t = System.currentTimeMillis();
		dots.add(dot(DotType.PEN_ACTION_DOWN.getValue(), 10f, 10f, t, page));
		// Four moves at (12,11), (14,12), (16,13) and (18,14) follow at 10 ms steps, then the up
		// at (20,14) at t + 60. That makes six dots in all.
		for (int i = 1; i < 5; i++) {
			dots.add(dot(DotType.PEN_ACTION_MOVE.getValue(), 10f + 2 * i, 10f + i, t + 10 * i, page));
		}
		dots.add(dot(DotType.PEN_ACTION_UP.getValue(), 20f, 14f, t + 60, page));
		return dots;
	}

	/** The broadcasts of the action sent from now on, as they arrive. */
	private static List<Intent> received(String action) {
		final List<Intent> got = new ArrayList<Intent>();
		// The receiver is registered on the application's LocalBroadcastManager, so local
		// broadcasts from any part of the app are caught. The returned list fills as they arrive,
		// and the tests poll it.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(action));
		return got;
	}

	@Test
	public void writingOpensThePageEditorAndStoresThePage() throws Exception {
		final List<Intent> drawn = received("action_pen_dot");
		for (Dot d : line(7)) {
			pen.feedDot(d);
		}

		final Intent[] opened = new Intent[1];
		// The fed dots make the app start the editor for page 7. The array hands the polled intent
		// out of the lambda.
		TestSupport.waitFor(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(EditBookPageActivity.class.getName(), opened[0].getComponent().getClassName());
		assertEquals(7, opened[0].getIntExtra("page_number", -1));
		EditBookPageActivity editor = Robolectric.buildActivity(EditBookPageActivity.class, opened[0]).setup().get();
		// One "action_pen_dot" broadcast arrives per fed dot, six in all.
		TestSupport.waitFor(() -> drawn.size() == 6);

		// the new book is on the shelf of the phone
		ArrayList<NoteInfo> shelf = (ArrayList<NoteInfo>) ACache.get(editor).getAsObject(NoteInfo.key());
		assertEquals("3_27_605", shelf.get(0).noteId);

		// Leaving the editor stores the page as stroke data and as an image.
		editor.onBackPressed();
		final File data = new File(PenDataStorageUtil.getPageDataPathByPage("3_27_605", "7"));
		TestSupport.waitFor(data::exists);
		TestSupport.waitFor(() -> new File(PenDataStorageUtil.getPageImagePathByPage("3_27_605", "7")).exists());
		ArrayList<Stroke> stored = PenDataStorageUtil.readFromFile(3, 27, 605, 7);
		assertEquals(1, stored.size());
		// The six dots stay one stroke, and index 5 is the up dot at x = 20.
		assertEquals(6, stored.get(0).size());
		assertEquals(20f, stored.get(0).get(5).x, 0.01f);
	}

	@Test
	public void offlinePagesAreMergedIntoThePagesOnThePhone() throws Exception {
		// a stroke already on page 3 of the phone
		Stroke written = new Stroke(3, 27, 605, 3, 0xFF000000);
		for (Dot d : line(3)) {
			written.add(d);
		}
		// The phone already holds one stroke on page 3 before the offline strokes arrive.
		List<Stroke> before = new ArrayList<Stroke>();
		before.add(written);
		PenDataStorageUtil.saveToFile(3, 27, 605, 3, before);

		final List<Intent> progress = received("action_load_offline");
		// the pen hands over what it stored while away: two strokes on page 3, one on page 4
		Stroke a = new Stroke(3, 27, 605, 3, 0);
		// a and b get identical dots, yet both must be kept as separate strokes.
		Stroke b = new Stroke(3, 27, 605, 3, 0);
		Stroke c = new Stroke(3, 27, 605, 4, 0);
		for (Dot d : line(3)) {
			a.add(d);
			b.add(d);
		}
		for (Dot d : line(4)) {
			c.add(d);
		}
		pen.feedOfflineStrokes(new Stroke[] {a, b, c}, 3, 27, 605);

		TestSupport.waitFor(() -> !progress.isEmpty());
		assertEquals(2, progress.get(0).getIntExtra("offline_type", -1));
		assertEquals(100, progress.get(0).getIntExtra("offline_content", -1));
		// Page 3 ends with 3 strokes: the one already there plus a and b. Page 4 holds only c and
		// gets an image made.
		assertEquals(3, PenDataStorageUtil.readFromFile(3, 27, 605, 3).size());
		assertEquals(1, PenDataStorageUtil.readFromFile(3, 27, 605, 4).size());
		assertTrue(new File(PenDataStorageUtil.getPageImagePathByPage("3_27_605", "4")).exists());
	}

	@Test
	public void aStrokeOfHalfASecondIsStoredWithItsTiming() throws Exception {
		final List<Intent> progress = received("action_load_offline");
		// a word written on page 5 while away: a dot every 10 ms for half a second
		Stroke word = new Stroke(3, 27, 605, 5, 0);
		long t = System.currentTimeMillis();
		// Dot i has time t + 10·i and x = 10 + 0.2·i, so the 51 dots span half a second. The first
		// is a down, the last an up, and the rest are moves.
		for (int i = 0; i <= 50; i++) {
			int type = i == 0 ? DotType.PEN_ACTION_DOWN.getValue() : i == 50 ? DotType.PEN_ACTION_UP.getValue() : DotType.PEN_ACTION_MOVE.getValue();
			word.add(dot(type, 10f + 0.2f * i, 10f, t + 10 * i, 5));
		}
		pen.feedOfflineStrokes(new Stroke[] {word}, 3, 27, 605);

		TestSupport.waitFor(() -> !progress.isEmpty());
		Stroke stored = PenDataStorageUtil.readFromFile(3, 27, 605, 5).get(0);
		// Index 25 must keep t + 250 and index 50 must keep t + 500, so each stored dot keeps its
		// own time.
		assertEquals(t + 250, stored.get(25).timestamp);
		assertEquals(t + 500, stored.get(50).timestamp);
	}

	/** Page 2 of the book opened in the editor, as writing on it opens it. */
	private static EditBookPageActivity editorOfPage2() {
		EditBookPageActivity.startBookMainActivity(RuntimeEnvironment.getApplication(), 3, 27, 605, 2, true,
				NoteInfo.getNoteInfoByBookId("3_27_605"));
		// The started intent is popped and built into the editor, the same way as in the mail
		// tests.
		return Robolectric.buildActivity(EditBookPageActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	/** The editor's page view, once its pager shows it. */
	private static SampleImageView pageOf(EditBookPageActivity editor) throws Exception {
		RecyclerViewPager pager = (RecyclerViewPager) editor.findViewById(R.id.viewpager);
		// The page view exists only once the pager has laid out a child.
		TestSupport.waitFor(() -> pager.getChildCount() > 0);
		return (SampleImageView) pager.getChildAt(0).findViewById(R.id.sampleView);
	}

	private static void tap(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// An up at the same spot 80 ms after the down makes a tap with no movement.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	@Config(qualifiers = "land")
	public void aTapOnAPageNarrowerThanTheScreenLeavesItCentred() throws Exception {
		NoteTests.notesConfig();
		NoteTests.localPage("3_27_605", 2);
		SampleImageView page = pageOf(editorOfPage2());
		// The page view's private "matrix" field holds its transform, and its nine values are
		// copied before the tap and again after it.
		float[] fitted = new float[9];
		((Matrix) ReflectionHelpers.getField(page, "matrix")).getValues(fitted);

		tap(page, 200f, 150f);
		float[] shown = new float[9];
		((Matrix) ReflectionHelpers.getField(page, "matrix")).getValues(shown);
		// the fitted page is narrower than the screen turned sideways, with even margins
		assertTrue(fitted[Matrix.MTRANS_X] > 0);
		// A positive fitted x translation is the left margin of a page narrower than the landscape
		// screen. The tap must not shift it by more than half a pixel.
		assertEquals(fitted[Matrix.MTRANS_X], shown[Matrix.MTRANS_X], 0.5f);
	}

	@Test
	public void aTapOnAPageOpenedBeforeTheNotebookSettingsArriveLeavesTheEditorOpen() throws Exception {
		// no notebook settings on the phone yet, as on a fresh install
		new File(NoteConfigDownloadTask.getNotesConfigPath()).delete();
		// Deleting the settings file and clearing NoteInfo's static internalNoteList leaves no
		// notebook settings, either on disk or in memory.
		ReflectionHelpers.setStaticField(NoteInfo.class, "internalNoteList", null);
		EditBookPageActivity editor = editorOfPage2();
		SampleImageView page = pageOf(editor);

		tap(page, 100f, 150f);
		// The editor must stay open after a tap even though no settings are loaded.
		assertFalse(editor.isFinishing());
	}
}
