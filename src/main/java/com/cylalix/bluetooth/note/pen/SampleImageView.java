/*
 * Shows one notebook page as a bitmap that the user can drag, pinch-zoom and double-tap-zoom, and,
 * when zoomed in, redraws the pen strokes as vectors over a plain background. changePage looks up
 * the notebook's page geometry. setPage then fits the page to the screen, loads the page image,
 * sets the scale limits and matrices, and starts a PenStrokesSyncTask whose loadDataFinish
 * callback fills the stroke list. Live pen dots arrive through addDot, which buffers them until a
 * pen-up dot turns them into a Stroke. onDraw draws with matrix, gestures and bounds checks edit
 * matrix1, and savedMatrix holds the state at the start of each gesture step.
 */
package com.cylalix.bluetooth.note.pen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.cylalix.bluetooth.note.util.BitmapUtil;
import com.cylalix.bluetooth.note.util.DisplayUtil;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.util.PenDataStorageUtil;
import com.cylalix.bluetooth.note.util.PenStrokesImp;
import com.cylalix.bluetooth.note.util.PenStrokesSyncTask;
import com.cylalix.bluetooth.note.util.PenStrokesUtil;

import java.util.ArrayList;

import kr.neolab.sdk.ink.structure.Dot;
import kr.neolab.sdk.ink.structure.DotType;
import kr.neolab.sdk.ink.structure.Stroke;

public class SampleImageView extends View implements PenStrokesImp {

	// We can be in one of these 3 states
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Optional supplier of pending dots, asked for them in loadDataFinish after stored strokes
	 * arrive; when null, no dots are replayed.
	 */
	public PenStrokesFinish penStrokesFinish;
	private PaintFlagsDrawFilter mPfd;
	public static enum ZoomFitType {
		FIT_SCREEN, FIT_WIDTH, FIT_HEIGHT
	};

	protected LocalBroadcastManager localBroadcastManager;

	private Context mContext = null;

	/**
	 * Screen size in pixels, read once in Init from the display rather than from this view's
	 * layout, and used as the bounds in matrixTransCheck and for centring in moveToPenupPoint.
	 */
	int widthScreen,heightScreen,densityDpi;//获取屏幕参数
	NoteInfo mNoteinfo;

	
	//笔记信息 上课id,客户端id,笔记本id,页id
	private int sectionId = -1;
	private int ownerId = -1;
	private int noteId = -1;
	private int pageId = -1;

	//数据还原比例参数
	//页缩放比例
	private float paper_scale = 0;
	//图片缩放比例
	private float bitmap_scale = 0;
	
	//图片转化比例
	private float offsetX = 0;
	private float offsetY = 0;
	
	//页面转化比例
	private float paper_offsetX = 0;
	private float paper_offsetY = 0;
	//页面大小
	private float paper_width = 0;
	private float paper_height = 0;
	/**
	 * Size of the page on screen at the fitted scale, set by setPage; matrixScaleCheck will not
	 * let the bitmap become narrower than docWidth.
	 */
	float docWidth = 0,docHeight = 0;
	/**
	 * Screen position of the bitmap's top-left corner, kept in step with the matrix by setPage,
	 * matrixTransCheck and moveToPenupPoint, and passed to the stroke renderer as its origin.
	 */
	float xLeft = 0,yTop = 0;
	//文档适应屏幕类型
	private ZoomFitType mZoomFitType = ZoomFitType.FIT_SCREEN;

	// Bitmap
	private Bitmap mBitmap = null;
	// Bitmap
	private Bitmap mbackBitmap = null;
	/**
	 * Path of the plain page background, which onDraw loads lazily into mbackBitmap; changePage
	 * resets both so the new page's background is loaded on the next zoomed draw.
	 */
	private String mbackImagePath = "";
	private Paint mPaint = null;



	//手写数据
	ArrayList<Stroke> mStrokes = new ArrayList<Stroke>();
	private ArrayList<Dot> mDotArray = new ArrayList<Dot>();

	/**
	 * Asks the next zoomed draw for background plus vector strokes; onDraw clears it after one
	 * such draw, so later draws fall back to the page image.
	 */
	boolean bDrawStroke = true;

	int lastStrokesIndex = 0;
	boolean bfinished = false;

	/**
	 * Handles message 0, which onDraw posts while there is no usable page bitmap, by broadcasting
	 * a local action_pen_tempdot intent with the current page ids.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (null != msg) {
				switch (msg.what) {

				case 0:
					// onDraw can post message 0 on every pass while the bitmap is missing, so
					// queued copies are dropped and a burst becomes one broadcast.
					messageHandler.removeMessages(0);
					
					Intent intenttemp = new Intent(
							"action_pen_tempdot");
					intenttemp.putExtra("sectionId", sectionId);
					intenttemp.putExtra("ownerId", ownerId);
					intenttemp.putExtra("bookcodeId", noteId);
					intenttemp.putExtra("page_number", pageId);
					localBroadcastManager.sendBroadcast(intenttemp);

					break;
				default:
					break;

				}
			}
		}
	};

	public SampleImageView(Context context) {
		super(context);
		Init(context);
	}

	public SampleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	public SampleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init(context);
	}

	/**
	 * Shared setup for all three constructors; screen size and density are captured only here.
	 */
	public void Init(Context context) {
		mContext = context;
		
		localBroadcastManager = LocalBroadcastManager
				.getInstance(context);
		
		widthScreen = getWidth1();
		heightScreen = getHeight1();
		densityDpi = DisplayUtil.getDisplayDensityDpi(context);
		mPaint = new Paint(Paint.DITHER_FLAG);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPfd = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
		bDrawStroke = false;

		bfinished = false;
	}

	 /**
	  * curScale follows the horizontal scale of the displayed matrix; minScale is the fitted page
	  * scale and maxScale the double-tap zoom, both set in setPage. x_down and y_down hold the
	  * last touch-down point, also the reference for double-tap distance.
	  */
	 float curScale = 1;
	 float minScale = 1,maxScale = 5;
	 float x_down = 0;
	 float y_down = 0;

	 /**
	  * Page units are multiplied by 100 before use; e.g. on a 1080x1920 screen a 6 by 8 page
	  * becomes 600 by 800, widthratio 1.8 and heightratio 2.4, so FIT_SCREEN picks 1.8, giving
	  * docWidth 1080, docHeight 1440, offsetX 0 and offsetY 240. It returns early on a
	  * non-positive size, and stops before setting scales or loading strokes if no bitmap loads.
	  */
	 private void setPage(float width, float height,float dx,float dy, String backImagePath) {

			if (getWidth1() > 0 && getHeight1() > 0) {
				if (width <= 0 || height <= 0) {
					return;
				}
				paper_offsetX = dx*100;
				paper_offsetY = dy*100;
				paper_width = width*100;
				paper_height = height*100;
				float widthratio = getWidth1() / paper_width;
				float heightratio = getHeight1() / paper_height;

				if (mZoomFitType == ZoomFitType.FIT_SCREEN) {
					paper_scale = Math.min(widthratio, heightratio);
				} else if (mZoomFitType == ZoomFitType.FIT_WIDTH) {
					paper_scale = widthratio;
				} else {
					paper_scale = heightratio;

				}

				// 得到view坐标系和 屏幕坐标系的差
				docWidth = paper_width * paper_scale;
				docHeight = paper_height * paper_scale;

				float mw = getWidth1() - docWidth;
				float mh = getHeight1() - docHeight;

				if (mZoomFitType == ZoomFitType.FIT_SCREEN) {
					offsetX = mw / 2;
					offsetY = mh / 2;
				} else {
					offsetX = 0;
					offsetY = 0;
				}

				xLeft = offsetX;
				yTop = offsetY;

				// 不滑动时显示的效果图
				String path = PenDataStorageUtil.getPageImagePath(sectionId,
						ownerId, noteId, pageId);
				// A saved rendering of this page is preferred; the plain background image is the
				// fallback.
				Bitmap bitmap = BitmapUtil.getDiskBitmap(path);
				if (bitmap != null) {
					mBitmap = bitmap;
				} else {
					mBitmap = BitmapUtil.getPageBackground(getContext(), backImagePath);
				}
				if (mBitmap == null) {
					invalidate();
					return;
				}

				// 矫正图片尺寸
				bitmap_scale = mBitmap.getWidth() / paper_width;

				// With a 2160-pixel-wide bitmap and docWidth 1080, curScale and minScale are both
				// 0.5. maxScale grows with the page width and screen density and shrinks with
				// bitmap width.
				curScale = minScale = (float) (docWidth / mBitmap.getWidth());
				maxScale = (float) (width * 2.3706666 * densityDpi
						/ mBitmap.getWidth() / 25.4);
			
				matrix1.reset();
				matrix1.postScale(curScale, curScale);

				matrix1.postTranslate(offsetX, offsetY);

				matrix.set(matrix1);
				savedMatrix.set(matrix);
				Log.i("SampleImageView", "Dpi:" + densityDpi + ",minscale:"
						+ minScale + ",maxscale:" + maxScale);

				invalidate();

				new PenStrokesSyncTask(mContext, this, sectionId, ownerId, noteId,pageId)
						.execute(0);
			}

		}
	 public int getWidth1() {
			return DisplayUtil.getScreenWidth(getContext());
		}

	 public int getHeight1() {
			return DisplayUtil.getScreenHeight(getContext());
		}
	 
	 
	 /**
	 * @param mBitmap
	 * @param x
	 * @param y
	 * 设置当前页面信息
	 */
	public void setMBitmap(Bitmap mBitmap, int childsectionId, int childownerId,
			int childnoteId, int childpageId,float x,float y) {
		
		// If the same bitmap object is still live, only recentre on the pen position. A different
		// bitmap is adopted only when its ids match the current page, after the old one is
		// recycled; bitmaps for another page are ignored.
		if (this.mBitmap != null&&this.mBitmap.equals(mBitmap)&&!this.mBitmap.isRecycled()) {
			moveToPenupPoint(x, y);
			invalidate();
			return;
		}
		else if (mBitmap.isRecycled()) {
			Log.e("---", "isRecycled");
			return;
		}
		else if (sectionId == childsectionId && ownerId == childownerId
				&& noteId == childnoteId && pageId == childpageId) {
			
			if (this.mBitmap != null&&!this.mBitmap.isRecycled()) {
				this.mBitmap.recycle();
			}
			this.mBitmap = mBitmap;

			moveToPenupPoint(x,y);
			
			invalidate();
		}

	}
	
	 
	 /**
	  * Synchronized, so callers on different threads update mDotArray and mStrokes one at a time.
	  * A pen-up dot is appended, then every buffered dot goes into one Stroke whose ids, colour,
	  * tip type and thickness come from the first dot; e.g. down, move, move, up yields one
	  * four-dot stroke. Other dots are only buffered, with a stroke-mode redraw when draw is true.
	  */
	 public synchronized void addDot(Dot dot,boolean draw) {
		 
		 if(DotType.isPenActionUp(dot.dotType))
		{
				mDotArray.add(dot);
			 Stroke s = null;
			 for(Dot d : mDotArray)
			 {
				 if(s == null)
					 {
					 s = new Stroke(d.sectionId, d.ownerId, d.noteId, d.pageId, d.color);
					 s.penTipType = d.penTipType; // refer to DOT_PEN_TIP, DOT_PEN_TIP_TYPE
					 s.thickness = d.twist;      //thickness*100 unit  : cm
					 }
		         s.add(d);
			 }
			 if(s != null)
			 {   
				 mStrokes.add(s);
				 
			 }
			mDotArray.clear();
		}
		else
		{
		 mDotArray.add(dot);
		 if(draw){
		     bDrawStroke = true ;
			invalidate();
		 }
	    }
	 }
	 
	
	/**
	 * Pinch midpoint and starting finger distance, set when the second finger goes down;
	 * matrixScaleCheck also scales about mid.
	 */
	PointF mid = new PointF();
	float oldDist = 1f;
	Matrix matrix = new Matrix();
	Matrix matrix1 = new Matrix();

	Matrix savedMatrix = new Matrix();

	int mode = NONE;
	long temptime = 0;
	 boolean doubleclick = false;

	@Override
	public void onDraw(Canvas canvas) {
		
		if (mBitmap==null) {
			messageHandler.sendEmptyMessage(0);
			return;
		}else if(mBitmap.isRecycled()) {
			messageHandler.sendEmptyMessage(0);
			return;
		}else{
		super.onDraw(canvas);

		float f[]=new float[9];
		matrix.getValues(f);
		
		canvas.save();
		canvas.setDrawFilter(mPfd);
		// f[0] is the displayed horizontal scale; only an exact match with minScale counts as the
		// fitted view, which draws the page image.
		if(f[0] != minScale&&bDrawStroke){

			if (mbackBitmap == null) {
				mbackBitmap = BitmapUtil.getPageBackground(getContext(), mbackImagePath);
			}
			if (mbackBitmap != null) {
				canvas.drawBitmap(mbackBitmap, matrix, null);
			}

		}
		else
		{
			canvas.drawBitmap(mBitmap, matrix, null);
			
		}
		if(f[0] != minScale&&bDrawStroke){
			
			
			
			renderStrokes(canvas, mPaint);

			if (mDotArray.size() > 0) {
				renderStroke(canvas, mPaint, mDotArray);
			}

			// moveTo拖动回来时重绘界面。
			bDrawStroke = false;
		}
		
		
		canvas.restore();
		}
		
	}

	
	public void changePage(int sectionId, int ownerId, int noteId, int pageId) {

		// -1 is the unset id, so an incomplete page reference leaves the view unchanged.
		if (sectionId == -1 || ownerId == -1 || noteId == -1 || pageId == -1) {
			return;
		}

		this.pageId = pageId;

		// 从管理类当中获得,结果为一个结构类对象.现在页面已经变更了
		this.sectionId = sectionId;
		this.ownerId = ownerId;
		this.noteId = noteId;
		String noteStringId = String.format("%d_%d_%d", sectionId, ownerId,
				noteId);
		mNoteinfo = NoteInfo.getNoteInfoByBookId(noteStringId);

		if (mNoteinfo != null) {
			// The size passed to setPage is the notebook extent minus its start offsets, and the
			// start offsets become the paper offset.
			float width = (mNoteinfo.width - mNoteinfo.startX);
			float height = (mNoteinfo.height - mNoteinfo.startY);
			float dx = mNoteinfo.startX;
			float dy = mNoteinfo.startY;
			
			String imagePath = mNoteinfo.getPagebackImagePath(pageId);
			mbackImagePath = imagePath;
			mbackBitmap = null;
			setPage(width, height, dx, dy, imagePath);
		}

	}

	
	@Override  
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	/**
	 * Sets bfinished so that loadDataFinish ignores any result that completes afterwards.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		bfinished = true;
		Log.i("SampleImageView","finalize" );
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Without a page bitmap (no notebook settings yet) there is no page to move or zoom.
		if (mBitmap == null) {
			return true;
		}
		// Masking with 0xff strips the pointer index, so every secondary-finger release arrives as
		// ACTION_POINTER_1_UP.
		switch (event.getAction()&0xff) {
		case MotionEvent.ACTION_DOWN:

			bDrawStroke = false;
			
			long difftime = System.currentTimeMillis() - temptime;
			mode = DRAG;
			float doubleclickdistance = Math.abs((event.getX() - x_down))
					+ Math.abs((event.getY() - y_down));// 对双击的坐标差值进行计算
			x_down = event.getX();
			y_down = event.getY();

			// A double tap is a down within 500 ms of the previous down and within 100 pixels of
			// it in summed x and y distance; e.g. moves of 30 and 40 sum to 70, which qualifies.
			if (difftime < 500 && doubleclickdistance < 100) {
				doubleclick = true;
			} else {
				doubleclick = false;
			}
			
			// While zoomed, the parent may not intercept, so drags pan the page; at the fitted
			// scale a single tap is left to the parent but a double tap is kept here.
			if(curScale>minScale&&curScale<=maxScale)
			{
				this.getParent().requestDisallowInterceptTouchEvent(true);
			}
			else if(curScale==minScale)
			{

				if(!doubleclick)
				{
					this.getParent().requestDisallowInterceptTouchEvent(false);
				}
				else
					this.getParent().requestDisallowInterceptTouchEvent(true);
			}

			savedMatrix.set(matrix);
			temptime = System.currentTimeMillis();
			break;

		case MotionEvent.ACTION_UP:
			// doubleclick为true代表下笔与抬笔的位置在相邻100range内。
			
			float doubleclickdistance1 = Math.abs((event.getX() - x_down))
					+ Math.abs((event.getY() - y_down));// 对双击的坐标差值进行计算
			
			if(doubleclick&&doubleclickdistance1>100)
				doubleclick = false;
			
			if(curScale==minScale)
			{
				if(doubleclick)
				{
					// Zooms about the tap point by maxScale/minScale; e.g. going from 0.5 to 2.0
					// is a factor of 4.
					float scales = (float)(maxScale/minScale);
					matrix1.postScale(scales, scales, x_down, y_down);
					matrix.set(matrix1);
					curScale = (float) (maxScale);
					bDrawStroke = true;
				}
				else
				{
					this.getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
			else
			{
				if(doubleclick)
				{
						// A double tap while zoomed returns to the fitted scale about the tap
						// point; the translation check below moves the page back into place.
						matrix1.reset();
						matrix1.postScale(minScale, minScale,x_down, y_down);
						matrix.set(matrix1);
						curScale = (float) (minScale);

				}
				bDrawStroke = true;
			}

			// Pulls the page back inside the screen and updates xLeft and yTop before the result
			// is saved as the next gesture's base.
			if(matrixTransCheck(true))//平移检查
			{
				matrix.set(matrix1);
				bDrawStroke = true;

			}

			savedMatrix.set(matrix);
			invalidate();
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:

			bDrawStroke = false;
			
			this.getParent().requestDisallowInterceptTouchEvent(true);
			mode = ZOOM;
			// Each later move scales savedMatrix by newDist/oldDist about this midpoint; e.g.
			// fingers going from 200 to 300 pixels apart give 1.5.
			oldDist = spacing(event);
			savedMatrix.set(matrix);
			midPoint(mid, event);
			break;
		case MotionEvent.ACTION_MOVE:
			
			if (mode == ZOOM) {
				matrix1.set(savedMatrix); //初始设置matrix 
				float newDist = spacing(event);
				float scale = (newDist / oldDist);
				matrix1.postScale(scale, scale, mid.x, mid.y);// 1 放大使用缩放比例，拖拽时缩放比例为1，矩阵不进行缩放计算
				matrix.set(matrix1);
				invalidate();
				break;
			} else if (mode == DRAG) {
				// Panning is computed from the down point but shown only when zoomed, so at the
				// fitted scale the page stays still.
				matrix1.set(savedMatrix);
				matrix1.postTranslate(event.getX() - x_down, event.getY()
						- y_down);
				if(curScale!=minScale)
				{
					matrix.set(matrix1);
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_2_UP:
		case MotionEvent.ACTION_POINTER_3_UP:
			break;

		case MotionEvent.ACTION_POINTER_1_UP:
			
			// When a finger lifts, the pinch is settled: scale is clamped first, then position,
			// and the result becomes the new base.
			if(matrixScaleCheck()) {
				matrix.set(matrix1); //检查是否有压缩区域，有就拉回来
			} 
			if(matrixTransCheck(true)) //平移检查
			{
				matrix.set(matrix1);
			}
			savedMatrix.set(matrix);
			
			bDrawStroke = true;
			invalidate();
			this.getParent().requestDisallowInterceptTouchEvent(false);
			mode = NONE;
			break;

		}
		return true;
	}

	/**
	 * Measures the bitmap's on-screen width under matrix1, clamps it between docWidth and maxScale
	 * times the bitmap width, and updates curScale either way. E.g. with a 2000-pixel bitmap,
	 * docWidth 1000 and a pinch down to scale 0.4, the width 800 is too small, so curScale becomes
	 * 0.5 and matrix1 is scaled by 1.25 about the pinch midpoint. Returns whether it clamped.
	 */
	private boolean matrixScaleCheck() {
		 float f[]=new float[9];
		 boolean checkScaleflag = false;
		 matrix1.getValues(f);
			float x1 = f[0]*0+f[1]*0+f[2];//左上
			float y1 = f[3]*0+f[4]*0+f[5];
			
			float x2 = f[0]*mBitmap.getWidth()+f[1]*0+f[2];//右上
			float y2 = f[3]*mBitmap.getWidth() + f[4]*0 + f[5];
		
	        float x3 = f[0]*0+f[1]*mBitmap.getHeight()+f[2];//左下
		    float y3 = f[3]*0 + f[4]*mBitmap.getHeight() + f[5];
	
			float x4 = f[0]*mBitmap.getWidth()+f[1]*mBitmap.getHeight()+f[2];//右下
			float y4 =  f[3]*mBitmap.getWidth() + f[4]*mBitmap.getHeight() + f[5];
			
			float scale;
			float width = Math.abs(x2 - x1);
			
			if(width<docWidth)//检查缩放尺寸是否小于文档最小尺寸
			{
				scale = minScale;
				checkScaleflag = true;//需要修正pdf与surface的放大与缩小置
			}
			else if(width>mBitmap.getWidth()*maxScale)
			{
				scale = maxScale;
				checkScaleflag = true;
			}
			else
			{
				scale = width/mBitmap.getWidth();
			}
			
			curScale = scale;
			Log.i("SampleImageView","curscale:"+ curScale );
			if(checkScaleflag)
			matrix1.postScale(scale/f[0], scale/f[0],mid.x, mid.y);
			
			return checkScaleflag;
	}
	
	
	/**
	 * Computes the translation that keeps the scaled bitmap centred when it is narrower or shorter
	 * than the screen, and covering the screen otherwise. It also sets xLeft and yTop, the bitmap
	 * origin used by stroke rendering.
	 */
	private boolean matrixTransCheck(boolean setmatrix) {	
		float x1,x2,x3,x4,y1,y3,y4;
		 boolean checkTransflag = false;
		 
		 float f[]=new float[9];
		 matrix1.getValues(f);

			 x1 = f[0]*0+f[1]*0+f[2];//左上
			 y1 = f[3]*0+f[4]*0+f[5];
			
			x2 = f[0]*mBitmap.getWidth()+f[1]*0+f[2];//右上
			float y2 = f[3]*mBitmap.getWidth() + f[4]*0 + f[5];
		
			x3 = f[0]*0+f[1]*mBitmap.getHeight()+f[2];//左下
			y3 = f[3]*0 + f[4]*mBitmap.getHeight() + f[5];
		
			x4 = f[0]*mBitmap.getWidth()+f[1]*mBitmap.getHeight()+f[2];//右下
			y4 =  f[3]*mBitmap.getWidth() + f[4]*mBitmap.getHeight() + f[5];
			
			float scale = f[0];
			float width = Math.abs(x2 - x1);
			float height = Math.abs(y3 - y1);
		
			float offsetx=0,offsety=0;
			// A positive offx means the bitmap is narrower than the screen, so it is held centred
			// horizontally, as setPage fits it.
			float offx = Math.max(0, (widthScreen-width)/2);
			// When the bitmap is wider than the screen, offx is 0 and these tests close any gap at
			// either edge; e.g. with screen 1080 and width 2160, x1 = 100 shifts by -100 and x1 =
			// -1200 shifts by 120.
			if(x1>offx)
			{
				offsetx = offx-x1;
				checkTransflag = true;
			}
			if(x1<widthScreen-width-offx)//计算左侧
			{
				offsetx = widthScreen-width-offx-x1;
				checkTransflag = true;
			}
			// A page shorter than the screen is recentred at offy by either test; a taller one may
			// not start below the top or end above the bottom.
			float offy = (heightScreen-height)/2;
			if(offy>=0)
			{    
				    if(y1>offy)
					{
						offsety = offy-y1;//不显示上下虚宽区域，只显示黑色区域
						checkTransflag = true;
					}
					else if(y1+height<heightScreen-offy)
					{
						offsety = heightScreen-offy-y1-height;//不显示上下虚宽区域，只显示黑色区域
						checkTransflag = true;
					}
			}
				else
				{
					 if(y1>0)//图片大于高度。下侧大于出1个屏幕。
					{
						offsety = 0-y1;
						checkTransflag = true;
					}
					 if(y1+height<heightScreen)//图片大于高度。上侧大于出1个屏幕。
					{
						offsety = heightScreen-y1-height;
						checkTransflag = true;
					}
				}
			
			// xLeft and yTop take the corrected origin only when a correction is applied,
			// otherwise the current one.
			if(checkTransflag&&setmatrix)
			{
				matrix1.postTranslate(offsetx, offsety); //检查是否有出界,第一个参数为正向右移动，第二个为正向下移动
				xLeft = x1+offsetx;
				yTop = y1+offsety;
			}
			else
			{
				xLeft = x1;
				yTop = y1;
			}
		
			return checkTransflag;
	
	
		
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Maps a pen position to bitmap pixels with the same ×100 and paper offset as setPage, then
	 * bitmap_scale; e.g. x 3.5, paper_offsetX 50 and bitmap_scale 3.6 give 1080. When zoomed, it
	 * shifts savedMatrix so that point sits at the screen centre; at the fitted scale nothing
	 * moves. Non-positive coordinates are ignored.
	 */
	private void moveToPenupPoint(float x,float y) { // 画笔抬起时的当前点显示
		if( x<=0 ||  y<=0 )
		{
			return;
		}
		
		float realx = (x*100 - paper_offsetX)*bitmap_scale;
		float realy = (y*100 - paper_offsetY)*bitmap_scale;	
		if(curScale!=minScale)
		{
			

			
			matrix1.set(savedMatrix); //初始设置matrix 
			 float f[]=new float[9];
			 
			matrix1.getValues(f);
			
			 float x1 = f[0]*0+f[1]*0+f[2];//左上
			 float y1 = f[3]*0+f[4]*0+f[5];
				
				// Screen position of the point under the saved matrix, using the horizontal scale
				// for both axes.
				float midx = x1 + f[0]*realx;
				float midy = y1 + f[0]*realy;
			matrix1.postTranslate(widthScreen/2-midx, heightScreen/2-midy);
			matrix.set(matrix1);
			savedMatrix.set(matrix);
			xLeft = x1 + widthScreen/2-midx;
			yTop = y1 + heightScreen/2-midy;
			bDrawStroke = true;
			
		}
	
	}


	

    
	private void renderStrokes(Canvas canvas, Paint paint) {
		// Paper units to screen pixels: curScale times bitmap pixels per paper unit; e.g. 0.5 ×
		// 2160 / 600 = 1.8, the fitted paper scale.
		float scalex = curScale * mBitmap.getWidth()/ paper_width;
		float scaley = curScale * mBitmap.getHeight() / paper_height;
		int ssize = mStrokes.size();
		for (int i = 0; i < ssize; i++) {
			Stroke stroke = mStrokes.get(i);
			PenStrokesUtil.drawStroke(canvas, paint, stroke, paper_offsetX,
					paper_offsetY, scalex, scaley, curScale, xLeft, yTop, widthScreen, heightScreen);
		}
	}
	/**
	 * 　Draw StrokeArray
	 */
    private void renderStroke(Canvas canvas, Paint paint,ArrayList<Dot> dots) {
		float scalex = curScale * mBitmap.getWidth()/ paper_width;
		float scaley = curScale * mBitmap.getHeight() / paper_height;
		// Builds a throwaway Stroke from the buffered dots with the first dot's attributes, as
		// addDot does; an empty list draws nothing.
		Stroke s= null;
		 for(Dot d : dots)
		 {
			 if(s == null)
				 {
				 s = new Stroke(d.sectionId, d.ownerId, d.noteId, d.pageId, d.color);
				 s.penTipType = d.penTipType; // refer to DOT_PEN_TIP, DOT_PEN_TIP_TYPE
				 s.thickness = d.twist;      //thickness*100 unit  : cm
				 }
            s.add(d);
		 }
		 if(s != null)
		 {
			PenStrokesUtil.drawStroke(canvas, paint, s, paper_offsetX, paper_offsetY,
				scalex, scaley, curScale, xLeft, yTop, widthScreen, heightScreen);
		 }		
	}

	/**
	 * Replaces the stroke list, then replays the pending dots without a redraw per dot; dots up to
	 * a pen-up become strokes and the rest stay buffered as the partial stroke.
	 */
	@Override
	public void loadDataFinish(ArrayList<Stroke> asyncstrokes) {
		Log.i("SampleImageView","loadDataFinish" );
		if (!bfinished) {
			mStrokes.clear();
			mStrokes.addAll(asyncstrokes);

			if (penStrokesFinish != null) {
				ArrayList<Dot> dots = penStrokesFinish.finish();
				if (!dots.isEmpty()) {
					mDotArray.clear();
					for (Dot dot : dots) {
						addDot(dot, false);
					}
				}
			}

			invalidate();
		}
	}

	@Override
	public void saveDataFinish(int success) {

	}
	
	/**
	 * Hands over dots still pending when stored strokes finish loading; the list must not be null,
	 * since loadDataFinish calls isEmpty on it.
	 */
	public interface PenStrokesFinish {
		public ArrayList<Dot> finish();
	}

}
