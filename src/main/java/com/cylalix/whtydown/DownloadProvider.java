package com.cylalix.whtydown;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 下载表 Downloads.CONTENT_URI：my_downloads 是全部下载，my_downloads/# 是其中一条。
 * 新加入的下载，或重新置为等待(status 190)的下载，会启动 DownloadService 去下载
 */
public class DownloadProvider extends ContentProvider {

	private static final String DB_NAME = "downloads.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "downloads";

	private static final int MY_DOWNLOADS = 1;
	private static final int MY_DOWNLOADS_ID = 2;
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(Downloads.CONTENT_URI.getAuthority(), "my_downloads", MY_DOWNLOADS);
		sURIMatcher.addURI(Downloads.CONTENT_URI.getAuthority(), "my_downloads/#", MY_DOWNLOADS_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "uri TEXT, "
					+ "hint TEXT, "
					+ "_data TEXT, "
					+ "mimetype TEXT, "
					+ "title TEXT, "
					+ "description TEXT, "
					+ "status INTEGER, "
					+ "control INTEGER, "
					+ "visibility INTEGER, "
					+ "current_bytes INTEGER, "
					+ "total_bytes INTEGER, "
					+ "lastmod INTEGER, "
					+ "app_id TEXT, "
					+ "is_plugin INTEGER, "
					+ "icon TEXT, "
					+ "notificationpackage TEXT, "
					+ "notificationclass TEXT, "
					+ "notificationextras TEXT, "
					+ "cookiedata TEXT, "
					+ "useragent TEXT, "
					+ "no_integrity BOOLEAN)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		case MY_DOWNLOADS:
			return "vnd.android.cursor.dir/download";
		case MY_DOWNLOADS_ID:
			return "vnd.android.cursor.item/download";
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	/**
	 * 一条下载的地址在条件上再加 _id = ?
	 */
	private String where(Uri uri, String selection) {
		int match = sURIMatcher.match(uri);
		if (match == MY_DOWNLOADS) {
			return selection;
		}
		if (match != MY_DOWNLOADS_ID) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return TextUtils.isEmpty(selection) ? "_id = ?" : "(" + selection + ") AND _id = ?";
	}

	private String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (sURIMatcher.match(uri) != MY_DOWNLOADS_ID) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		for (int i = 0; i < n; i++) {
			args[i] = selectionArgs[i];
		}
		args[n] = String.valueOf(ContentUris.parseId(uri));
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE, projection, where(uri, selection), whereArgs(uri, selectionArgs), null,
				null, sortOrder);
		if (cursor != null) {
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sURIMatcher.match(uri) != MY_DOWNLOADS) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		ContentValues row = new ContentValues(values);
		if (!row.containsKey("status")) {
			row.put("status", 190);
		}
		if (!row.containsKey("control")) {
			row.put("control", 0);
		}
		if (!row.containsKey("is_plugin")) {
			row.put("is_plugin", 0);
		}
		row.put("current_bytes", 0);
		row.put("total_bytes", -1);
		row.put("lastmod", System.currentTimeMillis());
		long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, row);
		if (id < 0) {
			return null;
		}
		Uri ret = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(ret, null);
		getContext().startService(new Intent(getContext(), DownloadService.class));
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		ContentValues row = new ContentValues(values);
		row.put("lastmod", System.currentTimeMillis());
		int count = mOpenHelper.getWritableDatabase().update(TABLE, row, where(uri, selection),
				whereArgs(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			Integer status = values.getAsInteger("status");
			if (status != null && status == 190) {
				getContext().startService(new Intent(getContext(), DownloadService.class));
			}
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(TABLE, where(uri, selection),
				whereArgs(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}
