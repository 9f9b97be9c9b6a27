/*
 * Shows a menu window pinned to the top of the screen with entries for the user's courses,
 * collections, downloads and orders. init sizes the system-bar placeholders, stretches the window
 * to the full display width with a light dim, and registers the four entries. Each handled click
 * either opens the matching activity or shows a toast, and then closes this menu so that it is not
 * left behind the next screen.
 */
package com.cylalix.hxx.find.huischool;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 会学校更多页面
 */
public class HuiSchoolCourseMoreAvtivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Filled by x.view().inject(this) in onCreate; init reads these fields, so the injection has
	 * to come first.
	 */
	@ViewInject(R.id.my_course)
	private TextView my_course;// 我的课程
	@ViewInject(R.id.my_collect)
	private TextView my_collect;// 我的收藏
	@ViewInject(R.id.my_download)
	private TextView my_download;// 我的下载
	@ViewInject(R.id.my_booking)
	private TextView my_booking;// 我的订单

	private View status_view, navigation_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huischool_courses_more);
		x.view().inject(this);
		init();
	}

	private void init() {
		setTintResource(R.drawable.bg_top);
		// On API 19 and above, the status and navigation placeholders take the heights returned by
		// getStatusHeight and getNavigationHeight.
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = (View) findViewById(R.id.navigation_view);
			status_view = (View) findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}
		// The window attributes are read, changed and then written back with setAttributes,
		// because changing p alone does not reach the window. Multiplying the width by 1.0 keeps
		// the full display width.
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 1.0); // 宽度设置为屏幕宽度

		p.alpha = 1.0f; // 设置本身透明度
		p.dimAmount = 0.3f; // 设置黑暗度

		getWindow().setAttributes(p); // 设置生效
		// Gravity TOP anchors the window at the top edge of the screen.
		getWindow().setGravity(Gravity.TOP); // 设置靠上对齐

		my_course.setOnClickListener(this);
		my_collect.setOnClickListener(this);
		my_download.setOnClickListener(this);
		my_booking.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn: // 搜索
			// Every branch that opens a screen calls finish() right after startActivity, so a back
			// press from the new screen does not return to this menu.
			Intent intent = new Intent(getActivity(), HuiSchoolSearchActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.my_course: // 我的课程
			Intent myCourseIntent = new Intent(getActivity(), MyCourseActivity.class);
			startActivity(myCourseIntent);
			finish();
			break;
		case R.id.my_collect: // 我的收藏
			Intent myCollectIntent = new Intent(getActivity(), MyCollectActivity.class);
			startActivity(myCollectIntent);
			finish();
			break;
		case R.id.my_download: // 我的下载
			// There is no downloads screen here, so only the toast is shown, and the menu still
			// closes.
			Toast.makeText(getActivity(), "该模块正在开发中", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case R.id.my_booking: // 我的订单
			Intent myOrderIntent = new Intent(getActivity(), MyOrderActivity.class);
			startActivity(myOrderIntent);
			finish();
			break;
		case R.id.btn_common:// 关闭
			finish();
			break;
		default:
			break;
		}
	}
}
