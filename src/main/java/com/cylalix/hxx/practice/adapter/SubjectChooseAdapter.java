/*
 * Shows a two-level chapter tree in an expandable list: each ChaptersParentBean is a group, and
 * the entries in its childlist are the children. Every group row and child row has an image button
 * that starts PracticeDoActivity with EXERCISE_TYPE 3, the chosen chapter under CHAPTERSBEAN and
 * the account bean under SUBJECTBEAN. Before launch, the grade id given to the constructor is
 * written onto the chapter. Because a group is not a ChaptersBean, a new ChaptersBean is first
 * built from the parent's fields.
 */
package com.cylalix.hxx.practice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practice.PracticeDoActivity;
import com.cylalix.hxx.practice.bean.ChaptersBean;
import com.cylalix.hxx.practice.bean.ChaptersParentBean;

import java.util.List;

public class SubjectChooseAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<ChaptersParentBean> mList;
	private AccountInformationBean mAccountInformationBean;
	private String mSynchronousGradeId;
	
	public SubjectChooseAdapter(Context context,
			List<ChaptersParentBean> list,AccountInformationBean mAccountInformationBean,String synchronousGradeId) {
		// With a null context no field is set; mList then stays null and getGroupCount reports
		// zero groups.
		if (context != null) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
			mList = list;
			this.mAccountInformationBean = mAccountInformationBean;
			this.mSynchronousGradeId = synchronousGradeId;
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<ChaptersBean> items = mList.get(groupPosition).getChildlist();
		// A group whose childlist is null yields null here, but getChildrenCount reports 0 for it,
		// so the list does not ask for such a child.
		return items != null ? items.get(childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ChaptersBean item = (ChaptersBean) getChild(groupPosition,
				childPosition);
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.subjectchoose_child_item,
					null);
			viewHolder.mName = (TextView) convertView
					.findViewById(R.id.item_chapter);
			viewHolder.mChildItembtn = (ImageView) convertView.findViewById(R.id.child_checkbox);
			convertView.setTag(viewHolder);
		}
		// The holder is read back from the tag in both cases, whether the view was just inflated
		// or recycled.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		viewHolder.mName = (TextView) convertView
				.findViewById(R.id.item_chapter);
		viewHolder.mChildItembtn = (ImageView) convertView.findViewById(R.id.child_checkbox);
		String name = item.getChapterTitle();
	   
		viewHolder.mName.setText(name);
		
		// A new listener is attached on each bind, so a recycled row launches the item it now
		// shows, captured through the final item variable.
		viewHolder.mChildItembtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, PracticeDoActivity.class);
				mIntent.putExtra("EXERCISE_TYPE", 3);
				// This sets the grade id on the bean held in mList itself, not on a copy, before
				// the bean is serialized into the Intent.
				item.setSynchronousGradeId(mSynchronousGradeId);
				mIntent.putExtra("CHAPTERSBEAN", item);
				mIntent.putExtra("SUBJECTBEAN", mAccountInformationBean);
				mContext.startActivity(mIntent);
			}
		});
		return convertView;
	}
	class ViewHolder {
		private ImageView mChildItembtn;
		private TextView mName;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<ChaptersBean> items = mList.get(groupPosition).getChildlist();
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used, so the group layout and
		// its listener are always fresh.
		View view = mInflater.inflate(R.layout.subjectchoose_parent_item, null);
		TextView chapter_name_textview = (TextView) view
				.findViewById(R.id.chapter_name);
		chapter_name_textview.setText(mList.get(groupPosition).getChapterTitle());
		ImageView imageView = (ImageView) view.findViewById(R.id.unfold_icon);
		// The icon follows the expanded state the list passes in, so it changes whenever the group
		// opens or closes.
		if (isExpanded) {
			imageView.setImageResource(R.drawable.subject_choose_rreduce);
		} else {
			imageView.setImageResource(R.drawable.subject_choose_add);
		}
		ImageView btn = (ImageView) view.findViewById(R.id.parent_checkbox);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, PracticeDoActivity.class);
				mIntent.putExtra("EXERCISE_TYPE", 3);
				// The parent is looked up at click time from the captured group position.
				ChaptersParentBean mParent = mList.get(groupPosition);
				// Seven fields are copied from the parent. textbookId and childlist are not
				// copied, so the launched screen gets no textbook id for a group.
				ChaptersBean mChaptersBean = new ChaptersBean();
				mChaptersBean.setChapterId(mParent.getChapterId());
				mChaptersBean.setChapterPid(mParent.getChapterPid());
				mChaptersBean.setChapterPtitle(mParent.getChapterPtitle());
				mChaptersBean.setChapterTitle(mParent.getChapterTitle());
				mChaptersBean.setChapterLevel(mParent.getChapterLevel());
				mChaptersBean.setDepth(mParent.getDepth());
				mChaptersBean.setIsLeaf(mParent.getIsLeaf());
				mChaptersBean.setSynchronousGradeId(mSynchronousGradeId);
				mIntent.putExtra("CHAPTERSBEAN",mChaptersBean);
				mIntent.putExtra("SUBJECTBEAN", mAccountInformationBean);
				mContext.startActivity(mIntent);
			}
		});
		return view;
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
