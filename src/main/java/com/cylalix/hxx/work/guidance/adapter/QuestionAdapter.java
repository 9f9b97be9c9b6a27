/*
 * Shows each question of a guidance bean as a numbered cell, with a background that marks whether
 * it was answered correctly. Tapping any cell serialises the whole question list to JSON with
 * Gson. It then opens the analysis screen at that question's page, with the chapter name as the
 * title.
 */
package com.cylalix.hxx.work.guidance.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylalix.hxx.R;
import com.cylalix.hxx.work.ExamAnalyzeQuestionActivity;
import com.cylalix.hxx.work.bean.ExamQuestionBean;
import com.cylalix.hxx.work.guidance.bean.NewWorkGuidanceBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends BaseAdapter {
	
	NewWorkGuidanceBean guidanceBean;
	List<ExamQuestionBean> list;
	Context context;
	
	public QuestionAdapter(NewWorkGuidanceBean guidanceBean, Context context) {
		super();
		this.guidanceBean = guidanceBean;
		// The bean's question list is used directly as the backing list, so it must be non-null
		// before getCount is first called.
		this.list = guidanceBean.getQuestionList();
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ExamQuestionBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.question_item, null);
			holder.questionNum = (TextView) convertView.findViewById(R.id.questionNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// orderNum is zero-based: orderNum 0 displays "1", and order - 1 later turns it back into
		// pager index 0.
		final int order = list.get(pos).getOrderNum()+1;
		holder.questionNum.setText(order + "");
		
		// Status 1 gets the correct background; any other status gets the wrong one.
		int isRight = list.get(pos).getResult().getStatus();
		if (1 == isRight) {//判断该题的正误并更改背景
			holder.questionNum.setBackgroundResource(R.drawable.options_for);
		} else {
			holder.questionNum.setBackgroundResource(R.drawable.options_wrong);
		}
		holder.questionNum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//一次性获取全部题目解析数据，然后传送过去
				 Gson gson = new Gson();
			     // The anonymous TypeToken subclass keeps the generic ArrayList<ExamQuestionBean>
			     // type, so Gson writes the elements as question objects that the receiving screen
			     // can read back.
			     Type listType = new TypeToken<ArrayList<ExamQuestionBean>>() {
			     }.getType();
			     String questionListStr = gson.toJson(guidanceBean.getQuestionList(),
			                                             listType);
			     
				 Intent intent = new Intent(context, ExamAnalyzeQuestionActivity.class);
				 intent.putExtra("QuestionListStr", questionListStr);
				 // The page index comes from orderNum rather than pos, so it matches the tapped
				 // position only when questions are numbered from 0 in list order.
				 intent.putExtra("PagerIndex", order - 1);
				 intent.putExtra("Title", guidanceBean.getChapterName());
				 context.startActivity(intent);
				
			}
		});
		
		return convertView;
	}
	class ViewHolder {
		TextView questionNum;
	}
	
}
