package com.cylalix.hxx.work.util;

import android.view.View;

public class WidgetController {

	/**
	 * 控件的高度, 未布局时按内容测量
	 */
	public static int getHeight(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}
}
