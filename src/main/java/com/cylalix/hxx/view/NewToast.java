/*
 * Builds toasts from the sc_new_toast layout, showing the given text near the bottom of the
 * screen. The two factories differ only in taking a CharSequence or a string resource id.
 */
package com.cylalix.hxx.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.R;

/**
 * 使用自定义布局的Toast，显示在屏幕底部
 */

public class NewToast extends Toast {

	public static final int SHOWTIME = 3000;
	private Context mContext;

	public static NewToast makeToast(Context context,
			CharSequence text, int duration) {
		// 得到toast类
		NewToast result = new NewToast(context);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Display density turns the 85 dp bottom offset into pixels: a density of 2.0 gives 170
		// px.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// 加载自定义的view
		View v = inflate.inflate(R.layout.sc_new_toast, null);
		// The text goes into the my_toast TextView of the inflated layout, not into Toast's own
		// message view.
		TextView tv = (TextView) v.findViewById(R.id.my_toast);
		tv.setText(text);
		// 把自定义的view设置进result这个toast里面
		result.setView(v);

		// 设置添加得到的view显示时间
		result.setDuration(2500);

		// 设置view的位置
		result.setGravity(Gravity.BOTTOM, 0, (int) (85 * dm.density));
		return result;
	}

	/**
	 * 创建一个新的NewToast类
	 * 
	 * @param context
	 * @param text
	 *            Toast需要显示的内容的资源id
	 * @param duration
	 * @return
	 */
	public static NewToast makeToast(Context context, int text, int duration) {
		// 得到toast类
		NewToast result = new NewToast(context);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// 加载自定义的view
		View v = inflate.inflate(R.layout.sc_new_toast, null);
		// A resource id resolves through TextView.setText(int), so it must name a string resource.
		TextView tv = (TextView) v.findViewById(R.id.my_toast);
		tv.setText(text);
		// 把自定义的view设置进result这个toast里面
		result.setView(v);

		// 设置添加得到的view显示时间
		result.setDuration(2500);

		// 设置view的位置
		result.setGravity(Gravity.BOTTOM, 0, (int) (85 * dm.density));
		return result;
	}

	/**
	 * 创建一个新的NewToast类
	 * 
	 * @param context
	 */
	public NewToast(Context context) {
		// The plain Toast constructor; the factories then add the view, the duration and the
		// position.
		super(context);
		mContext = context;
	}

}
