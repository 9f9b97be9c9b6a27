/*
 * Draws a vertical stack of circular buttons from a list of ButtonData, with index 0 at the
 * bottom, and shows only that main button until expanded. Touches are hit-tested against the same
 * geometry used for drawing, so buttonRect alone decides layout. A tap on the main button toggles
 * the expanded flag; a tap on another button fires the listener and collapses. Every state change
 * calls invalidate, so onDraw repaints from the current flag and list.
 */
package com.cylalix.bluetooth.note.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 可展开的圆形按钮组: 第 0 个是主按钮，点它展开或收起其余按钮(自下而上排成一列)，
 * 点展开的按钮回调 onButtonClicked(序号)并收起; addTouchView 加入的外部视图被点时回调 onOutViewClicked(序号)
 */
public class AllAngleExpandableButton extends View {

	/**
	 * Replaced wholesale by setButtonDatas, not copied; an empty list draws nothing and accepts no
	 * touches.
	 */
	private List<ButtonData> buttonDatas = new ArrayList<ButtonData>();
	private ButtonEventListener buttonEventListener;
	private boolean expanded = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect iconRect = new Rect();

	public AllAngleExpandableButton(Context context) {
		super(context);
	}

	public AllAngleExpandableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AllAngleExpandableButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setButtonDatas(List<ButtonData> buttonDatas) {
		this.buttonDatas = buttonDatas;
		invalidate();
	}

	public void setButtonEventListener(ButtonEventListener listener) {
		this.buttonEventListener = listener;
	}

	/**
	 * 按钮之外的触摸视图，点击时以它在列表中的序号回调 onOutViewClicked
	 */
	public void addTouchView(ArrayList<View> views) {
		for (int i = 0; i < views.size(); i++) {
			// Each view's existing click listener is replaced, and index is the view's position in
			// the given list.
			final int index = i;
			views.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (buttonEventListener != null) {
						buttonEventListener.onOutViewClicked(index);
					}
					invalidate();
				}
			});
		}
	}

	public void expand() {
		expanded = true;
		invalidate();
		if (buttonEventListener != null) {
			buttonEventListener.onExpand();
		}
	}

	public void collapse() {
		expanded = false;
		invalidate();
		if (buttonEventListener != null) {
			buttonEventListener.onCollapse();
		}
	}

	/** 每个按钮的直径: 视图宽度 */
	private int buttonSize() {
		return getWidth();
	}

	/** 序号为 index 的按钮所在位置；主按钮在最下面 */
	private void buttonRect(int index, Rect rect) {
		int size = buttonSize();
		// Buttons are squares of the view width, stacked upward from the bottom edge: with width
		// 100 and height 400, index 0 gets (0,300,100,400) and index 2 gets (0,100,100,200).
		int bottom = getHeight() - index * size;
		rect.set(0, bottom - size, size, bottom);
	}

	/** 点中的按钮序号，没有时为 -1 */
	private int buttonAt(float x, float y) {
		// While collapsed only the main button can be hit, so taps where the hidden buttons would
		// sit fall through.
		int count = expanded ? buttonDatas.size() : Math.min(1, buttonDatas.size());
		Rect rect = new Rect();
		for (int i = 0; i < count; i++) {
			buttonRect(i, rect);
			if (rect.contains((int) x, (int) y)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = buttonAt(event.getX(), event.getY());
		// Returning false outside every button lets the touch pass to views underneath. Returning
		// true inside keeps the gesture, but only ACTION_UP acts, and an up that ends outside the
		// buttons does nothing.
		if (index < 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (index == 0) {
				if (expanded) {
					collapse();
				} else {
					expand();
				}
			} else {
				if (buttonEventListener != null) {
					buttonEventListener.onButtonClicked(index);
				}
				collapse();
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = expanded ? buttonDatas.size() : Math.min(1, buttonDatas.size());
		float density = getResources().getDisplayMetrics().density;
		Rect rect = new Rect();
		for (int i = 0; i < count; i++) {
			ButtonData data = buttonDatas.get(i);
			buttonRect(i, rect);
			paint.setColor(data.getBackgroundColor());
			canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), rect.width() / 2f, paint);
			Drawable icon = data.getIcon();
			if (icon != null) {
				// Icon padding is in dp: 8 dp at density 2 insets 16 px per side, leaving a 68 px
				// icon in a 100 px button.
				int padding = (int) (data.getIconPaddingDp() * density);
				iconRect.set(rect.left + padding, rect.top + padding, rect.right - padding, rect.bottom - padding);
				icon.setBounds(iconRect);
				icon.draw(canvas);
			}
		}
	}
}
