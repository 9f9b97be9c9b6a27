/*
 * Binds a list of CoursesBean to rows showing the course name, progress as lessons learned over
 * total lessons, and the number of learners. Rows are reused through a ViewHolder kept in each
 * view's tag.
 */
package com.cylalix.hxx.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.fragment.bean.CoursesBean;

import java.util.List;

/**
 * 首页在学课程列表：课程名、学习进度、在学人数
 */
public class CoursesAdapter extends BaseAdapter {

	List<CoursesBean> list;
	Context context;

	public CoursesAdapter(List<CoursesBean> list, Context context) {

		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public CoursesBean getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int arg0) {

		// The row id is simply its position.
		return arg0;
	}

	@Override
	public View getView(int pos, View arg1, ViewGroup arg2) {

		ViewHolder holder = null;
		// A row is inflated and its views cached in a holder only when no recycled view is passed
		// in. Otherwise the holder comes back from the tag, so findViewById is not repeated for
		// every row.
		if (arg1 == null) {
			holder = new ViewHolder();
			arg1 = LayoutInflater.from(context).inflate(
					R.layout.index_course_item, null);
			holder.course_name = (TextView) arg1.findViewById(R.id.course_name);
			holder.course_schedule = (TextView) arg1.findViewById(R.id.course_schedule);
			holder.purchase_number = (TextView) arg1.findViewById(R.id.purchase_number);
			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}
		holder.course_name.setText(getItem(pos).getCourse_name());
		// For example, schedule "3" and video_count "10" show as 已学习3/10课. Both are strings and
		// are joined as they are.
		holder.course_schedule.setText("已学习" + getItem(pos).getSchedule() + "/" + getItem(pos).getVideo_count() + "课");
		holder.purchase_number.setText(getItem(pos).getPurchase_number() + "人在学");

		return arg1;
	}

	class ViewHolder {
		TextView course_name, course_schedule, purchase_number;
	}
}
