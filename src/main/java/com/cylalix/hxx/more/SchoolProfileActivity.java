/*
 * Shows a school's name as the title and its description as body text, both taken from the intent
 * extras "schoolName" and "schoolComment"; the back button closes the screen.
 */
package com.cylalix.hxx.more;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SchoolProfileActivity extends BaseActivity {
	/** 返回 */
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;

	/** 标题 */
	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;

	/** 搜索 */
	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;

	/** 新闻 */
	@ViewInject(R.id.back_btn)
	private ImageButton mNews;

	/** 简介 */
	@ViewInject(R.id.tv_info)
	private TextView mInfo;

	private View status_view;
	private View navigation_view;

	//学校简介
	private String schoolComment = "";

	//学校名称
	private String schoolName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_profile);
		// Must follow setContentView so the injected ids exist.
		x.view().inject(this);

		// Either extra may be null if absent; TextView treats null text as empty.
		schoolComment = getIntent().getStringExtra("schoolComment");
		schoolName = getIntent().getStringExtra("schoolName");
		init();

	}

	private void init() {

		setTintResource(R.drawable.bg_top);

		// On API 19 and above, the spacer views are sized to the heights from getStatusHeight and
		// getNavigationHeight.
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);

			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			LayoutParams mParams = new LayoutParams(LayoutParams.MATCH_PARENT, statusheight);
			status_view.setLayoutParams(mParams);

			LayoutParams mParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, navigationheight);
			navigation_view.setLayoutParams(mParams1);
		}

		mBack.setImageResource(R.drawable.ic_back);
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
		mTitle.setText(schoolName);
		mInfo.setText(schoolComment);

	}

	//IOC控件监听实现
	@Event(value = R.id.btn_common)
	private void backClick(View view) {
		// Closes this screen.
		finish();
	}

}
