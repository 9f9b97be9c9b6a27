/*
 * Shows a fixed error screen: the title reads an error text, the right toolbar button is hidden,
 * and the left button closes the activity. onCreate removes the title bar, sets the layout and
 * lets xUtils inject the annotated views before initView reads them. On KitKat and later, two
 * spacer views are sized to the status and navigation bar heights returned by the BaseActivity
 * helpers.
 */
package com.cylalix.hxx;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 错误提示页面
 *
 */
public class ErrorActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.right_btn)
	private ImageView right_button;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.left_btn)
	private ImageView left_button;
    private View navigation_view;

    private View status_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature only takes effect before content is set, so it has to come ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.totips);
		// Fills the @ViewInject fields; if initView ran before this, title and both buttons would
		// still be null.
		x.view().inject(this);
		initView();
	}

	private void initView()  {
		title.setText("出错了");
		right_button.setVisibility(View.GONE);
		left_button.setOnClickListener(this);
		setTintResource(R.drawable.bg_top);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			navigation_view =  findViewById(R.id.navigation_view);
			status_view=  findViewById(R.id.status_view);
			int  statusheight =getStatusHeight(this);
			int navigationheight =getNavigationHeight(this);
			LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusheight);
			status_view.setLayoutParams(l1);

			LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight);
			navigation_view.setLayoutParams(l2);
		}
	}
	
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
