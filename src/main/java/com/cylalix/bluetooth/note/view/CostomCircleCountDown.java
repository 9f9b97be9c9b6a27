/*
 * Countdown view that paints a filled background circle, a progress arc and up to two lines of
 * centered text. Colors, sizes, label text and total time come from XML attributes in the
 * two-argument constructor. startAnim advances the arc 3 degrees per Handler tick until it reaches
 * 360, updating the seconds text as it goes, then calls the finish listener.
 * setProgressNotInUiThread sets the arc from another thread instead, and stopAnim or cancleHandler
 * end the ticks early.
 */
package com.cylalix.bluetooth.note.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cylalix.bluetooth.note.R;

/**
 * 自定义圆圈倒计时样式
 * 
 * 支持的参数有:
 * 进度条颜色, 进度条宽度, 画布背景颜色, 文字颜色, 文字大小, 文字内容, 最大时间
 * 
 * */
public class CostomCircleCountDown extends View {

    private Paint mPaint;
    private float mProcessWidth;
    private RectF mRectF;
    /**
     * Seconds shown as text; it stays 0 until the first animation tick, so the view first reads
     * 0s.
     */
    private int mProcessTime = 0;
    private float mSweepAngle;
    private Handler mHandler;
    private OnFinishAnimListener onFinishAnimListener;

    private final int DEFAULT_PROCESS_WIDTH = 10;
    private final int DEFAULT_PROCESS_COLOR = Color.BLACK;
    private final int DEFAULT_CIRCLE_BG = Color.WHITE;
    private final int DEFAULT_TEXT_COLOR = Color.BLACK;
    private final int DEFAULT_TEXT_SIZE = 30;
    private final int DEFAULT_MAX_TIME = 5;
    private int mProcessColor;
    private int mCircleBgColor;
    private float mTextSize;
    private int mTextColor;
    private String mTextValue;
    private int mMaxTime;

    /**
     * With this constructor only mMaxTime gets a default; colors, stroke width and text size stay
     * at 0, so the circle and text are drawn transparent or empty.
     */
    public CostomCircleCountDown(Context context) {
        super(context);

        mMaxTime = DEFAULT_MAX_TIME;
        init();
    }

    public CostomCircleCountDown(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CostomCircleCountDown);
        mProcessColor = ta.getColor(R.styleable.CostomCircleCountDown_cccd_process_coloc, DEFAULT_PROCESS_COLOR);
        mCircleBgColor = ta.getColor(R.styleable.CostomCircleCountDown_cccd_circle_bg_coloc, DEFAULT_CIRCLE_BG);
        mProcessWidth = ta.getDimension(R.styleable.CostomCircleCountDown_cccd_process_size, DEFAULT_PROCESS_WIDTH);
        mTextColor = ta.getColor(R.styleable.CostomCircleCountDown_cccd_text_coloc, DEFAULT_TEXT_COLOR);
        mTextSize = ta.getDimension(R.styleable.CostomCircleCountDown_cccd_text_size, DEFAULT_TEXT_SIZE);
        mTextValue = ta.getString(R.styleable.CostomCircleCountDown_cccd_text_value);
        mMaxTime = ta.getInteger(R.styleable.CostomCircleCountDown_cccd_max_time, DEFAULT_MAX_TIME);

        init();
    }

    public void setOnFinishAnimListener(OnFinishAnimListener onFinishAnimListener) {
        this.onFinishAnimListener = onFinishAnimListener;
    }

    private void init() {
        mPaint = new Paint();
        mRectF = new RectF();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        setReftF(width, height);

        drawCircleBg(canvas);

        drawCircleStroke(canvas);

        drawText(canvas, width, height);
    }

    /**
     * Recomputed on every draw from the current view size, so a resize needs no extra call.
     */
    private void setReftF(int width, int height) {
        mRectF.left = mProcessWidth;
        mRectF.top = mProcessWidth;
        mRectF.right = width - mProcessWidth / 2f;
        mRectF.bottom = height - mProcessWidth / 2f;
    }

    /**
     * 画背景
     * */
    private void drawCircleBg(Canvas canvas) {

        mPaint.setColor(mCircleBgColor);
        mPaint.setStrokeWidth(0f);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawArc(mRectF, 0, 360, false, mPaint);
    }

    /**
     * 画空心弧线
     * */
    private void drawCircleStroke(Canvas canvas) {
        mPaint.setColor(mProcessColor);
        mPaint.setStrokeWidth(mProcessWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(mRectF, 0, mSweepAngle, false, mPaint);
    }

    private void drawText(Canvas canvas, int width, int height) {

        drawUnitText(canvas, width, height);

        drawValueText(canvas, width, height);

    }

    private void drawValueText(Canvas canvas, int width, int height) {
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mTextColor);
        mPaint.setStyle(Paint.Style.FILL);
        String text = mProcessTime + "s";

        int textWidth = (int)mPaint.measureText(text, 0, text.length());
        int textHeight = (int)mPaint.measureText(text, 0, text.length());

        // The seconds line is centered horizontally and placed below the label drawn at height /
        // 2.
        canvas.drawText(text, width / 2 - textWidth / 2, height / 2 + textHeight, mPaint);
    }

    private void drawUnitText(Canvas canvas, int width, int height) {
        // The label is optional; without the cccd_text_value attribute only the seconds line is
        // drawn.
        if (!TextUtils.isEmpty(mTextValue)) {
            mPaint.setTextSize(mTextSize);
            mPaint.setColor(mTextColor);
            mPaint.setStyle(Paint.Style.FILL);

            int textWidth = (int)mPaint.measureText(mTextValue, 0, mTextValue.length());

            canvas.drawText(mTextValue, width / 2 - textWidth / 2, height / 2, mPaint);
        }
    }

    public void startAnim() {
        // mHandler doubles as a started flag: a second call does nothing, and since stopAnim
        // leaves it set, this instance cannot be started again.
        if (mHandler == null) {
            // Handler() binds to the calling thread's looper, so startAnim must run on a thread
            // that has one, normally the UI thread.
            mHandler = new Handler();

            // Delay per 3-degree step in integer math: with mMaxTime 5, 5000 / 360 = 13, times 3 =
            // 39 ms, so the 120 steps take about 4.7 s.
            final int timeDelay = (mMaxTime * 1000 / 360 * 3);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mSweepAngle += 3;
                    postInvalidate();

                    // Seconds left, counted in whole slices of 360 / mMaxTime degrees: with
                    // mMaxTime 5 a slice is 72, so sweep 3 shows 6, sweep 72 shows 5 and sweep 360
                    // shows 1.
                    mProcessTime = mMaxTime - (int)mSweepAngle / (360 / mMaxTime) + 1;

                    // Starting from 0, steps of 3 reach exactly 360 on the 120th tick; until then
                    // the runnable posts itself again.
                    if (mSweepAngle == 360) {
                        stopAnim();
                    }
                    else {
                        mHandler.postDelayed(this, timeDelay);
                    }
                }
            }, timeDelay);
        }
    }
    
    /**
     * Stores one less than the given time, with a floor of 1: 6 becomes 5, and 1, 0 or negatives
     * become 1, so a countdown set with 6 shows 6 down to 1. The XML attribute and the default are
     * stored without this decrement.
     */
    public void setmMaxTime(int mMaxTime) {
    	if (mMaxTime> 1 ) {
    		this.mMaxTime = mMaxTime-1;
		}else {
			this.mMaxTime = 1;
		}
	}

    /**
     * 手动取消动画
     * */
    public void stopAnim() {
        // The listener fires whether the countdown ended or was stopped by hand; calling
        // cancleHandler alone stops the ticks without notifying.
        if (onFinishAnimListener != null) {
            onFinishAnimListener.onFinish();
        }

        cancleHandler();
    }

    public void cancleHandler() {
        // mHandler is still null if startAnim was never called.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 设置进度, 在其他线程中调用
     * */
    public void setProgressNotInUiThread(int progress) {
        // The multiply by 360 is done first, in floating point, so partial progress is kept.
        this.mSweepAngle = progress * 360f / mMaxTime;
        this.postInvalidate();
    }

    public interface OnFinishAnimListener {
        void onFinish();
    }
}
