/*
 * Gives the camera a file to write to, and shrinks and recompresses photos. The size is cut by
 * power-of-two sampling during decoding, and the result is then written as JPEG at a fixed
 * quality.
 */
package com.cylalix.hxx.markexampapers.uploadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照文件与图片压缩
 */
public class ImageConstants {

	/**
	 * 压缩后图片的最长边(像素)
	 */
	private static final int MAX_SIDE = 1280;

	/**
	 * 压缩质量
	 */
	private static final int QUALITY = 80;

	/**
	 * 相机拍照保存的文件: 应用图片目录下按时间命名的 jpg, 以 file:// 地址返回; 目录不可用时返回 null
	 */
	public static Uri getOutputMediaFileUri(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// mkdirs runs only when the directory is missing, and null is returned if it fails.
		if (dir == null || (!dir.exists() && !dir.mkdirs())) {
			return null;
		}
		// Names change only once per second, so two shots in the same second get the same file.
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
		return Uri.fromFile(new File(dir, "IMG_" + time + ".jpg"));
	}

	/**
	 * 把图片缩小到最长边不超过 MAX_SIDE, 以 jpg 写入 dstPath; 图片读不出时不写
	 */
	public static void CompressImageFile(Context context, String srcPath, String dstPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// For example, a 4000-pixel side tries 1, then 2 (2000), and stops at 4 (1000 ≤ 1280). If
		// the bounds cannot be read, the loop never runs and the decode below returns null.
		while (side / sample > MAX_SIDE) {
			sample *= 2;
		}
		// Fresh options, so the real decode is not left in bounds-only mode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dstPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			// The bitmap is recycled whether or not the write succeeded.
			bitmap.recycle();
		}
	}
}
