/*
 * Another expandable adapter over exam packages and their subject papers, reusing one layout,
 * examination_itemxmls, for both groups and children. Group rows hide the status and icon areas
 * and show lly_kongbai only when the package has no papers. Child rows show the subject name and a
 * marking status text, with lly_kongbai shown under the last child. Unlike ExaminationAdapter,
 * getGroup and getChild return the real beans.
 */
package com.cylalix.hxx.more.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.more.bean.AchievementListBean;
import com.cylalix.hxx.more.bean.AchievementSubjectListBean;

import java.util.ArrayList;
import java.util.List;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

	private Context context;
	public List<AchievementListBean> paperList = new ArrayList<AchievementListBean>();
	public LayoutInflater inflater;
	public String name;
	public String date;
	public String url;
	/** 存放科目list */
	public List<AchievementSubjectListBean> userExamPaperList = new ArrayList<AchievementSubjectListBean>();

	/**
	 * A null list keeps the empty default, so the counts return 0. A null context leaves inflater
	 * null, and any later inflate then throws.
	 */
	public ExpandableListViewAdapter(Context context, List<AchievementListBean> parentList) {
		this.context = context;
		if (parentList != null) {
			paperList = parentList;
		}
		if (context != null) {
			inflater = LayoutInflater.from(context);
		}
	}

	@Override
	public AchievementSubjectListBean getChild(int groupPosition, int childPosition) {
		// Relies on every package's paper list being non-null, as getChildrenCount does.
		return paperList.get(groupPosition).getUserExamPaperList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.examination_itemxmls, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.tv_kemu);
		TextView markingStatus = (TextView) convertView.findViewById(R.id.tv_wrong_number);
		// Only the last child shows lly_kongbai; for 4 papers that is childPosition 3. The else
		// branch resets it to GONE because rows are recycled.
		if (this.getChildrenCount(groupPosition) - 1 == childPosition) {
			convertView.findViewById(R.id.lly_kongbai).setVisibility(View.VISIBLE);
			title.setText(paperList.get(groupPosition).getUserExamPaperList().get(childPosition).getEp_subject_name());
			// 0 and any unknown or null code show 去考试; 1 shows 暂停考试, 2 shows 待批阅, 3 shows 批阅中 and
			// 4 shows 已批阅.
			String marking_status = paperList.get(groupPosition).getUserExamPaperList().get(childPosition)
					.getMarking_status();
			// 科目主观题批阅状态 0 、未开始，1、暂停， 2、 待批阅，3、 正批阅，4 、已批阅
			if("0".equalsIgnoreCase(marking_status)){
				markingStatus.setText("去考试");
			}else if("1".equalsIgnoreCase(marking_status)){
				markingStatus.setText("暂停考试");
			}else if("2".equalsIgnoreCase(marking_status)){
				markingStatus.setText("待批阅");
			}else if("3".equalsIgnoreCase(marking_status)){
				markingStatus.setText("批阅中");
			}else if("4".equalsIgnoreCase(marking_status)){
				markingStatus.setText("已批阅");
			}else{
				markingStatus.setText("去考试");
			}
			
		} else {
			// Same mapping as above; only the lly_kongbai visibility differs.
			convertView.findViewById(R.id.lly_kongbai).setVisibility(View.GONE);
			title.setText(paperList.get(groupPosition).getUserExamPaperList().get(childPosition).getEp_subject_name());
			String marking_status = paperList.get(groupPosition).getUserExamPaperList().get(childPosition)
					.getMarking_status();
			if("0".equalsIgnoreCase(marking_status)){
				markingStatus.setText("去考试");
			}else if("1".equalsIgnoreCase(marking_status)){
				markingStatus.setText("暂停考试");
			}else if("2".equalsIgnoreCase(marking_status)){
				markingStatus.setText("待批阅");
			}else if("3".equalsIgnoreCase(marking_status)){
				markingStatus.setText("批阅中");
			}else if("4".equalsIgnoreCase(marking_status)){
				markingStatus.setText("已批阅");
			}else{
				markingStatus.setText("去考试");
			}
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each package must carry a non-null paper list, since the count is read without a check.
		return paperList.get(groupPosition).getUserExamPaperList().size();
	}

	@Override
	public AchievementListBean getGroup(int groupPosition) {
		return paperList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return paperList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// The child layout is borrowed for groups, so the parts a group does not need are hidden
		// below on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.examination_itemxmls, null);
		}

		// An empty package shows lly_kongbai itself, since it has no last child to show it.
		if (this.getChildrenCount(groupPosition) != 0) {
			convertView.findViewById(R.id.lly_kongbai).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.lly_kongbai).setVisibility(View.VISIBLE);
		}

		TextView title = (TextView) convertView.findViewById(R.id.tv_kemu);
		title.setTextSize(16);
		title.setGravity(Gravity.LEFT);
		// Fake bold thickens strokes through the Paint, so no bold typeface is needed.
		title.getPaint().setFakeBoldText(true);
		title.setText(paperList.get(groupPosition).getPackage_name());

		// Hiding the status area and the icon leaves just the package title in the group row.
		RelativeLayout tv = (RelativeLayout) convertView.findViewById(R.id.tv_wrong_number_layout);
		tv.setVisibility(View.GONE);

		LinearLayout icon = (LinearLayout) convertView.findViewById(R.id.lly_icon);
		icon.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
