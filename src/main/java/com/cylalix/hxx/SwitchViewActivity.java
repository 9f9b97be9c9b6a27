/*
 * Guide pager whose MyScrollLayout holds the pages and reports the current page index through
 * OnViewChange. That callback redraws three dot indicators and records the index in mCurSel.
 * Tapping a view whose tag holds an Integer page index snaps the layout to that page, and the skip
 * area finishes the activity. init must run after setContentView so the child count reflects the
 * inflated pages.
 */
package com.cylalix.hxx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.view.MyScrollLayout;
import com.cylalix.hxx.view.OnViewChangeListener;

@SuppressWarnings("deprecation")
public class SwitchViewActivity extends BaseActivity implements
		OnViewChangeListener, View.OnClickListener {
	private MyScrollLayout mScrollLayout;
	private ImageView img_dian1, img_dian2, img_dian3;

	private int mViewCount;
	private int mCurSel;

	private SharedPreferences sp;

	private TextView mControl;

	private LinearLayout clickBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scrollviewswitch);
		if (getActionBar() != null) 
			getActionBar().hide();// 隐藏Actionbar
		sp = getSharedPreferences("my.switchview",
				Context.MODE_PRIVATE);
		sp.getInt("my.first", 0);
		SwitchViewActivity.getAppVersionName(this);

		mControl = (TextView) findViewById(R.id.tv_control);
		mControl.setText("跳过");

		img_dian1 = (ImageView) findViewById(R.id.img_dian1);
		img_dian2 = (ImageView) findViewById(R.id.img_dian2);
		img_dian3 = (ImageView) findViewById(R.id.img_dian3);
		// The initial dot state marks page 0 as current, matching the mCurSel = 0 that init sets.
		img_dian1.setBackgroundResource(R.drawable.top_check_on);
		img_dian2.setBackgroundResource(R.drawable.top_check);
		img_dian3.setBackgroundResource(R.drawable.top_check);
		clickBtn = (LinearLayout) findViewById(R.id.llayout);
		clickBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		init();
	}

	private void gotoSplash() {

		Intent it = new Intent();
		it.setClass(SwitchViewActivity.this, SplashActivity.class);
		startActivity(it);
		this.finish();
	}

	private void init() {
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		// Bounds the valid indices: with three pages, setCurPoint accepts 0 to 2.
		mViewCount = mScrollLayout.getChildCount();
		mCurSel = 0;
		mScrollLayout.SetOnViewChangeListener(this);
	}

	private void setCurPoint(int index) {
		// Ignores out-of-range indices and the page already current; for example, with mViewCount
		// 3 an index of 3 or -1 leaves mCurSel unchanged.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index)
			return;
		mCurSel = index;
	}

	@Override
	public void OnViewChange(int view) {
		changeDian(view);

		setCurPoint(view);
	}

	/**
	 * Handles only positions 0, 1 and 2, so any other index leaves the dots as they were; the
	 * label text is the same on every page.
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
			mControl.setText("跳过");
			img_dian1.setBackgroundResource(R.drawable.top_check);
			img_dian2.setBackgroundResource(R.drawable.top_check);
			img_dian3.setBackgroundResource(R.drawable.top_check_on);
		}
		return;
	}

	@Override
	public void onClick(View v) {
		// Precondition: the clicked view carries its page index as an Integer tag; unboxing a null
		// tag throws.
		int pos = (Integer) v.getTag();
		setCurPoint(pos);
		// mCurSel is already set to pos before the scroll starts, so it matches the target page.
		mScrollLayout.snapToScreen(pos);
	}
	/**
	 * Returns the package's versionCode, or 0 when the package lookup throws; the exception is
	 * logged and not rethrown.
	 */
	public static int getAppVersionName(Context context) { 
        int versionName = 0; 
        try { 
                PackageManager pm = context.getPackageManager(); 
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0); 
                versionName = pi.versionCode; 
        } catch (Exception e) { 
                Log.e("VersionInfo", "Exception", e); 
        } 
        return versionName; 
    } 
}
