/*
 * Extracts ZIP archives from a stream or a file into a target directory and returns the path of
 * the first entry seen, with any trailing slash removed. extSoFileInZip pulls out only native .so
 * files, flattened to their base names. extZipFile rebuilds the full entry tree and uses
 * isInsideDir to skip entries that would land outside the target. The file-based overload
 * delegates to the stream version and then deletes the archive. An error is printed and ends the
 * loop, keeping whatever was written so far.
 */
package com.pelvirex.plugin.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 
 * ClassName: ZipUtil <br/>
 * Function: ZIP文件管理工具类. <br/>
 */
public class ZipUtil {

	private static final String TAG = "ZipUtil";

	/**
	 * 
	 * extSoFileInZip:(解压ZIP中的so文件到指定目录). <br/>
	 * 
	 * @return 返回第一个压缩条目的路径
	 */
	public static String extSoFileInZip(InputStream inputStream,
			String toFilePath) {
		String mFirstExt = null;
		ZipInputStream zip = new ZipInputStream(inputStream);

		File decompressFile = null;
		ZipEntry zipFile = null;
		FileOutputStream fout;

		try {
			while ((zipFile = zip.getNextEntry()) != null) {
				if (!zipFile.isDirectory()) {
					decompressFile = new File(zipFile.getName());
					// Only the last path component is kept, so "lib/armeabi/libfoo.so" is written
					// as toFilePath/libfoo.so; names starting with "lib_app_" are not extracted.
					if (decompressFile.getName().endsWith(".so") && !decompressFile.getName().startsWith("lib_app_")) {
						String mExtFilePath = toFilePath + "/"
								+ decompressFile.getName();
						File newFile = new File(mExtFilePath);
						DebugLog.d(TAG, "exp->" + decompressFile.getName() + "->" + newFile.getAbsolutePath());
						
						// 删除之前的文件
						newFile.delete();

						// 检测文件的父级目录是否存在，如果不存在，创建文件父级目录
						if (!newFile.getParentFile().exists()) {
							newFile.getParentFile().mkdirs();
						}
						fout = new FileOutputStream(newFile);
						byte[] buf = new byte[1024];

						while (true) {
							// ZipInputStream.read returns -1 at the end of the current entry, not
							// of the archive, so this loop copies exactly one entry.
							int i = zip.read(buf);
							if (i == -1) {
								break;
							}
							fout.write(buf, 0, i);
						}

						fout.close();
					}
				}
				// The first entry is recorded whether or not it was extracted, e.g. a leading
				// "lib/" entry gives toFilePath + "/lib/".
				if (mFirstExt == null) {
					mFirstExt = toFilePath + "/" + zipFile.getName();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (zip != null) {
					zip.closeEntry();
					zip.close();
				}

				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Trims one trailing slash or backslash, turning ".../lib/" into ".../lib".
		if (mFirstExt != null && (mFirstExt.charAt(mFirstExt.length() - 1) == '/'
				|| mFirstExt.charAt(mFirstExt.length() - 1) == '\\')) {
			mFirstExt = mFirstExt.substring(0, mFirstExt.length() - 1);
		}

		return mFirstExt;
	}

	/**
	 * 
	 * extZipFile:(解压一个ZIP文件到指定目录，并删除ZIP文件). <br/>
	 * 
	 * @return 返回第一个压缩条目的路径
	 */
	public static String extZipFile(String zipAbsFileName, String toFilePath) {
		String mFirstExt = null;
		File zipFile = new File(zipAbsFileName);

		try {
			mFirstExt = extZipFile(new FileInputStream(zipAbsFileName), toFilePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The archive is deleted whether or not extraction succeeded.
		if (zipFile.exists()) {
			zipFile.delete();
		}
		return mFirstExt;
	}

	/**
	 * 
	 * extZipFile:(解压一个ZIP文件到指定目录). <br/>
	 * 
	 * @return 返回第一个压缩条目的路径
	 */
	public static String extZipFile(InputStream inputStream, String toFilePath) {
		String mFirstExt = null;
		ZipInputStream zipIS = new ZipInputStream(inputStream);

		File decompressFile = null;
		ZipEntry ze = null;
		FileOutputStream fout;

		try {
			while ((ze = zipIS.getNextEntry()) != null) {

				// Entries such as "../x" resolve outside toFilePath; they are skipped and never
				// recorded as the first entry.
				if (!isInsideDir(toFilePath, new File(toFilePath + "/" + ze.getName()))) {
					continue;
				}

				if (!ze.isDirectory()) {
					decompressFile = new File(toFilePath + "/" + ze.getName());
					// 检测文件的父级目录是否存在，如果不存在，创建文件父级目录
					if (!decompressFile.getParentFile().exists()) {
						decompressFile.getParentFile().mkdirs();
					}

					decompressFile.delete();
					fout = new FileOutputStream(decompressFile);
					byte[] buf = new byte[1024];

					while (true) {
						int i = zipIS.read(buf);
						if (i == -1) {
							break;
						}
						fout.write(buf, 0, i);
					}

					fout.close();
				} else {
					decompressFile = new File(toFilePath + "/" + ze.getName());

					// 第一个条目是已存在的目录时先清空
					if (mFirstExt == null && decompressFile.exists()) {
						FileUtil.deleteFile(decompressFile);
					}

					decompressFile.mkdirs();
				}
				if (mFirstExt == null) {
					mFirstExt = toFilePath + "/" + ze.getName();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (zipIS != null) {
					zipIS.closeEntry();
					zipIS.close();
				}

				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (mFirstExt != null && (mFirstExt.charAt(mFirstExt.length() - 1) == '/'
				|| mFirstExt.charAt(mFirstExt.length() - 1) == '\\')) {
			mFirstExt = mFirstExt.substring(0, mFirstExt.length() - 1);
		}

		return mFirstExt;
	}

	private static boolean isInsideDir(String dirPath, File file) throws IOException {
		// Canonical paths resolve ".." and symbolic links before the comparison.
		String basePath = new File(dirPath + "/").getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(basePath)) {
			return true;
		}
		// The added separator stops a sibling such as "/data/outdir" from matching the base
		// "/data/out" by prefix.
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return filePath.startsWith(basePath);
	}

}
