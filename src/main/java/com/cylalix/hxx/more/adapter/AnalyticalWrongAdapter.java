/*
 * Fills a list of subject cards, each showing a name, a count of wrong questions and a background
 * picture. Items may be AnalyticalWrongBean or AnalyticalWrongDetailsBean; getView checks the type
 * and reads the matching getters. findPos then turns the name into an index shared by the coursStr
 * and drawableId arrays.
 */
package com.cylalix.hxx.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.more.bean.AnalyticalWrongBean;
import com.cylalix.hxx.more.bean.AnalyticalWrongDetailsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 错因分析Adapter
 * 
 */
public class AnalyticalWrongAdapter<T> extends BaseAdapter {

	List<T> mentity = new ArrayList<T>();
	private Context mContext;
	private LayoutInflater mInflater;

	public AnalyticalWrongAdapter(Context context, List<T> entity) {
		this.mContext = context;
		this.mentity = entity;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Index-aligned with coursStr: the picture at index i belongs to the subject at index i, so
	 * both arrays must keep the same order and length.
	 */
	public final static int[] drawableId = { R.drawable.pic_1,
			R.drawable.pic_2, R.drawable.pic_3, R.drawable.pic_4,
			R.drawable.pic_5, R.drawable.pic_6, R.drawable.pic_7,
			R.drawable.pic_8, R.drawable.pic_9, R.drawable.pic_10 };

	public final static String[] coursStr = { "语文", "数学", "英语", "物理", "化学",
			"生物", "政治", "历史", "地理", "信息技术" };

	@Override
	public int getCount() {
		return mentity.size();
	}

	@Override
	public T getItem(int position) {
		return mentity.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so no view state carries over between positions.
		convertView = mInflater.inflate(R.layout.cours_item_list, null);
		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.content);
		TextView tv_course = (TextView) convertView.findViewById(R.id.tv_course);
		TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);
		// Items of any other type leave the row with the layout's default text and background.
		T t = getItem(position);
		if (t instanceof AnalyticalWrongBean) {
			AnalyticalWrongBean remp = (AnalyticalWrongBean) t;
			tv_count.setText(remp.getError_count() + "道错题");

			String subjectName = remp.getSubject_name();
			ll.setBackgroundResource(drawableId[findPos((String) subjectName)]);
			tv_course.setText(subjectName);
		} else if (t instanceof AnalyticalWrongDetailsBean) {
			AnalyticalWrongDetailsBean temp = (AnalyticalWrongDetailsBean) t;
			tv_count.setText(temp.getNum() + "道错题");

			String subjectName = temp.getPaper_name();
			ll.setBackgroundResource(drawableId[findPos((String) subjectName)]);
			tv_course.setText(subjectName);
		}
		return convertView;
	}

	/**
	 * Linear search over coursStr. An unknown or null name falls back to 0, so it gets the first
	 * picture. For example "物理" returns 3 and picks pic_4.
	 */
	public static int findPos(String subjectNaume) {
		int pos = 0;
		for (int i = 0; i < coursStr.length; i++) {
			if (coursStr[i].equals(subjectNaume)) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	public static class ViewHolder {
		public TextView mKeMu;
		public TextView mWrongNumber;
		public ImageView mSubjectIcon;
	}

}
