/*
 * Shows a read-only summary of one stage test task that arrives as the "tasksBean" extra of the
 * launching intent, in a window with no system title. onCreate must request the no-title feature
 * before super.onCreate and setContentView, then inject the annotated views before initView reads
 * them. initView sizes the status and navigation spacer views, fills the header and task fields,
 * and wires the left button to close the screen.
 */
package com.cylalix.hxx.task;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.fragment.bean.TasksBean;
import com.cylalix.hxx.utils.StringUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class StageTestActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.left_btn)
	private ImageView left_btn;
	@ViewInject(R.id.right_btn)
	private ImageView right_btn;
	@ViewInject(R.id.title)
	private TextView  title;
	//科目
	@ViewInject(R.id.subjectName)
	private TextView subjectName;
	//任务名称
	@ViewInject(R.id.taskName)
	private TextView taskName;
	//老师名称
	@ViewInject(R.id.teacherName)
	private TextView teacherName;
	//日期
	@ViewInject(R.id.date)
	private TextView date;
	private View navigation_view;
	private View status_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this call must stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stage_test);
		// Injection needs the inflated layout, so it follows setContentView; the annotated fields
		// are null before this call.
		x.view().inject(this);
		initView();
	}
	private void initView() {
		setTintResource(R.drawable.bg_top);
		// On API 19 and later the two spacer views are resized to the heights reported by the
		// BaseActivity helpers, so the content starts below the status bar area and above the
		// navigation bar area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			navigation_view= (View) findViewById(R.id.navigation_view);
			status_view = (View) findViewById(R.id.status_view);
			int statusheight=getStatusHeight(this);
			int navigationheight=getNavigationHeight(this);
			LayoutParams status_params = new LayoutParams(LayoutParams.MATCH_PARENT, statusheight);
			status_view.setLayoutParams(status_params);
			LayoutParams navigation_params = new LayoutParams(LayoutParams.MATCH_PARENT, navigationheight);
			navigation_view.setLayoutParams(navigation_params);
		}
		title.setText("阶段测验");
		left_btn.setOnClickListener(this);
		right_btn.setVisibility(View.GONE);

		// The extra must be present, since every getter below is called on it without a null
		// check; a field that is null or empty is skipped and keeps the layout's default text.
		TasksBean tasksBean = (TasksBean) getIntent().getSerializableExtra("tasksBean");
		if(!StringUtil.isNullOrEmpty(tasksBean.getSubject_name())){
			// Only the first character of the trimmed subject name is shown, for example " 数学"
			// becomes "数".
			subjectName.setText(tasksBean.getSubject_name().trim().substring(0, 1));
		}
		if(!StringUtil.isNullOrEmpty(tasksBean.getTask_name())){
			taskName.setText(tasksBean.getTask_name());
		}
		if(!StringUtil.isNullOrEmpty(tasksBean.getTeacher_name())){
			// The teacher suffix is appended, so a name X is shown as "X老师".
			teacherName.setText(tasksBean.getTeacher_name() + "老师" );
		}
		if(!StringUtil.isNullOrEmpty(tasksBean.getRel_time())){
			date.setText(tasksBean.getRel_time());
		}

	}
	

	@Override
	public void onClick(View v) {
		// Only left_btn registers this listener; the right button is hidden above.
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
	}
}
