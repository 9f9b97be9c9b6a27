package com.cylalix.hxx.work.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 上传前压缩图片: 长边不超过1280像素, JPEG质量80, 写入 HStudy/compress
 */
public class CompressImage {

	private static final int MAX_SIDE = 1280;

	/**
	 * 返回压缩后的路径, 与传入顺序一致; 不能解码的图片保留原路径
	 */
	public static ArrayList<String> compressedImagesPaths(ArrayList<String> paths) {
		ArrayList<String> result = new ArrayList<String>();
		File dir = new File(Environment.getExternalStorageDirectory(), "HStudy" + File.separator + "compress");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		for (String path : paths) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				result.add(path);
				continue;
			}
			File out = new File(dir, System.currentTimeMillis() + "_" + new File(path).getName().replaceAll("\\.\\w+$", "") + ".jpg");
			FileOutputStream stream = null;
			try {
				stream = new FileOutputStream(out);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				result.add(out.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
				result.add(path);
			} finally {
				bitmap.recycle();
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return result;
	}
}
