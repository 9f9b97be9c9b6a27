/*
 * A bottom sheet built in code: a vertical layout of three full-width buttons, spaced 5dp apart,
 * inside 10dp of padding. The two picture buttons carry resource ids and share the caller's
 * listener, so that listener tells them apart by view id. The cancel button only dismisses the
 * window. The caller still has to show the window itself.
 */
package com.cylalix.hxx.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cylalix.hxx.R;

/**
 * 选择图片来源的弹出框: "拍照" (R.id.btn_take_photo), "从相册选择" (R.id.btn_pick_photo) and
 * "取消". The first two go to the caller's listener; cancel and a touch outside close it.
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Gravity.BOTTOM pushes the buttons to the bottom of the layout whenever the layout is
		// taller than the buttons.
		layout.setGravity(Gravity.BOTTOM);
		int padding = DisplayUtil.dip2px(context, 10);
		layout.setPadding(padding, padding, padding, padding);

		Button takePhoto = createButton(context, "拍照");
		// The shared listener checks this id; without it the caller's onClick could not tell the
		// two buttons apart.
		takePhoto.setId(R.id.btn_take_photo);
		takePhoto.setOnClickListener(itemsOnClick);
		layout.addView(takePhoto);

		Button pickPhoto = createButton(context, "从相册选择");
		pickPhoto.setId(R.id.btn_pick_photo);
		pickPhoto.setOnClickListener(itemsOnClick);
		layout.addView(pickPhoto);

		Button cancel = createButton(context, "取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(cancel);

		setContentView(layout);
		// Full width and content height, so the window spans the screen and is only as tall as its
		// buttons.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable lets the window take key events such as back, which dismisses it.
		setFocusable(true);
		setOutsideTouchable(true);
		// A half-transparent background lets a touch outside the buttons close the window.
		setBackgroundDrawable(new ColorDrawable(Color.argb(0xb0, 0, 0, 0)));
	}

	/**
	 * Each button fills the width and gets a 5dp top margin; the params must be
	 * LinearLayout.LayoutParams because the parent is a LinearLayout.
	 */
	private Button createButton(Activity context, String text) {
		Button button = new Button(context);
		button.setText(text);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = DisplayUtil.dip2px(context, 5);
		button.setLayoutParams(params);
		return button;
	}
}
