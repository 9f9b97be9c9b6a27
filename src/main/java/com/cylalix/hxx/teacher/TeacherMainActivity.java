/*
 * Screen with a title bar reading 示例课堂. It injects its views with xUtils and tints the top bar,
 * and on KitKat and later it sizes the status and navigation spacer views. It then hides the
 * search and news buttons and makes the back button close the screen.
 */
package com.cylalix.hxx.teacher;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TeacherMainActivity extends BaseActivity {
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;
	@ViewInject(R.id.back_btn)
	private ImageButton mNews;
	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;
	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;
	private View navigation_view;
	private View status_view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.build_teacher_layout);
		// Injection has to follow setContentView so the @ViewInject ids resolve against the
		// inflated layout; until then the annotated fields are null.
		x.view().inject(this);
		init();
	}

	private void init() {
		setTintResource(R.drawable.bg_top);
		// On API 19 and later the two spacer views get explicit heights equal to the status bar
		// and navigation bar heights; on older versions they keep their layout heights.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			// The spacers' parents are expected to be LinearLayouts, since
			// LinearLayout.LayoutParams are set on them.
			status_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,navigationheight));
			
		}
		mBack.setImageResource(R.drawable.ic_back);
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
		mTitle.setText("示例课堂");
		// Tapping back finishes this activity, which returns to whatever was beneath it in the
		// task.
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
