/*
 * File helpers for the plugin code: copying from assets or between paths, recursive deletion,
 * reading a whole stream as text, and a chmod call. copyPluginFile takes plugin APK paths from
 * ProxyManager. It maps an appId to its real id and then to source and target paths before the
 * generic path-to-path copy runs. Copy and read methods print any exception and report failure by
 * returning false or null.
 */
package com.pelvirex.plugin.utils;

import android.content.Context;

import com.pelvirex.plugin.manager.ProxyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * ClassName: FileUtil <br/>
 * Function: 文件操作工具类. <br/>
 * 
 */
public class FileUtil {

	public static boolean isFileExist(String filePath) {
		boolean isExist = false;
		// The path is resolved relative to the ProxyManager proxy directory, not the working
		// directory.
		File file = new File(
				ProxyManager.getInstance().getProxyDir() + File.separator
						+ filePath);
		if (file != null && file.exists())
			isExist = true;
		return isExist;
	}

	public static boolean copyFileFromAssets(Context context, String assetsPath, File destFile) {
		boolean isCopy = false;
		try {
			InputStream in = context.getAssets().open(assetsPath);
			if (!destFile.getParentFile().exists())
				destFile.getParentFile().mkdirs();
			if (destFile.exists())
				destFile.delete();
			FileOutputStream out = new FileOutputStream(destFile);
			// Streams in 4096-byte chunks until read returns -1, so assets of any size are copied
			// without loading them whole.
			byte[] buff = new byte[4096];

			while (true) {
				int i = in.read(buff);
				if (i == -1)
					break;
				out.write(buff, 0, i);
			}
			out.flush();
			out.close();
			in.close();

			isCopy = true;

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return isCopy;
	}

	/**
	 * 
	 * copyFile:(复制文件). <br/>
	 * 
	 */
	@Deprecated
	public static boolean copyFile(Context context, String assetsDirName,
			String assetsFileName) {
		// assetsDirName is ignored; only the file name is passed on.
		return FileUtil.copyFile(context, assetsFileName);
	}

	/**
	 * 
	 * copyFile:(复制插件文件到已定义的目录下).去掉文件名末尾的.apk得到插件ID
	 * 
	 */
	@Deprecated
    public static boolean copyFile(Context context, String assetsFileName) {
		String appId = assetsFileName;

		// Derives the plugin id from the file name, e.g. "game.apk" becomes "game".
		if (appId.endsWith(".apk")) {
			appId = appId.replace(".apk", "");
		}
		return copyPluginFile(appId);
	}
	
	/**
	 * 
	 * copyPluginFile:(复制插件文件到指定目录). <br/>
	 * 
	 */
	public static boolean copyPluginFile(String appId) {

		DebugLog.i("copyFile", "appId->" + appId);

		// The id is mapped through getRealAppId first, so the source and target paths are both
		// looked up with the mapped id.
		appId = ProxyManager.getInstance().getRealAppId(appId);
		return FileUtil.copyFile(ProxyManager.getInstance()
				.getSourceApkPath(appId), ProxyManager.getInstance()
				.getToApkPath(appId));
	}

	/**
	 * 
	 * copyFile:(复制文件). <br/>
	 * 
	 */
	public static boolean copyFile(String assetsFilePath, String toFilePath) {
		DebugLog.i("copyFile", assetsFilePath + "->" + toFilePath);
		boolean isCopy = false;
		try {
			InputStream in = new FileInputStream(assetsFilePath);
			File toFile = new File(toFilePath);
			if (!toFile.getParentFile().exists())
				toFile.getParentFile().mkdirs();
			if (toFile.exists())
				toFile.delete();
			FileOutputStream out = new FileOutputStream(
					toFile.getAbsolutePath());
			byte[] buff = new byte[4096];

			while (true) {
				int i = in.read(buff);
				if (i == -1)
					break;
				out.write(buff, 0, i);
			}

			out.flush();

			out.close();
			in.close();
			isCopy = true;
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return isCopy;
	}

	/**
	 * 
	 * deleteFile:(删除一个文件或是文件夹). <br/>
	 * 
	 */
	public static boolean deleteFile(String filePath) {
		boolean isDelete = true;
		// A null path counts as nothing to delete and returns true.
		if (filePath != null) {
			isDelete = FileUtil.deleteFile(new File(filePath));
		}
		return isDelete;
	}

	/**
	 * 
	 * deleteFile:(删除一个文件或是文件夹). <br/>
	 * 
	 */
	public static boolean deleteFile(File file) {
		boolean isDelete = true;
		if (!file.exists()) {
			return isDelete;
		}

		// Children are removed first because File.delete fails on a non-empty directory. Their
		// results are ignored, and only the final delete decides the return value.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				FileUtil.deleteFile(files[i]);
			}
		}
		isDelete = file.delete();
		DebugLog.d("deleteFile", file.getAbsolutePath());
		return isDelete;
	}

	public static String readFileTxt(InputStream inpStream, String encoding) {
		String str = null;
		if (inpStream == null) {
			return str;
		}

		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		byte[] ch = new byte[1024];
		int length = -1;
		try {
			// Collects the whole stream in memory and then decodes once with the given charset, so
			// multi-byte characters split across reads still decode correctly.
			while ((length = inpStream.read(ch)) != -1) {
				bytestream.write(ch, 0, length);
			}
			str = new String(bytestream.toByteArray(), encoding);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The caller's stream is always closed here, even when reading fails.
			try {
				bytestream.close();
				inpStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return str;
	}

	/**
	 * 
	 * changeFileAccessTo777:(将文件的访问权限改为777). <br/>
	 * @param absPathFileName
	 */
	public static void changeFileAccessTo777(String absPathFileName) {
		String mode = "777";

		try {
			String command = "chmod " + mode + " " + absPathFileName;
			Runtime runtime = Runtime.getRuntime();
			// exec starts the chmod process without waiting for it, so the new mode may not be
			// applied yet when this method returns.
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
