/*
 * Placeholder "under construction" screen with a title bar whose left button finishes the activity
 * and whose right button is hidden. On API 19 and above, the status and navigation spacer views
 * are resized to the heights returned by getStatusHeight and getNavigationHeight.
 */
package com.cylalix.hxx.fragment;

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
 * 建设中，敬请期待！
 *
 */
public class ConstructionActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.left_btn)
	private ImageView left_btn;
	@ViewInject(R.id.right_btn)
	private ImageView right_btn;
	@ViewInject(R.id.title)
	private TextView title;

	private View navigation_view;
	private View status_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.construction);
		x.view().inject(this);

		initView();

	}

	private void initView() {
		setTintResource(R.drawable.bg_top);
		// Spacer heights are set only on SDK 19 and later; on older versions they keep the sizes
		// defined in the layout.
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}

		right_btn.setVisibility(View.GONE);
		left_btn.setOnClickListener(this);
		title.setText("建设中");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}
}
