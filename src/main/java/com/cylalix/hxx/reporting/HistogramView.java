/*
 * Draws a bar chart on an Android canvas: horizontal grid lines with a "0%" baseline label and
 * unit-suffixed step labels, one vertical bar per y value with its value text, the x labels
 * underneath, and a bubble marker over one chosen bar. setData stores the arrays and requests a
 * redraw. Each onDraw re-reads the screen size, recomputes layout in initData and rebuilds paints
 * in initPaint before drawing, so layout fields hold valid values only after a draw. Touches map
 * an x position to a bar slot, and the listener is told when press and release land on the same
 * slot.
 */
package com.cylalix.hxx.reporting;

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

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class HistogramView extends View {

	/**
	 * Pixels per dp, set by every constructor and used to scale layout sizes.
	 */
	private float density;
	private String[] xData;
	private String[] yData;
	private Paint linePaint;
	private Paint textPaint;
	private Paint dataPaint;
	private Paint dataPaint1;
	private Paint dataPaint2;
	private Paint selectBkgPaint;
	private float viewWidth;
	private float viewHeight;
	private float yScale;
	private float xLength;
	private float yLength;
	private float xPoint;
	private float yPoint;
	/**
	 * Right and top margin in raw pixels, not scaled by density.
	 */
	private float border = 40;
	/**
	 * One-based slot under the last ACTION_DOWN; 0 or a value above xData.length means no bar.
	 */
	private int currentX;
	private OnGraphItemClickListener listener;
	/**
	 * Value step between grid lines, fixed at 25 in initData, so the four lines read 25, 50, 75
	 * and 100.
	 */
	private float eachYLable;
	private int yScaleNum = 4;
	private float textSize;
	private String yunit = "h";
	private DecimalFormat df = new DecimalFormat("0.0");
	private int myPosition;
	private float xScale;
	private Paint paintFlag;

	public HistogramView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
	}

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Casts the context to Activity, so inflating this view needs an Activity context.
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        density = dm.density;
	}

	public HistogramView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = context.getResources().getDisplayMetrics().density;
	}

	public void setData(String[] xData, String[] yData, String yunit, int myPosition) {
		this.xData = xData;
		this.yData = yData;
		this.yunit = yunit;
		// Stored reversed: an argument of 0 marks bar index 4, and 4 marks index 0.
		this.myPosition = 4 - myPosition;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Sizes come from the screen, not from the view's measured size; the chart uses half the
		// screen height.
		viewWidth = ResultsReportingActivity.getScreenWidth(getContext());
		viewHeight = ResultsReportingActivity.getScreenHeight(getContext())/2;
		initData();
		initPaint();
		canvas.drawLine(xPoint, viewHeight - yPoint, viewWidth - border, viewHeight - yPoint, linePaint);
		canvas.drawText("0%", 10 * density, viewHeight - yPoint + 5, textPaint);
		for (int i = 0; i < yScaleNum; i++) {
			canvas.drawLine(xPoint, viewHeight - yPoint - yScale * (i + 1), viewWidth - border, viewHeight - yPoint - yScale * (i + 1), linePaint);
			// Label value is 25 * (i + 1), truncated to an int.
			int ydata = BigDecimal.valueOf(eachYLable * (i + 1)).intValue();
			System.out.println("-------ydata-------" + ydata);
			canvas.drawText((ydata + yunit), 10 * density, viewHeight - yPoint - yScale * (i + 1) + 5, textPaint);
		}
		if (xData != null) {
			if (currentX > 0 && currentX <= xData.length) {
			}
		}
		if (xData != null) {
			for (int i = 0; i < xData.length; i++) {
				// Only the exact string "0" takes this branch; the bar runs from 1dp below the
				// baseline to it, leaving a short stub under the 20dp stroke.
				if(yData[i].equals("0")){
					canvas.drawLine(xPoint + xScale * (i + 1) - 10 * density - 5, viewHeight - yPoint +1* density, xPoint + xScale * (i + 1) - 10 * density - 5,
							YCoord(yData[i]), dataPaint1);
					canvas.drawText((yData[i] + yunit), xPoint + xScale * (i + 1) - 11 * density-15, YCoord(yData[i]) - 20, dataPaint1);
				}else{
					// Bar centre is xPoint + xScale * (i + 1) - 10dp - 5px; for a value of 50 the
					// top sits two yScale steps above the baseline.
					canvas.drawLine(xPoint + xScale * (i + 1) - 10 * density - 5, viewHeight - yPoint, xPoint + xScale * (i + 1) - 10 * density - 5,
							YCoord(yData[i]), dataPaint1);
					canvas.drawText((yData[i] + yunit), xPoint + xScale * (i + 1) - 10 * density-20, YCoord(yData[i]) - 20, dataPaint1);
				}
				// Labels are shifted left by about 11dp per character; the fourth label is moved
				// 30px back to the right.
				if(i == 3){
					canvas.drawText(xData[i], xPoint + xScale * (i + 1)
							- xData[i].length() * 11 * density + 30, viewHeight - yPoint + 12 * density, textPaint);
				}else{
					canvas.drawText(xData[i], xPoint + xScale * (i + 1)
							- xData[i].length() * 11 * density, viewHeight - yPoint + 12 * density, textPaint);
				}
				// speech-bubble marker above the highlighted bar
				if(i == myPosition){
					// Box spans 30dp left to 10dp right of the slot, 90 to 60px above the bar top,
					// with a point reaching down to 40px above it near the bar centre.
					Path p = new Path(); 
					p.moveTo(xPoint + xScale * (i + 1)-30*density, YCoord(yData[i]) -90); 
					p.lineTo(xPoint + xScale * (i + 1)+10*density, YCoord(yData[i]) -90); 
					p.lineTo(xPoint + xScale * (i + 1)+10*density, YCoord(yData[i]) -60);
					p.lineTo(xPoint + xScale * (i + 1)-5*density, YCoord(yData[i]) -60);
					p.lineTo(xPoint + xScale * (i + 1)-10*density, YCoord(yData[i]) -40);
					p.lineTo(xPoint + xScale * (i + 1)-15*density, YCoord(yData[i]) -60);
					p.lineTo(xPoint + xScale * (i + 1)-30*density, YCoord(yData[i]) -60);
					p.close(); 
					canvas.drawPath(p, paintFlag);
					canvas.drawText("我在这", xPoint + xScale * (i + 1)-10*density-25, YCoord(yData[i]) - 65, dataPaint2);
				}
			}
		}
	}

	public void initData() {
		eachYLable = 25;
		if (getArrayLength(yData) == 0) {
			xPoint = 1 * 40;
		} else {
			// Left axis width follows the longest label text, e.g. "100.0" plus unit "h" gives 6 *
			// 8 = 48dp; with no y data it is 40dp.
			xPoint = ((eachYLable * yScaleNum + "").length() + yunit.length()) * 8;
		}
		
		yPoint = 100;
		textSize = 10;
		xPoint *= density;
		yPoint *= density;
		xLength = viewWidth - xPoint - border;
		yLength = viewHeight - yPoint - border;
		// Dividing by yScaleNum + 1 leaves one empty step above the top grid line.
		yScale = yLength / (yScaleNum + 1);
		textSize *= density;
		if (xData != null) {
			// Width is split into length + 1 slots, and bar i stands on slot i + 1.
			xScale = xLength / (xData.length + 1);
		}
	}

	/**
	 * Runs after initData on each draw, since textSize must already be scaled.
	 */
	private void initPaint() {
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(1.3f * density);
		linePaint.setColor(Color.parseColor("#EEEEEE"));
		textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.parseColor("#939393"));
		textPaint.setTextSize(textSize);
		dataPaint = new Paint();
		dataPaint.setStyle(Paint.Style.FILL);
		dataPaint.setAntiAlias(true);
		dataPaint.setColor(Color.parseColor("#009BDF"));
		dataPaint.setTextSize(textSize);
		dataPaint.setStrokeWidth(20 * density);
		dataPaint1 = new Paint();
		dataPaint1.setStyle(Paint.Style.FILL);
		dataPaint1.setAntiAlias(true);
		dataPaint1.setColor(Color.parseColor("#FF6E40"));
		dataPaint1.setTextSize(textSize);
		dataPaint1.setStrokeWidth(20 * density);
		dataPaint2 = new Paint();
		dataPaint2.setStyle(Paint.Style.FILL);
		dataPaint2.setAntiAlias(true);
		dataPaint2.setColor(Color.parseColor("#FF6E40"));
		dataPaint2.setTextSize(textSize);
		dataPaint2.setStrokeWidth(20 * density);
		selectBkgPaint = new Paint();
		selectBkgPaint.setStyle(Paint.Style.FILL);
		selectBkgPaint.setAntiAlias(true);
		selectBkgPaint.setColor(Color.parseColor("#99F6F6F6"));
		selectBkgPaint.setTextSize(textSize);
		paintFlag = new Paint();
		paintFlag.setAntiAlias(true);
		paintFlag.setColor(Color.parseColor("#EEEEEE"));
		paintFlag.setStyle(Paint.Style.STROKE);
		paintFlag.setStrokeWidth(3);
	}

	/**
	 * Returns the first string's length, replaced by any later string longer than the one just
	 * before it; 0 for null or empty arrays.
	 */
	public int getArrayLength(String[] str) {
		int length = 0;
		if (str != null) {
			for (int i = 0; i < str.length; i++) {
				if (i == 0) {
					length = str[0].length();
				} else if (str[i].length() > str[i - 1].length()) {
					length = str[i].length();
				}
			}
		}
		return length;
	}

	/**
	 * Zero in any form returns "0"; otherwise trailing zeros go, e.g. "12.50" gives "12.5".
	 * Non-numeric input throws NumberFormatException.
	 */
	public String getPrettyNumber(String number) {
		double d = Double.parseDouble(number);
		if(d == 0){
			return "0";
		}else{
			return BigDecimal.valueOf(Double.parseDouble(number)).stripTrailingZeros().toPlainString();
		}
	}

	/**
	 * Maps a value to a pixel y: the baseline minus value / 25 steps of yScale; unparsable text
	 * gives -999.
	 */
	private float YCoord(String y) {
		float result = -999;
		try {
			float f = Float.parseFloat(y);
			f = viewHeight - yPoint - (f / eachYLable) * yScale;
			result = f;
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Takes the largest value, above zero, rounds it up past the next multiple of 20 and divides
	 * by yScaleNum: a maximum of 47 gives 60, then 15.
	 */
	public float max(String[] values) {
		float result = 0;
		if (values != null) {
			float m = 0;
			for (int i = 0; i < values.length; i++) {
				if (Float.parseFloat(values[i]) - m > 0) {
					m = Float.parseFloat(values[i]);
				}
			}
			int temp = (int) m / 20;
			temp = temp + 1;
			temp = temp * 20;
			result = Math.round(temp / yScaleNum);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// With xPoint 48 and xScale 100, a touch at x 260 gives round(2.12) = 2, i.e. bar
			// index 1.
			currentX = Math.round((event.getX() - xPoint) / xScale);
			postInvalidate();
			break;
		case MotionEvent.ACTION_UP:
			int temp = Math.round((event.getX() - xPoint) / xScale);
			// Fires only if the release is within the view's height and in the same slot as the
			// press; the listener gets a zero-based index.
			if (event.getY() >= 0 && event.getY() <= this.getHeight()) {
				if (currentX == temp && xData != null) {
					if (currentX > 0 && currentX <= xData.length && listener != null) {
						listener.onClick(currentX - 1);
					}
				}
			}
			break;

		default:
			break;
		}
		// Returning true for every event keeps ACTION_UP coming after ACTION_DOWN.
		return true;
	}

	public void setOnGraphItemClickListener(OnGraphItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the zero-based index into xData of a tapped bar.
	 */
	public interface OnGraphItemClickListener {
		void onClick(int position);
	}
}
