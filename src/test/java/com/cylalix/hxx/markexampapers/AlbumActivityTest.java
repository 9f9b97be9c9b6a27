/*
 * Serves a fixed set of photos through a content provider registered under the MediaStore
 * authority, so the album picker reads them as if they were on the device. The test walks the
 * picker end to end. The album list groups photos by bucket, and picking an album opens the photo
 * grid with the bucket id and the remaining count. The grid enforces the selection limit, and the
 * chosen paths return to the album screen and from there to its caller.
 */
package com.cylalix.hxx.markexampapers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.markexampapers.uploadimage.AlbumActivity;
import com.cylalix.hxx.markexampapers.uploadimage.ImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The album picker of the answer-card upload: albums, then the photos of one. */
@RunWith(AppTestRunner.class)
public class AlbumActivityTest {

	/** The device's photo index (a device part): three photos in "Camera" (bucket 7), one in "图" (bucket 9). */
	public static class Photos extends ContentProvider {
		/**
		 * Each row holds the bucket id, the bucket name, the file path, and a value returned for
		 * any other requested column. The two buckets yield the album rows Camera(3) and 图(1).
		 */
		private static final Object[][] ROWS = {
				{7, "Camera", "/sdcard/DCIM/Camera/a.jpg", 1},
				{7, "Camera", "/sdcard/DCIM/Camera/b.jpg", 2},
				{7, "Camera", "/sdcard/DCIM/Camera/c.jpg", 3},
				{9, "图", "/sdcard/Pictures/d.jpg", 4}};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns are exactly the caller's projection, so every query sees only
			// the columns it asked for.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : ROWS) {
				// Any non-null selection is treated as a filter on the bucket id, using the first
				// argument whatever the clause says. A null selection returns all four photos.
				if (selection != null && !String.valueOf(row[0]).equals(args[0])) {
					continue;
				}
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					String column = projection[i];
					// Columns are matched by name, and any column not named here receives the
					// fourth value of the row.
					values[i] = column.equals(MediaStore.Images.ImageColumns.BUCKET_ID) ? row[0]
							: column.equals(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME) ? row[1]
							: column.equals(MediaStore.Images.ImageColumns.DATA) ? row[2] : row[3];
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void devicePhotos() {
		// Registered before each test so the activities' MediaStore queries reach Photos.
		Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
	}

	/**
	 * Renders the album row at a position and reads its name label, which has the photo count in
	 * parentheses.
	 */
	private static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void photosArePickedFromAnAlbumWithinTheLimit() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class);
		// A limit of 2 caps how many photos may be chosen in total.
		intent.putExtra("limit", 2);
		AlbumActivity albums = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
		ListView list = (ListView) albums.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Camera(3)", row(list, 0));
		assertEquals("图(1)", row(list, 1));

		// A null view is enough because the click is handled by position; row 0 is the Camera
		// album.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(albums).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), open.getComponent().getClassName());
		// The album is passed by its bucket id "7" under the name extra, together with how many
		// photos may still be chosen.
		assertEquals("7", open.getStringExtra("name"));
		assertEquals(2, open.getIntExtra("count", 0));

		ImageActivity images = Robolectric.buildActivity(ImageActivity.class, open).setup().get();
		GridView grid = (GridView) images.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		// Positions 0 and 2 fill the limit, so the third tap is refused with a toast and the
		// button stays at 2/2. The result therefore holds a.jpg and c.jpg.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 2, 2);
		grid.performItemClick(null, 1, 1);
		assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
		Button ok = (Button) images.findViewById(R.id.ok);
		assertEquals("确定(2/2)", ok.getText().toString());
		ok.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());
		ArrayList<String> chosen = shadowOf(images).getResultIntent().getStringArrayListExtra("datalist");
		assertEquals("[/sdcard/DCIM/Camera/a.jpg, /sdcard/DCIM/Camera/c.jpg]", chosen.toString());

		// Feeds the grid's result back to the album screen as if the grid had finished. This
		// updates its count and shows the chosen photos in the bottom grid.
		shadowOf(albums).receiveResult(open, Activity.RESULT_OK, shadowOf(images).getResultIntent());
		Button done = (Button) albums.findViewById(R.id.ok);
		assertEquals("确定(2/2)", done.getText().toString());
		// Confirming on the album screen returns the same paths to its own caller.
		done.performClick();
		assertEquals(chosen, shadowOf(albums).getResultIntent().getStringArrayListExtra("datalist"));
		assertEquals(View.VISIBLE, albums.findViewById(R.id.bottomgridview).getVisibility());
	}
}
