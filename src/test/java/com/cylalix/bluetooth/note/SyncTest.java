/*
 * Robolectric tests of page upload and download, the error book upload, the server-side sync
 * settings and the Evernote export. setUp signs in a fresh user and installs the notes settings.
 * Tests then start DataSyncService through sync, with intent extras choosing the job. They check
 * the records left in the fake server store, read back by the user's id through NoteTests.store(),
 * and the files behind their URLs.
 */
package com.cylalix.bluetooth.note;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Store;

import com.baidubce.services.bos.BosClient;
import com.cylalix.bluetooth.note.cloudapi.BosClientFactory;
import com.cylalix.bluetooth.note.cloudapi.CloudSyncTask;
import com.cylalix.bluetooth.note.cloudapi.DataSyncService;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.ever.NoteGuid;
import com.cylalix.bluetooth.note.model.UpSet;
import com.cylalix.bluetooth.note.ui.UploadTpCloudActivity;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.util.PenDataStorageUtil;
import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.TestSupport;
import com.evernote.client.android.EvernoteSession;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Pages to the cloud and back, the error book, the sync settings, Evernote. */
@RunWith(AppTestRunner.class)
public class SyncTest {

	private JsonObject user;

	@Before
	public void setUp() throws Exception {
		NoteTests.reset();
		user = NoteTests.freshPhoneUser("note123", "9C:7B:D2:41:42:43");
		NoteTests.signIn(user);
		NoteTests.notesConfig();
	}

	private List<JsonObject> serverPages() {
		// Every page record the server holds for the signed-in user.
		return NoteTests.store().all("mnotePages", "userId", Store.str(user, "userId"));
	}

	private static void sync(Intent intent) {
		// create followed by startCommand runs onStartCommand once with this intent, using flags 0
		// and start id 1.
		Robolectric.buildService(DataSyncService.class, intent).create().startCommand(0, 1);
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Each chunk of up to 4096 bytes is appended until read returns -1 at the end of the
			// stream. The stream is closed by the try-with-resources.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	@Test
	public void renewedTemporaryCredentialsReachTheSessionClient() throws Exception {
		BosClientFactory.getBosSessionClient("tempAk1", "tempSk1");
		// A second call with new credentials must give a client that signs with them.
		BosClient renewed = BosClientFactory.getBosSessionClient("tempAk2", "tempSk2");

		String url = renewed.generatePresignedUrl("notes", "page.png", 60).toString();
		// The presigned URL carries the access key, so finding the second key shows the renewed
		// pair is in use.
		assertTrue(url, url.contains("tempAk2"));
	}

	@Test
	public void pagesGoToTheCloudAndComeBackOnANewPhone() throws Exception {
		File page = NoteTests.localPage("3_27_605", 1);
		byte[] written = Files.readAllBytes(page.toPath());
		sync(new Intent(RuntimeEnvironment.getApplication(), DataSyncService.class));

		// One page file on the phone gives exactly one page record.
		TestSupport.waitFor(() -> serverPages().size() == 1);
		String url = Store.str(serverPages().get(0), "pageFileUrl");
		assertTrue(url, url.endsWith("/mnote/" + Store.str(user, "userId") + "9999999/notebooks/3_27_605/1.png"));
		// The uploaded file is fetched from its URL and compared byte for byte with the local
		// page.
		assertArrayEquals(written, get(url));
		// what was uploaded is kept, so the next sync only sends what changed
		TestSupport.waitFor(() -> ACache.get(RuntimeEnvironment.getApplication()).getAsObject("SyncNotesInfo.key") != null);

		// a new phone: nothing local, so the shelf's check fetches the pages from the cloud
		PenDataStorageUtil.deleteFile(new File(PenDataStorageUtil.getLocalNoteBookPathById("3_27_605")));
		// Deleting the book's folder leaves the phone without the page, as on a new phone.
		assertFalse(page.exists());
		final int[] done = {0};
		// onPostExecute is overridden only to flag completion. The int array lets the polling
		// lambda see the change.
		new CloudSyncTask(RuntimeEnvironment.getApplication(), CloudSyncTask.CHECKLOCALFILE, false) {
			@Override
			protected void onPostExecute(Integer result) {
				done[0] = 1;
			}
		}.execute();
		TestSupport.waitFor(() -> done[0] == 1);
		// The page comes back to the same path with the same bytes.
		assertArrayEquals(written, Files.readAllBytes(page.toPath()));
	}

	@Test
	public void errorBookQuestionsGoToTheWrongQuestionBook() throws Exception {
		UpSet set = new UpSet();
		set.uperror = true;
		// Setting uperror in the cached UpSet turns on error book upload.
		ACache.get(RuntimeEnvironment.getApplication()).put(UpSet.key(), set);
		File question = new File(PenDataStorageUtil.getErrorBookPageImagePath("3_212_2", 3, 1));
		// The local page image is copied to the error book image path built from book 3_212_2 and
		// the arguments 3 and 1.
		Files.copy(NoteTests.localPage("3_212_2", 3).toPath(), question.toPath());
		NoteInfo book = NoteInfo.getNoteInfoByBookId("3_212_2");
		book.createTime = "20231105080000";
		HashMap<String, NoteInfo> books = new HashMap<String, NoteInfo>();
		books.put("3_212_2", book);
		// isError selects the error book job. The hashtable extra maps book ids to their NoteInfo.
		sync(new Intent(RuntimeEnvironment.getApplication(), DataSyncService.class).putExtra("isError", true).putExtra("hashtable", books));

		TestSupport.waitFor(() -> !NoteTests.store().all("mnoteErrorNotes", "userId", Store.str(user, "userId")).isEmpty());
		JsonObject sent = NoteTests.store().all("mnoteErrorNotes", "userId", Store.str(user, "userId")).get(0);
		assertEquals("2", Store.str(sent, "subjectCode"));
		assertEquals("数学", Store.str(sent, "subjectName"));
		assertEquals("2BJ202311", Store.str(sent, "paperCode"));
		// qType "3_1" matches the 3 and 1 used to name the question image.
		assertEquals("3_1", Store.str(sent, "qType"));
		assertArrayEquals(Files.readAllBytes(question.toPath()), get(Store.str(sent, "imgPath")));
	}

	@Test
	public void syncSettingsAreReadAndSavedAtTheServer() throws Exception {
		UploadTpCloudActivity settings = Robolectric.buildActivity(UploadTpCloudActivity.class).setup().get();
		ImageView errorBook = (ImageView) settings.findViewById(R.id.upct);
		// The test polls until the switch is enabled, then checks that its starting drawable shows
		// the off state.
		TestSupport.waitFor(errorBook::isEnabled);
		assertEquals(R.mipmap.cb_autoff, org.robolectric.Shadows.shadowOf(errorBook.getDrawable()).getCreatedFromResId());

		// One click must set the server config, switch the drawable and update the cached UpSet.
		errorBook.performClick();
		TestSupport.waitFor(() -> NoteTests.store().find("mnoteUserConfigs", "userId", Store.str(user, "userId")) != null
				&& NoteTests.store().find("mnoteUserConfigs", "userId", Store.str(user, "userId")).get("isSynErrorNote").getAsBoolean());
		TestSupport.waitFor(() -> org.robolectric.Shadows.shadowOf(errorBook.getDrawable()).getCreatedFromResId() == R.mipmap.cb_auton);
		assertTrue(((UpSet) ACache.get(settings).getAsObject(UpSet.key())).uperror);
	}

	@Test
	public void pagesAreExportedToEvernote() throws Exception {
		// The user number is taken from nanoTime, so it varies between runs.
		int evernoteUser = (int) (System.nanoTime() % 1000000);
		EvernoteSession.getInstance().logIn(evernoteUser);
		// Both NoteGuid values are set to "-1" before the export.
		NoteGuid.getInstance(RuntimeEnvironment.getApplication()).setLoakeyGuid("-1", "-1", RuntimeEnvironment.getApplication());
		ArrayList<NoteInfo> shelf = new ArrayList<NoteInfo>();
		// The book is put on the cached shelf with two stored pages, and one note per page is
		// expected.
		shelf.add(NoteInfo.getNoteInfoByBookId("3_27_605"));
		ACache.get(RuntimeEnvironment.getApplication()).put(NoteInfo.key(), shelf);
		NoteTests.localPage("3_27_605", 1);
		NoteTests.localPage("3_27_605", 2);
		try {
			sync(new Intent(RuntimeEnvironment.getApplication(), DataSyncService.class).putExtra("isEver", true));

			TestSupport.waitFor(() -> EvernoteSession.getInstance().getEvernoteClientFactory().getNoteStoreClient().getNotes().size() == 2);
			List<Notebook> notebooks = EvernoteSession.getInstance().getEvernoteClientFactory().getNoteStoreClient().listNotebooks();
			assertEquals("A5方格笔记本_3_27_605", notebooks.get(0).getName());
			assertEquals("墨香笔记", notebooks.get(0).getStack());
			Note first = EvernoteSession.getInstance().getEvernoteClientFactory().getNoteStoreClient().getNotes().get(0);
			assertEquals(notebooks.get(0).getGuid(), first.getNotebookGuid());
			// Which page comes first is not fixed, so either title is accepted.
			assertTrue(first.getTitle().matches("第[12]页"));
			assertEquals("image/png", first.getResources().get(0).getMime());
			TestSupport.waitFor(() -> NoteTests.store().find("mnoteGuids", "userId", Store.str(user, "userId")) != null);
			// The guids stored at the server must include the new notebook's guid.
			assertTrue(Store.str(NoteTests.store().find("mnoteGuids", "userId", Store.str(user, "userId")), "guidKeys")
					.contains(notebooks.get(0).getGuid()));
		} finally {
			// Logging out in finally keeps the session from carrying into later tests, even when
			// an assert fails.
			EvernoteSession.getInstance().logOut();
		}
	}
}
