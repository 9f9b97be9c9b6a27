/*
 * Holds one notebook's layout from a JSON notes config and works out which image backs each page.
 * The static helpers read that config with Gson, point its image URLs at local files, and keep the
 * result in a static cache that every lookup shares. getNoteInfoByBookId reads through that cache
 * and returns a copy of an entry, falling back to the "0_0_0" entry. The getters swap empty image
 * paths for bundled asset images, so they always return a path.
 */
package com.cylalix.bluetooth.note.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.cylalix.bluetooth.note.model.BaseModel;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class NoteInfo extends BaseModel {
	public String noteId;
	public String noteName;
	public int pages;
	public int headpageId = -1;// 头页id值
	public int startPageId;// 当前本子有效页开始页码
	/**
	 * generatePageImage multiplies these by 100 and maps the (width - startX) by (height - startY)
	 * area onto the background bitmap.
	 */
	public float width;
	public float height;
	public float startX;

	public float startY;

	public String subjectId;
	public String subjectName;
	public String headpageUrl = "";

	@SerializedName("coverImageUrl")
	public String coverImagePath;// 封面图片路径

	public boolean oddevenIssame;// 奇偶页是否相同，默认为false

	@SerializedName("oddPageUrl")
	public String pagebackImageOddPath;// 奇数页背景图片

	@SerializedName("evenPageUrl")
	public String pagebackImageEvenPath;// 偶数页背景图片

	public long startTime;
	public long endTime;
	public NoteActionRect actionRect;
	public String userName;
	public String createTime;
	public String archiveTime;
	public boolean check;
	public String image;
	public String archiveNoteId;
	public long updateTime;

	/**
	 * Set only by getLocationFilter after a successful parse. isErrorBookById also reads it, so
	 * until a config loads it uses its built-in list.
	 */
	private static NoteList internalNoteList = null;

	public static String key() {
		String account = PenDataStorageUtil.userAccount;
		return "NoteInfo.key" + account;
	}

	public String getUserName() {
		return TextUtils.isEmpty(userName) ? noteName : userName;
	}

	/**
	 * The asset default is written back into the field, so later calls and later init copies see
	 * it too.
	 */
	public String getCoverImagePath() {
		if (TextUtils.isEmpty(coverImagePath))
			coverImagePath = "file:///android_asset/" + "0_0_0_cover.png";
		return coverImagePath;
	}

	/**
	 * The head page is checked first. With oddevenIssame, every other page takes the odd image;
	 * without it, parity counts from startPageId. With startPageId 5, page 5 gives (5-5+1)%2 = 1
	 * and takes the odd image, and page 6 gives 0 and takes the even one.
	 */
	public String getPagebackImagePath(int pageid) {
		String pagebackImagePath;
		if (headpageId == pageid) {
			if (TextUtils.isEmpty(headpageUrl))
				headpageUrl = "file:///android_asset/" + "0_0_0_oddpage.png";
			pagebackImagePath = headpageUrl;
		} else if (oddevenIssame) {
			if (TextUtils.isEmpty(pagebackImageOddPath))
				pagebackImageOddPath = "file:///android_asset/"
						+ "0_0_0_oddpage.png";
			pagebackImagePath = pagebackImageOddPath;
		} else {
			if (((pageid - startPageId + 1) % 2) == 1) {
				if (TextUtils.isEmpty(pagebackImageOddPath))
					pagebackImageOddPath = "file:///android_asset/"
							+ "0_0_0_oddpage.png";
				pagebackImagePath = pagebackImageOddPath;
			} else {
				if (TextUtils.isEmpty(pagebackImageEvenPath))
					pagebackImageEvenPath = "file:///android_asset/"
							+ "0_0_0_oddpage.png";
				pagebackImagePath = pagebackImageEvenPath;
			}
		}
		return pagebackImagePath;
	}

	/**
	 * If isDownload is false and a cache exists, the cache is returned untouched. Otherwise the
	 * config file is re-read, and each image URL becomes the same file name under the note-config
	 * folder, or "" when that file is missing, so the getters fall back to asset images.
	 */
	public static NoteList getLocationFilter(boolean isDownload) {
		NoteList mlist = null;
		try {
			if ((internalNoteList != null) && !isDownload) {
				mlist = internalNoteList;
			} else {
				String path = NoteConfigDownloadTask.getNotesConfigPath();
				mlist = getLocationNotesConfig(path);
				if (mlist != null) {
					NoteList bookList = mlist;
					List<NoteInfo> infoList = bookList.noteList;
					for (NoteInfo noteinfo : infoList) {
						String ccover = noteinfo.coverImagePath;
						if (!TextUtils.isEmpty(ccover)) {
							String cnc2 = PenDataStorageUtil
									.getNoteConfigsPath()
									+ File.separator
									+ PenDataStorageUtil.getFileName(ccover);
							if (!PenDataStorageUtil.isFileExist(cnc2)) {
								noteinfo.coverImagePath = "";
							} else {
								noteinfo.coverImagePath = cnc2;
							}
						}

						String chead = noteinfo.headpageUrl;
						if (!TextUtils.isEmpty(chead)) {
							String cnc2 = PenDataStorageUtil
									.getNoteConfigsPath()
									+ File.separator
									+ PenDataStorageUtil.getFileName(chead);
							if (!PenDataStorageUtil.isFileExist(cnc2)) {
								noteinfo.headpageUrl = "";
							} else {
								noteinfo.headpageUrl = cnc2;
							}
						}

						String cback = noteinfo.pagebackImageOddPath;
						if (!TextUtils.isEmpty(cback)) {
							String cnc2 = PenDataStorageUtil
									.getNoteConfigsPath()
									+ File.separator
									+ PenDataStorageUtil.getFileName(cback);
							if (!PenDataStorageUtil.isFileExist(cnc2)) {
								noteinfo.pagebackImageOddPath = "";
							} else {
								noteinfo.pagebackImageOddPath = cnc2;
							}
						}

						// The even-page path is localized only when odd and even pages differ.
						if (!noteinfo.oddevenIssame) {
							String cdata2 = noteinfo.pagebackImageEvenPath;
							if (!TextUtils.isEmpty(cdata2)) {
								String cnc22 = PenDataStorageUtil
										.getNoteConfigsPath()
										+ File.separator
										+ PenDataStorageUtil
												.getFileName(cdata2);
								if (!PenDataStorageUtil.isFileExist(cnc22)) {
									noteinfo.pagebackImageEvenPath = "";
								} else {
									noteinfo.pagebackImageEvenPath = cnc22;
								}
							}
						}
					}
					// Only a non-null parse replaces the cache. Both paths then return whatever
					// the cache holds, which is null if nothing has loaded yet.
					internalNoteList = mlist;
				}
				// 读取失败时沿用已缓存的配置
				mlist = internalNoteList;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a parsed config whose noteList is null, returns null rather
			// than the cache.
			mlist = null;
		}

		return mlist;
	}

	// 根据本id获取错题本标记
	public static boolean isErrorBookById(String bookid) {
		// String.contains matches bookid as a substring of errorNoteIds. The built-in list is used
		// when nothing is cached or errorNoteIds is empty.
		if ((internalNoteList != null)
				&& !TextUtils.isEmpty(internalNoteList.errorNoteIds)) {
			return internalNoteList.errorNoteIds.contains(bookid);
		} else {
			String error_temp = "3_212_2#3_212_5#3_212_8";
			return error_temp.contains(bookid);
		}
	}

	/**
	 * Reads the whole file into a buffer sized by available() and decodes it with the platform
	 * default charset. A missing file or bad JSON prints the trace and returns null.
	 */
	public static NoteList getLocationNotesConfig(String path) {
		NoteList mlist = null;
		try {
			File file = new File(path);
			FileInputStream fp = new FileInputStream(file);
			byte buff[] = new byte[fp.available()];
			fp.read(buff);
			String josnStr = new String(buff);
			fp.close();
			Gson mg = new Gson();
			mlist = mg.fromJson(josnStr, NoteList.class);
		} catch (Exception e) {
			e.printStackTrace();
			mlist = null;
		}

		return mlist;
	}


	/**
	 * Returns a fresh copy of a case-insensitive match, so caller edits don't reach the cache,
	 * though actionRect stays shared. If nothing matches, the copy of the "0_0_0" entry, or a
	 * blank NoteInfo when there is none, gets bookid as its noteId.
	 */
	public static NoteInfo getNoteInfoByBookId(String bookid) {
		NoteList mlist = NoteInfo.getLocationFilter(false);
		NoteInfo selectNoteinfo = null;
		NoteInfo initNoteInfo = new NoteInfo();
		if ((mlist != null) && (mlist.noteList != null)
				&& !mlist.noteList.isEmpty()) {
			List<NoteInfo> bookList = mlist.noteList;
			for (NoteInfo ninfo : bookList) {
				if (ninfo.noteId.equalsIgnoreCase("0_0_0")) {
					initNoteInfo = initNoteInfo.init(ninfo);
					if (ninfo.noteId.equalsIgnoreCase(bookid)) {
						NoteInfo info = new NoteInfo();
						selectNoteinfo = info.init(ninfo);
						return selectNoteinfo;
					}
				} else {
					if (ninfo.noteId.equalsIgnoreCase(bookid)) {
						NoteInfo info = new NoteInfo();
						selectNoteinfo = info.init(ninfo);
						return selectNoteinfo;
					}
				}
			}
		}
		// 未找到时使用默认本子配置
		initNoteInfo.noteId = bookid;
		return initNoteInfo;
	}

	/**
	 * Copies by assignment and returns this. userName, startTime, endTime, updateTime,
	 * archiveTime, check, image and archiveNoteId are left as they were.
	 */
	public NoteInfo init(NoteInfo ninfo) {
		this.noteId = ninfo.noteId;
		this.noteName = ninfo.noteName;
		this.pages = ninfo.pages;
		this.headpageId = ninfo.headpageId;
		this.startPageId = ninfo.startPageId;

		this.width = ninfo.width;
		this.height = ninfo.height;
		this.startX = ninfo.startX;

		this.startY = ninfo.startY;

		this.headpageUrl = ninfo.headpageUrl;
		this.coverImagePath = ninfo.coverImagePath;

		this.oddevenIssame = ninfo.oddevenIssame;
		this.pagebackImageOddPath = ninfo.pagebackImageOddPath;

		this.pagebackImageEvenPath = ninfo.pagebackImageEvenPath;
		this.createTime = ninfo.createTime;

		this.subjectId = ninfo.subjectId;
		this.subjectName = ninfo.subjectName;
		this.actionRect = ninfo.actionRect;
		
		return this;
	}
}
