/*
 * Keeps an off-screen bitmap for one notebook page and draws pen dots onto it. addDot compares
 * each dot's section, owner, note and page ids with the current ones and calls changePage on a
 * mismatch. changePage looks up NoteInfo, and setPage then scales the paper to the view, loads the
 * page image, binds the canvas to it and broadcasts the page ids. drawDot maps paper coordinates
 * to bitmap pixels and joins consecutive dots with lines, using lastdot and lastevent. getMBitmap
 * returns the bitmap only for the loaded page.
 */
package com.cylalix.bluetooth.note.pen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.cylalix.bluetooth.note.ui.EditBookNoteActivity;
import com.cylalix.bluetooth.note.util.BitmapUtil;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.util.PenDataStorageUtil;
import com.cylalix.bluetooth.note.util.PenStrokesUtil;

import kr.neolab.sdk.ink.structure.Dot;
import kr.neolab.sdk.ink.structure.DotType;
import kr.neolab.sdk.ink.structure.Stroke;
import kr.neolab.sdk.metadata.MetadataCtrl;

public class SampleView extends View {

	private Context mContext = null;

	protected LocalBroadcastManager localBroadcastManager;
	/**
	 * -1 marks an id with no page selected yet; getEmailImagePath returns "" while any of them is
	 * still -1.
	 */
	private int sectionId = -1, ownerId = -1, noteId = -1, pageId = -1;
	private Bitmap mBitmap = null;
	private Canvas mCanvas = null;
	private int lastcolor = Color.BLACK;
	// -1: no stroke yet, 0: pen down/moving, 1: pen up
	private int lastevent = -1;
	private Dot lastdot;
	/**
	 * changePage clears this when the page ids change and setPage sets it after loading, so
	 * getMBitmap never returns a bitmap for the wrong page.
	 */
	boolean canGetmBitmap;
	public NoteInfo mNoteinfo;

	public static enum ZoomFitType {
		FIT_SCREEN, FIT_WIDTH, FIT_HEIGHT
	};

	private ZoomFitType mZoomFitType = ZoomFitType.FIT_SCREEN;

	/**
	 * Ratio of on-screen document width to bitmap width, which drawDot uses to scale pen
	 * thickness.
	 */
	float curScale = 1.0f;
	private float paper_scale = 0;
	/**
	 * Bitmap pixels per paper unit, where paper units are NoteInfo units times 100.
	 */
	private float bitmap_scale = 0;
	private float paper_offsetX = 0;
	private float paper_offsetY = 0;
	private float paper_width = 0;
	private float paper_height = 0;
	float docWidth = 0;
	float docHeight = 0;

	private MetadataCtrl metadataCtrl = null;
	private Paint mPaint = null;

	public SampleView(Context context) {
		super(context);
		Init(context);
	}

	public SampleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	public SampleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init(context);
	}

	public void Init(Context context) {

		mContext = context;
		metadataCtrl = MetadataCtrl.getInstance();
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		mCanvas = new Canvas();
		mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		mPaint = new Paint(Paint.DITHER_FLAG);
		mPaint.setAntiAlias(true);
		mPaint.setColor(lastcolor);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		int penwidthline = EditBookNoteActivity.getPenWidth(context);
		mPaint.setStrokeWidth(penwidthline);

		Log.i("SampleView", this.getWidth() + "," + this.getHeight());
	}

	/**
	 * Returns early, keeping the previous state, until the view has been laid out and the paper
	 * size is positive. For example, paper 60x90 in a 600x1200 view gives paper_width 6000 and
	 * wratio 0.1, with hratio 1200/9000 = 0.133, so FIT_SCREEN picks 0.1 and docWidth x docHeight
	 * is 600x900.
	 */
	private void setPage(float paperwidth, float paperheight, float sx,
			float sy, String path) {

		if (this.getWidth() <= 0 || this.getHeight() <= 0 || paperwidth <= 0
				|| paperheight <= 0)
			return;

		paper_offsetX = sx * 100;
		paper_offsetY = sy * 100;
		paper_width = paperwidth * 100;
		paper_height = paperheight * 100;

		float wratio = (float) getWidth() / paper_width;
		float hratio = (float) getHeight() / paper_height;

		if (mZoomFitType == ZoomFitType.FIT_SCREEN) {
			paper_scale = Math.min(wratio, hratio);
		} else if (mZoomFitType == ZoomFitType.FIT_WIDTH) {
			paper_scale = wratio;
		} else
			paper_scale = hratio;

		docWidth = paper_width * paper_scale;
		docHeight = paper_height * paper_scale;
		Bitmap background = null;

		String tempfilepath = PenDataStorageUtil.getPageImagePath(sectionId,
				ownerId, noteId, pageId);

		// The image at the page image path is preferred, and the note's background at path is the
		// fallback.
		Bitmap tempbm = BitmapUtil.getDiskBitmap(tempfilepath);
		if (tempbm != null) {
			background = tempbm;
		}
		else {
			background = BitmapUtil.getPageBackground(getContext(), path);
		}


		if (background != null) {
			// With a background 1200 px wide and paper_width 6000, bitmap_scale is 0.2; with
			// docWidth 600, curScale is 0.5.
			bitmap_scale = (float) background.getWidth() / paper_width;
			curScale = (float) docWidth / (float) background.getWidth();

			mBitmap = background;

			try {
				if (mCanvas == null) {
					mCanvas = new Canvas();
					mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
							Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				}
				// A failure here is only logged, and mBitmap stays assigned.
				mCanvas.setBitmap(mBitmap);
			} catch (Exception e) {
				Log.i("SampleView", "setBitmap is recycle");
				e.printStackTrace();
			}

		} else {
			// No image for this page, so the previous page's bitmap is neither drawn on nor returned.
			mBitmap = null;
			if (mCanvas != null)
				mCanvas.setBitmap(null);
		}
		// Set even when no background was found, so getMBitmap may then return null.
		canGetmBitmap = true;


		// Tells listeners which page was just loaded; noteId travels under the key "bookcodeId".
		Intent intenttemp = new Intent("action_pen_tempdot");
		intenttemp.putExtra("sectionId", sectionId);
		intenttemp.putExtra("ownerId", ownerId);
		intenttemp.putExtra("bookcodeId", noteId);
		intenttemp.putExtra("page_number", pageId);
		localBroadcastManager.sendBroadcast(intenttemp);

	}

	/**
	 * Reloads the current page image and recomputes scales for the same ids; canGetmBitmap stays
	 * set because the ids don't change.
	 */
	public void refreshPage() {

		changePage(sectionId, ownerId, noteId, pageId);

	}

	/**
	 * Returns null if asked for another page or before setPage has finished a load.
	 */
	public Bitmap getMBitmap(int ssectionId, int sownerId, int snoteId,
			int spageId) {
		if (sectionId == ssectionId && ownerId == sownerId && noteId == snoteId
				&& pageId == spageId && (canGetmBitmap))
			return mBitmap;
		else
			return null;

	}

	public void drawDot(Dot dot) {

		int penwidthline = EditBookNoteActivity.getPenWidth(getContext());
		// Width is pressure × pen width setting × curScale × MULTITHICK / MAXFORCE, rounded by
		// adding 0.5 before truncation; a result of 0 becomes 1 so light touches still leave a
		// mark.
		int mnewpenwidthline = (int) (dot.pressure * penwidthline * curScale
				* PenStrokesUtil.MULTITHICK / PenStrokesUtil.MAXFORCE + 0.5f);
		if (mnewpenwidthline == 0)
			mnewpenwidthline = 1;
		mPaint.setStrokeWidth(mnewpenwidthline);

		// Dot units ×100 give paper units, minus the note's start offset, times bitmap_scale. For
		// example, x 10 with startX 5 and scale 0.2 gives (1000 − 500) × 0.2 = 100 px.
		float xx = (dot.x * 100 - paper_offsetX) * bitmap_scale;
		float yy = (dot.y * 100 - paper_offsetY) * bitmap_scale;

		if (DotType.isPenActionDown(dot.dotType)) {

			if (dot.color != lastcolor) {
				mPaint.setColor(dot.color);
				lastcolor = dot.color;
			}

			mCanvas.drawPoint(xx, yy, mPaint);
			lastdot = dot;
			lastevent = 0;

		} else if (DotType.isPenActionMove(dot.dotType)) {
			// A move with no open stroke starts one with a point instead of drawing a line from an
			// old lastdot.
			if (lastevent != 0) {
				lastevent = 0;
				if (dot.color != lastcolor) {
					mPaint.setColor(dot.color);
					lastcolor = dot.color;
				}

				mCanvas.drawPoint(xx, yy, mPaint);
			} else {
				float lastxx = (lastdot.x * 100 - paper_offsetX)
						* bitmap_scale;
				float lastyy = (lastdot.y * 100 - paper_offsetY)
						* bitmap_scale;

				mCanvas.drawLine(lastxx, lastyy, xx, yy, mPaint);
			}
			lastdot = dot;
		} else if (DotType.isPenActionUp(dot.dotType)) {
			// Draws only when a stroke is open: -1 means lastdot is still unset, and 1 ignores
			// repeated ups. The up dot doesn't become lastdot.
			if (lastevent != -1 && lastevent != 1) {
				lastevent = 1;

				float lastxx = (lastdot.x * 100 - paper_offsetX)
						* bitmap_scale;
				float lastyy = (lastdot.y * 100 - paper_offsetY)
						* bitmap_scale;

				mCanvas.drawLine(lastxx, lastyy, xx, yy, mPaint);
			}
		}
	}

	/**
	 * Uses raw dot coordinates with strict bounds, so dots on the rectangle's edge don't count; it
	 * returns false without note info or a rectangle.
	 */
	public boolean isActionforEmail(Dot dot) {
		if (mNoteinfo != null && mNoteinfo.actionRect != null) {
			if (dot.x > mNoteinfo.actionRect.startX
					&& dot.x < mNoteinfo.actionRect.endX
					&& dot.y > mNoteinfo.actionRect.startY
					&& dot.y < mNoteinfo.actionRect.endY)
				return true;
		}
		return false;
	}

	/**
	 * Stores the pen width setting in the first dot's twist field; a null or empty stroke is left
	 * unchanged.
	 */
	public static void setStrokeWidth(Stroke stroke, Context context) {

		if (stroke != null && stroke.getDots() != null
				&& !stroke.getDots().isEmpty()) {
			Dot dot = stroke.get(0);
			dot.twist = EditBookNoteActivity.getPenWidth(context);
		}
	}

	public static void setStrokeWidth(Dot dot, Context context) {

		if (dot != null)
			dot.twist = EditBookNoteActivity.getPenWidth(context);
	}


	public void addDot(Dot dot) {

		if (sectionId == dot.sectionId && ownerId == dot.ownerId
				&& noteId == dot.noteId && pageId == dot.pageId)
		{
			drawDot(dot);
		} else {

			// The page is switched before drawing so the dot lands on its own page's bitmap.
			changePage(dot.sectionId, dot.ownerId, dot.noteId, dot.pageId);
			drawDot(dot);
		}

	}

	public void changePage(int _sectionId, int _ownerId, int _noteId, int _pageId) {

		// The ids are stored even if the NoteInfo lookup fails. In that case setPage isn't called,
		// and getMBitmap returns null for the new ids.
		if (pageId != _pageId || sectionId != _sectionId || ownerId != _ownerId
				|| noteId != _noteId)
			canGetmBitmap = false;

		pageId = _pageId;
		sectionId = _sectionId;
		ownerId = _ownerId;
		noteId = _noteId;

		// For example, section 3, owner 27 and note 603 give the key "3_27_603".
		String bookname = String.format("%d_%d_%d", sectionId, ownerId, noteId);
		mNoteinfo = NoteInfo.getNoteInfoByBookId(bookname);
		if (mNoteinfo != null) {

			// The paper size passed to setPage is the extent past the start offset.
			float width = (mNoteinfo.width - mNoteinfo.startX);
			float height = (mNoteinfo.height - mNoteinfo.startY);
			float sx = mNoteinfo.startX;
			float sy = mNoteinfo.startY;
			String path = mNoteinfo.getPagebackImagePath(pageId);
			setPage(width, height, sx, sy, path);

		}

	}

	public String getEmailImagePath() {
		if (sectionId == -1 || ownerId == -1 || noteId == -1 || pageId == -1)
			return "";
		String returnsuffx = PenDataStorageUtil.getPageImagePath(sectionId,
				ownerId, noteId, pageId);
		return returnsuffx;
	}

	@Override
	protected void finalize() throws Throwable {

		super.finalize();
		release();
	}

	/**
	 * setPage creates a new canvas when this one is null, so a later page load restores drawing.
	 */
	public void release() {
		Log.i("SampleView", "release");
		mCanvas = null;
	}

}
