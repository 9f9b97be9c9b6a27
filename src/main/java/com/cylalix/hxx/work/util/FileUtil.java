package com.cylalix.hxx.work.util;

import android.os.Environment;

import java.io.File;

/**
 * 导学附件的本地目录与文件类型
 */
public class FileUtil {

	/**
	 * 导学附件下载目录 HStudy/guidance, 不存在时创建; 末尾不带分隔符
	 */
	public static String getWorkGuidanceFilePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "HStudy" + File.separator + "guidance");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static boolean checkFileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean isSupportPic(String ext) {
		return "jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext) || "png".equalsIgnoreCase(ext)
				|| "gif".equalsIgnoreCase(ext) || "bmp".equalsIgnoreCase(ext);
	}

	public static boolean isSupportVideo(String ext) {
		return "mp4".equalsIgnoreCase(ext) || "3gp".equalsIgnoreCase(ext);
	}

	public static boolean isSupportAudio(String ext) {
		return "mp3".equalsIgnoreCase(ext) || "amr".equalsIgnoreCase(ext) || "wav".equalsIgnoreCase(ext);
	}

	/**
	 * 扩展名对应的MIME类型, 未知类型按任意类型
	 */
	public static String getMIMEType(String ext) {
		if (ext == null) {
			return "*/*";
		}
		String[][] types = {{"doc", "application/msword"},
				{"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
				{"xls", "application/vnd.ms-excel"},
				{"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
				{"ppt", "application/vnd.ms-powerpoint"},
				{"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
				{"pdf", "application/pdf"}, {"txt", "text/plain"}, {"html", "text/html"},
				{"zip", "application/zip"}, {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"},
				{"png", "image/png"}, {"gif", "image/gif"}, {"mp3", "audio/mpeg"}, {"mp4", "video/mp4"}};
		for (String[] type : types) {
			if (type[0].equalsIgnoreCase(ext)) {
				return type[1];
			}
		}
		return "*/*";
	}
}
