/*
 * Shows each AccountInformationBean's subject name in a grid cell and colors it by its select
 * flag, color_ff6d3e when selected and color_757575 otherwise. Cells are reused without a holder,
 * so the text view is looked up on every bind.
 */
package com.cylalix.hxx.practicenew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.more.bean.AccountInformationBean;

import java.util.List;

/**
 * 练习历史的学科筛选, 选中的学科高亮
 */
public class SelectSubjectAdapter extends BaseAdapter {
	Context context;
	List<AccountInformationBean> list;

	public SelectSubjectAdapter(Context context, List<AccountInformationBean> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AccountInformationBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Null parent on inflate, so the XML root's layout params are dropped.
			convertView = LayoutInflater.from(context).inflate(R.layout.subject_gridview_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.gridview_item);
		AccountInformationBean bean = getItem(position);
		name.setText(bean.getSubjectName());
		// 网格的点击由 GridView 的 OnItemClickListener 处理
		name.setClickable(false);
		// Both branches set a color; this matters because a recycled cell still carries the last
		// color it was given.
		if (bean.isSelect()) {
			// Resources.getColor(int) is deprecated from API 23 but still returns the color.
			name.setTextColor(context.getResources().getColor(R.color.color_ff6d3e));
		} else {
			name.setTextColor(context.getResources().getColor(R.color.color_757575));
		}
		return convertView;
	}

}
