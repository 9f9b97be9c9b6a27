/*
 * Queues a download by inserting a row into the Downloads provider and broadcasting a start
 * action, then later opens finished APK files with the system package installer.
 */
package com.cylalix.whtydown;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.cylalix.hxx.R;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.whtydown.appview.NewToast;
import com.cylalix.whtydown.appview.StorageUtil;

import java.util.List;

public class DownloadUtils {
	public static void downloadApk(final Context context,  DownloadBean downloadBean) {
		
		
		// Queues nothing unless external storage is mounted; otherwise it shows a toast for 3000
		// ms.
		if (StorageUtil.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//sd卡可用，否则弹出吐丝
			ContentResolver cr = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("uri", downloadBean.getDownloadUrl());
			values.put("notificationpackage", context.getPackageName());
			values.put("is_plugin", downloadBean.getPlugin());
			
			String saveFile;
			// For a URL that FileUtils.isApkFile rejects, the name runs from after the last '/' to
			// the last '.' and gets ".mp4": "a/b/clip.flv" gives "clip.mp4", and "a/b/clip" (no
			// dot after the slash) also gives "clip.mp4". APK URLs keep their last segment, such
			// as "app.apk".
			if(!FileUtils.isApkFile(downloadBean.getDownloadUrl())){//如果不是apk文件
				int nameStart = downloadBean.getDownloadUrl().lastIndexOf("/") + 1;
				int nameEnd = downloadBean.getDownloadUrl().lastIndexOf(".");
				if (nameEnd < nameStart) {
					nameEnd = downloadBean.getDownloadUrl().length();
				}
				saveFile = downloadBean.getDownloadUrl().substring(
						nameStart,
						nameEnd)
						+ ".mp4";
				LogUtils.d("hxx","--saveFile--"+saveFile);
			}else{
				saveFile = downloadBean.getDownloadUrl().substring(
						downloadBean.getDownloadUrl().lastIndexOf("/") + 1);
			}
	    
			Log.e("file", saveFile);
			values.put("hint", saveFile);
			values.put("title",
					downloadBean.getName());
			values.put("visibility",
					Integer.valueOf(0));
			values.put("app_id", downloadBean.getAppid());
			
//			图标地址
			values.put("icon", downloadBean.getIcon());
			
			// Rows matched by deleteDownloadsByHint with the app id are removed before the new row
			// is inserted. The start broadcast then carries the URL.
			DownloadManager.deleteDownloadsByHint(cr, downloadBean.getAppid());
			cr.insert(Downloads.CONTENT_URI, values);
			
			Intent ai = new Intent("com.cylalix.whtydown.intent.action.DOWNLOAD_START");
			ai.putExtra("download_url", downloadBean.getDownloadUrl());
			context.sendBroadcast(ai);
		} else {
			NewToast.makeToast(
					context,
					R.string.sd_card_notfoud,
					3000).show();
		}
	
	
	
	
	}
	
	public static void onOpen(Context context,
			List<DownloadCategoryInfo> list, int position) {
		// Opens the file path of the list entry at the given position.
		onOpen(context, list.get(position).getFilePath());
	}

	public static void onOpen(Context context, String filepath) {
		LogUtils.d("hxx","下载---"+filepath+"-----"+filepath.subSequence(filepath.length()-3, filepath.length()));
		if (FileUtils.isApkFile(filepath)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setDataAndType(Uri.parse("file://"+filepath),
	                "application/vnd.android.package-archive");
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
