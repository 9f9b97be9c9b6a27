/*
 * Pause screen whose return button finishes the activity, dropping back to the screen beneath it.
 * ll_main is stretched to fill its FrameLayout parent in both directions.
 */
package com.cylalix.hxx.exam;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;

public class PauseActivity extends BaseActivity {
	private Button returnExam;
	private LinearLayout ll_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pause);
		
		//返回考试按钮监听器
		returnExam = (Button) findViewById(R.id.returnExam);
		returnExam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PauseActivity.this.finish();//关闭当前activty
			}
		});
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		// Both dimensions are MATCH_PARENT, so the panel covers the whole parent regardless of the
		// sizes set in the layout XML.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		ll_main.setLayoutParams(params);
	}

}
