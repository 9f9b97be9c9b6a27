/*
 * Draws a circular progress ring for count out of maxCount, with a percentage in the middle and a
 * caption below it. Attributes from the circlView styleable or the setters fill the shared fields.
 * onMeasure derives the centre, radii and bounding rect from the smaller side. onDraw paints a
 * grey disc, a coloured sector, two round end caps and a white inner disc that leaves only the
 * ring, then the text. Below 60 percent the ring and the percentage switch to red shades.
 */
package com.cylalix.hxx.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cylalix.hxx.R;
import com.cylalix.hxx.utils.DisplayUtil;

import java.text.NumberFormat;

public class LoopView extends View {

	/**
	 * The filled sweep in degrees, recomputed on every draw.
	 */
	private int angle = 90;
	private float outerRadius;
	private float innerRadius;
	private float barWidth = 15;

	private RectF rect;

	private float center_x;
	private float center_y;

	private float left;
	private float right;
	private float top;
	private float bottom;

	private int width;
	private int height;

	private int count = 0;
	private int maxCount = 100;
	private int loopColor = 0xff0fc899;
	private Paint loopPaint = new Paint();
	private String topText;
	private String bottomText;
	private int topSize;
	private int bottomSize;

	public LoopView(Context context) {
		super(context);
	}

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.circlView);
		// Attributes are read by index: 0 top text, 1 bottom text, 2 colour, 3 count, 4 max count,
		// 5 and 6 text sizes in dp.
		loopColor = a.getColor(2, 0xff0fc899);
		topText = a.getString(0);
		bottomText = a.getString(1);
		count = a.getInteger(3, 0);
		maxCount = a.getInteger(4, 100);
		topSize = a.getInteger(5, 20);
		bottomSize = a.getInteger(6, 15);
		a.recycle();
		// Without a top text, the label becomes the ratio as a percent: 3 of 4 gives "75%".
		if (TextUtils.isEmpty(topText)) {
			float per = (float) count / maxCount;
			this.topText = parsePercent("" + per);
		}
	}

	public void setLoopColor(int color) {
		this.loopColor = color;
		refalsh();
	}

	public void setbottomText(String text) {
		this.bottomText = text;
		refalsh();
	}

	/**
	 * Does not invalidate, so the new text appears on the next redraw.
	 */
	public void setTopText(String text) {
		this.topText = text;
	}

	public void setTopAndBottomText(String topText, String bottomText) {
		refalsh();
	}

	public void setCount(int c) {
		this.count = c;
		refalsh();
	}

	public int getCount() {
		return count;
	}

	public void setMaxCount(int c) {
		this.maxCount = c;
		refalsh();
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setCount(int c, int maxCount) {
		this.count = c;
		this.maxCount = maxCount;

		// Float division, so 1 of 3 gives 0.333 and the label becomes "33%".
		float per = (float) count / maxCount;

		this.topText = parsePercent("" + per);
		refalsh();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 180 px is used only when the spec is UNSPECIFIED.
		width = getDefaultSize(180, widthMeasureSpec);
		height = getDefaultSize(180, heightMeasureSpec);
		int i = width > height ? height : width;
		center_x = width / 2;
		center_y = height / 2;

		// A 300 by 200 view gives i 200, centre (150,100), outerRadius 100, barWidth about 13.3
		// and innerRadius about 86.7.
		outerRadius = i / 2;
		barWidth = outerRadius * 12 / 90;
		innerRadius = outerRadius - barWidth;

		left = center_x - outerRadius;
		right = center_x + outerRadius;
		top = center_y - outerRadius;
		bottom = center_y + outerRadius;

		rect = new RectF();
		rect.set(left, top, right, bottom);
		setMeasuredDimension(width, height);

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		loopPaint.setColor(0xffcbcbcb);
		loopPaint.setAntiAlias(true);
		loopPaint.setStrokeWidth(15);
		canvas.drawCircle(center_x, center_y, outerRadius, loopPaint);

		// The percent is rounded, so 59.5 percent already counts as 60.
		if (Math.round(count * 100f / maxCount) < 60) {
			loopPaint.setColor(0xfffc5360);
		} else {
			loopPaint.setColor(loopColor);
		}

		loopPaint.setAntiAlias(true);
		loopPaint.setStrokeWidth(25);
		// 0 of 0 draws a full ring.
		if (count == 0 && maxCount == 0) {
			angle = 360;
		} else {
			// Truncates: 2 of 3 gives 240 degrees.
			angle = new Double((count / (float) maxCount * 360)).intValue();
		}
		// Angles run clockwise from 3 o'clock, so the wedge ends at 12 o'clock (270) and reaches
		// back angle degrees counterclockwise. It is drawn filled, and the white disc later
		// hollows it.
		canvas.drawArc(rect, 270 - angle, angle, true, loopPaint);

		// rounded caps at both ends of the arc
		canvas.drawCircle(center_x, center_y - innerRadius - barWidth / 2, barWidth / 2, loopPaint);
		// The second cap sits on the ring's mid-radius, angle degrees counterclockwise from the
		// top: at 90 degrees it is at 9 o'clock.
		canvas.drawCircle(
				center_x - (innerRadius + barWidth / 2f) * (float) Math.sin(angle * 2 * Math.PI / 360),
				center_y - (innerRadius + barWidth / 2f) * (float) Math.cos(angle * 2 * Math.PI / 360),
				barWidth / 2, loopPaint);

		loopPaint.setColor(0xffffffff);
		canvas.drawCircle(center_x, center_y, innerRadius, loopPaint);

		loopPaint.setAntiAlias(true);
		loopPaint.setStrokeWidth(15);
		if (Math.round(count * 100f / maxCount) < 60) {
			loopPaint.setColor(0xffef4846);
		} else {
			loopPaint.setColor(0xff0fc899);
		}

		loopPaint.setAntiAlias(true);
		loopPaint.setTextAlign(Paint.Align.CENTER);
		loopPaint.setStrokeWidth(15);
		Paint.FontMetrics fontMetrics = loopPaint.getFontMetrics();
		// fontHeight is read before setTextSize, so it reflects the paint's size from the last
		// draw. It only sets the caption's gap below the centre.
		float fontHeight = fontMetrics.bottom - fontMetrics.top;
		loopPaint.setTextSize(DisplayUtil.dip2px(getContext(), topSize));
		
		Paint pintnew = new Paint(loopPaint);
		pintnew.setTextSize(DisplayUtil.dip2px(getContext(), topSize-4));
		if(topText == null){
			topText = "";
		}
		if(topText.contains("%")){
			// Strips '%' from the field itself, so the sign can be drawn separately in a font 4 dp
			// smaller.
			topText = topText.replace("%", "");
		}
		float lenth = loopPaint.measureText(topText);
		float x_off = loopPaint.measureText("%");
		// The number shifts left by half the sign's width and the sign starts at the number's
		// right edge, so the pair stays roughly centred.
		canvas.drawText(topText, center_x-x_off/2, center_y - 10, loopPaint);
		canvas.drawText("%", center_x +lenth/2, center_y  - 10, pintnew);

		loopPaint.setColor(0xff7c7c7c);
		 loopPaint.setTextSize(DisplayUtil.dip2px(getContext(), bottomSize));
		 canvas.drawText(bottomText == null ? "" : bottomText, center_x, center_y + fontHeight + 10, loopPaint);
	}

	private void refalsh() {
		invalidate();
	}

	/**
	 * Formats a ratio as a whole percent in the default locale, with at most three integer digits:
	 * "0.756" becomes "76%".
	 */
	private String parsePercent(String obj) {
		Double d = Double.parseDouble(obj);
		NumberFormat percentFormat = NumberFormat.getPercentInstance();

		percentFormat.setMaximumFractionDigits(0);

		percentFormat.setMaximumIntegerDigits(3);

		percentFormat.setMinimumFractionDigits(0);

		percentFormat.setMinimumIntegerDigits(1);

		return percentFormat.format(d);

	}

}
