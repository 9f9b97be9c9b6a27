/*
 * Feeds a ListView with the names of students who joined a guidance that needs no answer. It
 * reuses the answer-row layout with everything except the name hidden.
 */
package com.cylalix.hxx.work.guidance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.work.guidance.bean.NewWorkGuidanceStudentBean;

import java.util.List;

/**
 * 不需作答的导学: 已参与的学生名单
 */
public class GuidanceDetailsAdapter extends BaseAdapter {

	List<NewWorkGuidanceStudentBean> list;
	Context context;

	public GuidanceDetailsAdapter(List<NewWorkGuidanceStudentBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NewWorkGuidanceStudentBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		if (view == null) {
			// Inflating with a null parent drops the root layout params declared in the XML.
			view = LayoutInflater.from(context).inflate(R.layout.guidance_details_list_workitem, null);
			// These parts are hidden only when a row is first inflated. A recycled row keeps them
			// hidden, so each call sets only the name.
			view.findViewById(R.id.time).setVisibility(View.GONE);
			view.findViewById(R.id.content).setVisibility(View.GONE);
			view.findViewById(R.id.handinwork_listview).setVisibility(View.GONE);
			view.findViewById(R.id.ll_praise).setVisibility(View.GONE);
			view.findViewById(R.id.continueAddAnswer).setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.username)).setText(getItem(pos).getStudentName());
		return view;
	}
}
