/*
 * Routes download broadcasts by action. List and open actions clear the completed flag, cancel the
 * row's notification and open DownloadPage on the row URI, unless the plugin extra is 3. The hide
 * action only clears the flag. A connectivity change with a network available, or a wakeup, starts
 * DownloadService. A completion broadcast with status 200 may open the downloaded file.
 */
package com.cylalix.whtydown;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class DownloadReceiver extends BroadcastReceiver {
	private final static String TAG = DownloadReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		final Uri uri = intent.getData();

		if ("com.cylalix.whtydown.intent.action.DOWNLOAD_LIST".equals(action)) {
			Log
					.v(TAG,
							"onReceive::Constants.ACTION_LIST");
			// A missing plugin extra reads as 0, so the page still opens.
			int plugin = intent.getIntExtra("plugin", 0);
			if (plugin != 3) {
				openDownloadPage(context, uri);
			}

		} else
			if ("com.cylalix.whtydown.intent.action.DOWNLOAD_OPEN".equals(action)) {
			Log.v(TAG, "onReceive::Constants.ACTION_OPEN");
			int plugin = intent.getIntExtra("plugin", 0);
			if (plugin != 3) {
				openDownloadPage(context, uri);
			}
		} else if ("com.cylalix.whtydown.intent.action.DOWNLOAD_HIDE".equals(action)) {
			Log.v(TAG, "Receiver hide for "
					+ intent.getData());
			hideCompleted(context, uri);
		} else
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
			Log.v(TAG, "Receiver onConnectivity");
			// The service is started only when Helpers reports a network; losing the network is
			// just logged.
			if (Helpers.isNetworkAvailable(context)) {
				Log.i(TAG, "Broadcast: Network Up");
				context.startService(new Intent(context, DownloadService.class));
			} else {
				Log.i(TAG, "Broadcast: Network Down");
			}
		} else if ("com.cylalix.whtydown.intent.action.DOWNLOAD_WAKEUP".equals(action)) {
			Log.v(TAG, "Receiver retry");
			context.startService(new Intent(context, DownloadService.class));
		}else  if("com.cylalix.whtydown.intent.action.DOWNLOAD_COMPLETETORECEIVER".equals(action)) {
			Log.d(TAG, "Receiver ACTION_DOENLOAD_COMPLETETORECEIVER");
			intent.getStringExtra("download_url");
			// Only status 200 acts; a missing extra falls back to 491, which never matches.
			final int status = intent.getIntExtra("status",
					491);
			String filePath = intent
					.getStringExtra("file_path");
			int plugin = intent.getIntExtra("plugin", 0);
			String app_id = intent.getStringExtra("app_id");
			if (status == 200) {
				
				if(TextUtils.isEmpty(filePath)){
					return;
				}
				// Plugin 1 always opens the file. Any plugin other than 3 and -1 opens it only
				// when app_id is null or lacks "APPID": plugin 2 with a null app_id opens, while
				// plugin 2 with "xAPPIDy" does not.
				if (plugin == 1) {
					DownloadUtils.onOpen(context, filePath);
					
				}else if(plugin != 3 && plugin !=-1){
					if(null == app_id || !app_id.contains("APPID")){
						DownloadUtils.onOpen(context, filePath);
					}
				}
				
			}
		}
	}

	/**
	 * Show open download page
	 * 
	 * @param context
	 * @param uri
	 */
	private void openDownloadPage(Context context, Uri uri) {
		// The URI must end in a numeric id, because parseId reads it as the notification id to
		// cancel. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
		// activity.
		hideCompleted(context, uri);
		NotificationManager notMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notMgr != null) {
			notMgr.cancel((int) ContentUris.parseId(uri));
		}

		Intent intentBack = new Intent(context, DownloadPage.class);
		intentBack.setData(uri);
		intentBack.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intentBack);
	}

	/**
	 * Resets the visibility of a completed download whose visibility is 1
	 *
	 * @param context
	 * @param uri
	 */
	private void hideCompleted(Context context, Uri uri) {
		// Reads the whole row; a null cursor or an empty result changes nothing. A completed row
		// with visibility 1 is updated to visibility 0.
		Cursor cursor = context.getContentResolver().query(uri, null, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) { 
				int statusColumnId = cursor
						.getColumnIndexOrThrow("status");
				int status = cursor.getInt(statusColumnId);
				int visibilityColumn = cursor
						.getColumnIndexOrThrow("visibility");
				int visibility = cursor.getInt(visibilityColumn);
				if (Downloads.isStatusCompleted(status)
						&& visibility == 1) {
					ContentValues values = new ContentValues();
					values.put("visibility",
							Integer.valueOf(0));
					context.getContentResolver().update(uri, values, null, null);
				}
			}
			cursor.close();
		}
	}
}
