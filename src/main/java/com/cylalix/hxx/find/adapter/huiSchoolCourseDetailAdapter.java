/*
 * Shows a course outline as an expandable list: each group is a chapter bean and its children are
 * the lesson beans returned by getChild(). A child row shows a play icon whose image depends on
 * whether that lesson is playing. The purchase flag passed at construction decides the rest.
 * Bought courses show a download icon that starts a download of the lesson video, using the course
 * image as its icon, while unbought ones show a try-watch label or a lock for each lesson.
 */
package com.cylalix.hxx.find.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.R;
import com.cylalix.hxx.find.bean.CourseDetailChildBean;
import com.cylalix.hxx.find.bean.CourseDetailParentBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.whtydown.DownloadBean;
import com.cylalix.whtydown.DownloadUtils;

import java.util.List;

public class huiSchoolCourseDetailAdapter extends BaseExpandableListAdapter{
	private List<CourseDetailParentBean> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	private String mVideoImgUrl;
	private String mPurchase;

	public huiSchoolCourseDetailAdapter(Context context,
			List<CourseDetailParentBean> mList,String VideoImgUrl,String Purchase) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mList = mList;
		this.mVideoImgUrl = VideoImgUrl;
		this.mPurchase = Purchase; 
	}

	/**
	 * A group whose child list is null yields null here, and getChildrenCount reports 0 children
	 * for it.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		List<CourseDetailChildBean> items = ((CourseDetailParentBean) this.mList
				.get(groupPosition)).getChild();
		if (items != null) {
			return items.get(childPosition);
		} else {
			return null;
		}
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final CourseDetailChildBean item = (CourseDetailChildBean) getChild(groupPosition, childPosition);
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.huischool_course_child_item, null);
			viewHolder.mName = (TextView) convertView.findViewById(R.id.directory_name);
			viewHolder.mTryTxt = (TextView) convertView.findViewById(R.id.try_txt);
			viewHolder.mChildPlayIcon = (ImageView) convertView.findViewById(R.id.play_icon);
			viewHolder.mDown_icon = (ImageView) convertView.findViewById(R.id.down_icon);
			viewHolder.mLock_icon = (ImageView) convertView.findViewById(R.id.lock_icon);
			convertView.setTag(viewHolder);
		} 
		
		// The holder is read from the tag for both new and recycled rows, and the view references
		// are looked up again on every bind.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.mName = (TextView) convertView.findViewById(R.id.directory_name);
		viewHolder.mTryTxt = (TextView) convertView.findViewById(R.id.try_txt);
		viewHolder.mChildPlayIcon = (ImageView) convertView.findViewById(R.id.play_icon);
		viewHolder.mLock_icon = (ImageView) convertView.findViewById(R.id.lock_icon);
		// play_o marks the lesson currently playing; every other lesson gets play_gray.
		if(item.isIs_playing()){
			viewHolder.mChildPlayIcon.setBackground(mContext.getResources().getDrawable(R.drawable.play_o));
		}else{
			viewHolder.mChildPlayIcon.setBackground(mContext.getResources().getDrawable(R.drawable.play_gray));
		}
		viewHolder.mDown_icon = (ImageView) convertView.findViewById(R.id.down_icon);
		String name = item.getDirectory_name();
		viewHolder.mName.setText(name);
		// When mPurchase is "1", the download icon is shown and the try label and lock are hidden
		// for every lesson.
		if("1".equals(mPurchase)){//1 已购买
			viewHolder.mDown_icon.setVisibility(View.VISIBLE);
			viewHolder.mTryTxt.setVisibility(View.GONE);
			viewHolder.mLock_icon.setVisibility(View.GONE);
		}else{
			viewHolder.mDown_icon.setVisibility(View.GONE);
			// Not bought: is_try "1" shows the try label; any other value, including null, shows
			// the lock instead.
			if("1".equals(item.getIs_try())){ //1可试看
				viewHolder.mTryTxt.setVisibility(View.VISIBLE);
				viewHolder.mLock_icon.setVisibility(View.GONE);
			}else{
				viewHolder.mTryTxt.setVisibility(View.GONE);
				viewHolder.mLock_icon.setVisibility(View.VISIBLE);
			}
		}
		// Reattached on each bind so that it captures this row's item; the download takes the
		// lesson's video path, the lesson name and the course image URL.
		viewHolder.mDown_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String url= item.getVideo_path();
				LogUtils.d("hxx","----视频地址----"+url);
				DownloadBean bean = new DownloadBean();
				bean.setDownloadUrl(url);
				bean.setName(item.getDirectory_name());
				bean.setIcon(mVideoImgUrl);
				DownloadUtils.downloadApk(mContext, bean);
				Toast.makeText(mContext, "开始下载", Toast.LENGTH_LONG).show();
			}
		});
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		List<CourseDetailChildBean> items = ((CourseDetailParentBean) this.mList
				.get(groupPosition)).getChild();
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}

	public Object getGroup(int groupPosition) {
		return this.mList.get(groupPosition);
	}

	/**
	 * A null group list reports zero groups rather than throwing.
	 */
	public int getGroupCount() {
		if (this.mList != null) {
			return this.mList.size();
		} else {
			return 0;
		}
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group rows are inflated fresh on every call and convertView is not reused.
		View view = mInflater.inflate(R.layout.huischool_course_parent_item, null);
		TextView parent_name_textview = (TextView)view.findViewById(R.id.parent_name);
		parent_name_textview.setText(((CourseDetailParentBean) this.mList.get(groupPosition)).getDirectory_name());
		return view;
	}

	/**
	 * Reports stable ids even though ids are simply the group and child positions.
	 */
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Every lesson row is selectable, so child clicks reach the list's child click listener.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	class ViewHolder {
		private TextView mName;// 课程名称
		private TextView mTryTxt;//可试看
		private ImageView mChildPlayIcon;
		private ImageView mLock_icon;
		private ImageView mDown_icon;
	}
}
