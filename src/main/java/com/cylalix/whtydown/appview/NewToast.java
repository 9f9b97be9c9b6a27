/*
 * Builds Toast objects whose view is inflated from the xxt_new_toast layout, with the text placed
 * in its my_toast TextView. The three static factories differ only in the type of text they take
 * and in gravity: both makeToast overloads center the toast, and makeText2 places it at the top.
 * Each call creates a fresh NewToast, and the caller still has to call show() on the result.
 */
package com.cylalix.whtydown.appview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.R;

public class NewToast extends Toast {
	public static final int SHOWTIME = 3000;
	private Context mContext;

	/**
	 * @param context
	 */
	public NewToast(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * 创建居中显示的自定义Toast
	 * 
	 * @param context
	 * @param resource
	 * @param duration
	 * @return
	 */
	public static NewToast makeToast(Context context, int resource,int duration) {
		NewToast result = new NewToast(context);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context.getResources().getDisplayMetrics();
		// A null parent means the root's layout params from the XML are not applied, and the toast
		// window measures the view itself.
		View v = inflate.inflate(R.layout.xxt_new_toast, null);
		TextView tv = (TextView) v.findViewById(R.id.my_toast);
		// This overload takes a string resource id, so setText(int) looks it up, and an unknown id
		// throws Resources.NotFoundException.
		tv.setText(resource);
		result.setView(v);
		// The duration is passed through unchanged, so callers give Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		result.setDuration(duration);
		// Zero x and y offsets keep the toast at the exact center of the screen.
		result.setGravity(Gravity.CENTER, 0, 0);
		return result;
	}
	
	/**
	 * 创建居中显示的自定义Toast
	 * 
	 * @param context
	 * @param s
	 * @param duration
	 * @return
	 */
	public static NewToast makeToast(Context context, CharSequence s,int duration) {
		NewToast result = new NewToast(context);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context.getResources().getDisplayMetrics();
		View v = inflate.inflate(R.layout.xxt_new_toast, null);
		TextView tv = (TextView) v.findViewById(R.id.my_toast);
		tv.setText(s);
		result.setView(v);
		result.setDuration(duration);
		result.setGravity(Gravity.CENTER, 0, 0);
		return result;
	}

	/**
	 * 创建顶部显示的自定义Toast
	 * 
	 * @param context
	 * @param text
	 * @param duration
	 * @return
	 */
	public static NewToast makeText2(Context context, CharSequence text,int duration) {
		NewToast result = new NewToast(context);
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context.getResources().getDisplayMetrics();
		View v = inflate.inflate(R.layout.xxt_new_toast, null);
		TextView tv = (TextView) v.findViewById(R.id.my_toast);
		tv.setText(text);
		tv.setText(text);
		result.setView(v);
		result.setDuration(duration);
		// TOP instead of CENTER is what sets this factory apart from makeToast(Context,
		// CharSequence, int).
		result.setGravity(Gravity.TOP, 0, 0);
		return result;
	}
}
