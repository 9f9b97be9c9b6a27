/*
 * Feeds a ListView with one row per student submission, reusing the answer-row layout with the
 * like and continue controls hidden. Each row merges all of a student's answers: the attachments
 * are joined together, while the text and time come from the last answer that has them. On every
 * bind the attachments go to a nested MyListView through a new AffirmDetailsResouceAdapter.
 */
package com.cylalix.hxx.work.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.MyListView;
import com.cylalix.hxx.work.bean.NewWorkExtraBean;
import com.cylalix.hxx.work.homework.bean.NewWorkStudentSubmitAnswerBean;
import com.cylalix.hxx.work.homework.bean.NewWorkStudentSubmitBean;
import com.cylalix.hxx.work.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 已确认 / 已提交的学生列表: 姓名、最后一次提交的时间、文字与附件, 不能点赞或继续作答
 */
public class AffirmAdapter extends BaseAdapter {
	List<NewWorkStudentSubmitBean> list;
	Context context;

	public AffirmAdapter(List<NewWorkStudentSubmitBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NewWorkStudentSubmitBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// A ViewHolder stored as the row's tag avoids repeated findViewById calls when rows are
		// recycled.
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.guidance_details_list_workitem, null);
			holder.username = (TextView) view.findViewById(R.id.username);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.handinwork_listview = (MyListView) view.findViewById(R.id.handinwork_listview);
			// Hidden only at inflation. Recycled rows keep them hidden because no bind path shows
			// them again.
			view.findViewById(R.id.ll_praise).setVisibility(View.GONE);
			view.findViewById(R.id.continueAddAnswer).setVisibility(View.GONE);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.username.setText(getItem(pos).getsName());
		// Time and content start as empty strings on every call, so a recycled row never shows the
		// previous student's values.
		String answerTime = "";
		String answerContent = "";
		List<NewWorkExtraBean> fileList = new ArrayList<NewWorkExtraBean>();
		List<NewWorkStudentSubmitAnswerBean> answers = getItem(pos).getAnswers();
		// Example: answer A has text "x", time t1 and 2 files; answer B has no text, time t2 and 1
		// file. The row shows content "x", time t2 formatted by DateUtil.stringToString, and three
		// files.
		for (int i = 0; answers != null && i < answers.size(); i++) {
			if (answers.get(i).getFileResources() != null) {
				fileList.addAll(answers.get(i).getFileResources());
			}
			if (!StringUtil.isNullOrEmpty(answers.get(i).getDescriptions())) {
				answerContent = answers.get(i).getDescriptions();
			}
			if (!StringUtil.isNullOrEmpty(answers.get(i).getAnswerTime())) {
				answerTime = DateUtil.stringToString(answers.get(i).getAnswerTime());
			}
		}
		holder.time.setText(answerTime);
		holder.content.setText(answerContent);
		holder.content.setVisibility(StringUtil.isNullOrEmpty(answerContent) ? View.GONE : View.VISIBLE);
		holder.handinwork_listview.setAdapter(new AffirmDetailsResouceAdapter(fileList, context));
		return view;
	}

	class ViewHolder {
		TextView username;
		TextView time;
		TextView content;
		MyListView handinwork_listview;
	}
}
