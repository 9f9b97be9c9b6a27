/*
 * doInBackground runs unzip off the main thread; an IOException there is printed and becomes a
 * null result. onPostExecute runs on the main thread, picks the handler by flag and posts the
 * result. A flag outside 0 to 5 finds no handler, and nothing is sent. unzip also returns null
 * when the archive holds only directories.
 */
package com.cylalix.hxx.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cylalix.hxx.exam.SingleTestDetailsActivity;
import com.cylalix.hxx.markexampapers.html5.ExaminesScoreNewActivity;
import com.cylalix.hxx.more.ResolveNewActivity;
import com.cylalix.hxx.practice.PracticeDoActivity;
import com.cylalix.hxx.practice.PracticeResolveActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips a downloaded question package (see {@link DownLoadDialog}) into a folder in the
 * background, then sends the name of the extracted file, relative to that folder, as msg.obj to
 * the handlerOver of the activity chosen by flag (the same flags as DownLoadDialog: 0
 * SingleTestDetailsActivity, 1 ExaminesScoreNewActivity, 2 ResolveNewActivity, 3 and 4
 * PracticeDoActivity, 5 PracticeResolveActivity; the context must be that activity). When the
 * zip cannot be read msg.obj is null.
 */
public class ZipExtractorTask extends AsyncTask<Void, Void, String> {

	private final File mInput;
	private final File mOutput;
	private final Context mContext;
	/**
	 * When false, files that already exist are left as they are; they still count as the first
	 * file.
	 */
	private final boolean mReplaceAll;
	private final int flag;

	/**
	 * @param in zip file path
	 * @param out folder to extract into, created when missing
	 * @param replaceAll whether files already in the folder are overwritten
	 * @param flag which activity gets the result
	 */
	public ZipExtractorTask(String in, String out, Context context, boolean replaceAll, int flag) {
		mInput = new File(in);
		mOutput = new File(out);
		mContext = context;
		mReplaceAll = replaceAll;
		this.flag = flag;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return unzip();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String fileName) {
		Handler handler = null;
		if (flag == 0) {
			handler = ((SingleTestDetailsActivity) mContext).handlerOver;
		} else if (flag == 1) {
			handler = ((ExaminesScoreNewActivity) mContext).handlerOver;
		} else if (flag == 2) {
			handler = ((ResolveNewActivity) mContext).handlerOver;
		} else if (flag == 3 || flag == 4) {
			handler = ((PracticeDoActivity) mContext).handlerOver;
		} else if (flag == 5) {
			handler = ((PracticeResolveActivity) mContext).handlerOver;
		}
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.obj = fileName;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Extracts every entry and returns the name of the first file entry.
	 */
	private String unzip() throws IOException {
		if (!mOutput.exists()) {
			mOutput.mkdirs();
		}
		String firstFile = null;
		ZipFile zip = new ZipFile(mInput);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			// One 8 KB buffer is reused for every entry.
			byte[] buffer = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// An entry whose resolved path falls outside the output folder, such as one with
				// ../ segments, is skipped. The trailing separator keeps a sibling folder such as
				// out2 from matching out.
				File destination = new File(mOutput, entry.getName());
				String outputPath = mOutput.getCanonicalPath() + File.separator;
				if (!destination.getCanonicalPath().startsWith(outputPath)) {
					continue;
				}
				// Directory entries only create folders and never count as the first file.
				if (entry.isDirectory()) {
					destination.mkdirs();
					continue;
				}
				if (firstFile == null) {
					// The name is the entry's path inside the zip, so it may contain folders, e.g.
					// a/b.html; it is relative to the output folder.
					firstFile = entry.getName();
				}
				if (destination.exists() && !mReplaceAll) {
					continue;
				}
				// Parents are created because an entry may come before its directory entry, or
				// without one.
				File parent = destination.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new BufferedOutputStream(new FileOutputStream(destination));
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					// Both streams are closed when copying fails; the exception then propagates,
					// which ends the extraction with a null result.
					out.close();
					in.close();
				}
			}
		} finally {
			// The archive is closed on every path, including after an error.
			zip.close();
		}
		return firstFile;
	}
}
