/*
 * Shows the answer sheet for a practice set: the answer list and title come in as extras on the
 * starting Intent, and a grid shows each answer through ExerciseResultAdapter. Tapping a cell
 * returns that cell's position as "INDEXPAGE" with result code 0 and closes the screen, and the
 * back button closes it without a result Intent.
 */
package com.cylalix.hxx.practice;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.practice.adapter.ExerciseResultAdapter;
import com.cylalix.hxx.practice.bean.PracticeResultBean;
import com.cylalix.hxx.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PracticePreResolveActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.btn_common)
	private ImageButton mBack;

	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;

	@ViewInject(R.id.back_btn)
	private ImageButton mNews;

	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;

	@ViewInject(R.id.testing_types)
	private TextView testing_types;
	@ViewInject(R.id.submit)
	private Button submitbtn;
	@ViewInject(R.id.answer_gridview)
	private MyGridView mMyGridView;
	@ViewInject(R.id.answer_tip_layout)
	private LinearLayout answer_tip_layout;
	@ViewInject(R.id.result_tip_layout)
	private LinearLayout result_tip_layout;

	private String testing_title_content;

	private View status_view, navigation_view;

	/**
	 * Replaced in onCreate by the "ANSWERLIST" extra before the adapter is built.
	 */
	private List<PracticeResultBean> answerlist = new ArrayList<PracticeResultBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.practice_preresult);

		x.view().inject(this);

		// init runs before the extras are read; it only sets up the title bar and hides the submit
		// button and answer tip in favour of the result tip.
		init();

		// The extra is expected to be a serialized List of PracticeResultBean; the unchecked cast
		// cannot check the element type.
		answerlist = (List<PracticeResultBean>) getIntent()
				.getSerializableExtra("ANSWERLIST");
		testing_title_content = getIntent().getStringExtra("TITLE");
		testing_types.setText(testing_title_content);

		// Runs after answerlist is assigned, so the adapter gets the list that was passed in
		// rather than the empty initial one.
		getResultInfo();

	}

	/**
	 * 初始化资源
	 */
	private void init() {

		setTintResource(R.drawable.bg_top);

		// The spacer views are sized to the status and navigation bar heights only on KitKat and
		// later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			navigation_view = (View) findViewById(R.id.navigation_view);
			status_view = (View) findViewById(R.id.status_view);

			// 获取到顶部内容状态的高度后 给该控件设置相应的高度
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, navigationheight));

		}

		mBack.setImageResource(R.drawable.ic_back);
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
		mTitle.setText("答题详情");
		mBack.setOnClickListener(this);

		submitbtn.setVisibility(View.GONE);
		answer_tip_layout.setVisibility(View.GONE);
		result_tip_layout.setVisibility(View.VISIBLE);
	}

	private void getResultInfo() {

		ExerciseResultAdapter mExerciseResultAdapter = new ExerciseResultAdapter(
				this, answerlist, 3);
		mMyGridView.setAdapter(mExerciseResultAdapter);
		mMyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				// Position is the zero-based index of the tapped cell in the grid.
				intent.putExtra("INDEXPAGE", position);
				// The result reaches the caller only if this screen was started for a result;
				// finish right after this call delivers it.
				setResult(0, intent);

				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_common:
			// Back closes the screen without calling setResult, so no INDEXPAGE extra is returned.
			finish();
			break;

		default:
			break;
		}
	}

}
