/*
 * Lists the per-subject rows of an exam paper from NameTicketDetailsListBean items. Each row shows
 * the first character of the subject name, an exam-status label that depends on the isLogin flag
 * given to the constructor, and the examinee count, highest and average score. Views are cached in
 * a ViewHolder kept in the row's tag.
 */
package com.cylalix.hxx.more.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.more.bean.NameTicketDetailsListBean;

import java.util.ArrayList;
import java.util.List;

public class NameTicketDetailsAdapter extends BaseAdapter {
	private Context mContext;
	List<NameTicketDetailsListBean> mentity = new ArrayList<NameTicketDetailsListBean>();
	private LayoutInflater mInflater;
	/**
	 * Fixed for the adapter's life; when false every row shows the same start label and
	 * exam_status is never read.
	 */
	private boolean isLogin = false;
	private String source1 = "<font color='#6cd89c'>***</font>人考过";
	private String source2 = "平均分<font color='#feae3d'>***</font>";
	private String source3 = "最高分<font color='#ff6e40'>***</font>";

	public NameTicketDetailsAdapter(Context context,
			List<NameTicketDetailsListBean> mentity, boolean isLogin) {
		this.mContext = context;
		this.mentity = mentity;
		this.isLogin = isLogin;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mentity.size();
	}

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
			convertView = mInflater.inflate(R.layout.name_ticket_details_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mKeMu = (TextView) convertView.findViewById(R.id.iv_kemu);
			viewHolder.mNumber = (TextView) convertView.findViewById(R.id.tv_number);
			viewHolder.mHi = (TextView) convertView.findViewById(R.id.tv_hi);
			viewHolder.mAv = (TextView) convertView.findViewById(R.id.tv_average);
			viewHolder.mExamStatus = (TextView) convertView.findViewById(R.id.tv_exam_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String subjectName = mentity.get(position).getEp_subject_name();
		// 科目显示
		if(!TextUtils.isEmpty(subjectName)){
			// The outer isEmpty check guarantees at least one character, so substring(0, 1) stays
			// in range.
			String temp = subjectName.substring(0, 1);
			if(!TextUtils.isEmpty(temp)){
				viewHolder.mKeMu.setText(temp);
			}
		}
		
		// 考试状态
		if(isLogin){
			String examStatus;
			examStatus = mentity.get(position).getExam_status();
			
			// Status "4" shows the student's score itself; "0", "5" and any unknown or null status
			// all show the same label.
			if("0".equalsIgnoreCase(examStatus)){
				viewHolder.mExamStatus.setText("去考试");
			}else if("1".equalsIgnoreCase(examStatus)){
				viewHolder.mExamStatus.setText("已暂停");
			}else if("2".equalsIgnoreCase(examStatus)){
				viewHolder.mExamStatus.setText("待批阅");
			}else if("3".equalsIgnoreCase(examStatus)){
				viewHolder.mExamStatus.setText("批阅中");
			}else if("4".equalsIgnoreCase(examStatus)){
				viewHolder.mExamStatus.setText(mentity.get(position).getStudent_score());
			}else if("5".equalsIgnoreCase(examStatus)){
				viewHolder.mExamStatus.setText("去考试");
			}else{
				viewHolder.mExamStatus.setText("去考试");
			}
		}else{
			viewHolder.mExamStatus.setText("开始考试");
		}
		
		// 考生人数、最高分、平均分；
		viewHolder.mNumber.setText(Html.fromHtml(source1.replace("***",
				mentity.get(position).getEp_exam_count())));
		// Only the examinee count goes through the HTML template, so it alone gets a font color;
		// the highest and average scores are joined to their labels as plain text.
		viewHolder.mHi.setText("最高分"+mentity.get(position).getMax_score());
		viewHolder.mAv.setText("平均分"+mentity.get(position).getAvg_score());
		return convertView;
	}

	public static class ViewHolder {
		public TextView mKeMu;
		public TextView mExamStatus;
		public TextView mNumber;
		public TextView mHi;
		public TextView mAv;
	}

}
