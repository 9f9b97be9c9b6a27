/*
 * Resolves the app's storage folders under HStudy on external storage, creating them on first use,
 * and checks files by existence and by MD5. getAudioFilePath and getVideoPath share getDir and
 * differ only in the subfolder and the trailing separator. getFileMD5 streams the file through a
 * digest in 8 KB chunks and turns the result into text with toHex.
 */
package com.cylalix.hxx.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件目录与文件校验
 */
public class FileUtils {

	private static final String ROOT_DIR = "HStudy";

	/**
	 * The folder for recorded and downloaded audio, HStudy/audio/ on external storage, created when
	 * missing. It ends with a separator, so a file name can be appended directly.
	 */
	public static String getAudioFilePath() {
		return getDir("audio").getAbsolutePath() + File.separator;
	}

	/**
	 * The folder for recorded video, HStudy/video on external storage, created when missing; no
	 * trailing separator.
	 */
	public static String getVideoPath() {
		return getDir("video").getAbsolutePath();
	}

	private static File getDir(String name) {
		// The root is the shared external storage directory, so both folders are siblings under
		// it, e.g. <root>/HStudy/audio and <root>/HStudy/video.
		File dir = new File(Environment.getExternalStorageDirectory(), ROOT_DIR + File.separator + name);
		if (!dir.exists()) {
			// mkdirs also creates HStudy when it is absent, so either folder can be asked for
			// first.
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 文件是否存在
	 */
	public static boolean checkFileExist(String path) {
		// Null is answered false here instead of reaching the File constructor.
		return path != null && new File(path).exists();
	}

	/**
	 * MD5 of the file's bytes as 32 lower-case hex digits, or null when the file cannot be read.
	 */
	public static String getFileMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 only at end of stream; only the first len bytes of the buffer go to
			// the digest, because the last chunk is usually short.
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return toHex(digest.digest());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closing in finally covers both return paths and the exception paths; a failure on
			// close is swallowed so it cannot replace the returned value.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte gives two hex digits, high nibble first; the & 0xf drops the sign bits
			// that >> spreads for negative bytes, e.g. (byte) 0xAB gives 'a' then 'b'.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
