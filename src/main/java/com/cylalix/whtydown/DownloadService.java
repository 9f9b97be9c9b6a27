package com.cylalix.whtydown;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.cylalix.whtydown.appview.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载服务：取出等待中的下载(status 190，或进程结束前正在下载的 192，且 control 为 0)，
 * 从其 uri 下载到 SD 卡(没有时为应用目录)的 download 目录下，文件名取 hint。
 * 下载中更新 total_bytes、current_bytes，结束时写入 status(200 成功，4xx/5xx 服务器拒绝，
 * 491 网络出错，492 文件写入失败)并广播 DOWNLOAD_COMPLETETORECEIVER。
 * 下载中的记录被删除，或被暂停(control 1)，下载即停止。
 */
public class DownloadService extends Service {

	private static final String ACTION_COMPLETE = "com.cylalix.whtydown.intent.action.DOWNLOAD_COMPLETETORECEIVER";
	private static final int BUFFER_SIZE = 8 * 1024;

	/** 正在下载的记录 */
	private final Set<Long> mRunning = new HashSet<Long>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Cursor cursor = getContentResolver().query(Downloads.CONTENT_URI, new String[] { "_id" },
				"control = ? AND (status = ? OR status = ?)", new String[] { "0", "190", "192" }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				final long id = cursor.getLong(0);
				synchronized (mRunning) {
					if (mRunning.add(id)) {
						new Thread(new Runnable() {
							public void run() {
								download(id);
							}
						}, "download-" + id).start();
					}
				}
			}
			cursor.close();
		}
		synchronized (mRunning) {
			if (mRunning.isEmpty()) {
				stopSelf();
			}
		}
		return START_STICKY;
	}

	private void download(long id) {
		Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
		String link = null;
		String hint = null;
		int plugin = 0;
		String appId = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { "uri", "hint", "is_plugin", "app_id" },
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				link = cursor.getString(0);
				hint = cursor.getString(1);
				plugin = cursor.getInt(2);
				appId = cursor.getString(3);
			}
			cursor.close();
		}
		String path = null;
		int status = 491;
		if (link != null) {
			if (TextUtils.isEmpty(hint)) {
				hint = Uri.parse(link).getLastPathSegment();
			}
			hint = new File(hint).getName();
			File dir = new File(SDCardUtils.getSDCardFolder(this), "download");
			File file = new File(dir, hint);
			path = file.getAbsolutePath();
			ContentValues running = new ContentValues();
			running.put("status", 192);
			getContentResolver().update(uri, running, null, null);
			status = fetch(uri, link, dir, file);
		}
		synchronized (mRunning) {
			mRunning.remove(id);
		}
		if (status != 0) {
			ContentValues done = new ContentValues();
			done.put("status", status);
			getContentResolver().update(uri, done, null, null);

			Intent intent = new Intent(ACTION_COMPLETE);
			intent.setPackage(getPackageName());
			intent.putExtra("download_url", link);
			intent.putExtra("status", status);
			intent.putExtra("file_path", path);
			intent.putExtra("plugin", plugin);
			intent.putExtra("app_id", appId);
			sendBroadcast(intent);
		}
		synchronized (mRunning) {
			if (mRunning.isEmpty()) {
				stopSelf();
			}
		}
	}

	/**
	 * 下载到文件，返回结束的状态；下载中途被删除或暂停时返回 0，记录保持原样
	 */
	private int fetch(Uri uri, String link, File dir, File file) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(link).openConnection();
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				return Downloads.isStatusError(code) ? code : 491;
			}
			InputStream in = connection.getInputStream();
			FileOutputStream out;
			try {
				dir.mkdirs();
				out = new FileOutputStream(file);
			} catch (IOException e) {
				in.close();
				return 492;
			}
			ContentValues values = new ContentValues();
			values.put("_data", file.getAbsolutePath());
			values.put("total_bytes", connection.getContentLength());
			values.put("mimetype", connection.getContentType());
			getContentResolver().update(uri, values, null, null);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				long current = 0;
				for (int n; (n = in.read(buffer)) > 0; ) {
					try {
						out.write(buffer, 0, n);
					} catch (IOException e) {
						return 492;
					}
					current += n;
					if (!stillWanted(uri)) {
						return 0;
					}
					ContentValues progress = new ContentValues();
					progress.put("current_bytes", current);
					getContentResolver().update(uri, progress, null, null);
				}
			} finally {
				in.close();
				out.close();
			}
			return 200;
		} catch (IOException e) {
			return 491;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 记录还在并且没有被暂停
	 */
	private boolean stillWanted(Uri uri) {
		Cursor cursor = getContentResolver().query(uri, new String[] { "control" }, null, null, null);
		boolean wanted = false;
		if (cursor != null) {
			wanted = cursor.moveToFirst() && cursor.getInt(0) == 0;
			cursor.close();
		}
		return wanted;
	}
}
