/*
 * Draws three bars and moves each bar's end points in a straight line toward one line of the
 * arrow, on a canvas that is centered in the bounds, scaled from dp to pixels, and rotated.
 * setTransformationOffset stores the value and calls invalidateSelf; draw then folds values above
 * 1 back, so opening and closing share shapes while the rotation keeps growing. All geometry is in
 * dp on a 40dp square, and the paint holds the color, stroke, alpha and filter.
 */
package com.cylalix.hxx.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Menu icon that turns from a "burger" (three bars) into a back arrow while the drawer opens.
 * The transformation value runs from 0 to 2: 0 is the burger, 1 the arrow, 2 the burger again;
 * the icon turns half a circle per unit, so a full open-and-close turns it once round.
 */
public class MaterialMenuDrawable extends Drawable {

	/** Thickness of the bars. */
	public enum Stroke {
		/** 2dp */
		THIN(2);

		/**
		 * Kept in dp, not pixels; the constructor hands it to the paint unchanged.
		 */
		private final int strokeWidth;

		Stroke(int strokeWidth) {
			this.strokeWidth = strokeWidth;
		}
	}

	/** The pair of shapes a transformation goes between. */
	public enum AnimationState {
		BURGER_ARROW
	}

	/** Icon size and bar geometry, in dp, on a 40dp square. */
	private static final float SIZE = 40;
	/**
	 * Bars run from x 10 to 30; the top and bottom bars sit 6dp either side of the center line y
	 * 20, so at 0 they lie at y 14, 20 and 26.
	 */
	private static final float BAR_LEFT = 10;
	private static final float BAR_RIGHT = 30;
	private static final float BAR_GAP = 6;
	/** The arrow: shaft from (11,20) to (29,20), head lines from (21,12) and (21,28) to the tip. */
	private static final float ARROW_LEFT = 11;
	private static final float ARROW_TIP = 29;
	private static final float ARROW_HEAD = 8;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final int size;
	private float transformationValue = 0;

	public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
		density = context.getResources().getDisplayMetrics().density;
		// Rounded to the nearest pixel: at density 1.5, 40 × 1.5 + 0.5 = 60.5 is cast to 60; at
		// 2.75, 110.5 becomes 110.
		size = (int) (SIZE * density + 0.5f);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// In dp: draw scales the canvas by the density.
		paint.setStrokeWidth(stroke.strokeWidth);
	}

	/**
	 * Sets the shape between the two of state (only BURGER_ARROW here): value 0 to 1 goes from
	 * the first shape (burger) to the second (arrow), 1 to 2 back to the first.
	 */
	public void setTransformationOffset(AnimationState state, float value) {
		// Stored without clamping; draw decides how values outside 0 to 2 come out.
		transformationValue = value;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		// Folds the second half back: at 1.5, ratio = 2 − 1.5 = 0.5, the same halfway shape as at
		// 0.5. Values above 2 give a negative ratio, and values below 0 pass through unchanged.
		float ratio = transformationValue <= 1 ? transformationValue : 2 - transformationValue;
		float center = SIZE / 2;

		// save and restore keep the translate, scale and rotate from carrying over to whatever
		// draws on this canvas next.
		canvas.save();
		// Translates in pixels before scaling, to center the square of side size: bounds 100 wide
		// with size 60 give an offset of (100 − 60) / 2 = 20.
		canvas.translate(getBounds().left + (getBounds().width() - size) / 2f,
				getBounds().top + (getBounds().height() - size) / 2f);
		// After this, coordinates are in dp, which is why the stroke width and constants need no
		// conversion.
		canvas.scale(density, density);
		// Turns about (20,20) dp: 90° at 0.5, 180° at 1, 360° at 2, so the burger ends upright.
		canvas.rotate(transformationValue * 180, center, center);

		// Middle bar: becomes the arrow's shaft.
		drawLine(canvas, ratio, BAR_LEFT, center, BAR_RIGHT, center,
				ARROW_LEFT, center, ARROW_TIP, center);
		// Top bar: becomes the upper head line, ending at the tip.
		drawLine(canvas, ratio, BAR_LEFT, center - BAR_GAP, BAR_RIGHT, center - BAR_GAP,
				ARROW_TIP - ARROW_HEAD, center - ARROW_HEAD, ARROW_TIP, center);
		// Bottom bar: becomes the lower head line.
		drawLine(canvas, ratio, BAR_LEFT, center + BAR_GAP, BAR_RIGHT, center + BAR_GAP,
				ARROW_TIP - ARROW_HEAD, center + ARROW_HEAD, ARROW_TIP, center);

		canvas.restore();
	}

	/**
	 * Draws the line between (x1,y1)-(x2,y2) of the burger and (ax1,ay1)-(ax2,ay2) of the arrow at
	 * ratio (0 burger, 1 arrow).
	 */
	private void drawLine(Canvas canvas, float ratio, float x1, float y1, float x2, float y2,
			float ax1, float ay1, float ax2, float ay2) {
		// Each end point moves linearly: for the top bar at ratio 0.5, the left end goes from
		// (10,14) toward (21,12), giving (15.5,13).
		canvas.drawLine(x1 + (ax1 - x1) * ratio, y1 + (ay1 - y1) * ratio,
				x2 + (ax2 - x2) * ratio, y2 + (ay2 - y2) * ratio, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		// Both intrinsic sizes are the rounded pixel size, so the icon is square.
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha goes into the shared paint, so it applies to all three lines.
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Translucent, because only the bars are painted and the rest of the bounds stays
		// see-through.
		return PixelFormat.TRANSLUCENT;
	}
}
