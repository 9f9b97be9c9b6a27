/*
 * Lists exam packages, each row showing the package name over a nested MyListView of that
 * package's subject papers, which is fed by the inner ItemAdapter. Tapping the package title opens
 * NameTicketDetailsActivity with the package id and name. Tapping a subject row routes on its
 * marking_status: "1" opens SingleTestDetailsActivity, "2" opens MarkExamPapersMainActivity in
 * exam status "2", and any other value does nothing. Each ItemAdapter keeps its package's outer
 * position so its click handler can read the package id from the outer list.
 */
package com.cylalix.hxx.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.exam.SingleTestDetailsActivity;
import com.cylalix.hxx.markexampapers.MarkExamPapersMainActivity;
import com.cylalix.hxx.more.NameTicketDetailsActivity;
import com.cylalix.hxx.more.bean.AchievementListBean;
import com.cylalix.hxx.more.bean.AchievementSubjectListBean;
import com.cylalix.hxx.view.MyListView;

import java.util.List;

/**
 * 我的考卷的适配器 科目试卷列表
 *
 */
public class ExaminationAdapter extends BaseAdapter {

	/**
	 * One entry per package; the outer position stored in each ItemAdapter indexes into this list.
	 */
	List<AchievementListBean> list;
	Context context;
	public ExaminationAdapter(List<AchievementListBean> list,
			Context context) {
		this.list=list;
		this.context=context;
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
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView ep_title;
		MyListView mMyListView;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup arg2) {
		final ViewHolder holder;
		// Recycled rows carry their holder in the view tag, so findViewById runs only when a row
		// is first inflated.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.examination_item, null);
			holder.ep_title=(TextView)view.findViewById(R.id.ep_title);
			holder.mMyListView=(MyListView)view.findViewById(R.id.mMyListView);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.ep_title.setText(getItem(pos).getPackage_name());
		// A fresh inner adapter is built on every bind, because a recycled row may now show a
		// different package; userExamPaperList is read straight from the bean.
		ItemAdapter adapter=new ItemAdapter(getItem(pos).userExamPaperList,pos);
		holder.mMyListView.setAdapter(adapter);
		
		// The listener is replaced on each bind so a recycled row opens the package at the current
		// pos, not the one it showed before.
		holder.ep_title.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent resultIntent = new Intent(context, NameTicketDetailsActivity.class);
				resultIntent.putExtra("package_id",getItem(pos).getPackage_id());
				resultIntent.putExtra("package_name", getItem(pos).getPackage_name());
				context.startActivity(resultIntent);
			}
		});
		return view;
	}
	
	class ItemViewHolder {
		TextView subject_name;
		TextView state;
		ImageView dot_img;
	}
	class ItemAdapter extends BaseAdapter{

		List<AchievementSubjectListBean> aList;
		/**
		 * Index of the owning package in the outer list, not a row index within aList.
		 */
		int position;
		public ItemAdapter(List<AchievementSubjectListBean> aList,int position) {
			this.aList=aList;
			this.position=position;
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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup arg2) {
			final ItemViewHolder holder;
			if (view == null) {
				holder = new ItemViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.examination_item_item, null);
				holder.subject_name=(TextView)view.findViewById(R.id.subject_name);
				holder.state=(TextView)view.findViewById(R.id.state);
				holder.dot_img=(ImageView)view.findViewById(R.id.dot_img);
				view.setTag(holder);
			} else {
				holder = (ItemViewHolder) view.getTag();
			}

			holder.subject_name.setText(getItem(pos).getEp_subject_name());
			// Status codes: "1" shows "已暂停" with the dot, "2" shows "待批阅", and anything else,
			// including null, clears the text.
			final String  marking_status=getItem(pos).getMarking_status();
			if("1".equals(marking_status)){
				holder.state.setText("已暂停");
				// Each branch sets both the text and the dot visibility, so a recycled row never
				// keeps the state of the row it showed before.
				holder.dot_img.setVisibility(View.VISIBLE);
			}else if("2".equals(marking_status)){
				holder.state.setText("待批阅");
				holder.dot_img.setVisibility(View.GONE);
			}else{
				holder.state.setText("");
				holder.dot_img.setVisibility(View.GONE);
			}
			
			// The whole row is clickable, and the captured marking_status decides the target
			// screen.
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 单科详情 已暂停
					if("1".equals(marking_status)){
						Intent intent=new Intent(context,SingleTestDetailsActivity.class);
						// Here position is the ItemAdapter field, the outer package index, so the
						// package id comes from the outer list while ep_id comes from this inner
						// row.
						intent.putExtra("package_id", list.get(position).getPackage_id());
						intent.putExtra("ep_id",getItem(pos).getEp_id()); 
						context.startActivity(intent);
                    //进入阅卷
					}else if("2".equals(marking_status)){
						Intent intent=new Intent(context,MarkExamPapersMainActivity.class);
						// This screen takes camelCase keys "packageId" and "epId", unlike the
						// snake_case keys used for the detail screen above.
						intent.putExtra("packageId", list.get(position).getPackage_id());
						intent.putExtra("epId",getItem(pos).getEp_id());
						intent.putExtra("exam_status","2");
						context.startActivity(intent);
					}
				}
			});
			return view;
		}
		
	}
}
