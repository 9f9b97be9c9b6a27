/*
 * Reads a whole file into memory and encodes it with android.util.Base64.
 */
package com.cylalix.hxx.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片转 Base64 字符串
 */
public class Base64Test {

	/**
	 * The image file's bytes as one line of standard Base64 (no line breaks), or null when the
	 * file cannot be read.
	 */
	public static String GetImageStr(String imgFilePath) {
		InputStream in = null;
		try {
			File file = new File(imgFilePath);
			in = new FileInputStream(file);
			// The buffer is sized from file.length() cast to int, so a file over 2 GB overflows
			// the cast.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int len;
			// read may return fewer bytes than asked, so the loop advances off until the buffer is
			// full or the stream ends; encoding only off bytes means a file that shrank gives just
			// what was read.
			while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
				off += len;
			}
			return Base64.encodeToString(data, 0, off, Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Close errors are swallowed, so they never replace the string already being returned.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
