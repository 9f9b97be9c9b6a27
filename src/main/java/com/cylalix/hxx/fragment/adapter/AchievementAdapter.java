/*
 * Binds a list of AchievementListBean packages to rows. Each row shows a one-character tag, the
 * package name, and a nested MyListView of that package's papers with their scores. Every bind
 * builds a fresh ItemAdapter over the package's paper list and hands it the outer row index, so a
 * tapped paper can look its parent package up in the shared list. Clicks on either level choose
 * the next screen from the package type string and the paper count, passing ids, the bean or a URL
 * as Intent extras.
 */
package com.cylalix.hxx.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.browser.BrowserActivity;
import com.cylalix.hxx.more.bean.AchievementListBean;
import com.cylalix.hxx.more.bean.AchievementSubjectListBean;
import com.cylalix.hxx.reporting.ResultsReportingActivity;
import com.cylalix.hxx.reporting.ResultsTabReportingActivity;
import com.cylalix.hxx.view.MyListView;

import java.util.List;

public class AchievementAdapter extends BaseAdapter {

	/**
	 * Shared with every ItemAdapter, which reads its parent bean from here by outer index when a
	 * row is clicked; the reference is kept as passed, not copied.
	 */
	List<AchievementListBean> list;
	Context context;

	public AchievementAdapter(List<AchievementListBean> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AchievementListBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int pos, View arg1, ViewGroup arg2) {

		ViewHolder holder = null;
		// With no recycled view, the row layout is inflated and its three views are cached in a
		// ViewHolder tag; otherwise the cached holder is reused.
		if (arg1 == null) {
			holder = new ViewHolder();
			arg1 = LayoutInflater.from(context).inflate(
					R.layout.fragment_achievement_new_item, null);
			holder.source = (TextView) arg1.findViewById(R.id.source);
			holder.ep_title = (TextView) arg1.findViewById(R.id.ep_title);
			holder.mMyListView = (MyListView) arg1.findViewById(R.id.mMyListView);
			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}

		// Type "1" shows "卷"; any other value, null included, shows "考".
		if("1".equals(list.get(pos).getType())){
			holder.source.setText("卷");
		}else{
			holder.source.setText("考");
		}
		holder.ep_title.setText(getItem(pos).getPackage_name());
		// A new ItemAdapter is made on each bind because a recycled row may have shown another
		// package; pos tells its clicks which package they belong to.
		ItemAdapter adapter = new ItemAdapter(getItem(pos)
				.getUserExamPaperList(), pos);
		holder.mMyListView.setAdapter(adapter);

		arg1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AchievementListBean alBean = list.get(pos);
				List<AchievementSubjectListBean> asList = alBean.getUserExamPaperList();
				//卷
				if("1".equals(list.get(pos).getType())){
					// For type "1", more than one paper opens the tabbed report with the whole
					// bean, exactly one opens the single report with that paper's ep_id, and an
					// empty list opens nothing.
					if(asList.size() > 1){
						Intent intent = new Intent(context, ResultsTabReportingActivity.class);
						intent.putExtra("packageId", alBean.getPackage_id());
						intent.putExtra("AchievementListBean", alBean);
						context.startActivity(intent);
					}
					if(asList.size() == 1){
						Intent intent = new Intent(context, ResultsReportingActivity.class);
						intent.putExtra("packageId", alBean.getPackage_id());//卷包ID
						intent.putExtra("ep_id", asList.get(0).getEp_id());
						context.startActivity(intent);
					}
				}
				//考
				else if("2".equals(list.get(pos).getType())){
				}
				//上传
				else if("3".equals(list.get(pos).getType())){
					 // Type "3" opens the package URL, not a paper URL, in BrowserActivity.
					 Intent intent = new Intent(context, BrowserActivity.class);
					 intent.putExtra("url",getItem(pos).getPackage_url());
					 intent.putExtra("isWap", true);
		             context.startActivity(intent);
				}
			}
		});

		return arg1;
	}

	class ViewHolder {

		TextView source;
		TextView ep_title;
		MyListView mMyListView;
	}

	/**
	 * Adapter for one package's paper sub-list; its position field is the outer row index, not a
	 * sub-row, and its sub-row clicks use it.
	 */
	class ItemAdapter extends BaseAdapter {

		List<AchievementSubjectListBean> aList;
		int position;

		public ItemAdapter(List<AchievementSubjectListBean> aList, int position) {
			super();
			this.aList = aList;
			this.position = position;
		}

		@Override
		public int getCount() {
			return aList.size();
		}

		@Override
		public AchievementSubjectListBean getItem(int position) {
			return aList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int pos, View arg1, ViewGroup arg2) {

			ItemViewHolder holder = null;
			if (arg1 == null) {
				holder = new ItemViewHolder();
				arg1 = LayoutInflater.from(context).inflate(
						R.layout.fragment_achievement_new_item_item, null);
				holder.subject_name = (TextView) arg1
						.findViewById(R.id.subject_name);
				holder.score = (TextView) arg1.findViewById(R.id.score);
				arg1.setTag(holder);
			} else {
				holder = (ItemViewHolder) arg1.getTag();
			}

			holder.subject_name.setText(getItem(pos).getEp_subject_name());
			holder.score.setText(getItem(pos).getScore());
			
			arg1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// position is the outer package index, while pos is the tapped sub-row.
					AchievementListBean alBean = list.get(position);
					//卷
					if ("1".equals(list.get(position).getType())) {
						if(aList.size() > 1){
							Intent intent = new Intent(context, ResultsTabReportingActivity.class);
							intent.putExtra("packageId", alBean.getPackage_id());
							intent.putExtra("AchievementListBean", alBean);
							// Sub-row pos opens the pager at pos - 1, floored at 0, so with three
							// papers rows 0 and 1 both open index 0 and row 2 opens index 1.
							if(pos > 0){
								intent.putExtra("PagerIndex",pos -1);
							}else{
								intent.putExtra("PagerIndex",0);
							}
							context.startActivity(intent);	
						}
						if(aList.size() == 1){
							Intent intent = new Intent(context, ResultsReportingActivity.class);
							intent.putExtra("packageId", alBean.getPackage_id());//卷包ID
							intent.putExtra("ep_id", aList.get(0).getEp_id());
							context.startActivity(intent);
						}
					}
					//考
					else if ("2".equals(list.get(position).getType())) {
						// In a type "2" package with more than one paper, sub-row 0 opens nothing;
						// every other sub-row, and the only row of a one-paper package, opens that
						// paper's ep_url.
						if(!(aList.size()>1 && pos==0)){
							Intent intent = new Intent(context, BrowserActivity.class);
							intent.putExtra("url",getItem(pos).getEp_url());
							intent.putExtra("isWap", true);
				            context.startActivity(intent);		
						}
					}
					//上传
					else if ("3".equals(list.get(position).getType())) {
						Intent intent = new Intent(context, BrowserActivity.class);
						intent.putExtra("url",getItem(pos).getEp_url());
						intent.putExtra("isWap", true);
			            context.startActivity(intent);		
					}
				}
			});
			
			
			
			return arg1;
		}
	}

	class ItemViewHolder {
		TextView subject_name, score;
	}
}
