/*
 * Binds a list of course reviews to rows that show the reviewer name, time, review text and
 * avatar. Rows are inflated once and then reused through a ViewHolder stored in the view tag. The
 * avatar is loaded asynchronously from its URL, or set to the error drawable when the URL is
 * blank.
 */
package com.cylalix.hxx.find.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.find.bean.CourseReviewBean;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class CourseReviewListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The empty list is replaced by the constructor argument, so the caller's list object is held
	 * directly and must not be null; later changes to it show after notifyDataSetChanged.
	 */
	List<CourseReviewBean> mCourseReviewBean = new ArrayList<CourseReviewBean>();

	public CourseReviewListAdapter(Context context,
			List<CourseReviewBean> mCourseReview) {
		super();
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.mCourseReviewBean = mCourseReview;
	}

	@Override
	public int getCount() {
		return mCourseReviewBean.size();
	}

	@Override
	public CourseReviewBean getItem(int position) {
		return mCourseReviewBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so views are looked up once and
		// cached in the tag; recycled rows reuse that holder.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.course_review_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mReview_name = (TextView) convertView.findViewById(R.id.review_name);
			viewHolder.mReview_time = (TextView) convertView.findViewById(R.id.review_time);
			viewHolder.mReview_content = (TextView) convertView.findViewById(R.id.review_content);
			viewHolder.mReview_img = (WebImageView) convertView.findViewById(R.id.review_img);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.mReview_name.setText(mCourseReviewBean.get(position).getName());
		viewHolder.mReview_time.setText(mCourseReviewBean.get(position).getReview_time());
		viewHolder.mReview_content.setText(mCourseReviewBean.get(position).getReview_content());
		String url = mCourseReviewBean.get(position).getUsericon();
		// Every bind sets an image on both branches, so a recycled row never keeps the previous
		// reviewer's avatar.
		if(StringUtil.isNullOrEmpty(url)){
			viewHolder.mReview_img.setImageResource(R.drawable.error);
		}else{
			viewHolder.mReview_img.setURLAsync(url,R.drawable.error);
		}
		return convertView;
	}
	public static class ViewHolder {
		public TextView mReview_name;
		public TextView mReview_time;
		public TextView mReview_content;
		public WebImageView mReview_img;
		
	}
}
