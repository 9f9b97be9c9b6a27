/*
 * Shows chapters as a two-level expandable list, with top-level chapters as groups and their
 * sub-chapters as children, both read from the ChaptersParentBean list passed to the constructor.
 * Tapping the icon on a group or child row calls gotoPracticeDo. That method combines the chapter
 * id and title with the subject from the account bean and the current user data held by
 * AamUserBeanUtils. It then opens PracticeDoActivity with PracticeUrlParam.TONGBU_FLAG.
 */
package com.cylalix.hxx.practicenew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBean;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practicenew.PracticeDoActivity;
import com.cylalix.hxx.practice.bean.ChaptersBean;
import com.cylalix.hxx.practice.bean.ChaptersParentBean;
import com.cylalix.hxx.practicenew.bean.PracticeUrlParam;

import java.util.List;

public class ChapterChooseAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * Group data: a null list gives zero groups, but each group's own child list may still be
     * null.
     */
    private List<ChaptersParentBean> mList;
    /**
     * Supplies the subject id and name for every practice started from this adapter.
     */
    private AccountInformationBean mAccountInformationBean;

    public ChapterChooseAdapter(Context context, List<ChaptersParentBean> list,
                                AccountInformationBean accountInformationBean) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
        this.mAccountInformationBean = accountInformationBean;
    }

    @Override
    public int getGroupCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose getChildlist() is null reports zero children, so the list asks it for no
        // child rows.
        List<ChaptersBean> items = mList.get(groupPosition).getChildlist();
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<ChaptersBean> items = mList.get(groupPosition).getChildlist();
        return items != null ? items.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only unique within a group; child 0 of every group gets id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is not reused, so nothing carries
        // over between group rows.
        View view = mInflater.inflate(R.layout.chapter_parent_item, null);
        TextView chapter_name_textview;
        TextView num_icon_textview;

        chapter_name_textview = (TextView) view.findViewById(R.id.chapter_title);
        num_icon_textview = (TextView) view.findViewById(R.id.num_icon);

        chapter_name_textview.setText(mList.get(groupPosition).getChapterTitle());
        // The badge shows the one-based group number; position 0 shows 1.
        num_icon_textview.setText((groupPosition + 1) + "");

        ImageView btn = (ImageView) view.findViewById(R.id.parent_checkbox);
        // Only the parent_checkbox image starts a practice. The listener captures groupPosition
        // and reads mList again at click time.
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gotoPracticeDo(mAccountInformationBean, mList.get(groupPosition).getChapterId(), mList.get(groupPosition)
                        .getChapterTitle());
            }
        });

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        final ChaptersBean item = (ChaptersBean) getChild(groupPosition, childPosition);

        ViewHolder viewHolder;
        // New rows get a ViewHolder stored as the view tag; recycled rows reuse the tagged holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.chapter_child_item, null);
            viewHolder.mName = (TextView) convertView.findViewById(R.id.item_chapter);
            viewHolder.mChildNum = (TextView) convertView.findViewById(R.id.chapter_child_num);
            viewHolder.mEditBtn = (ImageView) convertView.findViewById(R.id.child_checkbox);
            convertView.setTag(viewHolder);
        }

        // The holder's views are looked up again on each call, so the holder always points at this
        // convertView's children.
        viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.mName = (TextView) convertView.findViewById(R.id.item_chapter);
        viewHolder.mChildNum = (TextView) convertView.findViewById(R.id.chapter_child_num);
        viewHolder.mEditBtn = (ImageView) convertView.findViewById(R.id.child_checkbox);

        String name = item.getChapterTitle();
        viewHolder.mName.setText(name);
        // The label joins one-based group and child numbers; for example, group 1 child 2 shows
        // 2.3.
        viewHolder.mChildNum.setText((groupPosition + 1) + "." + (childPosition + 1));
        // A new listener replaces the one from any earlier use of this recycled row, so a tap
        // always uses this row's item.
        viewHolder.mEditBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gotoPracticeDo(mAccountInformationBean, item.getChapterId(), item.getChapterTitle());
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ViewHolder {
        private TextView mName;
        private ImageView mEditBtn;
        private TextView mChildNum;
    }

    /**
     * Builds launch parameters for a practice on one chapter. The first argument supplies the
     * subject fields, while period, user code, name, school and class come from the AamUserBean
     * that is current at call time.
     */
    private void gotoPracticeDo(AccountInformationBean mAccountInformationBean2, String chapterId, String chapterTitle) {
        PracticeUrlParam paramters = new PracticeUrlParam();
        paramters.flag = PracticeUrlParam.TONGBU_FLAG;

        // Read on every tap so the most recently stored user is used.
        AamUserBean aamBean = AamUserBeanUtils.getInstance().getAamUserBean();
        paramters.periodId = aamBean.getPeriodsid();
        paramters.subjectId = mAccountInformationBean2.getSubjectId();
        paramters.subjectName = mAccountInformationBean2.getSubjectName();
        paramters.chapterCode = chapterId;
        paramters.chapterName = chapterTitle;
        paramters.userCode = aamBean.getPersonid();
        paramters.userName = aamBean.getName();
        paramters.schoolName = aamBean.getOrganame();
        paramters.gradeName = aamBean.getClassname();
        PracticeDoActivity.enterIn(mContext, paramters);
    }
}
