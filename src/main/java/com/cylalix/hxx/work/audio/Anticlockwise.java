/*
 * Countdown text view driven by a Handler. start posts mTick one second later; each tick lowers
 * the remaining seconds and redraws, and the chain ends at zero or when mRunning is cleared.
 * initTime must come before reStart, which counts down again from the stored total.
 */
package com.cylalix.hxx.work.audio;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时显示 (mm:ss): 从 initTime 设置的秒数每秒减一, 到0时回调 onTimeComplete
 */
public class Anticlockwise extends TextView {

	public interface OnTimeCompleteListener {
		void onTimeComplete();
	}

	private OnTimeCompleteListener mListener;
	private int mTotalSeconds = 0;
	private int mLeftSeconds = 0;
	private boolean mRunning = false;
	/**
	 * Bound to the looper of the thread that constructs the view, so ticks run on that thread.
	 */
	private final Handler mHandler = new Handler();
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mRunning) {
				return;
			}
			mLeftSeconds--;
			showTime();
			if (mLeftSeconds <= 0) {
				mRunning = false;
				if (mListener != null) {
					mListener.onTimeComplete();
				}
			} else {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public Anticlockwise(Context context) {
		super(context);
	}

	public Anticlockwise(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
		mListener = listener;
	}

	/**
	 * 设置总秒数并显示, 不开始计时
	 */
	public void initTime(int seconds) {
		mTotalSeconds = seconds;
		mLeftSeconds = seconds;
		showTime();
	}

	/**
	 * 从总秒数重新开始倒计时
	 */
	public void reStart() {
		mLeftSeconds = mTotalSeconds;
		showTime();
		start();
	}

	public void onPause() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	public void onResume() {
		// Restarts whenever seconds remain, including after stop(), because stop leaves the count
		// as it is.
		if (mLeftSeconds > 0) {
			start();
		}
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	private void start() {
		// Removing first keeps a repeated start from running two tick chains.
		mHandler.removeCallbacks(mTick);
		mRunning = true;
		mHandler.postDelayed(mTick, 1000);
	}

	private void showTime() {
		// Example: 125 seconds shows 02:05.
		setText(String.format("%02d:%02d", mLeftSeconds / 60, mLeftSeconds % 60));
	}
}
