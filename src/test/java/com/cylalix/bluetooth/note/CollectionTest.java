/*
 * End-to-end Robolectric tests of the collection. Archiving a shelf book from the grid screen
 * moves it from the user's server notebooks into an mnoteArchives record and deletes it locally;
 * restoring it from the collection screen reverses this. Other tests open an archive that exists
 * only in the store, open the collection with no cached user, and check that the grid keeps books
 * with an empty creation time. setUp signs in a fresh user with notes configured, and the helpers
 * read the store and the RecyclerView to decide when asynchronous work has finished.
 */
package com.cylalix.bluetooth.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import backend.Store;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.exrecyclerview.RecyclerViewPager;
import com.cylalix.bluetooth.note.ui.CollectionBookActivity;
import com.cylalix.bluetooth.note.ui.GridBookActivity;
import com.cylalix.bluetooth.note.ui.ItemClickActivity;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.util.PenDataStorageUtil;
import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** Archive books into the collection through the cloud, browse an archive, restore it. */
@RunWith(AppTestRunner.class)
public class CollectionTest {

	/**
	 * Store record of the signed-in user; its userId links archives to this test.
	 */
	private JsonObject user;

	@Before
	public void setUp() throws Exception {
		NoteTests.reset();
		user = NoteTests.freshPhoneUser("note123", "9C:7B:D2:31:32:33");
		NoteTests.signIn(user);
		NoteTests.notesConfig();
	}

	/**
	 * Whether the collection has laid out that many archived books: until the list arrives its one child is the
	 * empty view.
	 */
	private static boolean shows(RecyclerView list, int books) {
		// All three checks must agree. Data can be set before the list lays it out, and before it
		// arrives the single child is the empty view, so a child count of 1 alone proves nothing.
		return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == books && !list.hasPendingAdapterUpdates()
				&& list.getChildCount() == books;
	}

	/**
	 * Shelf entry from NoteInfo.getNoteInfoByBookId with a display name and a fixed createTime in
	 * the 14-digit form the shelf uses.
	 */
	private static NoteInfo onShelf(String noteId, String name) {
		NoteInfo info = NoteInfo.getNoteInfoByBookId(noteId);
		info.userName = name;
		info.createTime = "20231101080000";
		return info;
	}

	private JsonObject archiveOf(String noteId) {
		// Linear scan of this user's archives. null means none has that noteId, which the waits
		// read as not yet archived or already restored.
		for (JsonObject a : NoteTests.store().all("mnoteArchives", "userId", Store.str(user, "userId"))) {
			if (Store.str(a, "noteId").equals(noteId)) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void archiveABookThenRestoreItFromTheCollection() throws Exception {
		// Two server notebooks; the first has local pages 1 and 2, the second has page 1.
		NoteTests.serverNotebook(user, "3_27_605", "物理笔记", "4");
		NoteTests.serverNotebook(user, "3_27_606", "作文练习", "1");
		NoteTests.localPage("3_27_605", 1);
		NoteTests.localPage("3_27_605", 2);
		NoteTests.localPage("3_27_606", 1);
		ArrayList<NoteInfo> shelf = new ArrayList<NoteInfo>();
		shelf.add(onShelf("3_27_605", "物理笔记"));
		shelf.add(onShelf("3_27_606", "作文练习"));
		// The cached shelf lists both books under NoteInfo.key(), which the grid reads.
		ACache.get(RuntimeEnvironment.getApplication()).put(NoteInfo.key(), shelf);

		// long press on the physics book: the grid of books opens with it ticked, and it is archived
		Bundle bundle = new Bundle();
		// Opens the grid as a long press would, with the pressed book and its position in the
		// bundle.
		bundle.putSerializable("bean", shelf.get(0));
		bundle.putInt("point", 0);
		GridBookActivity grid = Robolectric.buildActivity(GridBookActivity.class, new Intent().putExtra("bundle", bundle)).setup().get();
		RecyclerView books = (RecyclerView) grid.findViewById(R.id.rv_list);
		// Waits for both shelf books to be laid out before pressing the archive button.
		TestSupport.waitFor(() -> books.getChildCount() == 2);
		grid.findViewById(R.id.button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_bt_ok).performClick();

		TestSupport.waitFor(() -> archiveOf("3_27_605") != null);
		JsonObject archive = archiveOf("3_27_605");
		assertEquals("物理笔记", Store.str(archive, "noteName"));
		JsonArray archivedPages = archive.getAsJsonArray("pageList");
		// Both local pages were uploaded, and their URLs sit under an archivebooks folder that
		// begins with the noteId.
		assertEquals(2, archivedPages.size());
		assertTrue(Store.str(archivedPages.get(0).getAsJsonObject(), "pageFileUrl").contains("/archivebooks/3_27_605_"));
		// Once archived, the notebook is gone from the user's server notebooks.
		assertNull(NoteTests.serverNotebookOf(user, "3_27_605"));
		// the grid closes 2 s after the archive is done
		TestSupport.waitFor(() -> {
			// Each poll advances the clock one second until the delayed finish fires.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return grid.isFinishing();
		});
		// Archiving also deletes the book's local folder and drops it from the cached shelf,
		// leaving only the other book.
		assertFalse(new File(PenDataStorageUtil.getLocalNoteBookPathById("3_27_605")).exists());
		ArrayList<NoteInfo> left = (ArrayList<NoteInfo>) ACache.get(grid).getAsObject(NoteInfo.key());
		assertEquals(1, left.size());
		assertEquals("3_27_606", left.get(0).noteId);

		// the collection lists it; long press ticks it and the restore button brings it back
		CollectionBookActivity collection = Robolectric.buildActivity(CollectionBookActivity.class).setup().get();
		RecyclerView archived = (RecyclerView) collection.findViewById(R.id.rv_list);
		TestSupport.waitFor(() -> shows(archived, 1));
		// The long press ticks the archive, and the same button id on this screen restores it.
		archived.getChildAt(0).performLongClick();
		collection.findViewById(R.id.button).performClick();

		// Restore recreates the server notebook and removes the archive; page 2's image file
		// appearing shows the pages were brought back locally.
		TestSupport.waitFor(() -> NoteTests.serverNotebookOf(user, "3_27_605") != null);
		assertNull(archiveOf("3_27_605"));
		TestSupport.waitFor(() -> new File(PenDataStorageUtil.getPageImagePathByPage("3_27_605", "2")).exists());
		assertEquals("物理笔记", Store.str(NoteTests.serverNotebookOf(user, "3_27_605"), "noteName"));
	}

	@Test
	public void browseAnArchiveKeptOnlyInTheCloud() throws Exception {
		JsonObject archive = new JsonObject();
		// Archive record written directly to the store, with pages 1, 2 and 5 whose images exist
		// only at cloud URLs; nothing of this book is on the device.
		archive.addProperty("archiveNoteId", "a" + NoteTests.store().nextId());
		archive.addProperty("userId", Store.str(user, "userId"));
		archive.addProperty("userPlatformCode", "9999999");
		archive.addProperty("noteId", "3_27_606");
		archive.addProperty("noteName", "去年的作文");
		archive.addProperty("archiveTime", "20230701120000");
		archive.addProperty("startTime", 1672531200000L);
		archive.addProperty("endTime", 1688169600000L);
		JsonArray pageList = new JsonArray();
		for (int page : new int[] {1, 2, 5}) {
			JsonObject p = new JsonObject();
			p.addProperty("noteId", "3_27_606");
			p.addProperty("pageId", String.valueOf(page));
			p.addProperty("mediaType", 1);
			p.addProperty("pageFileUrl", "http://cloud-bucket.example/mnote/x/archivebooks/3_27_606_20230701120000/" + page + ".png");
			p.addProperty("fileLength", 1200);
			p.addProperty("lastModified", 1688169600000L);
			pageList.add(p);
		}
		archive.add("pageList", pageList);
		NoteTests.store().add("mnoteArchives", archive);

		CollectionBookActivity collection = Robolectric.buildActivity(CollectionBookActivity.class).setup().get();
		RecyclerView archived = (RecyclerView) collection.findViewById(R.id.rv_list);
		TestSupport.waitFor(() -> shows(archived, 1));
		archived.getChildAt(0).performClick();
		Intent open = org.robolectric.Shadows.shadowOf(collection).getNextStartedActivity();
		assertEquals(ItemClickActivity.class.getName(), open.getComponent().getClassName());

		ItemClickActivity item = Robolectric.buildActivity(ItemClickActivity.class, open).setup().get();
		RecyclerViewPager pages = (RecyclerViewPager) item.findViewById(R.id.viewpager);
		// One pager item per archived page, so 3, and the title is the archive's noteName.
		TestSupport.waitFor(() -> pages.getAdapter().getItemCount() == 3);
		assertEquals("去年的作文", ((android.widget.TextView) item.findViewById(R.id.nav_bar_title)).getText().toString());
	}

	@Test
	public void theCollectionOpensWhenNoUserIsCached() throws Exception {
		// Removes the cached user; the collection must stay open and list no books.
		ACache.get(RuntimeEnvironment.getApplication()).remove("UserModel.key");

		CollectionBookActivity collection = Robolectric.buildActivity(CollectionBookActivity.class).setup().get();
		// Lets pending work run before the checks.
		TestSupport.settled();
		assertFalse(collection.isFinishing());
		assertEquals(0, ((BaseQuickAdapter<?, ?>) ((RecyclerView) collection.findViewById(R.id.rv_list)).getAdapter()).getData().size());
	}

	@Test
	public void theGridListsEveryBookWhenSomeHaveNoCreationTime() throws Exception {
		// 32 creation dates, 10 of them empty and one date used twice; every book shares the same
		// noteId, so only name and createTime differ.
		String[] created = {"", "20230213", "20230324", "20230712", "", "", "20230604", "20230327", "20230601", "", "20231026", "",
				"", "20230219", "20230626", "20230508", "20231220", "20231106", "20231217", "20230812", "20231110", "", "20231002", "",
				"", "20230911", "20230508", "", "20230803", "20230416", "20231205", "20230814"};
		ArrayList<NoteInfo> shelf = new ArrayList<NoteInfo>();
		for (int i = 0; i < created.length; i++) {
			NoteInfo book = onShelf("3_27_605", "笔记" + i);
			// Dates get the time 080000 appended; an empty date stays empty.
			book.createTime = created[i].isEmpty() ? "" : created[i] + "080000";
			shelf.add(book);
		}
		ACache.get(RuntimeEnvironment.getApplication()).put(NoteInfo.key(), shelf);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", shelf.get(1));
		bundle.putInt("point", 1);

		GridBookActivity grid = Robolectric.buildActivity(GridBookActivity.class, new Intent().putExtra("bundle", bundle)).setup().get();
		RecyclerView books = (RecyclerView) grid.findViewById(R.id.rv_list);
		// Every book, with or without a date, must remain in the grid's data.
		assertEquals(created.length, ((BaseQuickAdapter<?, ?>) books.getAdapter()).getData().size());
	}
}
