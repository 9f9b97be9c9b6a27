/*
 * Binds course entries to rows with a title, a status line, a second counter and a cover image, in
 * one of two display modes chosen by the type passed at construction. Type 1 shows the lesson
 * count and the learner count. Type 2 shows study progress derived from is_finish and schedule and
 * hides the learner count. Rows are reused through a ViewHolder stored in the view tag.
 */
package com.cylalix.hxx.find.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.find.bean.CourseBean;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class HuiSchoolCoursesListAdapter extends BaseAdapter {
		/**
		 * Expected to be 1 or 2; any other value binds only the title and cover image and leaves
		 * the counter texts as the inflated or recycled row had them.
		 */
		private int mType;
		List<CourseBean> mCourseBeanList = new ArrayList<CourseBean>();
		private LayoutInflater mInflater;
		private Context mContext;

		public HuiSchoolCoursesListAdapter(Context context,
				List<CourseBean> courseBeanList,int type) {
			super();
			mContext = context;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			this.mCourseBeanList = courseBeanList;
			mType = type;
		}
		@Override
		public int getCount() {
			return mCourseBeanList.size();
		}

		@Override
		public CourseBean getItem(int position) {
			return mCourseBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.huischool_courselist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mCourse_name = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.mVideo_count = (TextView) convertView.findViewById(R.id.tv_video_count);
				viewHolder.mPurchase_number = (TextView) convertView.findViewById(R.id.tv_purchase_number);	
				viewHolder.mVideoBg = (WebImageView) convertView.findViewById(R.id.wiv_video_bg);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			viewHolder.mCourse_name.setText(mCourseBeanList.get(position).getCourse_name());
			// For example, video_count "12" and purchase_number "30" show "12课时" and "30人在学".
			if(mType == 1){
				viewHolder.mVideo_count.setText(mCourseBeanList.get(position).getVideo_count()+"课时");
				viewHolder.mPurchase_number.setText(mCourseBeanList.get(position).getPurchase_number()+"人在学");
			}else if(mType == 2){
				String is_finish = mCourseBeanList.get(position).getIs_finish();
				String schedule = mCourseBeanList.get(position).getSchedule();
				// is_finish "1" shows the ended label; "0" with schedule "0" shows not started;
				// otherwise schedule "3" with video_count "10" gives "已学习3/10课". Any other
				// is_finish value leaves the text unchanged.
				if("1".equals(is_finish)){
					viewHolder.mVideo_count.setText("已结束");
				}else if("0".equals(is_finish)){
					if("0".equals(schedule)){
						viewHolder.mVideo_count.setText("未开始学习");
					}else{
						viewHolder.mVideo_count.setText("已学习"+schedule+"/"+mCourseBeanList.get(position).getVideo_count()+"课");
					}
				}
				// Hidden on every type 2 bind and never made visible again, which holds because
				// the type is fixed for the adapter's lifetime.
				viewHolder.mPurchase_number.setVisibility(View.GONE);
			}
			
			String url = mCourseBeanList.get(position).getImg_path();
			// A null or empty path gets the error drawable directly; otherwise the cover loads
			// asynchronously, with the error drawable as its fallback.
			if(StringUtil.isNullOrEmpty(url)){
				viewHolder.mVideoBg.setImageResource(R.drawable.error);
			}else{
				viewHolder.mVideoBg.setURLAsync(url,R.drawable.error);
			}
			return convertView;
		}
		
		public static class ViewHolder {
			public TextView mCourse_name;
			public TextView mVideo_count;
			public TextView mPurchase_number;
			public WebImageView mVideoBg;
		}
	}
