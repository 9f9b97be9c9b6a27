/*
 * Animates a radar sweep by reposting a Runnable on the view's handler; each run advances an angle
 * and invalidates. onDraw paints four concentric rings and, only while running, a rotated sweep
 * gradient. start and stop gate the loop through the running flag, and detaching calls stop so no
 * callbacks outlive the window.
 */
package com.cylalix.bluetooth.note.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 雷达扫描动画: 同心圆上一道渐变扫描线，start 开始转动，stop 停止
 */
public class RadarView extends View {

	/** 顺时针 */
	public static final int CLOCK_WISE = 1;
	/** 逆时针 */
	public static final int ANTI_CLOCK_WISE = -1;

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int direction = CLOCK_WISE;
	private float degrees;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (running) {
				// 3 degrees every 20 ms is 150 degrees per second, or one turn in 2.4 s; the
				// remainder keeps the angle within ±360, and it goes negative when anticlockwise.
				degrees = (degrees + 3 * direction) % 360;
				invalidate();
				postDelayed(this, 20);
			}
		}
	};

	public RadarView(Context context) {
		this(context, null);
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setColor(Color.argb(0x80, 0xff, 0xff, 0xff));
		circlePaint.setStrokeWidth(2);
	}

	/**
	 * 转动方向: 1 顺时针，-1 逆时针
	 */
	public void setDirection(int direction) {
		this.direction = direction < 0 ? ANTI_CLOCK_WISE : CLOCK_WISE;
	}

	public void start() {
		// The guard prevents a second post, which would run two loops and double the speed.
		if (!running) {
			running = true;
			post(tick);
		}
	}

	public void stop() {
		running = false;
		removeCallbacks(tick);
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		for (int i = 1; i <= 4; i++) {
			// With radius 100 the rings are 25, 50, 75 and 100.
			canvas.drawCircle(cx, cy, radius * i / 4f, circlePaint);
		}
		if (running) {
			sweepPaint.setShader(new SweepGradient(cx, cy, Color.TRANSPARENT, Color.argb(0xa0, 0xff, 0xff, 0xff)));
			canvas.save();
			canvas.rotate(degrees, cx, cy);
			canvas.drawCircle(cx, cy, radius, sweepPaint);
			canvas.restore();
		}
	}
}
