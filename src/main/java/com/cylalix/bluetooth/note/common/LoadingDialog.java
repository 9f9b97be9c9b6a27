/*
 * Shows a modal progress dialog built from note_loading, centred on screen with no background
 * dimming and at full opacity. Both constructors inflate the layout, keep its progress_msg text
 * view and set up the window the same way. They differ in whether outside touches close the dialog
 * and in how a null message is shown. setMessage later replaces the text on that same view.
 */
package com.cylalix.bluetooth.note.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylalix.bluetooth.note.R;

public class LoadingDialog extends Dialog {
	private Context mContext;
	private TextView loadingText;
	private LayoutInflater inflater;
	private WindowManager.LayoutParams lp ;

	/**
	 * Outside touches never close this dialog. A null content makes the text INVISIBLE, which
	 * still keeps its space in the layout.
	 */
	public LoadingDialog(Context context, String content) {
		super(context, R.style.Dialog);
		mContext = context;
		setCanceledOnTouchOutside(false);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout1 = inflater.inflate(R.layout.note_loading,null);
		loadingText = (TextView) layout1.findViewById(R.id.progress_msg);
		if (content != null) {
			loadingText.setText(content);
			loadingText.setVisibility(View.VISIBLE);
		} else {
			loadingText.setVisibility(View.INVISIBLE);
		}
		setContentView(layout1);
		lp = getWindow().getAttributes();
		/**设置对话框居中显示**/  
		lp.gravity = Gravity.CENTER;  
		/**设置对话框背景不变暗  **/
		lp.dimAmount = 0;  
		lp.alpha = 1.0f;  
		getWindow().setAttributes(lp);  
	}

	/**
	 * The flag decides whether outside touches close the dialog; a null content leaves the
	 * layout's default text and visibility untouched.
	 */
	public LoadingDialog(Context context, String content,boolean iancleable) {
		super(context, R.style.Dialog);
		mContext = context;
		setCanceledOnTouchOutside(iancleable);// 设置点击Dialog外部任意区域是否关闭Dialog
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout1 = inflater.inflate(R.layout.note_loading,null);
		loadingText = (TextView) layout1.findViewById(R.id.progress_msg);
		if (content != null) {
			loadingText.setText(content);
		}
		setContentView(layout1);
		lp = getWindow().getAttributes();
		/**设置对话框居中显示**/  
		lp.gravity = Gravity.CENTER;  
		/**设置对话框背景不变暗  **/
		lp.dimAmount = 0;  
		lp.alpha = 1.0f;  
		getWindow().setAttributes(lp);  
	}

	/**
	 * Changes only the text, not its visibility, so text hidden by the first constructor stays
	 * hidden.
	 */
	public void setMessage(String message) {
		loadingText.setText(message);
	}


}
