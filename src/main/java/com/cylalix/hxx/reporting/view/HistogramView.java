/*
 * Draws a bar chart on a fixed 0 to 100 scale. setData stores label and value arrays and schedules
 * a redraw. Each onDraw recomputes margins and spacing in initData from the view size and screen
 * density, rebuilds the paints, then draws the grid, the bars and their labels. Entries are drawn
 * as side-by-side pairs sharing a column, and the entry at index 2 also gets a callout marker.
 * Touches are mapped back to a column, and a tap that starts and ends in the same column is
 * reported to the click listener.
 */
package com.cylalix.hxx.reporting.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.cylalix.hxx.reporting.ResultsReportingActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class HistogramView extends View {
	/**
	 * 柱状线条
	 */
	private Paint linePaint;
	/**
	 * 数据值颜色
	 */
	private Paint dataPaint;
	/**
	 * 数据值颜色
	 */
	private Paint dataPaint1;
	/**
	 * 数据值颜色
	 */
	private Paint dataPaint2;
	/**
	 * 选择背景颜色
	 */
	private Paint selectBkgPaint;
	/**
	 * 柱状文本
	 */
	private Paint textPaint;
	/**
	 * X轴数据
	 */
	private String[] xData;
	/**
	 * Y轴数据
	 */
	private String[] yData;
	/**
	 * X,Y坐标点
	 */
	private float xPoint, yPoint;
	/**
	 * 文字大小
	 */
	private float textSize;
	/**
	 * This is the right and top margin in pixels; unlike xPoint and yPoint it is not multiplied by
	 * density.
	 */
	private float border = 40,

	xScale, yScale;

	private float xLength, yLength;
	private float viewWidth, viewHeight;

	/**
	 * Y轴刻度的个数
	 */
	private int yScaleNum = 4;
	/**
	 * The 1-based column touched on ACTION_DOWN, compared with the column on ACTION_UP to detect a
	 * tap.
	 */
	private int currentX;
	/**
	 * 每一个Y轴刻度的值
	 */
	private float eachYLable;
	private String yunit = "h";
	/**
	 * X轴数据高亮位置的边界画笔
	 */
	private Paint paintFlag;
	/**
	 * 保留一位小数的格式
	 */
	private DecimalFormat df = new DecimalFormat("0.0");
	
	/**
	 * Only the two-argument constructor sets this; with the other constructors it stays 0, and so
	 * do all density-scaled sizes and offsets.
	 */
	private float density;

	public interface OnGraphItemClickListener {
		public void onClick(int position);
	}

	private OnGraphItemClickListener listener;

	public HistogramView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast requires an Activity context; any other context throws ClassCastException.
		Display d = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		density = dm.density;
	}

	public HistogramView(Context context) {
		super(context);
	}

	/**
	 * 设置要作图的数据
	 * 
	 * @param xData
	 * @param yData
	 * @param yunit
	 */
	public void setData(String[] xData, String[] yData, String yunit) {
		// The arrays are kept by reference. yData needs at least as many entries as xData, since
		// onDraw indexes both with the same i.
		this.xData = xData;
		this.yData = yData;
		this.yunit = yunit;
		// postInvalidate may be called from any thread; the drawing itself happens in the next
		// onDraw.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The view's own bounds are used as the drawing area.
		viewWidth = getWidth();
		viewHeight = getHeight();

		// Order matters here: initData reads the viewWidth and viewHeight set just above, and
		// initPaint reads the textSize that initData computes.
		initData();
		initPaint();

		// 画Y轴分度、刻度
		canvas.drawLine(xPoint, viewHeight - yPoint, viewWidth - border,
				viewHeight - yPoint, linePaint);
		// The baseline at viewHeight - yPoint stands for 0, and its label is fixed text that
		// ignores yunit.
		canvas.drawText("0%", 10*density, viewHeight - yPoint + 5, textPaint);

		// The four grid lines are spaced yScale apart; with eachYLable at 25 their labels read 25,
		// 50, 75 and 100, followed by yunit.
		for (int i = 0; i < yScaleNum; i++) {
			canvas.drawLine(xPoint, viewHeight - yPoint - (i + 1) * yScale,
					viewWidth - border, viewHeight - yPoint - (i + 1) * yScale,
					linePaint);
			int ydata = BigDecimal.valueOf(eachYLable * (i + 1)).intValue();
			System.out.println("-------ydata-------" + ydata);
			canvas.drawText(ydata + yunit, 10*density,
					viewHeight - yPoint - (i + 1) * yScale + 5, textPaint);
		}

		if (xData != null && currentX > 0 && currentX <= xData.length) {
		}

		if (xData != null) {
			// Index 2k is drawn at column 2k+1 shifted left by 10*density+5, and index 2k+1 at the
			// same column shifted right by the same amount. With a 20*density stroke, the two bars
			// leave a 10-pixel gap between them.
			for (int i = 0; i < xData.length; i++) {
				if (i % 2 == 0) {
					//绘制柱状条
					canvas.drawLine((i + 1) * xScale + xPoint-10 * density-5, 
							viewHeight - yPoint, (i + 1) * xScale + xPoint-10 * density-5, 
							YCoord(yData[i]), dataPaint1);
					//绘制数据值
					canvas.drawText(yData[i] + yunit, (i + 1) * xScale + xPoint-10 * density-20,
							YCoord(yData[i]) - 20, dataPaint1);
					
					//绘制“我在这”标记
					if (i == 2) {
						// The marker is a closed outline box 30 pixels tall, sitting 60 to 90
						// pixels above the top of the bar, with a point dropping to 40 pixels
						// above it; the text sits inside the box.
						Path path1 = new Path();
						path1.moveTo((i + 1) * xScale + xPoint-10 * density-30,
								YCoord(yData[i]) - 90);
						path1.lineTo((i + 1) * xScale + xPoint-10 * density+10,
								YCoord(yData[i]) - 90);
						path1.lineTo((i + 1) * xScale + xPoint-10 * density+10,
								YCoord(yData[i]) - 60);
						path1.lineTo((i + 1) * xScale + xPoint-10 * density-5,
								YCoord(yData[i]) - 60);
						path1.lineTo((i + 1) * xScale + xPoint-10 * density-10,
								YCoord(yData[i]) - 40);
						path1.lineTo((i + 1) * xScale + xPoint-10 * density-15,
								YCoord(yData[i]) - 60);
						path1.lineTo((i + 1) * xScale + xPoint-10 * density-30,
								YCoord(yData[i]) - 60);
						
						// 闭合
						path1.close();
						canvas.drawPath(path1, paintFlag);
						canvas.drawText("我在这", (i + 1) * xScale + xPoint-10 * density-25,
								YCoord(yData[i]) - 65, dataPaint2);
					}
				} else {
					canvas.drawLine((i + 0) * xScale + xPoint + 10*density+5, viewHeight - yPoint, (i + 0)
							* xScale + xPoint + 10*density+5, YCoord(yData[i]), dataPaint);
					canvas.drawText(yData[i] + yunit, (i + 0) * xScale + xPoint
							+ 10*density-10, YCoord(yData[i]) - 20, dataPaint);
				}
				// Each label is shifted left by 5*density per character, about half its width at a
				// 10*density text size, so it sits roughly centred on column i+1, 12*density below
				// the baseline.
				if (density >= 3) {
					canvas.drawText(xData[i], (i + 1) * xScale + xPoint
							- xData[i].length() * 5 * density, viewHeight - yPoint
							+ 12*density, textPaint);
				} else {
					canvas.drawText(xData[i], (i + 1) * xScale + xPoint
							- xData[i].length() * 5 * density, viewHeight - yPoint
							+ 12*density, textPaint);
				}
			}
		}

	}

	/**
	 * Recomputes the layout on every draw. Example with yunit "%", density 2, a 600 by 800 view
	 * and 4 entries: xPoint = (length of "100.0", which is 5, plus 1) * 8 * 2 = 96, and yPoint =
	 * 200. Then xLength = 464, xScale = 92.8, yLength = 560 and yScale = 112.
	 */
	public void initData() {
		eachYLable = 25;

		// 根据数据来计算X、Y轴长度
		if (getArrayLength(yData) == 0) {
			xPoint = 40;
		} else {
			xPoint = (eachYLable * yScaleNum + "").length() + yunit.length();
			xPoint =xPoint * 8;
		}
		yPoint = 100;

		textSize = 10;
		
		xPoint *= density;
		yPoint *= density;
		xLength = viewWidth - xPoint - border;
		yLength = viewHeight - yPoint - border;
		// Dividing by yScaleNum + 1 leaves one spare step above the top grid line for the value
		// labels.
		yScale = yLength / (yScaleNum + 1);
		textSize *= density;
		if (xData != null) {
			// Columns sit at 1..n times xScale, so n + 1 steps leave one step of space after the
			// last column.
			xScale = xLength / (xData.length + 1);
		}
	}

	/**
	 * New Paint objects are built on every draw, with sizes taken from density and from the
	 * textSize computed in initData.
	 */
	private void initPaint() {
		// 线条画笔
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(density*1.3f);
		linePaint.setColor(Color.parseColor("#EEEEEE"));

		// 文本画笔
		textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.parseColor("#939393"));
		textPaint.setTextSize(textSize);

		// 柱状画笔
		dataPaint = new Paint();
		dataPaint.setStyle(Paint.Style.FILL);
		dataPaint.setAntiAlias(true);
		dataPaint.setColor(Color.parseColor("#009BDF"));
		dataPaint.setTextSize(textSize);
		dataPaint.setStrokeWidth(density*20);

		// 柱状画笔
		dataPaint1 = new Paint();
		dataPaint1.setStyle(Paint.Style.FILL);
		dataPaint1.setAntiAlias(true);
		dataPaint1.setColor(Color.parseColor("#FF6E40"));
		dataPaint1.setTextSize(textSize);
		dataPaint1.setStrokeWidth(density*20);

		// 柱状画笔我在这
		dataPaint2 = new Paint();
		dataPaint2.setStyle(Paint.Style.FILL);
		dataPaint2.setAntiAlias(true);
		dataPaint2.setColor(Color.parseColor("#70CB19"));
		dataPaint2.setTextSize(textSize);
		dataPaint2.setStrokeWidth(density*20);

		// 选中画笔
		selectBkgPaint = new Paint();
		selectBkgPaint.setStyle(Paint.Style.FILL);
		selectBkgPaint.setAntiAlias(true);
		selectBkgPaint.setColor(Color.parseColor("#99F6F6F6"));
		selectBkgPaint.setTextSize(textSize);

		// 数据范围画笔
		paintFlag = new Paint();
		paintFlag.setAntiAlias(true);
		paintFlag.setColor(Color.parseColor("#EEEEEE"));
		paintFlag.setStyle(Paint.Style.STROKE);
		// STROKE style makes the marker an outline only; its text is drawn separately with
		// dataPaint2.
		paintFlag.setStrokeWidth((float) 3.0);
	}

	/**
	 * Compares each string's length with its predecessor's and returns 0 for a null or empty
	 * array; initData only tests the result against zero.
	 */
	public int getArrayLength(String[] aryStr) {
		int length = 0;
		if (aryStr != null) {
			for (int i = 0; i < aryStr.length; i++) {
				if (i == 0) {
					length = aryStr[0].length();
				} else if (aryStr[i].length() > aryStr[i - 1].length()) {
					length = aryStr[i].length();
				}
			}
		}
		return length;
	}

	public String getPrettyNumber(String number) {
		return Double.parseDouble(number) == 0 ? "0"
				: BigDecimal.valueOf(Double.parseDouble(number))
						.stripTrailingZeros().toPlainString();
	}

	/**
	 * 计算数据点的Y轴坐标
	 * 
	 * @param y0
	 * @return
	 */
	private float YCoord(String y0) {
		// A null or non-numeric value returns -999, which puts the bar top far above the view.
		float coord = -999;
		try {
			float y = Float.parseFloat(y0);
			// Example: viewHeight 800, yPoint 200, yScale 112 and value "50" give 800 - 200 - (50
			// / 25) * 112 = 376.
			coord = viewHeight - yPoint - (y / eachYLable) * yScale;
		} catch (Exception e) {
		}
		return coord;
	}

	/*
	 * 取出数组中的最大值,并转换
	 */
	public float max(String[] aryStr) {
		float result = 0;
		if (aryStr != null) {
			float max = 0;
			for (int i = 0; i < aryStr.length; i++) {
				if ((Float.parseFloat(aryStr[i]) - max) > 0) {
					max = Float.parseFloat(aryStr[i]);
				}
			}
			int b = ((int) max / 20) + 1;
			b = b * 20;

			result = Math.round(b / yScaleNum);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// This inverts the column layout: with xPoint 96 and xScale 92.8, a touch at x 300
			// gives round(2.2) = 2, the second column.
			currentX = Math.round((event.getX() - xPoint) / xScale);
			postInvalidate();
			break;
		case MotionEvent.ACTION_UP:
			int currentXMove = Math.round((event.getX() - xPoint) / xScale);
			// A tap counts only when the finger lifts within the view's height and in the column
			// it went down in. The listener gets the 0-based index, which is 1 in the example
			// above.
			if (event.getY() >= 0 && event.getY() <= this.getHeight()
					&& currentX == currentXMove) {
				if (xData != null && currentX > 0 && currentX <= xData.length) {
					if (listener != null) {
						listener.onClick(currentX - 1);
					}
				}
			}
			break;
		}
		// Returning true for every event keeps the view receiving the rest of the gesture after
		// ACTION_DOWN.
		return true;
	}

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setOnGraphItemClickListener(OnGraphItemClickListener listener) {
		this.listener = listener;
	}
}
