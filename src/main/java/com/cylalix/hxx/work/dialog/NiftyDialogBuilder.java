/*
 * Builds a plain prompt dialog entirely in code and exposes chainable setters that fill its parts
 * before show is called. The constructor lays out a title, a hidden message, a divider and a row
 * of two hidden buttons. withMessage and the button-text setters reveal those parts, and the click
 * setters wire the buttons. getInstance keeps one static dialog and replaces it only when given a
 * different Context object, so settings made earlier on the same screen carry over.
 */
package com.cylalix.hxx.work.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.utils.DisplayUtil;

/**
 * 提示对话框: 标题、可选的内容、分隔线与左右两个按钮 (设置了文字的按钮才显示)。
 * 同一界面里 getInstance 返回同一个对话框
 */
public class NiftyDialogBuilder extends Dialog {

	private static NiftyDialogBuilder instance;
	private static Context tmpContext;

	private TextView mTitle;
	private TextView mMessage;
	private View mDivider;
	private Button mButtonLeft;
	private Button mButtonRight;

	public NiftyDialogBuilder(Context context) {
		super(context);
		init(context);
	}

	public static NiftyDialogBuilder getInstance(Context context) {
		// Contexts are compared by reference, so a new dialog is built the first time and again
		// whenever a different Activity or wrapper is passed.
		if (instance == null || tmpContext != context) {
			instance = new NiftyDialogBuilder(context);
			tmpContext = context;
		}
		return instance;
	}

	private void init(Context context) {
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = DisplayUtil.dip2px(context, 16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setMinimumWidth(DisplayUtil.dip2px(context, 280));

		mTitle = new TextView(context);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mTitle.setTextColor(Color.parseColor("#3c3c3c"));
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setPadding(padding, padding, padding, padding);
		root.addView(mTitle);

		mMessage = new TextView(context);
		mMessage.setTextColor(Color.parseColor("#666666"));
		mMessage.setPadding(padding, 0, padding, padding);
		mMessage.setVisibility(View.GONE);
		root.addView(mMessage);

		mDivider = new View(context);
		mDivider.setBackgroundColor(Color.parseColor("#e5e5e5"));
		// The divider is 1 pixel high, not 1 dp, so it stays a hairline on every screen density.
		root.addView(mDivider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		mButtonLeft = createButton(context);
		mButtonRight = createButton(context);
		// Width 0 with weight 1 splits the row evenly between the visible buttons. A GONE button
		// takes no space, so a single shown button fills the whole row.
		buttons.addView(mButtonLeft, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(mButtonRight, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		setContentView(root);
		// A transparent window background leaves only the white root visible, with no default
		// dialog frame around it.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private Button createButton(Context context) {
		Button button = new Button(context);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setTextColor(Color.parseColor("#2bc8a0"));
		button.setVisibility(View.GONE);
		return button;
	}

	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public NiftyDialogBuilder withTitle(CharSequence title) {
		mTitle.setText(title);
		return this;
	}

	/**
	 * null 时不显示内容
	 */
	public NiftyDialogBuilder withMessage(CharSequence message) {
		mMessage.setText(message);
		// TextUtils.isEmpty hides the message for an empty string as well as for null.
		mMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		return this;
	}

	/**
	 * 分隔线颜色 (如 "#11000000"), null 时用默认灰色
	 */
	public NiftyDialogBuilder withDividerColor(String color) {
		// Color.parseColor throws IllegalArgumentException for a color string it does not
		// recognise.
		mDivider.setBackgroundColor(Color.parseColor(color == null ? "#e5e5e5" : color));
		return this;
	}

	public NiftyDialogBuilder withButtonLeftText(CharSequence text) {
		mButtonLeft.setText(text);
		// Nothing hides a button again, so on an instance reused through getInstance a button
		// shown earlier stays visible.
		mButtonLeft.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder withButtonRightText(CharSequence text) {
		mButtonRight.setText(text);
		mButtonRight.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder setButtonLeftClick(View.OnClickListener click) {
		mButtonLeft.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setButtonRightClick(View.OnClickListener click) {
		mButtonRight.setOnClickListener(click);
		return this;
	}
}
