/*
 * A Dialog whose content is inflated from a layout resource id given at construction, with two
 * methods that resize its window afterwards.
 */
package com.cylalix.hxx.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class CommonDialog extends Dialog {
	private Context context = null;

	public CommonDialog(Context context, int theme, int resid) {
		super(context, theme);
		// Stored before init because the inflation there needs it.
		this.context = context;
		init(resid);
	}

	private void init(int resid) {
		View view = LayoutInflater.from(context).inflate(resid, null);
		this.setContentView(view);
	}

	/**
	 * Writes the size into the window's current attributes and applies them. Values are pixels or
	 * LayoutParams constants.
	 */
	public void setParams(int width, int heigth) {
		WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		getWindow().getWindowManager().getDefaultDisplay();
		params.width = width;
		params.height = heigth;
		getWindow().setAttributes(params);

	}

	/**
	 * Sizes the window to the default display's full width and height in pixels.
	 */
	public void setparams() {
		WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		params.width = d.getWidth();
		params.height = d.getHeight();
		getWindow().setAttributes(params);
	}
}
