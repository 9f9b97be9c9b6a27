/*
 * Renders a list of PracticeResultBean items as cells that each hold one TextView, showing the
 * item's index and coloured by its outcome. The type passed to the constructor picks one styling
 * rule for the whole adapter: type 1 styles by the answer string, and every other type styles by
 * isRight. getView inflates a cell only when it gets no recycled view, and it caches the cell's
 * TextView in the view's tag, so reused cells skip the lookup.
 */
package com.cylalix.hxx.practice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.practice.bean.PracticeResultBean;

import java.util.List;

public class ExerciseResultAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Stored by reference, not copied, so getCount and getItem see later changes to the caller's
	 * list.
	 */
	private List<PracticeResultBean> list;
	/**
	 * Read on every getView call. A value of 1 selects answer-based styling; 2 and any other value
	 * select the same isRight-based styling.
	 */
	private int resultType;

	public ExerciseResultAdapter(Context context, List<PracticeResultBean> list,
			int type) {
		this.context = context;
		this.list = list;
		this.resultType = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PracticeResultBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new cell is inflated and given a holder; a recycled cell already carries its
		// holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.exercise_result_item, null);
			holder.mCheckBox = (TextView) convertView
					.findViewById(R.id.mCheckBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PracticeResultBean mPracticeResultBean = getItem(position);
		if (resultType == 1) {
			// Type 1 pads one-digit indexes with "0" ("01".."09"); other types show the index as
			// is.
			holder.mCheckBox.setText((mPracticeResultBean.getIndex().length() == 1 ? "0" : "") + mPracticeResultBean.getIndex());
			// The constant is on the left, so a null answer falls to the else branch instead of
			// throwing.
			if ("wzd".equals(mPracticeResultBean.getAnswer())) {
				holder.mCheckBox.setTextColor(context.getResources().getColor(
						R.color.color_828282));
				holder.mCheckBox.setBackgroundResource(R.drawable.bg1_v1_4);
			} else {
				holder.mCheckBox.setBackgroundResource(R.drawable.bg_v1_4);
				holder.mCheckBox.setTextColor(context.getResources().getColor(
						R.color.white));
			}
		} else if (resultType == 2) {
			holder.mCheckBox.setText(mPracticeResultBean.getIndex());
			// Text colour and background are set on every branch because a recycled cell keeps the
			// last item's styling. "1" gives white on bg_v1_4, "0" gives grey on bg1_v1_4, and
			// anything else, including null, gives white on bg2_v1_4.
			if ("1".equals(mPracticeResultBean.getIsRight())) {
				holder.mCheckBox.setTextColor(context.getResources().getColor(
						R.color.white));
				holder.mCheckBox.setBackgroundResource(R.drawable.bg_v1_4);
			} else if ("0".equals(mPracticeResultBean.getIsRight())) {
				holder.mCheckBox.setTextColor(context.getResources().getColor(
						R.color.color_828282));
				holder.mCheckBox.setBackgroundResource(R.drawable.bg1_v1_4);
			} else {
				holder.mCheckBox.setTextColor(context.getResources().getColor(
						R.color.white));
				holder.mCheckBox.setBackgroundResource(R.drawable.bg2_v1_4);
			}
		} else {
			holder.mCheckBox.setText(mPracticeResultBean.getIndex());
			if ("1".equals(mPracticeResultBean.getIsRight())) {
				holder.mCheckBox.setTextColor(context.getResources().getColor(
						R.color.white));
				holder.mCheckBox.setBackgroundResource(R.drawable.bg_v1_4);
			} else if ("0".equals(mPracticeResultBean.getIsRight())) {
				holder.mCheckBox.setTextColor(context.getResources().getColor(
						R.color.color_828282));
				holder.mCheckBox.setBackgroundResource(R.drawable.bg1_v1_4);
			} else {
				holder.mCheckBox.setTextColor(context.getResources().getColor(
						R.color.white));
				holder.mCheckBox.setBackgroundResource(R.drawable.bg2_v1_4);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView mCheckBox;
	}

}
