/*
 * A ContentProvider registered under the MediaStore authority answers queries from two static file
 * lists set by install. URIs with /video/ in the path get the video list and other URIs the
 * picture list, while thumbnail URIs get no rows. Each install replaces both lists and registers
 * the provider again, so tests call it before building the screen that queries.
 */
package com.cylalix.hxx.work;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media library for the tests (Robolectric has none): the pictures and videos a test puts on the
 * "device", answered to the columns the app asks for.
 */
public class FakeMediaStore extends ContentProvider {

	/**
	 * Static, because install fills them before Robolectric creates the provider instance that
	 * reads them.
	 */
	private static final List<File> pictures = new ArrayList<File>();
	private static final List<File> videos = new ArrayList<File>();

	/** Registers the library with these files on it. */
	public static void install(List<File> pictureFiles, List<File> videoFiles) {
		pictures.clear();
		pictures.addAll(pictureFiles);
		videos.clear();
		videos.addAll(videoFiles);
		Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		boolean video = uri.getPath().contains("/video/");
		// Thumbnail queries return an empty cursor with the requested columns, so no thumbnails
		// are found.
		if (uri.getPath().contains("/thumbnails")) {
			return cursor;
		}
		List<File> files = video ? videos : pictures;
		for (int i = 0; i < files.size(); i++) {
			File f = files.get(i);
			Object[] row = new Object[projection.length];
			// DATA gets the absolute path, and BUCKET_ID 1 with BUCKET_DISPLAY_NAME "Camera" puts
			// every file in one bucket; any other column, such as an id, gets the 1-based row
			// number, so the second file gets 2.
			for (int c = 0; c < projection.length; c++) {
				String column = projection[c];
				if (MediaStore.MediaColumns.DATA.equals(column)) {
					row[c] = f.getAbsolutePath();
				} else if (MediaStore.Images.ImageColumns.BUCKET_ID.equals(column)) {
					row[c] = 1;
				} else if (MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME.equals(column)) {
					row[c] = "Camera";
				} else {
					row[c] = i + 1;
				}
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	/** The media scanner, which indexes the file a camera is to write (apps targeting SDK 23 hand it file URIs). */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// Any call is answered with a file URI for the path in arg, under EXTRA_STREAM.
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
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
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
