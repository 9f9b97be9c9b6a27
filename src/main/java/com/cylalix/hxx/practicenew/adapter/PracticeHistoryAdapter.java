/*
 * Feeds a list with one row per PracticeHistoryBean. Each row puts time1 and time2 in two text
 * views and hands the bean's data list to a nested MyListView through a fresh
 * PracticeHistoryItemAdapter. Row views are recycled, with a ViewHolder kept as the view's tag.
 */
package com.cylalix.hxx.practicenew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.practicenew.bean.PracticeHistoryBean;
import com.cylalix.hxx.view.MyListView;

import java.util.List;

/**
 * 练习历史: 每行一天 (日、月), 当天的记录列在行内的列表里
 */
public class PracticeHistoryAdapter extends BaseAdapter {
	Context context;
	List<PracticeHistoryBean> list;

	public PracticeHistoryAdapter(Context context, List<PracticeHistoryBean> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// list must not be null; an empty list gives zero rows.
		return list.size();
	}

	@Override
	public PracticeHistoryBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the layout params on the XML root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.practice_history_listview_item, null);
			holder.time1 = (TextView) convertView.findViewById(R.id.time1);
			holder.time2 = (TextView) convertView.findViewById(R.id.time2);
			holder.item_listview = (MyListView) convertView.findViewById(R.id.item_listview);
			convertView.setTag(holder);
		} else {
			// A reused row already holds its ViewHolder, so the findViewById lookups run only once
			// per row view.
			holder = (ViewHolder) convertView.getTag();
		}

		PracticeHistoryBean bean = getItem(position);
		holder.time1.setText(bean.getTime1());
		holder.time2.setText(bean.getTime2());
		// A new inner adapter is built on every bind, because a recycled row may have shown
		// another day's records.
		holder.item_listview.setAdapter(new PracticeHistoryItemAdapter(context, bean.getData()));
		return convertView;
	}

	class ViewHolder {
		TextView time1;
		TextView time2;
		MyListView item_listview;
	}

}
