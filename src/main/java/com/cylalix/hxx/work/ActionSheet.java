/*
 * Builds and shows a bottom sheet dialog from plain views: one row per source option, then a
 * separate cancel row below an 8 dp gap. Choosing an option dismisses the dialog and reports the
 * option's index. The cancel row, a touch outside and the back key cancel it, which reaches
 * cancelListener when one is given. The dialog is returned already shown, so the caller can
 * dismiss it later.
 */
package com.cylalix.hxx.work;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.utils.DisplayUtil;

/**
 * 底部弹出的附件来源选择: 视频 (1 图片, 3 视频) 的两个来源与取消
 */
public class ActionSheet {

	public interface OnActionSheetSelected {
		/**
		 * @param whichButton 0 拍摄 (录像/拍照), 1 从本地选择
		 */
		void onClick(int whichButton);
	}

	public static Dialog showSheetByWork(int attchType, Context context,
			final OnActionSheetSelected actionSheetSelected, DialogInterface.OnCancelListener cancelListener) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// attchType 3 selects the two video options; any other value gets the photo options. Index
		// 0 is always the capture option and 1 the local one.
		String[] items = attchType == 3 ? new String[]{"录像", "本地视频"} : new String[]{"拍照", "从相册选择"};

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#f3f3f3"));
		for (int i = 0; i < items.length; i++) {
			// Copied to a final local so that each listener reports its own row index.
			final int which = i;
			TextView item = createItem(context, items[i]);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// dismiss rather than cancel, so a chosen option does not reach the cancel
					// listener.
					dialog.dismiss();
					actionSheetSelected.onClick(which);
				}
			});
			layout.addView(item);
		}
		TextView cancel = createItem(context, "取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel rather than dismiss, so the cancel listener runs.
				dialog.cancel();
			}
		});
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelParams.topMargin = DisplayUtil.dip2px(context, 8);
		// Passing new params replaces those set in createItem, so the cancel row has the 8 dp top
		// gap and no bottom margin.
		layout.addView(cancel, cancelParams);

		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		// The transparent window background leaves only the layout's own background visible.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params = window.getAttributes();
		// Anchored to the bottom edge and stretched to the full width.
		params.gravity = Gravity.BOTTOM;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		dialog.setCanceledOnTouchOutside(true);
		if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		}
		dialog.show();
		return dialog;
	}

	private static TextView createItem(Context context, String text) {
		TextView item = new TextView(context);
		item.setText(text);
		item.setGravity(Gravity.CENTER);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		item.setTextColor(Color.parseColor("#3c3c3c"));
		item.setBackgroundColor(Color.WHITE);
		int padding = DisplayUtil.dip2px(context, 14);
		item.setPadding(0, padding, 0, padding);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A 1 px bottom margin lets the layout's background show between the white rows as a
		// divider line.
		params.bottomMargin = 1;
		item.setLayoutParams(params);
		return item;
	}
}
