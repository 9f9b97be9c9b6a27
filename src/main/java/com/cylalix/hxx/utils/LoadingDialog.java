/*
 * A Dialog whose content is built in code: a vertical, centred layout holding a ProgressBar and a
 * TextView that stays hidden until setMessage is called. Padding is 16dp on every side, and
 * touches outside the dialog do not close it.
 */
package com.cylalix.hxx.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框: a spinner with an optional message below it, in the given theme.
 */
public class LoadingDialog extends Dialog {

	private TextView mMessage;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		// Only outside touches are blocked; the back key can still cancel the dialog unless the
		// caller also calls setCancelable(false).
		setCanceledOnTouchOutside(false);
		int padding = DisplayUtil.dip2px(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		mMessage = new TextView(context);
		mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mMessage.setGravity(Gravity.CENTER);
		// GONE rather than INVISIBLE, so a dialog without a message takes no space under the
		// spinner.
		mMessage.setVisibility(View.GONE);
		layout.addView(mMessage);
		setContentView(layout);
	}

	/**
	 * Shows message under the spinner.
	 */
	public void setMessage(String message) {
		mMessage.setText(message);
		mMessage.setVisibility(View.VISIBLE);
	}
}
