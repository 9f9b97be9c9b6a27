/*
 * Shows an answer sheet. Each group is a question type with a heading such as "name(共score分)".
 * Each child row is a FlowLayout of numbered square buttons, one per question, coloured to show
 * whether the question is objective and answered, objective and unanswered, or subjective. Tapping
 * a button searches examList for the entry holding that question id. The entry, the sub-question
 * index and the entry index are then returned as the result of the hosting AnswerListActivity,
 * which is finished, so the context must be that activity.
 */
package com.cylalix.hxx.exam.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.exam.AnswerListActivity;
import com.cylalix.hxx.exam.bean.GroupBean;
import com.cylalix.hxx.exam.bean.QuestionItemBean;
import com.cylalix.hxx.exam.bean.QuestionsBean;
import com.cylalix.hxx.exam.h5bean.ExamListBean;
import com.cylalix.hxx.exam.h5bean.QListBean;
import com.cylalix.hxx.utils.DensityUtil;
import com.cylalix.hxx.view.FlowLayout;

import java.util.List;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
	/**
	 * One GroupBean per group; its qList supplies that group's child rows.
	 */
	private List<GroupBean> questionTypesList;
	/**
	 * Read only when a button is tapped, to map a question id back to its exam entry.
	 */
	private List<ExamListBean> examList;
	private Context context;

	public ExpandableListViewAdapter(Context context,
			List<GroupBean> questionTypesList, List<ExamListBean> examList) {
		this.context = context;
		this.questionTypesList = questionTypesList;
		this.examList = examList;
	}

	@Override
	public QuestionsBean getChild(int groupPosition, int childPosition) {
		return questionTypesList.get(groupPosition).getqList()
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.question, parent, false);
		}
		// Buttons are rebuilt on every bind; questionItem clears the recycled layout first, but
		// only when the question list is non-null.
		FlowLayout questionView = (FlowLayout) convertView
				.findViewById(R.id.question);
		questionItem(questionView,
				getChild(groupPosition, childPosition).getQuestions());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return questionTypesList.get(groupPosition).getqList().size();
	}

	@Override
	public GroupBean getGroup(int groupPosition) {
		return questionTypesList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return questionTypesList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.question_types, parent, false);
		}
		TextView questionType = (TextView) convertView
				.findViewById(R.id.questionType);
		// Example: group name "单选题" with total score "20" gives "单选题(共20分)".
		questionType.setText(getGroup(groupPosition).getGroupName() + "(共"
				+ getGroup(groupPosition).getTotalScore() + "分)");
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

	/**
	 * Adds one button per QuestionItemBean; a null list leaves the layout untouched.
	 */
	private void questionItem(FlowLayout layout,
			final List<QuestionItemBean> list) {
		if (list != null) {
			layout.removeAllViews();
			
			for (int i = 0; i < list.size(); i++) {

				final QuestionItemBean item = list.get(i);
				TextView questionItemView = new TextView(context);
				// Each button is a 45dp square with 10dp right and bottom margins, which make the
				// gaps between buttons in the flow.
				LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
						DensityUtil.dip2px(context, 45),
						DensityUtil.dip2px(context, 45));
				layoutparams.setMargins(0, 0, DensityUtil.dip2px(context, 10),
						DensityUtil.dip2px(context, 10));
				questionItemView.setTextSize(14);
				questionItemView.setLayoutParams(layoutparams);
				
				// 序号
				questionItemView.setText((int)Float.parseFloat(item.getSort()) + "");
				
				if (item.isObject()) {
					// 客观题
					if (item.isDo()) {
						questionItemView.setTextColor(context.getResources()
								.getColor(R.color.white));
						questionItemView
								.setBackgroundResource(R.drawable.bg_v1_4);
					} else {
						questionItemView.setTextColor(context.getResources()
								.getColor(R.color.color_828282));
						questionItemView
								.setBackgroundResource(R.drawable.bg1_v1_4);
					}
				} else {
					// 主观题
					questionItemView.setTextColor(context.getResources()
							.getColor(R.color.white));
					questionItemView.setBackgroundResource(R.drawable.bg2_v1_4);
				}
				questionItemView.setGravity(Gravity.CENTER);
				questionItemView.setTag(i);

				questionItemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Entries without a qList match on their own q_id, and entries with one
						// match on a sub-question; the loop has no break, so the last match wins.
						// Example: qId 12 found at examList[3].qList[1] gives index 3 and flag 1;
						// with no match, both stay -1 and examListBean stays null.
						int qId = item.getqId();
						ExamListBean examListBean = null;
						int flag = -1;
						int index = -1;
						for (int j = 0; j < examList.size(); j++) {
							ExamListBean bean = examList.get(j);
							if (bean.getqList() == null) {
								if (bean.getQ_id() == qId) {
									examListBean = bean;
									index = j;
								}
							} else {
								List<QListBean> qList = bean.getqList();
								for (int k = 0; k < qList.size(); k++) {
									QListBean qlBean = qList.get(k);
									if (qlBean.getQ_id() == qId) {
										examListBean = bean;
										flag = k;
										index = j;
									}
								}
							}
						}

						Intent intent = new Intent();
						intent.putExtra("examListBean", examListBean);
						intent.putExtra("flag", flag);
						intent.putExtra("index", index);
						((AnswerListActivity) context).setResult(0, intent);
						((AnswerListActivity) context).finish();
					}
				});

				layout.addView(questionItemView);
			}
		}
	}
}
