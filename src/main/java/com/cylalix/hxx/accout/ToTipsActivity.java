/*
 * Shows a fixed page titled for opening the platform, with the right title-bar button hidden and
 * the left one closing the screen; on KitKat and later it sizes the status and navigation spacer
 * views from BaseActivity's bar heights.
 */
package com.cylalix.hxx.accout;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 
 * 开通平台
 *
 */
public class ToTipsActivity extends BaseActivity implements View.OnClickListener {
	

	@ViewInject(R.id.left_btn)
	private ImageView left_button;
	@ViewInject(R.id.right_btn)
	private ImageView right_button;
	@ViewInject(R.id.title)	
	private TextView title;
	
	private View navigation_view,status_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.totips);
		// xUtils fills the @ViewInject fields only after the layout is inflated, so initView()
		// must come after this call.
		x.view().inject(this);
		initView();
	}
	private void initView() {
		title.setText("开通慧学平台");
		right_button.setVisibility(View.GONE);
		left_button.setOnClickListener(this);
		setTintResource(R.drawable.bg_top);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			 navigation_view=findViewById(R.id.navigation_view);
			 status_view=findViewById(R.id.status_view);
			int statusheight=getStatusHeight(ToTipsActivity.this);
			int navigationheight=getNavigationHeight(ToTipsActivity.this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}		
	}
	
	/**
	 * Only left_btn is handled; the hidden right button and any other view fall to the default
	 * branch and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
