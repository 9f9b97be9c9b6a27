/*
 * Shows upload progress in a fixed 223 × 211 dp dialog that outside touches don't dismiss, with a
 * round progress bar and a current/total text row. Both constructors build the view at once, so
 * the setters work right after construction.
 */
package com.cylalix.hxx.work.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.utils.DisplayUtil;
import com.cylalix.hxx.work.view.RoundProgressBar;

public class UploadDialog extends Dialog {

	private Context context;
	private RoundProgressBar mRoundProgressBar;
	private TextView progressText_current;
	private TextView progressText_total;
	private LinearLayout layoutProgresstext;

	public UploadDialog(Context context) {
		super(context);
		this.context = context;
		initUI();
	}

	public UploadDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initUI();
	}

	private void initUI() {
		setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(context).inflate(
				R.layout.upload_roundprogressbar, null);
		mRoundProgressBar = (RoundProgressBar) view
				.findViewById(R.id.roundProgressBar);
		mRoundProgressBar.setProgress(0);
		layoutProgresstext = (LinearLayout) view
				.findViewById(R.id.layout_progresstext);
		progressText_current = (TextView) view
				.findViewById(R.id.progressText_current);
		progressText_total = (TextView) view
				.findViewById(R.id.progressText_total);
		setContentView(view);
		WindowManager.LayoutParams attS = getWindow()
				.getAttributes();

		// dip2px turns the dp sizes into pixels for the window attributes.
		attS.width = DisplayUtil.dip2px(getContext(), 223f);
		attS.height = DisplayUtil.dip2px(getContext(), 211f);
		getWindow().setAttributes(attS);
	}

	public void setProgress(float progress) {
		mRoundProgressBar.setProgress(progress);
	}

	/**
	 * The argument is the total count, not a progress value: it becomes the bar's maximum and the
	 * shown total, and makes the count row visible.
	 */
	public void setTotal(int progress) {
		layoutProgresstext.setVisibility(View.VISIBLE);
		mRoundProgressBar.setMax(progress);
		progressText_total.setText(progress + "");
	}

	/**
	 * Changes only the text; the bar moves only through setProgress.
	 */
	public void setCurrent(int progress) {
		progressText_current.setText(progress + "");
	}
}
