package com.cylalix.hxx.work.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.cylalix.hxx.work.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地视频: 媒体库查询、已选视频、录制后通知媒体库
 */
public class VideoUtils {

	/** 视频选择页当前选中的视频 */
	public static List<ImageItem> sImageItems = new ArrayList<ImageItem>();

	/**
	 * 媒体库中的全部视频, 最新的在前
	 */
	public static List<ImageItem> getImageItems(Context context) {
		List<ImageItem> items = new ArrayList<ImageItem>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA}, null, null,
				MediaStore.Video.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(1);
				items.add(new ImageItem(path, getThumbPath(context, cursor.getLong(0))));
			}
			cursor.close();
		}
		return items;
	}

	private static String getThumbPath(Context context, long videoId) {
		String thumbPath = null;
		Cursor cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
				new String[]{String.valueOf(videoId)}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				thumbPath = cursor.getString(0);
			}
			cursor.close();
		}
		return thumbPath;
	}

	/**
	 * 让媒体库收录新录制的文件
	 */
	public static void scanFileAsync(Context context, String filePath) {
		MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
	}
}
