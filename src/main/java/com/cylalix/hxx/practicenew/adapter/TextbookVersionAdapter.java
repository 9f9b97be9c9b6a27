/*
 * Backs an expandable list of PESVBean groups, each showing an icon, a name and its chosen value,
 * with ChildItemBean options as children. Tapping an option makes it the single checked child of
 * its group, copies its value and id into the group, and sets isChangeEdition. Group 0 holds
 * textbook editions: choosing one also rebuilds group 1's options from the volumes of the matching
 * TextbooksBean and preselects the first. All changes are written straight into the shared bean
 * lists and redrawn through notifyDataSetChanged.
 */
package com.cylalix.hxx.practicenew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.practicenew.bean.ChildItemBean;
import com.cylalix.hxx.practicenew.bean.PESVBean;
import com.cylalix.hxx.practicenew.bean.TextbooksBean;
import com.cylalix.hxx.practice.bean.VolumeBean;

import java.util.ArrayList;
import java.util.List;

public class TextbookVersionAdapter extends BaseExpandableListAdapter {
	Context mContext;
	List<PESVBean> pesvBeanList;
	LayoutInflater mInflater;
	/**
	 * Indexed in step with group 0's children, so child i of group 0 takes its volumes from
	 * textbooksList.get(i).
	 */
	List<TextbooksBean> textbooksList;         //教材版本展开数据源
	/**
	 * Set to true on any option tap, even one that repeats the current choice. Nothing in this
	 * adapter resets it.
	 */
	public boolean isChangeEdition = false;

	public TextbookVersionAdapter(Context context, List<PESVBean> pesvBeanList, List<TextbooksBean> textbooksList) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.pesvBeanList = pesvBeanList;
		this.textbooksList = textbooksList;
	}
	
	@Override
	public int getGroupCount() {
		return pesvBeanList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Expects every group to have a non-null child list.
		return pesvBeanList.get(groupPosition).getChildList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return pesvBeanList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<ChildItemBean> items=pesvBeanList.get(groupPosition).getChildList();
		return items!=null?items.get(childPosition):null;
	}
	
	

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.textbookversion_listitem, null);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView value = (TextView) view.findViewById(R.id.value);
		
		// getItemImg() holds a drawable resource name looked up at runtime. getIdentifier returns
		// 0 when no drawable has that name.
		int icon = mContext.getResources().getIdentifier(pesvBeanList.get(groupPosition).getItemImg(), "drawable", mContext.getPackageName());
		img.setImageResource(icon);
		
		name.setText(pesvBeanList.get(groupPosition).getItemName());
		value.setText(pesvBeanList.get(groupPosition).getItemValue());
		
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		final ChildItemBean childItemBean = (ChildItemBean) pesvBeanList.get(groupPosition).getChildList().get(childPosition);
		ViewHolder viewHolder;
		// A holder is created only for new rows; recycled rows reuse the one in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.textbookversion_childlistitem, null);
			viewHolder.childName = (TextView) convertView.findViewById(R.id.child_value);
			viewHolder.childCheck = (ImageView) convertView.findViewById(R.id.child_check);
			viewHolder.childitemlayout = (LinearLayout) convertView.findViewById(R.id.childitemlayout);
			convertView.setTag(viewHolder);
		}
		viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.childName.setText(childItemBean.getChildValue());

		// The check mark shows only when childCheck is the string "1"; any other value, null
		// included, hides it.
		if("1".equals(childItemBean.getChildCheck())){
			viewHolder.childCheck.setVisibility(View.VISIBLE);
		}else{
			viewHolder.childCheck.setVisibility(View.GONE);
		}
		// The listener captures this row's positions and item, and each bind replaces the previous
		// listener.
		viewHolder.childitemlayout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choices in group 0 cascade into group 1, which must exist. Choices in other
				// groups change only their own group.
				if (groupPosition == 0) {
					// Example: with three editions and a tap on index 1, options 0 and 2 become
					// "0", option 1 becomes "1", and group 1 is rebuilt from textbooksList.get(1).
					for (int i = 0; i < pesvBeanList.get(0).getChildList().size(); i++) {
						if (i == childPosition) {
							pesvBeanList.get(0).getChildList().get(childPosition).setChildCheck("1");
							pesvBeanList.get(0).setItemValue(childItemBean.getChildValue());
							pesvBeanList.get(0).setItemId(childItemBean.getChildid());
							isChangeEdition = true;
							
							// Each volume becomes a new option. The first is checked and copied
							// into group 1's value and id; the rest are unchecked.
							List<ChildItemBean> newChildlist = new ArrayList<>();
							List<VolumeBean> newVoumelist = textbooksList.get(childPosition).getChild();
							if (newVoumelist != null && newVoumelist.size()>0) {
								
								for (int j = 0; j < newVoumelist.size(); j++) {

									ChildItemBean mChildItemBean = new ChildItemBean();
									mChildItemBean.setChildValue(newVoumelist.get(j).getVolumeName());
									mChildItemBean.setChildid(newVoumelist.get(j).getVolumeId());
									if(j == 0){
										mChildItemBean.setChildCheck("1");
										pesvBeanList.get(1).setItemValue(newVoumelist.get(j).getVolumeName());
										pesvBeanList.get(1).setItemId(newVoumelist.get(j).getVolumeId());
									}else{
										mChildItemBean.setChildCheck("0");
									}
									newChildlist.add(mChildItemBean);
								}
								pesvBeanList.get(1).setChildList(newChildlist);
							}else{
								// With no volumes, group 1 is left with an empty value, an empty
								// id and no options.
								pesvBeanList.get(1).setItemValue("");
								pesvBeanList.get(1).setItemId("");
								pesvBeanList.get(1).setChildList(new ArrayList<ChildItemBean>());
							}
						} else {
							pesvBeanList.get(groupPosition).getChildList().get(i).setChildCheck("0");
						}
					}
					// Redraws groups and children so the check marks and group values show the new
					// selection.
					TextbookVersionAdapter.this.notifyDataSetChanged();
				} else {
					// Single choice within the group: only the tapped index becomes "1", and every
					// other option is set to "0".
					for (int j = 0; j < pesvBeanList.get(groupPosition).getChildList().size(); j++) {
						if (j == childPosition) {
							pesvBeanList.get(groupPosition).getChildList().get(j).setChildCheck("1");
							pesvBeanList.get(groupPosition).setItemValue(childItemBean.getChildValue());
							pesvBeanList.get(groupPosition).setItemId(childItemBean.getChildid());
							isChangeEdition = true;
						} else {
							pesvBeanList.get(groupPosition).getChildList().get(j).setChildCheck("0");
						}
					}
					TextbookVersionAdapter.this.notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewHolder {
		private LinearLayout childitemlayout;
		private TextView childName;
		private ImageView childCheck;
	}

}
