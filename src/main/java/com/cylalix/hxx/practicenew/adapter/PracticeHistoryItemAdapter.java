/*
 * Lists past practice records, one row per PracticeHistoryListBean. Each row shows the practice
 * kind with its title, and a subject line with the total and correct counts. Tapping a row opens
 * PracticeDoActivity in analysis mode for that record's id.
 */
package com.cylalix.hxx.practicenew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.practicenew.PracticeDoActivity;
import com.cylalix.hxx.practicenew.bean.PracticeHistoryBean.PracticeHistoryListBean;
import com.cylalix.hxx.practicenew.bean.PracticeUrlParam;

import java.util.List;

/**
 * 历史练习纪录
 *
 */
public class PracticeHistoryItemAdapter extends BaseAdapter {
	/**
	 * Must not be null, since getCount calls size() on it directly.
	 */
	Context context;
	List<PracticeHistoryListBean> list;

	public PracticeHistoryItemAdapter(Context context, List<PracticeHistoryListBean> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PracticeHistoryListBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are found once per inflated row and kept in the tag; recycled rows take them back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.practice_history_listview_item_item, null);
			holder.title_name = (TextView) convertView.findViewById(R.id.title_name);
			holder.subject_name = (TextView) convertView.findViewById(R.id.subject_name);
			holder.main = (LinearLayout) convertView.findViewById(R.id.main);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PracticeHistoryListBean bean = getItem(position);

		// Source codes "3" and "5" choose the label prefix. For any other code the title view is
		// not written and keeps whatever text the recycled row last showed.
		if ("3".equals(bean.getSource_code()))// 同步练习
		{
			holder.title_name.setText("同步练习 (" + bean.getTitle_name() + ")");
		} else if ("5".equals(getItem(position).getSource_code())) {
			holder.title_name.setText("智能练习 (" + bean.getTitle_name() + ")");
		}

		// For example, subject name X with all_count 10 and right_count 7 gives "X 共10题 做对7题".
		holder.subject_name.setText(bean.getSubject_name() + " 共" + bean.getAll_count() + "题" + " 做对"
				+ bean.getRight_count() + "题");

		// bean is final, so the click reads this row's record. Counts, title and id are passed as
		// strings; right_count 7 becomes "7".
		holder.main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PracticeUrlParam mPracticeUrlParam = new PracticeUrlParam();
				mPracticeUrlParam.flag = PracticeUrlParam.ANALYSIS_FLAG;
				mPracticeUrlParam.right_count = bean.getRight_count() + "";
				mPracticeUrlParam.all_count = bean.getAll_count() + "";
				mPracticeUrlParam.title_name = bean.getTitle_name() + "";
				mPracticeUrlParam.id = bean.getId() + "";
				PracticeDoActivity.enterIn(context, mPracticeUrlParam);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView title_name;
		TextView subject_name;
		LinearLayout main;
	}

}
