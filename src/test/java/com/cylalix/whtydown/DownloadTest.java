/*
 * Tests the download module end to end. DownLoadUtil.down inserts a row into the Downloads
 * provider, and the tests find that row by its link. They then run the DownloadService that the
 * provider started and poll the row's status column until Downloads.isStatusCompleted accepts it.
 * One test follows a client update from queued to fetched, then through the install intent and the
 * DownloadPage list's long-press open and delete. Another covers a 404 that stays in the
 * in-progress group marked as failed, and the third checks the file-name hint given to a link
 * without an extension. Before each test, storage is reported as mounted.
 */
package com.cylalix.whtydown;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import backend.Backend;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.utils.DownLoadUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.io.ByteArrayOutputStream;

/** A download is queued, fetched from the stand-in, listed, opened and deleted. */
@RunWith(AppTestRunner.class)
public class DownloadTest {

	private Application app;

	@Before
	public void sdCard() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs what the provider started: the download service, until the row has finished. */
	private void runDownloads(final Uri row) throws Exception {
		// getNextStartedService pops the intent the insert caused, so the service must be started
		// exactly once per queued download for this to find it.
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("the queued download starts the download service", started);
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run started services on its own, so the test builds the service
		// from that intent and calls onStartCommand with flags 0 and startId 1.
		Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
		// A 404 also ends this wait (the failure test waits here and then reads 404), so
		// isStatusCompleted accepts failed downloads as well as successful ones.
		TestSupport.waitFor(() -> Downloads.isStatusCompleted(status(row)));
	}

	private int status(Uri row) {
		Cursor c = app.getContentResolver().query(row, new String[] { "status" }, null, null, null);
		try {
			// status gives -1 when the row is gone, which the delete check relies on.
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}

	private Uri rowOf(String link) {
		return ContentUris.withAppendedId(Downloads.CONTENT_URI,
				DownloadManager.getDownloadIdByLink(app.getContentResolver(), link));
	}

	/**
	 * Reads the link straight from the server, so the saved file can be compared byte for byte
	 * with what the server serves. The loop ends when read returns 0 or -1.
	 */
	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0; ) {
				out.write(b, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** Long-presses a row of the download list and picks an item of the dialog it shows. */
	private static void longPressAndPick(DownloadPage page, int group, int child, int item) {
		ExpandableListView list = (ExpandableListView) page.findViewById(android.R.id.list);
		// The long press is imitated by calling onCreateContextMenu with a null menu and menu info
		// that carries the packed child position. The page answers with an AlertDialog, whose item
		// index picks the action: 0 opens the file, 1 deletes it.
		long packed = ExpandableListView.getPackedPositionForChild(group, child);
		page.onCreateContextMenu(null, list, new ExpandableListView.ExpandableListContextMenuInfo(null, packed, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
	}

	private static String groupTitle(ExpandableListAdapter adapter, int group) {
		// A null convertView and parent make the adapter inflate a fresh group view, whose title
		// carries the group's count.
		View v = adapter.getGroupView(group, false, null, null);
		return ((TextView) v.findViewById(R.id.group)).getText().toString();
	}

	@Test
	public void updateIsFetchedListedOpenedAndDeleted() throws Exception {
		// The converted link is used for queuing, for finding the row and for fetching the
		// reference bytes, so all three agree.
		String link = UrlUtil.server("http://203.0.113.44:22001/appupdate/hxx_1.1.apk");
		DownLoadUtil.down(app, link, "客户端升级");
		Uri row = rowOf(link);
		// A queued row reads 190; after the service runs it reads 200.
		assertEquals(190, status(row));

		runDownloads(row);

		assertEquals(200, status(row));
		String path = DownloadManager.getDownloadFile(app.getContentResolver(), row);
		assertTrue(path.endsWith("/download/hxx_1.1.apk"));
		assertArrayEquals(fetch(link), Files.readAllBytes(new File(path).toPath()));
		// the receiver opens the finished client for installing
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + path, install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());

		DownloadPage page = Robolectric.buildActivity(DownloadPage.class).setup().get();
		ExpandableListAdapter adapter = ((ExpandableListView) page.findViewById(android.R.id.list))
				.getExpandableListAdapter();
		// Group 0 lists downloads still running or failed, group 1 finished ones, each title with
		// its count.
		assertEquals("正在下载(0)", groupTitle(adapter, 0));
		assertEquals("已下载(1)", groupTitle(adapter, 1));
		assertEquals("客户端升级", ((TextView) adapter.getChildView(1, 0, true, null, null).findViewById(R.id.domain))
				.getText().toString());

		longPressAndPick(page, 1, 0, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("file://" + path, open.getDataString());

		// Deleting updates the list later, so the group title is polled. After that the file must
		// be gone and the row query must find nothing (-1).
		longPressAndPick(page, 1, 0, 1);
		TestSupport.waitFor(() -> "已下载(0)".equals(groupTitle(adapter, 1)));
		assertFalse(new File(path).exists());
		assertEquals(-1, status(row));
	}

	@Test
	public void aFileTheServerLacksFailsAndIsListedAsFailed() throws Exception {
		String link = Backend.shared().url() + "/shop/video/missing-1.mp4";
		DownLoadUtil.down(app, link, "缺失的视频");
		Uri row = rowOf(link);

		runDownloads(row);

		assertEquals(404, status(row));
		// A failed download starts no activity, unlike the finished update, which opened the
		// installer.
		assertTrue(shadowOf(app).getNextStartedActivity() == null);
		DownloadPage page = Robolectric.buildActivity(DownloadPage.class).setup().get();
		ExpandableListAdapter adapter = ((ExpandableListView) page.findViewById(android.R.id.list))
				.getExpandableListAdapter();
		assertEquals("正在下载(1)", groupTitle(adapter, 0));
		View item = adapter.getChildView(0, 0, true, null, null);
		assertEquals("下载失败", ((TextView) item.findViewById(R.id.progress_text)).getText().toString());
		assertEquals(View.VISIBLE, item.findViewById(R.id.progress_text).getVisibility());
	}

	@Test
	public void aVideoLinkWithoutAnExtensionIsQueuedAsMp4() throws Exception {
		String link = Backend.shared().url() + "/shop/video/c05-1";
		DownLoadUtil.down(app, link, "视频");
		Uri row = rowOf(link);
		// This test only queues the link; the service is never run. The hint column shows .mp4
		// appended to the link's last path segment.
		assertEquals(190, status(row));
		Cursor c = app.getContentResolver().query(row, new String[] { "hint" }, null, null, null);
		try {
			assertTrue(c.moveToFirst());
			assertEquals("c05-1.mp4", c.getString(0));
		} finally {
			c.close();
		}
	}
}
