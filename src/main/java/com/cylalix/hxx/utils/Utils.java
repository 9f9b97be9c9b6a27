/*
 * Static helpers that copy one stream into another and grab a frame from a video file as a
 * thumbnail bitmap. Both thumbnail methods read the frame the same way; the three-argument one
 * also scales it.
 */
package com.cylalix.hxx.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class Utils {
	/**
	 * 从输入流拷贝数据到输出流
	 */
	public static void CopyStream(InputStream is,OutputStream os)
	{
		// Copies in 1024-byte chunks until read returns -1, so 2500 bytes go as 1024, 1024 and
		// 452. Both streams are closed after a full copy. Any exception comes back wrapped in a
		// RuntimeException.
		final int buffer_size=1024;
		try
		{
			byte bytes[]=new byte[buffer_size];
			for(;;)
			{
			  int count=is.read(bytes, 0, buffer_size);
			  if(count==-1)
				  break;
			  os.write(bytes, 0, count);
			}
			is.close();
			os.close();
		}
		catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
	/**
	 * 创建视频截图
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static Bitmap createVideoThumbnail(String videoPath, int width, int height) {
		 Bitmap bitmap = null;
		 MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		 int kind =MediaStore.Video.Thumbnails.MICRO_KIND;
		 try {
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				 retriever.setDataSource(videoPath, new HashMap());
			 } else {
				 retriever.setDataSource(videoPath);
			 }
			 // getFrameAtTime takes microseconds, so this asks for a frame near the start. A path
			 // that fails to open leaves bitmap null, and the method returns null.
			 bitmap = retriever.getFrameAtTime(1);
		 } catch (IllegalArgumentException ex) {
			 // Assume this is a corrupt video file
		 } catch (RuntimeException ex) {
			 // Assume this is a corrupt video file.
		 } finally {
			 try {
				 // release runs in finally so the retriever's native resources are freed on every
				 // path.
				 retriever.release();
			 } catch (Exception ex) {
				 // Ignore failures while cleaning up.
			 }
		 }
	
		 // The Video and Images MICRO_KIND constants are equal, so this runs whenever a frame was
		 // read. It centre-crops and scales the frame to width x height and recycles the full-size
		 // frame.
		 if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
			 bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
			 ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		 }
		return bitmap;
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static Bitmap createVideoThumbnail(String videoPath) {
		 Bitmap bitmap = null;
		 MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		 try {
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				 retriever.setDataSource(videoPath, new HashMap());
			 } else {
				 retriever.setDataSource(videoPath);
			 }
			 bitmap = retriever.getFrameAtTime(1);
		 } catch (IllegalArgumentException ex) {
			 // Assume this is a corrupt video file
		 } catch (RuntimeException ex) {
			 // Assume this is a corrupt video file.
		 } finally {
			 try {
				 retriever.release();
			 } catch (Exception ex) {
				 // Ignore failures while cleaning up.
			 }
		 }
		return bitmap;
	}
}
