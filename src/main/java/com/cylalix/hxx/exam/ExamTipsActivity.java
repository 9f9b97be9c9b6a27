/*
 * Shows exam tips as a swipe layout with one indicator dot per page for its first three pages.
 * MyScrollLayout reports page changes through OnViewChange, which lights the matching dot,
 * switches the bottom label from skip to enter on the last page, and records the current page.
 * Tapping the bottom layout leaves the tips, first opening SingleTestDetailsActivity with the
 * forwarded ids when the launcher set isfromsingletest.
 */
package com.cylalix.hxx.exam;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.view.MyScrollLayout;
import com.cylalix.hxx.view.OnViewChangeListener;

public class ExamTipsActivity extends BaseActivity implements
		OnViewChangeListener, View.OnClickListener {

	private MyScrollLayout mScrollLayout;
	private ImageView img_dian1, img_dian2, img_dian3;
	private int mViewCount;
	private int mCurSel;

	private TextView mControl;
	private LinearLayout clickBtn;

	private View navigation_view;
	private View status_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scrollviewswitch1);
		setTintColor(0xFFC2C2C2);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			navigation_view = (View) findViewById(R.id.navigation_view);
			status_view = (View) findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, statusheight);
			status_view.setLayoutParams(linearParams1);
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, navigationheight));
		}

		mControl = (TextView) findViewById(R.id.tv_control);
		mControl.setText("跳过");

		img_dian1 = (ImageView) findViewById(R.id.img_dian1);
		img_dian2 = (ImageView) findViewById(R.id.img_dian2);
		img_dian3 = (ImageView) findViewById(R.id.img_dian3);
		// Starts with the first dot lit, matching the mCurSel of 0 set in init.
		img_dian1.setBackgroundResource(R.drawable.top_check_on);
		img_dian2.setBackgroundResource(R.drawable.top_check);
		img_dian3.setBackgroundResource(R.drawable.top_check);

		clickBtn = (LinearLayout) findViewById(R.id.llayout);
		clickBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goInto();
			}
		});
		
		init();
	}

	/**
	 * This screen always finishes; without the flag, nothing else is started.
	 */
	private void goInto() {
		boolean isfromsingletest = getIntent().getBooleanExtra("isfromsingletest", false);
				if(isfromsingletest) {
					Intent intent = new Intent(this,SingleTestDetailsActivity.class);
					// The three ids are copied under the same keys they arrived with.
					intent.putExtra("accountId", getIntent().getStringExtra("accountId"));
					intent.putExtra("package_id", getIntent().getStringExtra("package_id"));
					intent.putExtra("ep_id", getIntent().getStringExtra("ep_id"));
					startActivity(intent);
				}		
		finish();
	}

	private void init() {
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		// The child count bounds the indexes that setCurPoint accepts.
		mViewCount = mScrollLayout.getChildCount();
		mCurSel = 0;

		mScrollLayout.SetOnViewChangeListener(this);
	}

	private void setCurPoint(int index) {
		// Ignores indexes outside 0..mViewCount-1 and the current page; with three children, for
		// example, an index of 3 or -1 is dropped.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}

		mCurSel = index;
	}

	@Override
	public void OnViewChange(int position) {
		changeDian(position);
		setCurPoint(position);
	}

	/**
	 * Positions 0 to 2 each light one dot; any other position leaves the dots and the label
	 * unchanged.
	 */
	private void changeDian(int position) {
		if (position == 0) {
			mControl.setText("跳过");
			img_dian1.setBackgroundResource(R.drawable.top_check_on);
			img_dian2.setBackgroundResource(R.drawable.top_check);
			img_dian3.setBackgroundResource(R.drawable.top_check);
		}
		if (position == 1) {
			mControl.setText("跳过");
			img_dian1.setBackgroundResource(R.drawable.top_check);
			img_dian2.setBackgroundResource(R.drawable.top_check_on);
			img_dian3.setBackgroundResource(R.drawable.top_check);
		}
		if (position == 2) {
			mControl.setText("进入");
			img_dian1.setBackgroundResource(R.drawable.top_check);
			img_dian2.setBackgroundResource(R.drawable.top_check);
			img_dian3.setBackgroundResource(R.drawable.top_check_on);
		}
	}

	@Override
	public void onClick(View v) {
		// Reads the target page from the view's Integer tag, records it, then scrolls the layout
		// to that page.
		int pos = (Integer) v.getTag();
		setCurPoint(pos);
		mScrollLayout.snapToScreen(pos);
	}

}
