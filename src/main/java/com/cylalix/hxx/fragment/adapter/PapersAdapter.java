/*
 * Binds PapersBean entries to rows of four labels. The first label is always the fixed "卷" tag,
 * and the other three join bean fields with fixed Chinese text.
 */
package com.cylalix.hxx.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.fragment.bean.PapersBean;

import java.util.List;

public class PapersAdapter extends BaseAdapter {

	List<PapersBean> list;
	Context context;

	public PapersAdapter(List<PapersBean> list, Context context) {

		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public PapersBean getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	@Override
	public View getView(int pos, View arg1, ViewGroup arg2) {
			
		ViewHolder holder = null;
		// The row is inflated, and its four TextViews are cached in a ViewHolder, only when no
		// recycled view is offered.
		if (arg1 == null) {
			holder = new ViewHolder();
			arg1 = LayoutInflater.from(context).inflate(
					R.layout.index_pagers_item, null);
			holder.tickect_type = (TextView) arg1.findViewById(R.id.tickect_type);
			holder.tickect_name = (TextView) arg1.findViewById(R.id.tickect_name);
			holder.update_time = (TextView) arg1.findViewById(R.id.update_time);
			holder.ticket_count = (TextView) arg1.findViewById(R.id.ticket_count);
			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}
		holder.tickect_type.setText("卷");
		// Each label is plain string concatenation, so a null String field prints as "null", and a
		// packages_count of 12 shows as "试卷:12套".
		holder.tickect_name.setText(getItem(pos).getSchool_name()+ "试卷精选");
		holder.update_time.setText(getItem(pos).getUpdate_time() + "更新");
		holder.ticket_count.setText("试卷:" + getItem(pos).getPackages_count() + "套");

		return arg1;
	}

	class ViewHolder {
		TextView tickect_type, tickect_name, update_time, ticket_count;
	}
}
