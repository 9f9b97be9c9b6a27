/*
 * Uploads one page image as a note through the Evernote SDK note store. checkedExecute first reads
 * the note guid and file length that NoteGuid remembers for the page, then decides whether to
 * skip, update or create. It records the new guid and length only after the server call returns.
 * The image is read whole into memory and referenced from the note body by its MD5 hash.
 */
package com.cylalix.bluetooth.note.ever;

import android.text.TextUtils;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.asyncclient.EvernoteNoteStoreClient;
import com.evernote.edam.type.Data;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.cylalix.bluetooth.note.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * 把一页笔记图片作为一条印象笔记写入笔记本: 这一页(pageId)已有对应的笔记且图片大小没变时不再上传，
 * 大小变了就更新那条笔记，没有就新建；页与笔记 guid、页与图片大小的对应记在 NoteGuid 里
 */
public class CreateNewNoteTask {

	private final String mTitle;
	private final String mPageId;
	private final long mFileLength;
	private final ImageData mImageData;
	private final Notebook mNotebook;
	private final LinkedNotebook mLinkedNotebook;

	public CreateNewNoteTask(String title, String pageId, long fileLength, ImageData imageData, Notebook notebook,
			LinkedNotebook linkedNotebook) {
		mTitle = title;
		mPageId = pageId;
		mFileLength = fileLength;
		mImageData = imageData;
		mNotebook = notebook;
		mLinkedNotebook = linkedNotebook;
	}

	/**
	 * @param existingNoteGuids 笔记本里现有笔记的 guid
	 * @return 写入的笔记的更新时间；这一页没有变化、没有写入时为 0
	 */
	public long checkedExecute(ArrayList<String> existingNoteGuids) throws Exception {
		NoteGuid noteGuid = NoteGuid.getInstance(AppContext.getInstance());
		String guid = noteGuid.getLoakeyGuid(mPageId);
		// Counts as existing only if a guid is remembered for the page and still appears among the
		// notebook's current guids, so a note deleted on the server is created again.
		boolean exists = !TextUtils.isEmpty(guid) && existingNoteGuids != null && existingNoteGuids.contains(guid);
		// For example, a page remembered at 2048 bytes whose file is still 2048 bytes, with its
		// guid present, returns 0 without any network call; a 3000-byte file takes the update
		// path.
		if (exists && noteGuid.getLongFile(mPageId) == mFileLength) {
			return 0;
		}

		byte[] body = readFile(mImageData.getPath());
		// The en-media element names its resource by the hex MD5 of the resource body, so the hash
		// set on the data and the hash in the content must match.
		byte[] hash = MessageDigest.getInstance("MD5").digest(body);

		Data data = new Data();
		data.setBody(body);
		data.setBodyHash(hash);
		data.setSize(body.length);
		ResourceAttributes attributes = new ResourceAttributes();
		attributes.setFileName(mImageData.getFileName());
		Resource resource = new Resource();
		resource.setData(data);
		resource.setMime(mImageData.getMimeType());
		resource.setAttributes(attributes);

		Note note = new Note();
		note.setTitle(mTitle);
		note.addToResources(resource);
		note.setContent("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"
				+ "<en-note><en-media type=\"" + mImageData.getMimeType() + "\" hash=\"" + toHex(hash) + "\"/></en-note>");
		// Without a notebook, no notebook guid is set on the note.
		if (mNotebook != null) {
			note.setNotebookGuid(mNotebook.getGuid());
		}

		EvernoteNoteStoreClient noteStoreClient = EvernoteSession.getInstance().getEvernoteClientFactory().getNoteStoreClient();
		Note saved;
		if (exists) {
			// Setting the remembered guid makes updateNote replace that note instead of adding
			// another.
			note.setGuid(guid);
			saved = noteStoreClient.updateNote(note);
		} else {
			saved = noteStoreClient.createNote(note);
		}
		// Reached only after the server call returned; an exception propagates and leaves the
		// stored mapping unchanged.
		noteGuid.setLoakeyGuid(mPageId, saved.getGuid(), AppContext.getInstance());
		noteGuid.setLongFile(mPageId, mFileLength, AppContext.getInstance());
		return saved.getUpdated();
	}

	private static byte[] readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff stops negative bytes from sign-extending, so 0xF0 prints as "f0"
			// and 0x0a prints as "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 要放进笔记的图片: 路径、文件名与类型
	 */
	public static class ImageData {
		private final String mPath;
		private final String mFileName;
		private final String mMimeType;

		public ImageData(String path, String fileName, String mimeType) {
			mPath = path;
			mFileName = fileName;
			mMimeType = mimeType;
		}

		public String getPath() {
			return mPath;
		}

		public String getFileName() {
			return mFileName;
		}

		public String getMimeType() {
			return mMimeType;
		}
	}
}
