/*
 * Shows every download except those whose plugin type is 3 in an expandable list, fed by
 * DownloadAdapter over one cursor sorted newest first. That cursor is shared: the adapter and
 * several methods move it, so any code that reads status, id or title must first seek it with
 * moveCursorToChildPosition or moveCursorToPackedChildPosition. A long press picks one of three
 * dialogs by status (finished with success, finished with failure, still running). For a running
 * row, a ChangeObserver watches it and closes the dialog once the row reports success. On each
 * resume, completed rows whose file has vanished are deleted, and the options menu offers
 * cancel-all and clear-all.
 */
package com.cylalix.whtydown;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;

import com.cylalix.hxx.R;

import java.io.File;
import java.util.List;

public class DownloadPage extends Activity implements OnClickListener,
		OnChildClickListener {

	private final static String TAG = DownloadPage.class.getSimpleName();

	private ExpandableListView mExpandableListView;
	private DownloadAdapter mDownloadAdapter;
	private Cursor mDownloadCursor;
	private ContentObserver mContentObserver;
	/**
	 * Column indexes are resolved once in onCreate and reused for the whole life of the cursor,
	 * since its projection never changes.
	 */
	private int mTitleColumnId;
	private int mIdColumnId;
	private int mStatusColumnId;

	/**
	 * Holds the in-progress dialog so ChangeObserver can cancel it when the watched download
	 * succeeds; only showDownloadingDialog assigns it.
	 */
	private Dialog Dialog;

	/**
	 * The packed position of the item whose context menu was opened.
	 */
	private long mContextMenuPosition;
	/** Where clause that leaves out downloads whose plugin type is 3 **/
	static final String WHERE_NONEWSPAPERS = "is_plugin >= '4' OR is_plugin <= '2'";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.downloads_page);
		mExpandableListView = (ExpandableListView) this
				.findViewById(android.R.id.list);
		mExpandableListView.setEmptyView(findViewById(R.id.empty));
		mExpandableListView.setOnChildClickListener(this);
		// Columns are looked up by name afterwards, so the projection order does not matter. A
		// null result leaves the adapter unset, and the later null guards then keep the page
		// empty.
		mDownloadCursor = getContentResolver().query(Downloads.CONTENT_URI,
				new String[] { "_id", "title",
						"description",
						"notificationextras",
						"uri", "_data",
						"status",
						"current_bytes",
						"total_bytes",
						"control",
						"notificationpackage",
						"lastmod",
						"visibility",
						"mimetype", },
				WHERE_NONEWSPAPERS, null, "lastmod"
						+ " DESC");

		if (mDownloadCursor != null) {
			mStatusColumnId = mDownloadCursor
					.getColumnIndexOrThrow("status");
			mIdColumnId = mDownloadCursor.getColumnIndexOrThrow("_id");
			mTitleColumnId = mDownloadCursor
					.getColumnIndexOrThrow("title");
			mDownloadAdapter = new DownloadAdapter(this, mDownloadCursor);
			mExpandableListView.setAdapter(mDownloadAdapter);
			// The context menu listener is registered only when a cursor exists, because
			// onCreateContextMenu reads from it.
			mExpandableListView.setOnCreateContextMenuListener(this);
		}

		Intent intent = getIntent();
		// The launching intent may carry a download URI; expandGroup opens the group that holds
		// that row, or else group 0.
		expandGroup(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so rows whose files were removed while the page was hidden drop
		// out of the list.
		clearBadFile();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the observer that onCreateContextMenu registered. A new one is created only when
		// another running item is long-pressed.
		if (mContentObserver != null) {
			getContentResolver().unregisterContentObserver(mContentObserver);
		}
	}

	@Override
	protected void onDestroy() {
		// The cursor is closed and nulled here, so the adapter and the count helpers must not use
		// it after destruction.
		if (mDownloadCursor != null) {
			if (!mDownloadCursor.isClosed()) {
				mDownloadCursor.close();
			}
			mDownloadCursor = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		expandGroup(intent);
	}

	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// Seeks the shared cursor to the tapped row so hideCompletedDownload reads that row's
		// status and visibility; returning true consumes the click.
		mDownloadAdapter.moveCursorToChildPosition(groupPosition, childPosition);
		hideCompletedDownload();
		int status = mDownloadCursor.getInt(mStatusColumnId);
		if (Downloads.isStatusCompleted(status)) {
			if (Downloads.isStatusSuccess(status)) {
			}
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mDownloadCursor != null) {
			getMenuInflater().inflate(R.menu.downloadhistory, menu);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each action is enabled only when it has rows to act on: cancel counts rows that are not
		// completed, clear counts completed rows. Both counts walk the whole cursor and leave it
		// past the last row.
		menu.findItem(R.id.download_menu_cancel_all).setEnabled(
				getCancelableCount() > 0);
		menu.findItem(R.id.download_menu_clear_all).setEnabled(
				getClearableCount() > 0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown item ids return false so the framework can handle them.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.download_menu_clear_all:
			promptClearList();
			break;

		case R.id.download_menu_cancel_all:
			promptCancelAll();
			break;

		default:
			handled = false;
			break;
		}

		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		if (mDownloadCursor == null) {
			return;
		}

		ExpandableListContextMenuInfo elmi = (ExpandableListContextMenuInfo) menuInfo;
		long packedPostion = elmi.packedPosition;

		// Returns early when the packed position cannot be resolved to a child row, so no dialog
		// opens and mContextMenuPosition keeps its previous value.
		if (!mDownloadAdapter.moveCursorToPackedChildPosition(packedPostion)) {
			return; // There was a problem with the cursor
		}

		mContextMenuPosition = packedPostion;
		final String title = mDownloadCursor.getString(mTitleColumnId);

		int status = mDownloadCursor.getInt(mStatusColumnId);
		// The int cast of the packed position is passed to showDownloadedDialog, whose handlers
		// seek with mContextMenuPosition instead.
		final int position = (int) packedPostion;
		if (Downloads.isStatusCompleted(status)) {
			if (Downloads.isStatusSuccess(status)) {
				showDownloadedDialog(title, position);
			} else {
				showDownloadFailedDialog(title);
			}
		} else {
			final Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI,
					mDownloadCursor.getLong(mIdColumnId));

			// Only one observer is kept. The earlier one is unregistered before it is replaced, so
			// a previously watched row cannot close the new dialog.
			if (mContentObserver != null) {
				getContentResolver().unregisterContentObserver(mContentObserver);
			}
			mContentObserver = new ChangeObserver(uri);
			getContentResolver().registerContentObserver(uri, false,
					mContentObserver);
			showDownloadingDialog(title);
		}
	}

	/**
	 * Watches a single download row. When the row's status reads as success, it unregisters the
	 * current observer, then closes the context menu and the downloading dialog. The Handler is
	 * built on the thread that creates it, which is the UI thread when created from
	 * onCreateContextMenu.
	 */
	private class ChangeObserver extends ContentObserver {
		private final Uri mUri;

		public ChangeObserver(Uri track) {
			super(new Handler());
			mUri = track;
		}

		@Override
		public boolean deliverSelfNotifications() {
			return false;
		}

		@Override
		public void onChange(boolean selfChange) {

			Cursor cursor = null;
			// An IllegalStateException from the query or read is swallowed, and the finally block
			// closes the cursor either way. If the row has been deleted, moveToFirst fails and
			// nothing happens.
			try {
				cursor = getContentResolver().query(mUri,
						new String[] { "status" }, null, null,
						null);
				if (cursor.moveToFirst() && Downloads.isStatusSuccess(cursor.getInt(0))) {
					getContentResolver().unregisterContentObserver(
							mContentObserver);
					// Posted to the list's queue so the menu and dialog close on the UI thread
					// after the current callback returns.
					mExpandableListView.post(new Runnable() {
						public void run() {
							closeContextMenu();
							if (Dialog != null && Dialog.isShowing()) {
								Dialog.cancel();
							}
						}
					});
				}
			} catch (IllegalStateException e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Takes the trailing id from the intent's URI and asks the adapter which group holds it; a
	 * negative answer or no data falls back to group 0. For example, data ending in 42 whose row
	 * sits in group 1 expands group 1. The group count check skips expansion when the list has no
	 * groups.
	 */
	private void expandGroup(Intent intent) {
		if (mDownloadAdapter == null) {
			return;
		}
		int showGroup = 0;
		if (intent != null && intent.getData() != null) {
			long idDownload = ContentUris.parseId(intent.getData());
			showGroup = mDownloadAdapter.groupFromChildId(idDownload);
		}
		if (showGroup < 0) {
			showGroup = 0;
		}
		if (mDownloadAdapter.getGroupCount() > showGroup) {
			mExpandableListView.expandGroup(showGroup);
		}
	}

	/**
	 * The cursor must already sit on the row. Only a completed row with visibility 1 is rewritten
	 * to visibility 0 through its own row URI, the same rule DownloadReceiver.hideCompleted
	 * applies.
	 */
	private void hideCompletedDownload() {
		int status = mDownloadCursor.getInt(mStatusColumnId);
		int visibilityColumn = mDownloadCursor
				.getColumnIndexOrThrow("visibility");
		int visibility = mDownloadCursor.getInt(visibilityColumn);
		if (Downloads.isStatusCompleted(status)
				&& visibility == 1) {
			ContentValues values = new ContentValues();
			values.put("visibility",
					Integer.valueOf(0));
			getContentResolver().update(
					ContentUris.withAppendedId(Downloads.CONTENT_URI,
							mDownloadCursor.getLong(mIdColumnId)), values,
					null, null);
		}
	}

	protected List<DownloadCategoryInfo> getAllWgt() {
		return mDownloadAdapter != null ? mDownloadAdapter.getAllApk() : null;
	}

	/**
	 * Collects the ids of completed rows whose _data path no longer exists and removes them all
	 * with a single delete. For ids 7 and 9 the clause becomes _id = '7' OR _id = '9'. Rows with
	 * null _data are kept. On an empty cursor the loop body never runs and nothing is deleted.
	 */
	private void clearBadFile() {
		if (mDownloadCursor != null) {
			String whereCancel = null;
			mDownloadCursor.moveToFirst();
			for (; !mDownloadCursor.isAfterLast(); mDownloadCursor.moveToNext()) {
				int status = mDownloadCursor.getInt(mStatusColumnId);
				if (Downloads.isStatusCompleted(status)) {
					int index = mDownloadCursor
							.getColumnIndexOrThrow("_data");
					String destination = mDownloadCursor.getString(index);
					if (destination != null) {
						File f = new File(destination);
						if (!f.exists()) {
							long id = mDownloadCursor.getLong(mIdColumnId);
							if (whereCancel == null) {
								whereCancel = "_id" + " = " + "'" + id
										+ "'";
							} else {
								whereCancel += " OR " + "_id" + " = "
										+ "'" + id + "'";
							}
						}
					}
				}
			}

			if (whereCancel != null) {
				getContentResolver()
						.delete(Downloads.CONTENT_URI, whereCancel, null);
			}
		}
	}

	/**
	 * Counts rows that are not yet completed, walking the shared cursor and leaving it past the
	 * end. Callers that need a row afterwards must seek again.
	 */
	private int getCancelableCount() {
		int cancelable = 0;
		if (mDownloadCursor != null) {
			mDownloadCursor.moveToFirst();
			for (; !mDownloadCursor.isAfterLast(); mDownloadCursor.moveToNext()) {
				int status = mDownloadCursor.getInt(mStatusColumnId);
				if (!Downloads.isStatusCompleted(status)) {
					++cancelable;
				}
			}
		}
		return cancelable;
	}

	/**
	 * Counts completed rows the same way and also leaves the cursor past the end.
	 */
	private int getClearableCount() {
		int clearable = 0;
		if (mDownloadCursor.moveToFirst()) {
			while (!mDownloadCursor.isAfterLast()) {
				int status = mDownloadCursor.getInt(mStatusColumnId);

				if (Downloads.isStatusCompleted(status)) {
					++clearable;
				}

				mDownloadCursor.moveToNext();
			}
		}

		return clearable;
	}

	/**
	 * With zero cancelable rows nothing happens, and with exactly one the cancel runs without
	 * asking. With more, a confirmation shows the count in its message and cancels only on OK.
	 */
	private void promptCancelAll() {
		int cancelable = getCancelableCount();
		if (cancelable == 0) {
			return;
		}

		if (cancelable == 1) {
			DownloadManager.cancelAllDownloads(getContentResolver());
		} else {
			String warning = getString(R.string.download_cancel_dlg_msg,
					cancelable);
			new AlertDialog.Builder(this)
					.setTitle(R.string.download_cancel_dlg_title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(warning)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									DownloadManager
											.cancelAllDownloads(getContentResolver());
								}
							}).setNegativeButton(android.R.string.cancel, null)
					.show();
		}
	}

	/**
	 * Clearing always asks first; DownloadManager.clearAllDownloads runs only on OK.
	 */
	private void promptClearList() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.download_clear_dlg_title)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.download_clear_dlg_msg)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								DownloadManager
										.clearAllDownloads(getContentResolver());
							}
						}).setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * Resume download
	 */
	private void resumeDownload(long id) {
		DownloadManager.retryDownload(getContentResolver(), id);
	}

	public void onClick(View v) {
	}

	/**
	 * Item 0 retries the download and item 1 deletes both the row and its file. Each handler seeks
	 * the cursor again with mContextMenuPosition and does nothing if that fails.
	 */
	private void showDownloadFailedDialog(String title) {
		Builder ab = new Builder(this);
		ab.setTitle(title);
		String[] lo = { getString(R.string.download_retry),
				getString(R.string.download_delete) };
		ab.setItems(lo, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (mDownloadAdapter
						.moveCursorToPackedChildPosition(mContextMenuPosition)) {

					long id = mDownloadCursor.getLong(mIdColumnId);

					if (which == 0) {
						resumeDownload(id);
					} else {
						DownloadManager.deleteFromDownloadsAndFile(
								getContentResolver(), id);
					}
				}

			}
		});
		ab.create().show();
	}

	/**
	 * The dialog is built and shown only if the stored position still resolves. URL, path and
	 * status are then re-read from the provider for that row, not from the shared cursor. If the
	 * row is missing they stay null, null and 0, and the second item offers pause.
	 */
	private void showDownloadingDialog(String title) {
		Builder ab = new Builder(this);
		ab.setTitle(title);
		if (mDownloadAdapter
				.moveCursorToPackedChildPosition(mContextMenuPosition)) {
			final long id = mDownloadCursor.getLong(mIdColumnId);
			final Uri contentUri = ContentUris.withAppendedId(
					Downloads.CONTENT_URI, id);
			String tmpUrl = null;
			String tmpPath = null;
			int tmpStat = 0;
			Cursor cursor = getContentResolver().query(
					contentUri,
					new String[] { "uri", "_data",
							"status" }, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					tmpUrl = cursor.getString(0);
					tmpPath = cursor.getString(1);
					tmpStat = cursor.getInt(2);
				}
				cursor.close();
			}
			final String link = tmpUrl;
			final String filePath = tmpPath;
			// status 193 means the download is paused
			final boolean status = (tmpStat == 193);
			String[] lo;
			if (status) {
				lo = new String[] { getString(R.string.download_menu_cancel),
						getString(R.string.download_menu_restart) };
			} else {
				lo = new String[] { getString(R.string.download_menu_cancel),
						getString(R.string.download_menu_pause) };
			}
			ab.setItems(lo, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Cancel deletes the row and file, then broadcasts DOWNLOAD_CANCEL with the
					// URL and path captured when the dialog opened. The second item restarts a
					// paused row and pauses any other.
					if (which == 0) {
						DownloadManager.deleteFromDownloadsAndFile(
								getContentResolver(), id);

						Intent it = new Intent("com.cylalix.whtydown.intent.action.DOWNLOAD_CANCEL");
						it.putExtra("download_url", link);
						it.putExtra("file_path", filePath);

						sendBroadcast(it);
					} else if (which == 1) {
						if (status) {
							DownloadManager.startDownload(getContentResolver(),
									id);
						} else {
							DownloadManager.pauseDownload(getContentResolver(),
									id);
						}
					}
				}
			});
			// Stored in the Dialog field so ChangeObserver can cancel it from its posted runnable.
			Dialog = ab.create();
			Dialog.show();
		}
	}

	/**
	 * Open resolves the file through DownloadManager and goes on only for a non-empty path that
	 * names an existing regular file whose plugin value is not "-1"; DownloadUtils.onOpen then
	 * launches APKs only. Delete removes the row and the file.
	 */
	private void showDownloadedDialog(String title, final int positon) {
		Builder ab = new Builder(this);
		ab.setTitle(title);
		String[] lo = { getString(R.string.download_menu_open),
				getString(R.string.download_delete) };
		ab.setItems(lo, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				if (mDownloadAdapter
						.moveCursorToPackedChildPosition(mContextMenuPosition)) {

					long id = mDownloadCursor.getLong(mIdColumnId);

					if (which == 0) {
						Uri contentUri = ContentUris.withAppendedId(
								Downloads.CONTENT_URI, id);
						String file = DownloadManager.getDownloadFile(
								getContentResolver(), contentUri);
						if (file != null && !"".equals(file)) {
							if (new File(file).isFile()) {
								String plugin = DownloadManager
										.getDownloadFilePlugin(
												getContentResolver(),
												contentUri);
								if (!"-1".equals(plugin)) {
									DownloadUtils.onOpen(getApplicationContext(), file);
								}
							}
						}
					} else {
						DownloadManager.deleteFromDownloadsAndFile(
								getContentResolver(), id);
					}
				}

			}
		});
		ab.create().show();
	}

}
