/*
 * Makes sure the notebook configuration list and its images are on local storage, working in the
 * background, then reports a result code to a callback on the UI thread. doInBackground reads the
 * local list, downloads a new one when none exists or its version differs from the expected one,
 * and then fetches any missing cover, head page and page background images.
 */
package com.cylalix.bluetooth.note.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;

public class NoteConfigDownloadTask extends AsyncTask<Void, Integer, Integer> {

	private static final String CONFIGURL = com.cylalix.hxx.http.utils.UrlUtil.server("http://cloud-bucket.example/mnote/notesconfig/notes_info_list.txt");
	private static final String LOCALCONFIG = "notesconfig.key";

	/**
	 * Expected configuration version; null or empty skips the version check, so only the presence
	 * of a local list matters.
	 */
	private String mNotesVersion = null;
	NotesConfigCheck mNotesConfigCheck = null;

	public interface NotesConfigCheck {
		void OnCheckfinished(int error);
	}

	public NoteConfigDownloadTask(String notesVersion, NotesConfigCheck notesConfigCheck) {
		mNotesVersion = notesVersion;
		mNotesConfigCheck = notesConfigCheck;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		String configPath = getNotesConfigPath();
		NoteList noteList = NoteInfo.getLocationNotesConfig(configPath);
		// Result codes: 1 means the local list was used; 0 means a new list was fetched and
		// matches mNotesVersion; 2 means it was fetched but differs, which is always the case when
		// mNotesVersion is empty; -1 means the download or parse failed. Example: expected "v3"
		// with local "v2" downloads, and a fetched "v3" returns 0.
		if (noteList == null || (!TextUtils.isEmpty(mNotesVersion) && !mNotesVersion.equalsIgnoreCase(noteList.notesVersion))) {
			if (0 == HttpUtil.saveToFile(CONFIGURL, configPath, 0)) {
				noteList = NoteInfo.getLocationNotesConfig(configPath);
				if (noteList != null && !TextUtils.isEmpty(noteList.notesVersion)) {
					downloadNoteImages(noteList);
					if (!noteList.notesVersion.equalsIgnoreCase(mNotesVersion)) {
						return 2;
					} else {
						return 0;
					}
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		} else {
			downloadNoteImages(noteList);
			return 1;
		}
	}

	private int downloadNoteImages(NoteList noteList) {
		if (noteList != null && noteList.noteList != null && noteList.noteList.size() > 0) {
			for (NoteInfo noteinfo : noteList.noteList) {
				String coverpath = noteinfo.coverImagePath;
				if (!TextUtils.isEmpty(coverpath)) {
					// Local names come from the remote file name alone, so two images sharing a
					// file name share one local file and only the first is downloaded.
					String coverlocalpath = PenDataStorageUtil.getNoteConfigsPath() + File.separator + PenDataStorageUtil.getFileName(coverpath);
					if (!PenDataStorageUtil.isFileExist(coverlocalpath)) {
						HttpUtil.saveToFile(coverpath, coverlocalpath, 0);
					}
					// The field is switched to the local path even when the download failed.
					noteinfo.coverImagePath = coverlocalpath;
				}
				String headpagepath = noteinfo.headpageUrl;
				if (!TextUtils.isEmpty(headpagepath)) {
					String headpagelocalpath = PenDataStorageUtil.getNoteConfigsPath() + File.separator + PenDataStorageUtil.getFileName(headpagepath);
					if (!PenDataStorageUtil.isFileExist(headpagelocalpath)) {
						HttpUtil.saveToFile(headpagepath, headpagelocalpath, 0);
					}
					noteinfo.headpageUrl = headpagelocalpath;
				}
				String oddpagepath = noteinfo.pagebackImageOddPath;
				if (!TextUtils.isEmpty(oddpagepath)) {
					String oddpagelocalpath = PenDataStorageUtil.getNoteConfigsPath() + File.separator + PenDataStorageUtil.getFileName(oddpagepath);
					if (!PenDataStorageUtil.isFileExist(oddpagelocalpath)) {
						HttpUtil.saveToFile(oddpagepath, oddpagelocalpath, 0);
					}
					noteinfo.pagebackImageOddPath = oddpagelocalpath;
				}
				// When odd and even pages share a background, the even image is neither fetched
				// nor rewritten.
				if(!noteinfo.oddevenIssame){
					String evenpagepath = noteinfo.pagebackImageEvenPath;
					if (!TextUtils.isEmpty(evenpagepath)) {
						String evenpagelocalpath = PenDataStorageUtil.getNoteConfigsPath() + File.separator + PenDataStorageUtil.getFileName(evenpagepath);
						if (!PenDataStorageUtil.isFileExist(evenpagelocalpath)) {
							HttpUtil.saveToFile(evenpagepath, evenpagelocalpath, 0);
						}
						noteinfo.pagebackImageEvenPath = evenpagelocalpath;
					}
				}
			}
			return 0;
		} else {
			return -1;
		}
	}

	public static String getNotesConfigPath() {
		return PenDataStorageUtil.getNoteConfigsPath() + File.separator + LOCALCONFIG;
	}

	// Runs on the UI thread once doInBackground has finished.
	@Override
	protected void onPostExecute(Integer integer) {
		if (mNotesConfigCheck != null) {
			mNotesConfigCheck.OnCheckfinished(integer);
		}
	}

}
