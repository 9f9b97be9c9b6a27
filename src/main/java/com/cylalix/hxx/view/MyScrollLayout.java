/*
 * Places its children side by side, each as wide as the layout, and shows one at a time by
 * scrolling its own content. onInterceptTouchEvent takes over a gesture once it moves past the
 * touch slop. onTouchEvent follows the finger with scrollTo and, on release, picks the target
 * screen from the fling speed or from the nearest position. snapToScreen starts a Scroller
 * animation that computeScroll advances frame by frame, and mCurScreen is shared by layout,
 * snapping and the fling decision.
 */
package com.cylalix.hxx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager over its children: each child is one screen as wide as the layout. A drag
 * or fling moves to the neighbouring screen, snapToScreen jumps to any; every screen change is
 * reported to the OnViewChangeListener.
 */
public class MyScrollLayout extends ViewGroup {

	/** A fling faster than this (px/s) moves one screen whatever the drag distance. */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the screen that is shown or being animated to; onLayout uses it to restore the
	 * scroll after a size change.
	 */
	private int mCurScreen = 0;
	private float mLastMotionX;
	private float mDownX;
	private boolean mDragging;
	/**
	 * Distance in px a finger must move before the movement counts as a drag rather than a tap on
	 * a child.
	 */
	private int mTouchSlop;
	private OnViewChangeListener mOnViewChangeListener;

	public MyScrollLayout(Context context) {
		super(context);
		init(context);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each child gets the pager's own specs, so a match_parent child is exactly one screen in
		// size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Children are placed one width apart, e.g. a width of 480 puts screen 2 at left
				// 960; GONE children take no slot.
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
		if (changed) {
			// After a size change the scroll is reset to the current screen at the new width, e.g.
			// screen 1 moves from 480 to 720 when the width becomes 720.
			scrollTo(mCurScreen * width, 0);
		}
	}

	/**
	 * Scrolls to screen whichScreen (clamped to the children) and reports it.
	 */
	public void snapToScreen(int whichScreen) {
		// Out-of-range indexes land on the first or last screen; with no children, min gives -1
		// and max then gives 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The animation lasts twice the distance in ms, capped at 600: 200px takes 400ms and a
			// full 480px screen takes 600ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
		}
		mCurScreen = whichScreen;
		invalidate();
		// The listener is called even when the screen does not change, e.g. after a drag that
		// snaps back.
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		// Adding half a width rounds to the nearest screen: scrollX 300 with width 480 gives (300
		// + 240) / 480 = 1.
		snapToScreen(width == 0 ? mCurScreen : (getScrollX() + width / 2) / width);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Each frame schedules the next one until the Scroller reports that it has finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastMotionX = mDownX;
			// A down during a running animation is taken at once, so the user can catch the pager
			// mid-scroll.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal distance counts, so vertical movement stays with the children.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Returning true hands the rest of the gesture to onTouchEvent and sends the children a
		// cancel.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		// Every event this view receives goes to the tracker, so the velocity at release reflects
		// the drag.
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta, which scrolls toward later screens.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxScroll = (getChildCount() - 1) * getWidth();
			// Clamped to 0..maxScroll, so a drag never shows empty space before the first screen
			// or after the last.
			int target = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Units of 1000 give px per second, the unit SNAP_VELOCITY uses.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity is a rightward fling and goes to the previous screen; at either
			// end the bounds fail and the pager snaps to the nearest screen instead.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			// The tracker is recycled and cleared so the next gesture obtains a fresh one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		// Always true, so this view keeps receiving the gesture even when it began on empty space.
		return true;
	}
}
