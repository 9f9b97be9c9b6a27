/*
 * Does stroke file work on a background thread; the int passed to execute picks either loading one
 * page or merging new strokes into the stored ones. Each save path reads the page's existing
 * strokes and appends them after the new ones. It then draws the merged set onto the page
 * background, broadcasts a page-updated intent and writes the strokes file. onPostExecute reports
 * through the PenStrokesImp callback or a toast. The id constructor supplies SYNCLOAD's page ids,
 * and the stroke-list constructor supplies the three save modes.
 */
package com.cylalix.bluetooth.note.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.neolab.sdk.ink.structure.Stroke;

public class PenStrokesSyncTask extends AsyncTask<Integer, Void, Integer> {
	private static final String TAG = PenStrokesSyncTask.class.getSimpleName();
	public static final int SYNCLOAD = 0;
	public static final int SYNCSAVE = 1;
	public static final int SYNCOFFLINESTROKES = 2;
	public static final int SYNCOFFLINEFILE = 3;
	public ArrayList<Stroke> syncstrokes = null;// 同步更新到文件的笔迹点
	private int syncsectionId = 0;
	private int syncownerId = 0;
	private int syncnoteId = 0;
	private int syncpageId = 0;
	private int type = SYNCLOAD;
	PenStrokesImp penStrokesImp = null;
	Context mContext = null;
	protected LocalBroadcastManager localBroadcastManager;
	/**
	 * Only the stroke-list constructor replaces this with the default display width.
	 */
	int mWidth = 800;

	// 同步数据到本地
	public PenStrokesSyncTask(Context ctx, PenStrokesImp penStrokesImp,
			int sectionId, int ownerId, int noteId, int pageId) {
		super();
		iniContext(ctx);
		this.penStrokesImp = penStrokesImp;
		this.syncsectionId = sectionId;
		this.syncownerId = ownerId;
		this.syncnoteId = noteId;
		this.syncpageId = pageId;
	}

	// 同步数据到本地
	public PenStrokesSyncTask(Context ctx, PenStrokesImp penStrokesImp,
			ArrayList<Stroke> strodkes) {
		super();
		iniContext(ctx);
		if ((strodkes != null) && (strodkes.size() > 0))
			this.syncstrokes = (ArrayList<Stroke>) strodkes.clone();

		this.penStrokesImp = penStrokesImp;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mWidth = wm.getDefaultDisplay().getWidth();
	}
	

	private void iniContext(Context ctx) {
		this.mContext = ctx;
		localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		int ret = -1;// 默认没数据
		// The mode stays in type so that onPostExecute can branch on it.
		type = params[0];
		if (type == SYNCLOAD) {
			final String pageinfolog = String.format("PenStrokesSyncTask(%d): %d_%d_%d-%d", type, syncsectionId,
					syncownerId, syncnoteId, syncpageId);
			Log.i(TAG, pageinfolog);
			syncstrokes = PenDataStorageUtil.readFromFile(syncsectionId, syncownerId, syncnoteId, syncpageId);
			// The result is the stroke count, or -1 when readFromFile gives null; onPostExecute
			// calls back only for counts above 0.
			ret = (syncstrokes == null) ? -1 : syncstrokes.size();
		} else if (type == SYNCSAVE) {
			if ((syncstrokes != null) && (syncstrokes.size() > 0)) {
				// Every stroke is filed under the first stroke's page ids.
				int sectionId = syncstrokes.get(0).sectionId;
				int ownerId = syncstrokes.get(0).ownerId;
				int noteId = syncstrokes.get(0).noteId;
				int pageId = syncstrokes.get(0).pageId;
				final String pageinfolog = String.format("PenStrokesSyncTask(%d): %d_%d_%d-%d", type, sectionId, ownerId, noteId,
						pageId);
				Log.i(TAG, pageinfolog);
				ArrayList<Stroke> oldstrokes = PenDataStorageUtil.readFromFile(sectionId, ownerId, noteId, pageId);
				if (oldstrokes != null) {
					// New strokes come first and stored ones after; this merged list is what gets
					// drawn and saved.
					syncstrokes.addAll(oldstrokes);
				}
				// The image is drawn and the broadcast sent before the strokes file is written.
				generatePageImage(syncstrokes, sectionId, ownerId, noteId, pageId);
				broadcastPageUpdated(sectionId, ownerId, noteId, pageId, type);
				ret = PenDataStorageUtil.saveToFile(sectionId, ownerId, noteId, pageId, syncstrokes);
			}
		} else if (type == SYNCOFFLINESTROKES) {
			ret = 0;
			// Groups strokes by a section_owner_note_page key, so ids 3, 27, 1, 12 give
			// "3_27_1_12" and each page is read, drawn and saved once.
			Map<String, ArrayList<Stroke>> allpagesStrokes = new HashMap<String, ArrayList<Stroke>>();
			for (int i = 0; i < syncstrokes.size(); i++) {
				Stroke stroke = syncstrokes.get(i);
				String notepage = stroke.sectionId + "_" + stroke.ownerId + "_" + stroke.noteId + "_" + stroke.pageId;
				ArrayList<Stroke> strokes = allpagesStrokes.get(notepage);
				if (strokes == null) {
					ArrayList<Stroke> strokes1 = new ArrayList<Stroke>();
					allpagesStrokes.put(notepage, strokes1);

				}
				allpagesStrokes.get(notepage).add(stroke);
			}
			for (String key : allpagesStrokes.keySet()) {
				ArrayList<Stroke> strokes = allpagesStrokes.get(key);
				int sectionId = strokes.get(0).sectionId;
				int ownerId = strokes.get(0).ownerId;
				int noteId = strokes.get(0).noteId;
				int pageId = strokes.get(0).pageId;
				ArrayList<Stroke> oldstrokes = PenDataStorageUtil.readFromFile(sectionId, ownerId, noteId, pageId);
				if (oldstrokes != null && oldstrokes.size() > 0) {
					strokes.addAll(oldstrokes);
				}
				generatePageImage(strokes, sectionId, ownerId, noteId, pageId);
				broadcastPageUpdated(sectionId, ownerId, noteId, pageId, type);
				// ret keeps only the last page's save result, and HashMap order decides which page
				// comes last.
				ret = PenDataStorageUtil.saveToFile(sectionId, ownerId, noteId, pageId, strokes);
			}
		} else if (type == SYNCOFFLINEFILE) {
			if ((syncstrokes != null) && (syncstrokes.size() != 0)) {
				int sectionId = syncstrokes.get(0).sectionId;
				int ownerId = syncstrokes.get(0).ownerId;
				int noteId = syncstrokes.get(0).noteId;
				int pageId = syncstrokes.get(0).pageId;
				ArrayList<Stroke> oldstrokes = PenDataStorageUtil.readFromFile(sectionId, ownerId, noteId, pageId);
				if (oldstrokes != null && oldstrokes.size() > 0) {
					syncstrokes.addAll(oldstrokes);
				}
				generatePageImage(syncstrokes, sectionId, ownerId, noteId, pageId);
				broadcastPageUpdated(sectionId, ownerId, noteId, pageId, type);
				ret = PenDataStorageUtil.saveToFile(sectionId, ownerId, noteId, pageId, syncstrokes);
			} else {
				// An empty list returns 0, which onPostExecute still passes to saveDataFinish.
				ret = 0;
			}
		}
		return ret;
	}

	/**
	 * Sent through LocalBroadcastManager, so it stays inside the app. The note id goes out as a
	 * "section_owner_note" string and as separate ints, and pageId goes out twice.
	 */
	private void broadcastPageUpdated(int sectionId, int ownerId, int noteId, int pageId, int type) {
		Intent i = new Intent("action_page_updated");
		String strNoteId = String.format("%d_%d_%d", sectionId, ownerId, noteId);
		i.putExtra("noteId", strNoteId);
		i.putExtra("pageId", pageId);
		i.putExtra("sectionId", sectionId);
		i.putExtra("ownerId", ownerId);
		i.putExtra("bookcodeId", noteId);
		i.putExtra("page_number", pageId);
		i.putExtra("page_type", type);
		localBroadcastManager.sendBroadcast(i);
	}

	@Override
	protected void onPostExecute(Integer result) {
		Log.i(TAG, "end PenStrokesSyncTask:" + type);
		// SYNCLOAD results of 0 or -1 trigger no callback. SYNCSAVE gives feedback only on a
		// negative result, as a toast.
		if ((type == SYNCLOAD) && (result > 0)) {
			if (penStrokesImp != null) {
				penStrokesImp.loadDataFinish(syncstrokes);
			}
		} else if ((type == SYNCOFFLINESTROKES) || (type == SYNCOFFLINEFILE)) {
			if (penStrokesImp != null) {
				penStrokesImp.saveDataFinish(result);
			}
		} else if (type == SYNCSAVE && result < 0) {
			Toast.makeText(mContext, "数据保存失败", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * The background comes from getPagebackImagePath for this page; the finished bitmap overwrites
	 * the page image.
	 */
	private void generatePageImage(ArrayList<Stroke> strokes, int sectionid,
			int ownerid, int noteid, int pageid) {
		String noteId = String.format("%d_%d_%d", sectionid, ownerid, noteid);
		NoteInfo noteInfo = NoteInfo.getNoteInfoByBookId(noteId);
		String imagePath = noteInfo.getPagebackImagePath(pageid);
		Bitmap bitmap = BitmapUtil.getPageBackground(mContext, imagePath);
		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint(Paint.DITHER_FLAG);
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		int bitmap_width = bitmap.getWidth();
		int bitmap_height = bitmap.getHeight();

		// Worked example: width 100 and startX 5 give paper_width 9500, so a 1900 px wide bitmap
		// gives width_ratio 0.2 pixels per unit.
		float paper_width = (noteInfo.width - noteInfo.startX) * 100;
		float paper_height = (noteInfo.height - noteInfo.startY) * 100;// 换算点单位为0.01mm
		float startX = noteInfo.startX * 100;
		float startY = noteInfo.startY * 100;
		float width_ratio = bitmap_width / paper_width;
		float height_ratio = bitmap_height / paper_height;

		// For error books, drawing returns a layout type and per-topic crops are saved before the
		// full page image.
		if (NoteInfo.isErrorBookById(noteInfo.noteId)) {
			int type = PenStrokesUtil.drawStrokesReturnErrorBookType(canvas,
					paint, strokes, startX, startY, width_ratio, height_ratio,
					noteInfo);
			generateErrorPageImage(bitmap, noteInfo, pageid, type);
		} else {
			PenStrokesUtil.drawStrokes(canvas, paint, strokes, startX, startY,
					width_ratio, height_ratio);
		}
		String pageImagePath = PenDataStorageUtil.getPageImagePath(sectionid,
				ownerid, noteid, pageid);
		BitmapUtil.saveBitmapToFile(bitmap, pageImagePath, true);
	}

	/**
	 * Pages at an even offset from startPageId, the ones getPagebackImagePath treats as odd when
	 * odd and even pages differ, are saved whole as topic 1. Otherwise type 1 saves the top half
	 * plus 5 rows as topic 1, type 2 saves the bottom half as topic 2, and any other type saves
	 * both. A 1000-row bitmap gives rows 0-504 and 500-999, which overlap by 5 rows.
	 */
	private void generateErrorPageImage(Bitmap bitmap, NoteInfo noteinfo,
			int pageid, int type) {
		int topicid = 1;
		if (((pageid - noteinfo.startPageId) % 2) == 0) {
			String pageTopic0ImagePath = PenDataStorageUtil
					.getErrorBookPageImagePath(noteinfo.noteId, pageid, topicid);
			BitmapUtil.saveBitmapToFile(bitmap, pageTopic0ImagePath, false);
		} else if (type == 1) {
			Bitmap bitmap01 = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight() / 2 + 5);
			String pageTopic0ImagePath = PenDataStorageUtil
					.getErrorBookPageImagePath(noteinfo.noteId, pageid, topicid);
			BitmapUtil.saveBitmapToFile(bitmap01, pageTopic0ImagePath, false);
		} else if (type == 2) {
			topicid = 2;
			Bitmap bitmap02 = Bitmap.createBitmap(bitmap, 0,
					bitmap.getHeight() / 2, bitmap.getWidth(),
					bitmap.getHeight() / 2);
			String pageTopic1ImagePath = PenDataStorageUtil
					.getErrorBookPageImagePath(noteinfo.noteId, pageid, topicid);
			BitmapUtil.saveBitmapToFile(bitmap02, pageTopic1ImagePath, false);
		} else {
			Bitmap bitmap01 = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight() / 2 + 5);
			String pageTopic0ImagePath = PenDataStorageUtil
					.getErrorBookPageImagePath(noteinfo.noteId, pageid, topicid);
			BitmapUtil.saveBitmapToFile(bitmap01, pageTopic0ImagePath, false);

			topicid = 2;
			Bitmap bitmap02 = Bitmap.createBitmap(bitmap, 0,
					bitmap.getHeight() / 2, bitmap.getWidth(),
					bitmap.getHeight() / 2);
			String pageTopic1ImagePath = PenDataStorageUtil
					.getErrorBookPageImagePath(noteinfo.noteId, pageid, topicid);
			BitmapUtil.saveBitmapToFile(bitmap02, pageTopic1ImagePath, false);
		}
	}

}
