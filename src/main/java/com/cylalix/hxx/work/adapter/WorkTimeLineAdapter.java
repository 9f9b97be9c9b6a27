/*
 * Shows work grouped by day: each row carries a date heading and a nested list of that day's work
 * items. getView chooses which of four heading TextViews to show from time1. It then builds a
 * fresh WorkListAdapter over the bean's work item list and sets it on the row's MyListView, so the
 * nested rows are rebuilt each time an outer row is bound.
 */
package com.cylalix.hxx.work.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.view.MyListView;
import com.cylalix.hxx.work.bean.WorkTimeLineBean;

import java.util.List;

public class WorkTimeLineAdapter extends BaseAdapter{
	
	List<WorkTimeLineBean> list;
	Context context;
	
	public WorkTimeLineAdapter(List<WorkTimeLineBean> list,Context context){
		this.list = list;
		this.context = context;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public WorkTimeLineBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder holder;
		if(view==null){
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.work_timeline_item, null);
			holder.show_time01 = (TextView) view.findViewById(R.id.show_time01);
			holder.show_time02 = (TextView) view.findViewById(R.id.show_time02);
			holder.show_time03 = (TextView) view.findViewById(R.id.show_time03);
			holder.show_time04 = (TextView) view.findViewById(R.id.show_time04);
			holder.mListView = (MyListView) view.findViewById(R.id.mListView);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		// "今日" (today) and "昨日" (yesterday) each get their own single heading; any other time1,
		// including null because equals is called on the literal, shows time1 and time2 together
		// in show_time03 and show_time04. Each branch sets all four visibilities, so a recycled
		// row never keeps a heading from its previous item.
		if("今日".equals(getItem(pos).getTime1())){
			holder.show_time01.setText(getItem(pos).getTime1());
			holder.show_time01.setVisibility(View.VISIBLE);
			holder.show_time02.setVisibility(View.GONE);
			holder.show_time03.setVisibility(View.GONE);
			holder.show_time04.setVisibility(View.GONE);
		}else if("昨日".equals(getItem(pos).getTime1())){
			holder.show_time02.setText(getItem(pos).getTime1());
			holder.show_time01.setVisibility(View.GONE);
			holder.show_time02.setVisibility(View.VISIBLE);
			holder.show_time03.setVisibility(View.GONE);
			holder.show_time04.setVisibility(View.GONE);
		}else{
			holder.show_time03.setText(getItem(pos).getTime1());
			holder.show_time04.setText(getItem(pos).getTime2());
			holder.show_time04.setVisibility(View.VISIBLE);
			holder.show_time03.setVisibility(View.VISIBLE);
			holder.show_time02.setVisibility(View.GONE);
			holder.show_time01.setVisibility(View.GONE);
		}
		// A new adapter is created on every bind, so the nested list always reflects the current
		// bean's work item list, at the cost of rebinding all its rows.
		WorkListAdapter adapter = new WorkListAdapter(list.get(pos).getWorkItemList(), context);
		holder.mListView.setAdapter(adapter);
		return view;
	}
	
	public class ViewHolder{
		TextView show_time01,show_time02,show_time03,show_time04;
		MyListView mListView;
	}
	
}
