/*
 * Static helpers that read and change rows of the Downloads content provider through a
 * ContentResolver. Rows are added with insertDownload, paused, stopped, restarted or retried by
 * rewriting their control and status columns, and removed singly, by app_id or by status class,
 * sometimes along with their local file. Lookups by source url report a row's path, id or a coarse
 * LINK_* state. Status is split into completed (2xx, 4xx and 5xx) and not completed (everything
 * else) by the two SQL clauses below, which complement each other for any integer status.
 */
package com.cylalix.whtydown;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class DownloadManager {
	/**
	 * Coarse link states returned by getDownloadStatusByLink: no row, still in progress, finished
	 * with success, or finished with failure.
	 */
	public static final int LINK_UNKNOWN = 0;
	public static final int LINK_LOADING = 1;
	public static final int LINK_LOAD_SUCCESS = 2;
	public static final int LINK_LOAD_FAILED = 3;

	/**
	 * Example: 200 and 404 match this clause, while 190, 192 and 193 match the not-completed
	 * clause instead.
	 */
	public static final String STATUS_COMPLETED_CASE = "(status >= 200 AND status < 300) OR (status >= 400 AND status < 600)";

	public static final String STATUS_NOT_COMPLETED_CASE = "status < 200 OR (status >= 300 AND status < 400) OR status >= 600";

	/**
	 * Removes only finished rows, whether they succeeded or failed; files on disk are not touched
	 * here.
	 */
	public static void clearAllDownloads(ContentResolver cr) {
		cr.delete(Downloads.CONTENT_URI, STATUS_COMPLETED_CASE, null);
	}

	public static void cancelAllDownloads(ContentResolver cr) {
		cr.delete(Downloads.CONTENT_URI, STATUS_NOT_COMPLETED_CASE, null);
	}

	public static void cancelDownloads(ContentResolver cr,String appid) {
		// The status clause is parenthesized because it contains ORs, which would otherwise bind
		// looser than the AND. A null appid becomes the literal 'null' through String.valueOf.
		cr.delete(Downloads.CONTENT_URI, "(" + STATUS_NOT_COMPLETED_CASE + ") AND app_id="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(appid)), null);
	}

	/**
	 * Deletes every row with this app_id whatever its status, and leaves files on disk.
	 */
	public static void deleteDownloadsByHint(ContentResolver cr, String appid) {
		cr.delete(Downloads.CONTENT_URI, "app_id="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(appid)), null);
	}

	public static void retryDownload(ContentResolver cr, long downloadID) {
		final long id = downloadID;
		final ContentResolver resolver = cr;

		Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
		Cursor cursor = resolver.query(uri,
				new String[] { "_data" },
				null, null, null);
		// A null cursor skips the file cleanup, but the row is still reset below.
		if (cursor != null && !cursor.isClosed()) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				String fileName = cursor.getString(0);
				if(!TextUtils.isEmpty(fileName)){
					File file = new File(fileName);
					if(file.exists()){
						file.delete();
					}
				}
			}
			cursor.close();
		}

		// Resets the row to pending with zero bytes, so progress restarts from the beginning after
		// the partial file has been removed.
		ContentValues values = new ContentValues();
		values.put("control", 0);
		values.put("status", 190);
		values.put("visibility", 1);
		values.put("current_bytes", 0);
		resolver.update(uri, values, null, null);
	}

	public static void pauseDownload(ContentResolver resolver, long downloadID) {
		ContentValues values = new ContentValues();
		// Status 193 makes DownloadItem show a start button for this row; stopDownload below uses
		// 191 instead, which is shown as waiting for network.
		values.put("control", 1);
		values.put("status", 193);

		Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadID);
		resolver.update(uri, values, null, null);
	}

	public static void stopDownload(ContentResolver resolver, long downloadID) {
		ContentValues values = new ContentValues();
		values.put("control", 1);
		values.put("status", 191);

		Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadID);
		resolver.update(uri, values, null, null);
	}

	public static void startDownload(ContentResolver resolver, long downloadID) {
		ContentValues values = new ContentValues();
		values.put("control", 0);
		values.put("no_integrity", true);
		values.put("status", 190);

		Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadID);
		resolver.update(uri, values, null, null);
	}

	public static Uri insertDownload(ContentResolver cr, String url,
			String title, String notifyPackageName, String notifyClassName,
			String mimetype, String fileNameHit, String description) {
		return insertDownload(cr, url, title, null, null, notifyPackageName,
				notifyClassName, mimetype, fileNameHit, description, 0);
	}
	
	/**
	 * Title and hint are written only when non-null, while the other string columns are written
	 * even if null. total_bytes is set only for a positive length, so the short overload's 0
	 * leaves it unset. Returns whatever uri the provider's insert gives back.
	 */
	public static Uri insertDownload(ContentResolver cr, String url,
			String title, String cookies, String userAgent,
			String notifyPackageName, String notifyClassName,
			String mimetype, String fileNameHit, String description, int contentLength) {
		ContentValues values = new ContentValues();
		values.put("uri", url);
		values.put("cookiedata", cookies);
		values.put("useragent", userAgent);
		values.put("notificationpackage", notifyPackageName);
		values.put("notificationclass", notifyClassName);
		values.put("visibility", 1);
		values.put("mimetype", mimetype);
		if (fileNameHit != null) {
			values.put("hint", fileNameHit);
		}
		values.put("description", description);
		if (title != null) {
			values.put("title", title);
		}
		if (contentLength > 0) {
			values.put("total_bytes", contentLength);
		}
		Uri downloadUri = cr.insert(Downloads.CONTENT_URI, values);
		return downloadUri;
	}

	public static void deleteCurrentDownload(ContentResolver cr, long downloadID) {
		final long id = downloadID;
		final ContentResolver resolver = cr;

		Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
		Cursor cursor = resolver.query(uri, new String[] {
				"_data", "mimetype" }, null,
				null, null);
		if (cursor != null && !cursor.isClosed()) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				String fileName = cursor.getString(0);
				String mimeType = cursor.getString(1);
				// The cursor is closed before any file or row deletion, so it is not held open
				// during that work.
				cursor.close();
				// With no stored path the row is deleted at once; otherwise it is deleted only when
				// the file deletion reports success, and stays if not.
				boolean result = TextUtils.isEmpty(fileName) || deleteFile(resolver, fileName, mimeType);
				if (result == true) {
					resolver.delete(uri, null, null);
				}
			} else {
				cursor.close();
			}
		}
	}

	/**
	 * For image, audio and video mime types this first deletes the matching MediaStore row by
	 * path, and returns true if at least one row was removed. Otherwise, including for other types
	 * such as "application/pdf", it falls back to File.delete and returns that result.
	 */
	private static boolean deleteFile(ContentResolver cr, String fileName,
			String mimeType) {
		boolean deleted = false;
		Uri uri = null;
		if (TextUtils.isEmpty(mimeType)) {
			uri = null;
		} else if (mimeType.startsWith("image")) {
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		} else if (mimeType.startsWith("audio")) {
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		} else if (mimeType.startsWith("video")) {
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		}
		if (uri != null) {
			int r = cr.delete(uri, MediaStore.MediaColumns.DATA + " = "
					+ DatabaseUtils.sqlEscapeString(fileName), null);
			deleted = r > 0;
		}
		if (deleted) {
			return true;
		}
		File f = new File(fileName);
		return f.delete();
	}
	
	/**
	 * Returns the number of download rows removed; the file on disk stays.
	 */
	public static int clearFromDownloads(ContentResolver cr,long downloadID) {
		Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadID);
		return cr.delete(uri, null, null);
	}

	/**
	 * The file's delete result is ignored, so the row is removed even if the file remains.
	 */
	public static void deleteFromDownloadsAndFile(ContentResolver cr,
			long downloadID) {
		Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadID);
		String path = getDownloadFile(cr, uri);
		if (path != null) {
			File file = new File(path);
			file.delete();
		}
		cr.delete(uri, null, null);
	}
	
	public static void deleteFromDownloadsAndFile(ContentResolver cr,
			String link) {
		Cursor cursor = cr.query(Downloads.CONTENT_URI, new String[] {
				"_id", "_data" }, "uri = ?", new String[] { link }, null);
		// If no row matches, downID stays -1 and the delete below targets the id -1. Only the
		// first matching row and its file are handled.
		long downID = -1;
		String path = null;
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				downID = cursor.getLong(0);
				path = cursor.getString(1);
			}
			cursor.close();
		}
		
		if (path != null) {
			File file = new File(path);
			file.delete();
		}
		Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, downID);
		cr.delete(uri, null, null);
	}
	
	public static String getDownloadFile(ContentResolver cr, Uri uri) {
		Cursor cursor = cr.query(uri, new String[] { "_data" },
				null, null, null);
		String ret = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				ret = cursor.getString(0);
			}
			cursor.close();
		}
		return ret;
	}
	
	/**
	 * Returns the is_plugin column of the first row as a string, or null when there is no row or
	 * no cursor.
	 */
	public static String getDownloadFilePlugin(ContentResolver cr, Uri uri) {
		Cursor cursor = cr.query(uri, new String[] { "is_plugin" },
				null, null, null);
		String ret = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				ret = cursor.getString(0);
			}
			cursor.close();
		}
		return ret;
	}

	public static int getDownloadStatusByLink(ContentResolver cr, String link) {
		// A null link returns LINK_UNKNOWN without querying, and so does a null cursor or an empty
		// result. Only the first matching row's status is used.
		if (link == null) {
			return LINK_UNKNOWN;
		}
		Cursor cursor = cr.query(Downloads.CONTENT_URI, new String[] {
				"status" }, "uri = ?",
				new String[] { link }, null);
		int retinfo = LINK_UNKNOWN;
		if (cursor != null) {
			if (!(cursor.getCount() > 0 && cursor.moveToFirst())) {
				cursor.close();
				return LINK_UNKNOWN;
			}
			int status = cursor.getInt(0);
			if (Downloads.isStatusCompleted(status)) {
				retinfo = Downloads.isStatusSuccess(status) ? LINK_LOAD_SUCCESS
						: LINK_LOAD_FAILED;
			} else {
				retinfo = LINK_LOADING;
			}
			cursor.close();
		}
		return retinfo;
	}
	
	public static int getDownloadStatusByLink(ContentResolver cr,
			String link, String userid) {
		if (link == null) {
			return LINK_UNKNOWN;
		}
		// The userid is matched as a substring of app_id. sqlEscapeString quotes it, but % or _
		// inside userid still act as LIKE wildcards. For example, userid "12" matches app_id
		// "a123".
		Cursor cursor = cr.query(Downloads.CONTENT_URI, new String[] {
				"status" }, "uri = ? and app_id like "
				+ DatabaseUtils.sqlEscapeString("%" + userid + "%"),
				new String[] { link }, null);
		int retinfo = LINK_UNKNOWN;
		if (cursor != null) {
			if (!(cursor.getCount() > 0 && cursor.moveToFirst())) {
				cursor.close();
				return LINK_UNKNOWN;
			}
			int status = cursor.getInt(0);
			if (Downloads.isStatusCompleted(status)) {
				retinfo = Downloads.isStatusSuccess(status) ? LINK_LOAD_SUCCESS
						: LINK_LOAD_FAILED;
			} else {
				retinfo = LINK_LOADING;
			}
			cursor.close();
		}
		return retinfo;
	}

	public static String getDownloadFileByLink(ContentResolver cr, String link) {
		Cursor cursor = cr.query(Downloads.CONTENT_URI, new String[] { "_data" },
				"uri = ?", new String[] { link }, null);
		String ret = null;
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				ret = cursor.getString(0);
			}
			cursor.close();
		}
		return ret;
	}

	/**
	 * Returns 0 when no row matches the link, so callers cannot tell that apart from a real id of
	 * 0.
	 */
	public static long getDownloadIdByLink(ContentResolver cr, String link) {
		Cursor cursor = cr.query(Downloads.CONTENT_URI,
				new String[] { "_id" }, "uri = ?",
				new String[] { link }, null);
		long ret = 0;
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				ret = cursor.getLong(0);
			}
			cursor.close();
		}
		return ret;
	}

	/**
	 * Removes every row with this source url, not just the first, and does not delete any files.
	 */
	public static void deleteDownloadByLink(ContentResolver cr, String link) {
		cr.delete(Downloads.CONTENT_URI, "uri = ?",
				new String[] { link });
	}
}
