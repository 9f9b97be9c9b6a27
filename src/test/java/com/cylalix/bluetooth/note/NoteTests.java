/*
 * Helpers shared by the notebook tests. They create records in the shared backend store, put the
 * phone into a signed-in state through ACache and PenDataStorageUtil, write page images and
 * download the notebook config. They also find the notes tile and read the dialogs that are
 * showing. A test calls reset first, builds users with freshPhoneUser, and calls signIn where a
 * screen needs a session. After that, screens are driven through tapNotes or Robolectric directly.
 * All waiting goes through TestSupport.waitFor.
 */
package com.cylalix.bluetooth.note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.GridView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.util.NoteConfigDownloadTask;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.util.PenDataStorageUtil;
import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.TestSupport;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import kr.neolab.sdk.pen.PenCtrl;

/** What the notebook tests share: fresh accounts at the stand-in, the signed-in user on the phone, the pen. */
public final class NoteTests {

	/**
	 * Seeded from the clock modulo 100000 so ids and phones differ between runs; each
	 * freshPhoneUser takes the next value, for example seed 4321 gives user t4322.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

	private NoteTests() {
	}

	public static Store store() {
		// Every helper reads and writes this one store held by the shared Backend.
		return Backend.shared().store;
	}

	/** A new phone account of the notebook (platform 9999999) with this password; returns its record. */
	public static JsonObject freshPhoneUser(String password, String penMac) {
		int n = SEQ.incrementAndGet();
		JsonObject u = new JsonObject();
		u.addProperty("userId", "t" + n);
		u.addProperty("userPlatformCode", "9999999");
		// %08d pads the counter to eight digits, giving an eleven-digit phone: n 4322 becomes
		// 13700004322.
		u.addProperty("phone", String.format("137%08d", n));
		// The password is stored as given; reset and change tests afterwards read passwordMd5 from
		// this same object.
		u.addProperty("password", password);
		u.addProperty("email", "");
		u.addProperty("penMac", penMac);
		u.addProperty("deviceId", "");
		store().add("mnoteUsers", u);
		// The record that was added is returned, and tests read it again after a screen acts,
		// expecting the backend's edits on it.
		return u;
	}

	/** A notebook of the user at the stand-in. */
	public static void serverNotebook(JsonObject user, String noteId, String name, String subjectId) {
		JsonObject n = new JsonObject();
		n.addProperty("userId", Store.str(user, "userId"));
		n.addProperty("userPlatformCode", Store.str(user, "userPlatformCode"));
		n.addProperty("noteId", noteId);
		n.addProperty("noteName", name);
		n.addProperty("createTime", "20231101080000");
		n.addProperty("subjectId", subjectId);
		store().add("mnoteNotebooks", n);
	}

	/** The notebook config downloaded, as the shelf does when it opens. */
	public static void notesConfig() throws Exception {
		// MIN_VALUE marks that the callback has not run yet; any code it passes, zero included,
		// ends the wait.
		final int[] done = {Integer.MIN_VALUE};
		new NoteConfigDownloadTask("3", new NoteConfigDownloadTask.NotesConfigCheck() {
			@Override
			public void OnCheckfinished(int error) {
				done[0] = error;
			}
		}).execute();
		// Blocks until the download task reports, and only then rebuilds the location filter.
		TestSupport.waitFor(() -> done[0] != Integer.MIN_VALUE);
		NoteInfo.getLocationFilter(true);
	}

	/** The user's notebook record at the stand-in, or null. */
	public static JsonObject serverNotebookOf(JsonObject user, String noteId) {
		// Scans only this user's notebooks and returns the first whose noteId matches.
		for (JsonObject n : store().all("mnoteNotebooks", "userId", Store.str(user, "userId"))) {
			if (Store.str(n, "noteId").equals(noteId)) {
				return n;
			}
		}
		return null;
	}

	/** A page the user wrote on the phone (its image), for the signed-in user. */
	public static File localPage(String noteId, int page) throws Exception {
		// The path is resolved by PenDataStorageUtil; the content is a 60 by 80 white PNG, which
		// the tests only need to exist or be listed.
		File png = new File(PenDataStorageUtil.getPageImagePathByPage(noteId, String.valueOf(page)));
		Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return png;
	}

	/** The user signed in on the phone, as the login screens leave it. */
	public static UserModel signIn(JsonObject user) {
		UserModel model = new UserModel(Store.str(user, "userId"));
		model.result = "000000";
		model.userPlatformCode = Store.str(user, "userPlatformCode");
		model.penAddress = Store.str(user, "penMac");
		model.userEmail = Store.str(user, "email");
		// Version 3 matches the config version that notesConfig downloads.
		model.notesVersion = "3";
		// Cached under UserModel.key in the application's ACache, the key the tests read back
		// after the real login screens.
		ACache.get(RuntimeEnvironment.getApplication()).put("UserModel.key", model);
		// Also sets the account in PenDataStorageUtil, so the storage helper and the cache name
		// the same user.
		PenDataStorageUtil.setUserAccount(model.userId, model.userPlatformCode);
		return model;
	}

	/**
	 * A fresh start for a test: no local broadcasts from screens that earlier tests left open, and the pen as
	 * nobody left it (not connected, no password); returns the pen.
	 */
	public static PenCtrl reset() throws Exception {
		// Clears LocalBroadcastManager's private static mInstance by reflection, so the next
		// getInstance builds a manager with none of the earlier screens' receivers.
		java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		PenCtrl pen = PenCtrl.getInstance();
		// Disconnects the pen singleton whatever state it is in.
		pen.disconnect();
		return pen;
	}

	/** Taps the home tile 笔记 of the host app's main screen, as the student does; returns what it starts. */
	public static Intent tapNotes(MainActivity main) throws Exception {
		GridView tiles = (GridView) main.findViewById(com.cylalix.hxx.R.id.use_grid);
		for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
			// Each item is built fresh through the adapter with no recycled view, so tiles not
			// laid out on screen are found as well.
			TextView use = (TextView) tiles.getAdapter().getView(i, null, tiles).findViewById(com.cylalix.hxx.R.id.use);
			if ("笔记".equals(use.getText().toString())) {
				// There is no break, so every tile labelled with that text gets a click.
				use.performClick();
			}
		}
		final Intent[] next = new Intent[1];
		// The first activity the main screen starts after the click is returned.
		TestSupport.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		return next[0];
	}

	/** MD5 hex of a password, as the stand-in keeps a changed one. */
	public static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Lower-case hex of the UTF-8 MD5 digest, two digits per byte, so byte 0x0a becomes 0a and
		// the result has 32 characters.
		for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	public static JsonObject serverUser(String userId) {
		// Returns the backend's record; EnterNotesTest edits it in place and later calls see the
		// change.
		return store().find("mnoteUsers", "userId", userId);
	}

	/** The text of a view of a dialog showing now (the latest that has it), or null. */
	public static String dialogText(int id) {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from the newest dialog backwards and skips dismissed ones; if several showing
		// dialogs have the id, the newest one's text wins.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			TextView view = dialog.isShowing() ? (TextView) dialog.findViewById(id) : null;
			if (view != null) {
				return view.getText().toString();
			}
		}
		return null;
	}

	/** The dialog showing now that has this view, or null. */
	public static Dialog dialogWith(int id) {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			// Same newest-first walk as dialogText, returning the dialog itself.
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
				return shown.get(i);
			}
		}
		return null;
	}
}
