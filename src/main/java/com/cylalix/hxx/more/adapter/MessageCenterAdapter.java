/*
 * Lists push messages in a message center, one row per PushMessageBean, binding a recycled
 * ViewHolder in getView. A read flag of "0" shows the icon view and any other value hides it. Type
 * "0" shows the school and score sections with three HTML-colored figures. Types "1" and "2" show
 * the reminder section instead and put the package name and exam count into its two text views,
 * while rows of any other type get only the read-flag update.
 */
package com.cylalix.hxx.more.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.bean.PushMessageBean;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterAdapter extends BaseAdapter {
	private Context mContext;
	private List<PushMessageBean> data = new ArrayList<PushMessageBean>();
	private LayoutInflater mInflater;
	/**
	 * HTML templates whose *** is replaced by the figure, so the label stays plain and the number
	 * takes the font color; an exam count of "120", for example, becomes the label followed by 120
	 * in #6cd89c.
	 */
	private String source1 = "考试人数<font color='#6cd89c'>***</font>";
	private String source2 = "平均分<font color='#feae3d'>***</font>";
	private String source3 = "最高分<font color='#ff6e40'>***</font>";

	public MessageCenterAdapter(Context context, List<PushMessageBean> data) {
		this.mContext = context;
		this.data = data;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns null for every row; getView reads rows straight from data by index instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.message_center_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mIcon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			viewHolder.mScheduleReminder = (LinearLayout) convertView
					.findViewById(R.id.lly_schedule_reminder);
			viewHolder.mLlySchool = (LinearLayout) convertView
					.findViewById(R.id.lly_school);
			viewHolder.mScoreSituation = (LinearLayout) convertView
					.findViewById(R.id.lly_score_situation);
			viewHolder.mTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.mTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.mSchool = (TextView) convertView
					.findViewById(R.id.tv_school);
			viewHolder.mNumber = (TextView) convertView
					.findViewById(R.id.tv_number);
			viewHolder.mAverage = (TextView) convertView
					.findViewById(R.id.tv_average);
			viewHolder.mHighest = (TextView) convertView
					.findViewById(R.id.tv_highest);
			viewHolder.mSmallTitle = (TextView) convertView.findViewById(R.id.tv_small_title);
			viewHolder.mMessageContent = (TextView) convertView.findViewById(R.id.tv_message_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Type and read flag are tested with "0".equalsIgnoreCase, so a null value just fails the
		// test instead of throwing.
		String type = data.get(position).getType();
		String falg = data.get(position).getRead();
		if("0".equalsIgnoreCase(falg)){
			viewHolder.mIcon.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mIcon.setVisibility(View.GONE);
		}
		// 名卷发布提醒
		if ("0".equalsIgnoreCase(type)) {
			viewHolder.mScheduleReminder.setVisibility(View.GONE);
			viewHolder.mLlySchool.setVisibility(View.VISIBLE);
			viewHolder.mScoreSituation.setVisibility(View.VISIBLE);

			viewHolder.mTitle.setText("名卷发布提醒");
			// Keeps the first ten characters of the time string, so the time must be at least ten
			// characters long or substring throws StringIndexOutOfBoundsException.
			viewHolder.mTime.setText(data.get(position).getTime().substring(0, 10));
			viewHolder.mSchool.setText(data.get(position).getPackage_name());
			// String.replace throws NullPointerException for a null replacement, so exam count,
			// average and maximum score must be non-null for type "0".
			viewHolder.mNumber.setText(Html.fromHtml(source1.replace("***",
					data.get(position).getExam_count())));
			viewHolder.mAverage.setText(Html.fromHtml(source2.replace("***",
					data.get(position).getAvg_score())));
			viewHolder.mHighest.setText(Html.fromHtml(source3.replace("***",
					data.get(position).getMax_score())));
			// 名师批阅进度提醒
		} else if ("1".equalsIgnoreCase(type)) {
			// Types "1" and "2" bind identically: the reminder section replaces the school and
			// score sections, and the exam count field fills the message text.
			viewHolder.mScheduleReminder.setVisibility(View.VISIBLE);
			viewHolder.mLlySchool.setVisibility(View.GONE);
			viewHolder.mScoreSituation.setVisibility(View.GONE);
			
			viewHolder.mTitle.setText("名师批阅进度提醒");
			viewHolder.mTime.setText(data.get(position).getTime().substring(0, 10));
			viewHolder.mSmallTitle.setText(data.get(position).getPackage_name());
			viewHolder.mMessageContent.setText(data.get(position).getExam_count());
			// 名师批阅进度提醒
		} else if ("2".equalsIgnoreCase(type)) {
			viewHolder.mScheduleReminder.setVisibility(View.VISIBLE);
			viewHolder.mLlySchool.setVisibility(View.GONE);
			viewHolder.mScoreSituation.setVisibility(View.GONE);
			
			viewHolder.mTitle.setText("名师批阅进度提醒");
			viewHolder.mTime.setText(data.get(position).getTime().substring(0, 10));
			viewHolder.mSmallTitle.setText(data.get(position).getPackage_name());
			viewHolder.mMessageContent.setText(data.get(position).getExam_count());
		}

		return convertView;
	}

	/**
	 * Static holder, one per inflated row, caching all the row's child views.
	 */
	public static class ViewHolder {
		public ImageView mIcon;
		public LinearLayout mScheduleReminder;
		public LinearLayout mLlySchool;
		public LinearLayout mScoreSituation;
		public TextView mTitle;
		public TextView mTime;
		public TextView mSchool;
		public TextView mNumber;
		public TextView mAverage;
		public TextView mHighest;
		public TextView mSmallTitle;
		public TextView mMessageContent;
	}

}
