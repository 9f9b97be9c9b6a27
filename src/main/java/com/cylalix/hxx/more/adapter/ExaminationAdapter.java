/*
 * Backs an expandable list where each group is an exam package (AchievementListBean) and each
 * child is one subject paper from that package's getUserExamPaperList. Child rows show the subject
 * name, a text for its marking status and a dot for paused papers. The last child of a group also
 * shows the bottom and lly_kongbai views, which are hidden on every other child. getChild and
 * getGroup return null, so callers read data from paperList directly rather than through the
 * adapter. Every callback logs under TAG.
 */
package com.cylalix.hxx.more.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.more.bean.AchievementListBean;
import com.cylalix.hxx.more.bean.AchievementSubjectListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExaminationAdapter extends BaseExpandableListAdapter {

    public static final String TAG = "CTY";

    public Map<String, List<String>> titleMap = new HashMap<String, List<String>>();
    public List<String> parentList = new ArrayList<String>();
    public List<AchievementListBean> paperList = new ArrayList<AchievementListBean>();
    public LayoutInflater inflater;

    public Context mContext;

    public String name;
    public String date;
    public String url;
    /**
     * 存放科目list
     */
    public List<AchievementSubjectListBean> userExamPaperList = new ArrayList<AchievementSubjectListBean>();
    private String source = "总成绩 <font color='#ff6e40'>***</font>";

    /**
     * The given list is stored by reference, so changes made to it appear after
     * notifyDataSetChanged.
     */
    public ExaminationAdapter(Context context, List<AchievementListBean> list) {
        mContext = context;
        paperList = list;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns null; child data is reached through paperList.get(group).getUserExamPaperList()
     * instead.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        Log.v(TAG, " getChildView Enter");
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.examination_itemxmls, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tv_kemu);
        TextView markingStatus = (TextView) convertView
                .findViewById(R.id.tv_wrong_number);
        // The status color and dot visibility are reset on every bind, since convertView may be a
        // recycled row that showed a paused paper.
        markingStatus.setTextColor(mContext.getResources().getColor(R.color.color_ff6d3f));
        //小圆点（暂停考试标识）
        ImageView dot_img = (ImageView) convertView.findViewById(R.id.dot_img);
        dot_img.setVisibility(View.GONE);
        View bottom = convertView.findViewById(R.id.bottom);

        // getChildrenCount(groupPosition) - 1 is the last child's index; for a group of 3 papers,
        // the child at position 2 takes this branch.
        if (this.getChildrenCount(groupPosition) - 1 == childPosition) {
            bottom.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.lly_kongbai).setVisibility(
                    View.VISIBLE);
            title.setText(paperList.get(groupPosition).getUserExamPaperList()
                    .get(childPosition).getEp_subject_name());
            title.setTextColor(mContext.getResources().getColor(R.color.color_757575));
            // Status codes map to texts: 0 and any unknown or null value show 去考试, 1 shows 已暂停
            // with the dot, 2 shows 待批阅, 3 shows 批阅中 and 4 shows 已批阅. Calling equalsIgnoreCase on
            // the literal means a null status needs no separate check.
            String marking_status = paperList.get(groupPosition)
                    .getUserExamPaperList().get(childPosition)
                    .getMarking_status();
            // 0 、未开始，1、暂停， 2、 待批阅，3、 正批阅，4 、已批阅
            if ("0".equalsIgnoreCase(marking_status)) {
                markingStatus.setText("去考试");
            } else if ("1".equalsIgnoreCase(marking_status)) {
                markingStatus.setText("已暂停");
                dot_img.setVisibility(View.VISIBLE);
            } else if ("2".equalsIgnoreCase(marking_status)) {
                markingStatus.setText("待批阅");
            } else if ("3".equalsIgnoreCase(marking_status)) {
                markingStatus.setText("批阅中");
            } else if ("4".equalsIgnoreCase(marking_status)) {
                markingStatus.setText("已批阅");
            } else {
                markingStatus.setText("去考试");
            }

        } else {
            // Same status mapping as the last-child branch; only the bottom and lly_kongbai
            // visibility differ.
            convertView.findViewById(R.id.lly_kongbai)
                    .setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
            title.setText(paperList.get(groupPosition).getUserExamPaperList()
                    .get(childPosition).getEp_subject_name());
            title.setTextColor(mContext.getResources().getColor(R.color.color_757575));
            String marking_status = paperList.get(groupPosition)
                    .getUserExamPaperList().get(childPosition)
                    .getMarking_status();
            // 0 、未开始，1、暂停， 2、 待批阅，3、 正批阅，4 、已批阅
            if ("0".equalsIgnoreCase(marking_status)) {
                markingStatus.setText("去考试");
            } else if ("1".equalsIgnoreCase(marking_status)) {
                markingStatus.setText("已暂停");
                dot_img.setVisibility(View.VISIBLE);
            } else if ("2".equalsIgnoreCase(marking_status)) {
                markingStatus.setText("待批阅");
            } else if ("3".equalsIgnoreCase(marking_status)) {
                markingStatus.setText("批阅中");
            } else if ("4".equalsIgnoreCase(marking_status)) {
                markingStatus.setText("已批阅");
            } else {
                markingStatus.setText("去考试");
            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Log.v(TAG, " getChildrenCount Enter");
        // A group with a null paper list reports 0 children, so the list requests no child rows
        // for it.
        int number = 0;
        if (paperList.get(groupPosition).getUserExamPaperList() != null)
            number = paperList.get(groupPosition).getUserExamPaperList().size();
        return number;
    }

    @Override
    public Object getGroup(int groupPosition) {
        Log.v(TAG, " getGroup Enter");
        // Always null, like getChild.
        return null;
    }

    @Override
    public int getGroupCount() {
        Log.v(TAG, " getGroupCount Enter");
        return paperList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        Log.v(TAG, " getGroupId Enter");
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        Log.v(TAG, " getGroupView Enter");
        if (convertView == null) {
            // Group rows use their own expand_item_level1 layout, with a larger left-aligned title
            // set below.
            convertView = inflater.inflate(R.layout.expand_item_level1, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tv_kemu);
        title.setTextSize(16);
        title.setGravity(Gravity.LEFT);
        // The package name is trimmed before display, and a null name throws.
        title.setText(paperList.get(groupPosition).getPackage_name().trim());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        Log.v(TAG, " hasStableIds Enter");
        // Ids are positions, so they stay stable only while paperList is not reordered.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        Log.v(TAG, " isChildSelectable Enter");
        return true;
    }

}
