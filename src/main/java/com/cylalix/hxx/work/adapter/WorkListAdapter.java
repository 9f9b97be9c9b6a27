/*
 * Binds a list of NewHomeWorkItem records to rows of the work_timeline_item_item layout, reusing
 * each row's child views through a ViewHolder kept as the view tag. For every row, getView fills
 * the content text and sets the status label, colour and counts from fromType, hasSubmit,
 * needAnswer and hwType. It also attaches a click listener to the main container. fromType "1" and
 * "2" open a guidance or homework details screen with the whole item as the extra, while "3" opens
 * either the exam answering screen or the exam analysis screen with the item's hgid as PaperId.
 * The list is kept by reference, so its contents at call time decide what getCount and getView
 * return.
 */
package com.cylalix.hxx.work.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.work.ExamAnalyzeDetailStudentActivity;
import com.cylalix.hxx.work.bean.NewHomeWorkItem;
import com.cylalix.hxx.work.bean.WorkClassInfoBean;
import com.cylalix.hxx.work.exam.ExamAnswerQuestionActivity;
import com.cylalix.hxx.work.guidance.GuidanceDetailsActivity;
import com.cylalix.hxx.work.homework.HomeWorkDetailsActivity;

import java.util.List;

public class WorkListAdapter extends BaseAdapter{
	
	/**
	 * Must not be null, since getCount calls size on it directly.
	 */
	List<NewHomeWorkItem> list;
	Context context;
	public WorkListAdapter(List<NewHomeWorkItem> list,Context context){
		this.list = list;
		this.context = context;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NewHomeWorkItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id only identifies the same item while the list
		// order stays unchanged.
		return position;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		ViewHolder holder;
		// A null view means no recycled row is available, so the layout is inflated and its
		// children are looked up once; otherwise the holder stored in the tag supplies them.
		if(view==null){
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.work_timeline_item_item, null);
			holder.main = (LinearLayout) view.findViewById(R.id.main);
			holder.subjectName = (TextView) view.findViewById(R.id.subjectName);
			holder.notice = (ImageView) view.findViewById(R.id.notice);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.hasComplete = (TextView) view.findViewById(R.id.hasComplete);
			holder.hasSubmit = (TextView) view.findViewById(R.id.hasSubmit);
			holder.ringtCount = (TextView) view.findViewById(R.id.ringtCount);
			holder.ownerName = (TextView) view.findViewById(R.id.ownerName);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		final String subject = getItem(pos).getSubject();
		final String content= getItem(pos).getContent();
		// The content text is cleared first, so an empty or null content never shows the
		// recycled row's previous text.
		holder.content.setText("");
		if(!StringUtil.isNullOrEmpty(content)){
			holder.content.setText(content);
			
		}
		// Selects both the click target and the row styling below: "1" for guidance, "2" for
		// homework, "3" for exam; any other value leaves the click doing nothing and skips all
		// status styling.
		final String fromType = getItem(pos).getFromType();
		//1、未完成或者进行中 2 、已完成或者已结束
		final int hasSubmit = getItem(pos).getHasSubmit();
		List<WorkClassInfoBean> classInfoList = getItem(pos).getClassInfoBeans();
		String cid = getItem(pos).getCid();
		int totalNum01 = 0;
		int hasSubmitNum01 = 0;
		if(classInfoList != null && classInfoList.size() > 0){
			totalNum01 = classInfoList.get(0).getTotalNum();
			hasSubmitNum01 = classInfoList.get(0).getCompeletNum();
		}
		int questionNum = getItem(pos).getQuestionNum();
		final int rightNum = getItem(pos).getRightNum();
		final String needAnswer = getItem(pos).getNeedAnswer();
		final String hwType = getItem(pos).getHwType();
		
		// All row values are captured as final locals when the row is bound, but getItem(pos) is
		// read again when the click happens.
		holder.main.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("1".equals(fromType)){
					// 导学
					Intent intent = new Intent(context,GuidanceDetailsActivity.class);
					// putExtra with an object compiles only if NewHomeWorkItem is Serializable or
					// Parcelable.
					intent.putExtra("NewHomeWorkItem", getItem(pos));
					context.startActivity(intent);
					
				}else if("2".equals(fromType)){
					// 作业
					Intent intent = new Intent(context,HomeWorkDetailsActivity.class);
					intent.putExtra("NewHomeWorkItem", getItem(pos));
					context.startActivity(intent);
				}else if("3".equals(fromType)){
					// 考试
					if(hasSubmit == 1){
						// 未开始    点击进去就是强制做题
						Intent intent = new Intent(context,ExamAnswerQuestionActivity.class);
						intent.putExtra("PaperId", getItem(pos).getHgid());
						context.startActivity(intent);
					}else{
						Intent intent = new Intent(context,ExamAnalyzeDetailStudentActivity.class);
						intent.putExtra("PaperId", getItem(pos).getHgid());
						context.startActivity(intent);
					}
				}
			}
		});
		
		if("1".equals(fromType)){
			holder.subjectName.setVisibility(View.VISIBLE);
			holder.notice.setVisibility(View.GONE);
			holder.subjectName.setBackgroundResource(R.drawable.learn_title_bg);
			holder.subjectName.setText(subject);
			// Only a needAnswer of exactly "1" uses the completed/not-completed wording; null,
			// empty or any other value falls through to the participated/not-participated wording.
			if(!StringUtil.isNullOrEmpty(needAnswer) && "1".equals(needAnswer)){
				if(hasSubmit == 1){
					holder.hasSubmit.setVisibility(View.GONE);
					holder.ringtCount.setVisibility(View.GONE);
					holder.hasComplete.setTextColor(context.getResources().getColor(R.color.color_d99900));
					holder.hasComplete.setText("未完成");
				}else if(hasSubmit == 2){
					holder.hasComplete.setTextColor(context.getResources().getColor(R.color.color_92d36b));
					holder.hasComplete.setText("已完成");
					// With hwType "5" and questionNum 10, rightNum 7, the row reads "共10题" and
					// "正确7题"; other types hide both count views.
					if("5".equals(hwType)){
						// 已完成  如果是题目
						holder.hasSubmit.setVisibility(View.VISIBLE);
						holder.ringtCount.setVisibility(View.VISIBLE);
						holder.hasSubmit.setText("共"+questionNum+"题");
						holder.ringtCount.setText("正确"+rightNum+"题");
					}else{
						holder.hasSubmit.setVisibility(View.GONE);
						holder.ringtCount.setVisibility(View.GONE);
					}
				}
			}else{
				holder.ringtCount.setVisibility(View.GONE);
				holder.hasSubmit.setVisibility(View.GONE);
				if(hasSubmit == 1){
					holder.hasComplete.setTextColor(context.getResources().getColor(R.color.color_d99900));
					holder.hasComplete.setText("未参与");
				}else if(hasSubmit == 2){
					holder.hasComplete.setTextColor(context.getResources().getColor(R.color.color_92d36b));
					holder.hasComplete.setText("已参与");
				}
			}
		}else if("2".equals(fromType)){
			// Homework rows never show counts, so both count views are hidden before the status is
			// chosen.
			holder.ringtCount.setVisibility(View.GONE);
			holder.hasSubmit.setVisibility(View.GONE);
			if(hasSubmit == 1){
				holder.hasComplete.setTextColor(context.getResources().getColor(R.color.color_d99900));
				// For hwType "t4", the notice icon is shown and the label uses
				// confirmed/unconfirmed wording instead of completion; the subject name is hidden
				// in every homework case.
				if("t4".equals(hwType)){
					holder.subjectName.setVisibility(View.GONE);
					holder.notice.setVisibility(View.VISIBLE);
					holder.hasComplete.setText("未确认");
				}else{
					holder.subjectName.setVisibility(View.GONE);
					holder.notice.setVisibility(View.GONE);
					holder.hasComplete.setText("未完成");
				}
			}else if(hasSubmit == 2){
				holder.hasComplete.setTextColor(context.getResources().getColor(R.color.color_92d36b));
				if("t4".equals(hwType)){
					holder.subjectName.setVisibility(View.GONE);
					holder.notice.setVisibility(View.VISIBLE);
					holder.hasComplete.setText("已确认");
				}else{
					holder.subjectName.setVisibility(View.GONE);
					holder.notice.setVisibility(View.GONE);
					holder.ringtCount.setVisibility(View.GONE);
					holder.hasComplete.setText("已完成");
				}
			}
		}else if("3".equals(fromType)){
			// Exam rows always show the total question count, and the correct count appears only
			// when hasSubmit is 2.
			holder.hasSubmit.setVisibility(View.VISIBLE);
			holder.notice.setVisibility(View.GONE);
			holder.subjectName.setVisibility(View.VISIBLE);
			holder.subjectName.setBackgroundResource(R.drawable.learn_title_bg);
			holder.subjectName.setText(subject);
			if(hasSubmit == 1){
				holder.ringtCount.setVisibility(View.GONE);
				holder.hasComplete.setTextColor(context.getResources().getColor(R.color.color_d99900));
				holder.hasComplete.setText("未完成");
				holder.hasSubmit.setText("共"+questionNum+"题");
			}else if(hasSubmit == 2){
				holder.hasComplete.setTextColor(context.getResources().getColor(R.color.color_92d36b));
				holder.ringtCount.setVisibility(View.VISIBLE);
				holder.hasComplete.setText("已完成");
				holder.hasSubmit.setText("共"+questionNum+"题");
				holder.ringtCount.setText("正确"+rightNum+"题");
			}
		}
		// The owner name is set for every row, whatever its fromType.
		String ownerName = getItem(pos).getOwnerName();
		holder.ownerName.setText(ownerName);
		return view;
	}

	/**
	 * Holds the child views found once when a row is inflated, so recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView subjectName,content,hasComplete,hasSubmit,ringtCount,ownerName;
		LinearLayout main;
		ImageView notice;
	}
	
}
