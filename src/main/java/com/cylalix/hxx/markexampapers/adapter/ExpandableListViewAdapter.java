/*
 * Adapts question data to an ExpandableListView: each group is a question type whose header shows
 * its name and total score, and each child row is a FlowLayout of numbered tiles, one per
 * sub-question. Tiles are styled by whether that sub-question is done. Tapping a tile searches
 * examList for the entry holding that question id and hands the entry and its positions back to
 * the hosting activity, which then closes. The context must be an ExaminesScoreDetailsActivity,
 * because the click handler casts it to one.
 */
package com.cylalix.hxx.markexampapers.adapter;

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
import com.cylalix.hxx.exam.bean.GroupBean;
import com.cylalix.hxx.exam.bean.QuestionItemBean;
import com.cylalix.hxx.exam.bean.QuestionsBean;
import com.cylalix.hxx.exam.h5bean.ExamListBean;
import com.cylalix.hxx.exam.h5bean.QListBean;
import com.cylalix.hxx.markexampapers.ExaminesScoreDetailsActivity;
import com.cylalix.hxx.utils.DensityUtil;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/***
 * ExpandableListView适配器
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

    private List<GroupBean> questionTypesList; // 大标题列表信息
    private Context context;
    /**
     * Read only by the tile click handler. The constructor replaces this empty default with the
     * caller's list.
     */
    private List<ExamListBean> examList = new ArrayList<ExamListBean>();

    /**
     * The lists are stored exactly as given, and nothing here checks them for null.
     */
    public ExpandableListViewAdapter(Context context, List<GroupBean> questionTypesList, List<ExamListBean> examList) {
        this.context = context;
        this.questionTypesList = questionTypesList;
        this.examList = examList;
    }

    @Override
    public QuestionsBean getChild(int groupPosition, int childPosition) {
        // Each group's getqList() must be non-null and hold childPosition, or this call throws.
        return questionTypesList.get(groupPosition).getqList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is supplied. attachToRoot is false
            // because the ExpandableListView attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.question, parent, false);
        }

        FlowLayout questionView = (FlowLayout) convertView.findViewById(R.id.question);
        // When getQuestions() is null the layout is cleared, so a recycled row does not keep the
        // tiles of whichever question it last showed.
        if (getChild(groupPosition, childPosition).getQuestions() != null) {
            questionItem(questionView, getChild(groupPosition, childPosition).getQuestions());
        } else {
            questionView.removeAllViews();
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose qList is null makes this throw, so every group needs at least an empty
        // list.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.question_types, parent, false);
        }
        TextView questionType = (TextView) convertView.findViewById(R.id.questionType);
        // For example, group name "A" with total score 20 produces "A(共20分)".
        questionType.setText(getGroup(groupPosition).getGroupName() + "(共" + getGroup(groupPosition).getTotalScore() + "分)");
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

    /***
     * 子题信息
     */
    private void questionItem(FlowLayout layout, List<QuestionItemBean> list) {
        // The old tiles are cleared first. Without this, a recycled row would keep the tiles it
        // already had and add new ones after them.
        layout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final QuestionItemBean item = list.get(i);
            TextView questionItemView = new TextView(context);
            // Each tile is a 45dp square with 10dp gaps to its right and below, which the
            // FlowLayout uses when wrapping.
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 45), DensityUtil.dip2px(context, 45));
            layoutparams.setMargins(0, 0, DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10));
            questionItemView.setTextSize(14);
            questionItemView.setLayoutParams(layoutparams);

            // 转成float类型 再转成int类型，解决出现.0的问题
            questionItemView.setText((int) Float.parseFloat(item.getSort()) + "");

            // Done tiles get white text on bg_v1_4, and all others get grey text on bg1_v1_4.
            if (item.isDo()) {
                questionItemView.setTextColor(context.getResources().getColor(R.color.white));
                questionItemView.setBackgroundResource(R.drawable.bg_v1_4);
            } else {
                questionItemView.setTextColor(context.getResources().getColor(R.color.color_828282));
                questionItemView.setBackgroundResource(R.drawable.bg1_v1_4);
            }

            questionItemView.setGravity(Gravity.CENTER);
            questionItemView.setTag(i);
            questionItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The scan never breaks, so the last match wins. With no match, the extras are
                    // null, -1 and -1. An entry without a nested qList matches on its own q_id and
                    // leaves flag at -1. Otherwise flag is the position inside qList. For example,
                    // with examList [A(no qList, q_id 5), B(qList [7, 9])] and qId 9, the result
                    // is B, flag 1 and index 1.
                    int qId = item.getqId();
                    ExamListBean examListBeans = null;
                    int flag = -1;
                    int index = -1;
                    for (int i = 0; i < examList.size(); i++) {
                        ExamListBean bean = examList.get(i);
                        if (bean.getqList() == null) {
                            if (bean.getQ_id() == qId) {
                                examListBeans = bean;
                                index = i;
                            }
                        } else {   // 其他题型
                            List<QListBean> qList = bean.getqList();
                            for (int j = 0; j < qList.size(); j++) {
                                QListBean qlBean = qList.get(j);
                                if (qlBean.getQ_id() == qId) {
                                    examListBeans = bean;
                                    flag = j;
                                    index = i;
                                }
                            }
                        }
                    }
                    // The caller receives the extras under the keys "examListBean", "flag" and
                    // "index", with result code 0. The activity then finishes, so a tap always
                    // leaves this screen.
                    Intent intent = new Intent();
                    LogUtils.d("hxx", "----qId---" + item.getqId());
                    intent.putExtra("examListBean", examListBeans);
                    intent.putExtra("flag", flag);
                    intent.putExtra("index", index);
                    ((ExaminesScoreDetailsActivity) context).setResult(0, intent);
                    ((ExaminesScoreDetailsActivity) context).finish();
                }
            });

            // Tiles are added in list order, so the FlowLayout shows them in the sequence of the
            // questions list.
            layout.addView(questionItemView);
        }
    }

}
