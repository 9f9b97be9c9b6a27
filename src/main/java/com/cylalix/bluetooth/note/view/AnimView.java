/*
 * Custom view animated by its own worker thread: a text label scrolls left to right and an arc
 * sweeps around a fixed rectangle from 60 to 200 px. The thread changes mX and mAnlage every 30 ms
 * and requests a redraw with postInvalidate; onDraw only reads them. Detaching the view interrupts
 * the thread, which ends its loop.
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
 * 
 * 自定义动画的基本流程, 基本流程一共分为四个步骤
 * 1 新建线程
 * 2 修改要改变的值
 * 3 刷新页面
 * 4 sleep 一定的时间
 * 
 * */
public class AnimView extends View {

    private Paint mPaint = new Paint();

    private RectF mRectF;

    private float mX = 0f;

    private float mAnlage;

    private MyThread mThread;

    public AnimView(Context context) {
        super(context);
        mRectF = new RectF(60, 60, 200, 200);

    }

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRectF = new RectF(60, 60, 200, 200);

    }

    @Override
    protected void onDraw(Canvas canvas) {
    	mPaint.setColor(Color.WHITE);
        // mPaint is shared across frames, so after the first draw this full circle also uses the
        // STROKE style and width 5 set below.
        canvas.drawArc(mRectF, 0, 360, false, mPaint);
    	
    	mPaint.setTextSize(34);
    	mPaint.setColor(0xFFFF4666);
    	mPaint.setAntiAlias(true);
    	canvas.drawText("hello word", mX, 100, mPaint);
        
        mPaint.setStrokeWidth(5);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(mRectF, 0, mAnlage, false, mPaint);
        
        // The worker thread is started on the first draw after attach and runs until the view is
        // detached. Later draws only read the values it changes.
        if(mThread == null){
        	 mThread = new MyThread();
        	 mThread.start();
        }
       
    }

    @Override
    protected void onDetachedFromWindow() {
        if(mThread != null){
            mThread.interrupt();
            mThread = null;
        }
        super.onDetachedFromWindow();
    }

    class MyThread extends Thread{
    	@Override
    	public void run() {
    		while(true){
    			mX += 3;
    			if(mX > getWidth()){
    				// Restarting at minus the text width lets the label slide back in from the
    				// left edge.
    				mX = 0 - mPaint.measureText("hello word");
    			}
    			
    			// The check comes before the increment, so the sweep goes 3, 6, ... 360, 363 and
    			// then restarts at 3.
    			if(mAnlage > 360){
    	        	mAnlage = 0;
    	        }
    			mAnlage += 3;
    			postInvalidate();
    			
    			try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
    		}
    	}
    };
}
