/*
 * Horizontal row with a swipe-out menu. Measuring sizes the first child to the row and the second
 * to its own width, layout puts them side by side, and the scroll offset, between 0 and the menu
 * width, shows how far the menu is out. A sideways drag is detected in onInterceptTouchEvent,
 * followed in onTouchEvent by scrolling with the finger, and on release showScreen animates
 * through the Scroller, which computeScroll applies frame by frame. At each down event
 * dispatchTouchEvent asks the ScreenListener whether the whole gesture is to be swallowed.
 */
package com.cylalix.hxx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Swipe row: its first child (the content) is as wide as the row, the second (a menu such as a
 * delete button) lies to its right. Swiping left opens the menu (screen 1), swiping right or
 * showScreen(0) closes it (screen 0). The row's tag, as a string, is passed to the listener.
 */
public class SwLin extends LinearLayout {

	/**
	 * Told about touches and screen changes of a row.
	 */
	public interface ScreenListener {
		/**
		 * A touch starts on the row; returning true blocks this gesture for the row (no swipe, no
		 * click).
		 */
		boolean startTouch(String tag);

		/** The row has settled on screen 0 (content) or 1 (menu open). */
		void changeScreen(int screen, String tag);

		/** A blocked gesture has ended; touch is possible again. */
		void canTouch(boolean touch);
	}

	private Scroller mScroller;
	/**
	 * Distance in pixels a finger must move before a sideways drag counts as a swipe; taken from
	 * the system configuration.
	 */
	private int mTouchSlop;
	/**
	 * Kept across layouts so that onLayout can restore the open or closed offset.
	 */
	private int mCurrentScreen = 0;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	/**
	 * Set once a gesture qualifies as a sideways swipe; from then on onInterceptTouchEvent takes
	 * the rest of the gesture from the children.
	 */
	private boolean mSwiping;
	/**
	 * True for the rest of a gesture that the listener blocked at its down event.
	 */
	private boolean mBlocked;
	private ScreenListener mScreenListener;

	public SwLin(Context context) {
		super(context);
		init(context);
	}

	public SwLin(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScreenListener(ScreenListener listener) {
		mScreenListener = listener;
	}

	/** 0 while the content shows, 1 while the menu is open. */
	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	/**
	 * Scrolls to screen 0 (content) or 1 (menu open) and reports it.
	 */
	public void showScreen(int screen) {
		// Any value other than 1 is treated as 0.
		mCurrentScreen = screen == 1 ? 1 : 0;
		int target = mCurrentScreen == 1 ? getMenuWidth() : 0;
		// Animates from the current offset over 250 ms; the Scroller only computes the positions,
		// and computeScroll applies them.
		mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 250);
		invalidate();
		// The listener is told on every call, even when the screen number did not change.
		if (mScreenListener != null) {
			mScreenListener.changeScreen(mCurrentScreen, String.valueOf(getTag()));
		}
	}

	private int getMenuWidth() {
		// Without a second child the menu width is 0, so the row cannot scroll.
		return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		if (getChildCount() > 0) {
			// The content gets exactly the row's width and height, so it fills the visible area
			// and the menu starts just past the right edge.
			getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		if (getChildCount() > 1) {
			View menu = getChildAt(1);
			// The menu keeps its natural width (UNSPECIFIED) but matches the row height.
			menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		int left = 0;
		// Children past the second are not laid out. Example: for a 400 px row and a 120 px menu,
		// the content spans 0..400 and the menu 400..520.
		for (int i = 0; i < getChildCount() && i < 2; i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), height);
			left += child.getMeasuredWidth();
		}
		// After a size change the offset is reset to match mCurrentScreen, because the menu width
		// may be different now.
		if (changed) {
			scrollTo(mCurrentScreen == 1 ? getMenuWidth() : 0, 0);
		}
	}

	@Override
	public void computeScroll() {
		// Runs while a showScreen animation is in progress; postInvalidate asks for another frame
		// until the Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// The listener's answer at the down event holds for the whole gesture.
			mBlocked = mScreenListener != null && mScreenListener.startTouch(String.valueOf(getTag()));
		}
		if (mBlocked) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mBlocked = false;
				if (mScreenListener != null) {
					mScreenListener.canTouch(true);
				}
			}
			// Blocked events are consumed here and never reach the children or onTouchEvent, so
			// neither a swipe nor a click happens.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastX = mDownX;
			mSwiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// Sideways travel must pass the touch slop and also exceed the vertical travel.
			// Example: with a slop of 16, a move of 30 sideways and 10 down starts a swipe.
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				// Stops ancestors such as a list from intercepting the rest of the gesture for
				// vertical scrolling.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		// Until a swipe is detected the children get the events, so a tap on the content still
		// reaches them.
		return mSwiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastX = mDownX;
			// Claiming the down lets the row keep receiving this gesture when no child handled it.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left raises the offset. Example: scrollX 0, lastX 300 and x 250
			// give 50.
			int target = (int) (getScrollX() + mLastX - ev.getX());
			mLastX = ev.getX();
			// Clamped to 0..menu width, so the row never scrolls past the content or past the
			// menu.
			scrollTo(Math.max(0, Math.min(target, getMenuWidth())), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			// Snaps to whichever side is nearer. Example: with a 200 px menu, an offset above 100
			// opens it and 100 or less closes it.
			showScreen(getScrollX() > getMenuWidth() / 2 ? 1 : 0);
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
