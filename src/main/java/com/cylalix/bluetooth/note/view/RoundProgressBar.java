/*
 * Draws a grey ring, then a blue arc running clockwise from the top that covers progress out of
 * max (fixed at 100), then the percentage text centred inside, all with one reused Paint.
 */
package com.cylalix.bluetooth.note.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条: 灰色底环上画出 0-100 的进度弧，中间写百分比
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，超出 0-max 的取边界值
	 */
	public synchronized void setProgress(int progress) {
		// Values are clamped, so 130 becomes 100 and -5 becomes 0; postInvalidate lets this be
		// called from a worker thread.
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float ringWidth = getWidth() / 12f;
		// The radius is inset by half the stroke so the ring stays inside the view: 120×120 gives
		// a ring width of 10 and a radius of 55.
		float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth / 2;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;

		// Style is set again on each draw because the text step leaves the shared Paint in FILL.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setColor(Color.rgb(0x2a, 0xb6, 0xf0));
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Progress 25 sweeps 90 degrees, from 12 to 3 o'clock.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setTextSize(radius / 2);
		String text = progress + "%";
		canvas.drawText(text, cx - paint.measureText(text) / 2, cy + paint.getTextSize() / 3, paint);
	}
}
