/*
 * Presents the rows of a download cursor as a two-group expandable list: group 0 holds rows whose
 * status Downloads.isStatusSuccess rejects, and group 1 holds the rows it accepts. init walks the
 * cursor once and stores, for each row, its cursor position and a DownloadCategoryInfo snapshot,
 * so later child lookups move the shared cursor back to that row. The cursor's position is shared
 * state, because getChild, getChildId, getChildView and groupFromChildId all reposition it. A
 * caller reading the cursor returned by getChild must finish before making any other call. When
 * the cursor's content observer fires, refreshData requeries the cursor, rebuilds both lists and
 * notifies the registered DataSetObservers.
 */
package com.cylalix.whtydown;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalix.hxx.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DownloadAdapter implements ExpandableListAdapter {
	private static final String TAG = DownloadAdapter.class.getSimpleName();
	private Cursor mDownloadCursor;
	private Context mContext;

	/**
	 * Column indexes are resolved once in the constructor; getColumnIndexOrThrow throws
	 * IllegalArgumentException if any of the eight columns is missing, so construction fails
	 * early.
	 */
	private int mIdIndex;
	private int mTitleIndex;
	private int mLinkIndex;
	private int mFilePathIndex;
	private int mStatusIndex;
	private int mCurrentBytesIndex;
	private int mTotalBytesIndex;
	private int mControlIndex;
	private Vector<DataSetObserver> mObservers;

	/**
	 * Each entry pairs a cursor row position with a snapshot of that row; list order follows
	 * cursor order, and a child position is an index into one of these lists.
	 */
	private ArrayList<DownloadInfo> downloadingInfos;
	private ArrayList<DownloadInfo> downloadedInfos;

	public DownloadAdapter(Context context, Cursor downloadCursor) {
		mContext = context;
		mDownloadCursor = downloadCursor;

		downloadingInfos = new ArrayList<DownloadInfo>();
		downloadedInfos = new ArrayList<DownloadInfo>();

		Cursor cursor = mDownloadCursor;
		mIdIndex = cursor.getColumnIndexOrThrow("_id");
		mTitleIndex = cursor.getColumnIndexOrThrow("title");
		mLinkIndex = cursor.getColumnIndexOrThrow("uri");
		mFilePathIndex = cursor.getColumnIndexOrThrow("_data");
		mStatusIndex = cursor.getColumnIndexOrThrow("status");
		mCurrentBytesIndex = cursor.getColumnIndexOrThrow("current_bytes");
		mTotalBytesIndex = cursor.getColumnIndexOrThrow("total_bytes");
		mControlIndex = cursor.getColumnIndexOrThrow("control");

		mObservers = new Vector<DataSetObserver>();

		// Changes to the cursor's content reach refreshData through this observer, which keeps the
		// two lists in step with the data.
		mDownloadCursor.registerContentObserver(new ChangeObserver());

		init();
	}

	private class ChangeObserver extends ContentObserver {


		public ChangeObserver() {
			// A Handler built with no arguments binds to the constructing thread's Looper, so
			// onChange runs on that thread; building the adapter on a thread without a Looper
			// throws.
			super(new Handler());
		}

		@Override
		public boolean deliverSelfNotifications() {
			// Returning true lets changes made through the same observer also trigger a refresh.
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			refreshData();
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservers.remove(observer);
	}

	@Override
	public int getGroupCount() {
		// The group count is always two, even when both groups are empty.
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (groupPosition == 0) {
			return downloadingInfos.size();
		} else if (groupPosition == 1) {
			return downloadedInfos.size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (groupPosition == 1) {
			return downloadedInfos;

		}
		// Any position other than 1 falls through to the in-progress list.
		return downloadingInfos;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The result is the shared cursor positioned on the child's row; the return value of the
		// move is ignored, so with a closed cursor the position stays wherever it was.
		moveCursorToChildPosition(groupPosition, childPosition);
		return mDownloadCursor;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		moveCursorToChildPosition(groupPosition, childPosition);
		// Ids come from the _id column, which is what lets hasStableIds return true.
		return getLong(mIdIndex);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout is inflated with no parent, so its root layout parameters are not applied
			// from the list.
			convertView = (LayoutInflater.from(mContext)).inflate(R.layout.download_group_item, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.group);
		textView.setText(getTitleByGroupPosition(groupPosition));
		return convertView;
	}

	private String getTitleByGroupPosition(int groupPosition) {
		String title = "";
		if (groupPosition == 0) {
			// The group title is built from a format string and the group's size; for example,
			// three in-progress entries pass 3 to downloading_format. Positions other than 0 and 1
			// get an empty title.
			title = mContext.getString(R.string.downloading_format, downloadingInfos.size());
		} else if (groupPosition == 1) {
			title = mContext.getString(R.string.downloaded_format, downloadedInfos.size());
		}
		return title;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a RelativeLayout; otherwise a new DownloadItem
		// is created before the cast below.
		if (convertView == null || !(convertView instanceof RelativeLayout)) {
			convertView = new DownloadItem(mContext);
		}
		// If the cursor cannot be moved, for example because it is closed, the view keeps whatever
		// info it was last given.
		if (moveCursorToChildPosition(groupPosition, childPosition)) {
			DownloadItem downloadItem = (DownloadItem) convertView;
			downloadItem.setDownloadInfo(cursorToDownloadInfo(mDownloadCursor));
		}

		return convertView;
	}

	/**
	 * Copies the current row into a new object on each call, so callers get a snapshot that later
	 * cursor moves do not change; a null or closed cursor yields null.
	 */
	private DownloadCategoryInfo cursorToDownloadInfo(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			DownloadCategoryInfo downloadInfo = new DownloadCategoryInfo();
			downloadInfo.setDownloadId(cursor.getLong(mIdIndex));
			downloadInfo.setName(cursor.getString(mTitleIndex));
			downloadInfo.setDownloadUrl(cursor.getString(mLinkIndex));
			downloadInfo.setFilePath(cursor.getString(mFilePathIndex));
			downloadInfo.setStatus(cursor.getInt(mStatusIndex));
			downloadInfo.setCurrentBytes(cursor.getLong(mCurrentBytesIndex));
			downloadInfo.setTotalBytes(cursor.getLong(mTotalBytesIndex));
			downloadInfo.setControl(cursor.getInt(mControlIndex));
			return downloadInfo;
		} else {
			return null;
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Emptiness is judged from the cursor rather than from the two lists.
		return mDownloadCursor.isClosed() || mDownloadCursor.getCount() == 0;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {

	}

	@Override
	public void onGroupCollapsed(int groupPosition) {

	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return childId;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return groupId;
	}

	private void init() {
		// Both lists are cleared first so that a refresh rebuilds them rather than appending
		// duplicates; with no rows the method returns with both lists empty.
		downloadedInfos.clear();
		downloadingInfos.clear();
		if (!mDownloadCursor.moveToFirst() || mDownloadCursor.getCount() <= 0) {
			return;
		}
		while (!mDownloadCursor.isAfterLast()) {
			int status = mDownloadCursor.getInt(mStatusIndex);
			int cursorPosition = mDownloadCursor.getPosition();
			DownloadCategoryInfo downloadCategoryInfo = cursorToDownloadInfo(mDownloadCursor);

			DownloadInfo downloadInfo = new DownloadInfo();
			downloadInfo.psition = cursorPosition;
			downloadInfo.info = downloadCategoryInfo;
			// For example, rows at positions 0, 1 and 2 with statuses success, running and success
			// give downloaded positions [0, 2] and downloading positions [1]. The loop leaves the
			// cursor past the last row.
			if (Downloads.isStatusSuccess(status)) {
				downloadedInfos.add(downloadInfo);
			} else {
				downloadingInfos.add(downloadInfo);
			}
			mDownloadCursor.moveToNext();
		}
	}

	/**
	 * Maps a child index to its stored cursor position; with downloaded positions [0, 2], child 1
	 * of group 1 moves to row 2. Returns false without moving if the cursor is closed or the group
	 * is not 0 or 1, and an out-of-range childPosition throws IndexOutOfBoundsException.
	 */
	public boolean moveCursorToChildPosition(int groupPosition, int childPosition) {

		boolean isMoveSuccess = false;
		if (!mDownloadCursor.isClosed()) {

			if (groupPosition == 0) {
				isMoveSuccess = mDownloadCursor.moveToPosition(downloadingInfos.get(childPosition).psition);
			} else if (groupPosition == 1) {
				isMoveSuccess = mDownloadCursor.moveToPosition(downloadedInfos.get(childPosition).psition);
			}

		}

		return isMoveSuccess;
	}

	/**
	 * These read from whatever row the cursor is currently on, so the caller must position it
	 * first.
	 */
	int getInt(int columnIndex) {
		return mDownloadCursor.getInt(columnIndex);
	}

	long getLong(int columnIndex) {
		return mDownloadCursor.getLong(columnIndex);
	}

	String getString(int columnIndex) {
		return mDownloadCursor.getString(columnIndex);
	}

	void refreshData() {
		if (!mDownloadCursor.isClosed()) {
			// The cursor is requeried before init so that the lists are built from the new rows,
			// and the observers are notified only afterwards so that their count and view calls
			// see the rebuilt lists.
			mDownloadCursor.requery();
			init();
			for (DataSetObserver observer : mObservers) {
				observer.onChanged();
			}
		}
	}

	public boolean moveCursorToPackedChildPosition(long packedPosition) {
		int type = ExpandableListView.getPackedPositionType(packedPosition);
		// Packed positions that refer to a group rather than a child return false and leave the
		// cursor unmoved.
		if (type != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			return false;
		}

		int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
		int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
		return moveCursorToChildPosition(groupPosition, childPosition);
	}

	/**
	 * Scans the cursor from the first row for a matching _id, then reports 1 or 0 according to
	 * which list holds that row's position. If no row matches it returns -1 and leaves the cursor
	 * past the end; a matching row found in neither list is skipped and the scan goes on.
	 */
	public int groupFromChildId(long downloadId) {

		int group = -1;
		mDownloadCursor.moveToFirst();
		while (!mDownloadCursor.isAfterLast()) {

			long id = getLong(mIdIndex);
			if (id == downloadId) {
				int position = mDownloadCursor.getPosition();
				if (isInGroupDownloaded(position))
					return 1;
				else if (isInGroupDownloading(position)) {
					return 0;
				}
			}
			mDownloadCursor.moveToNext();
		}

		return group;
	}

	private boolean isInGroupDownloaded(int pos) {
		boolean isHas = false;
		for (int i = 0; i < downloadedInfos.size(); i++) {
			if (pos == downloadedInfos.get(i).psition) {
				isHas = true;
				break;
			}
		}
		return isHas;
	}

	private boolean isInGroupDownloading(int pos) {
		boolean isHas = false;
		for (int i = 0; i < downloadingInfos.size(); i++) {
			if (pos == downloadingInfos.get(i).psition) {
				isHas = true;
				break;
			}
		}
		return isHas;
	}

	/**
	 * Builds a new list of the downloaded group's snapshots in cursor order; the info objects
	 * themselves are shared with the adapter.
	 */
	public List<DownloadCategoryInfo> getAllApk() {
		List<DownloadCategoryInfo> list = new ArrayList<DownloadCategoryInfo>();
		for (int i = 0; i < downloadedInfos.size(); i++) {
			list.add(downloadedInfos.get(i).info);
		}
		return list;
	}

	/**
	 * Returns the id's child index within the downloaded group (group 1) only, or -1 if it is not
	 * there.
	 */
	public int getApkPositonById(long id) {
		int position = -1;
		for (int i = 0; i < downloadedInfos.size(); i++) {
			if (id == downloadedInfos.get(i).info.getDownloadId()) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Searches the downloaded snapshots before the in-progress ones and returns null if neither
	 * has the id; the cursor is not moved.
	 */
	public DownloadCategoryInfo getDownloadInfoById(long id) {
		for (int i = 0; i < downloadedInfos.size(); i++) {
			DownloadCategoryInfo info = downloadedInfos.get(i).info;
			if (id == info.getDownloadId()) {
				return downloadedInfos.get(i).info;
			}
		}

		for (int i = 0; i < downloadingInfos.size(); i++) {
			DownloadCategoryInfo info = downloadingInfos.get(i).info;
			if (id == info.getDownloadId()) {
				return downloadingInfos.get(i).info;
			}
		}
		return null;
	}

	/**
	 * The field named psition holds the row's cursor position recorded by init.
	 */
	private static class DownloadInfo {
		public int psition;
		public DownloadCategoryInfo info;
	}
}
