/*
 * Binds NewHomeWorkItem entries to rows with a subject icon, the item content and an end time.
 * Taps on the row's main layout open a detail screen. The fromType string drives both parts. Types
 * "1" and "3" pick an icon from the subject and show the planned finish time moved forward three
 * days. Other types show the generic icon and the time as reformatted by DateUtil.
 */
package com.cylalix.hxx.fragment.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.work.ExamAnalyzeDetailStudentActivity;
import com.cylalix.hxx.work.bean.NewHomeWorkItem;
import com.cylalix.hxx.work.exam.ExamAnswerQuestionActivity;
import com.cylalix.hxx.work.guidance.GuidanceDetailsActivity;
import com.cylalix.hxx.work.homework.HomeWorkDetailsActivity;
import com.cylalix.hxx.work.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeWorkAdapter extends BaseAdapter {

	Context context;
	List<NewHomeWorkItem> list;
	public HomeWorkAdapter(Context context, List<NewHomeWorkItem> list) {
		super();
		this.context = context;
		this.list = list;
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
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int pos, View arg1, ViewGroup arg2) {
		
		ViewHolder holder = null;
		if (arg1 == null) {
			holder = new ViewHolder();
			arg1 = LayoutInflater.from(context).inflate(R.layout.home_new_item,
					null);
			holder.main = (LinearLayout) arg1.findViewById(R.id.main);
			holder.subjectLogo = (ImageView) arg1
					.findViewById(R.id.subjectLogo);
			holder.workName = (TextView) arg1.findViewById(R.id.workName);
			holder.endTime = (TextView) arg1.findViewById(R.id.endTime);
			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}
		
		// Copied into finals so the click listener set below can capture them.
		final int hasSubmit = getItem(pos).getHasSubmit();
		final String fromType = getItem(pos).getFromType();
		final String finishTime = getItem(pos).getPlanFinishTime();
		if("1".equals(fromType) || "3".equals(fromType)){
			String subject = getItem(pos).getSubject();
			// Three subject names have their own drawables; any other subject, or null, gets the
			// generic column icon.
			if("语文".equals(subject)){
				holder.subjectLogo.setImageResource(R.drawable.column_5);
			}else if("数学".equals(subject)){
				holder.subjectLogo.setImageResource(R.drawable.column_3);
			}else if("英语".equals(subject)){
				holder.subjectLogo.setImageResource(R.drawable.column_4);
			}else{
				holder.subjectLogo.setImageResource(R.drawable.column);
			}
			
				// shown end time is the planned finish time plus three days
				SimpleDateFormat sdf =  new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		        try {
		        	// finishTime must match the two-digit-year pattern; on a ParseException the
		        	// trace is only printed and endTime is not set in this bind.
		        	Date date = sdf.parse(finishTime);
					Calendar calendar =  Calendar.getInstance();
					calendar.setTime(date);
			        // Calendar.add carries over month and year ends, so three days after a month's
			        // last day lands in the next month; the year and seconds are then dropped by
			        // the "MM-dd HH:mm" format.
			        calendar.add(Calendar.DATE, 3);
			        date = calendar.getTime();	    
			        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
			        String times = df.format(date);
			        holder.endTime.setText("结束时间 : " + times);
				} catch (ParseException e) {
					e.printStackTrace();
				}	
		}else{
			holder.subjectLogo.setImageResource(R.drawable.column);
			// Only non-empty finish times are passed to DateUtil.stringToString and shown.
			if(!StringUtil.isNullOrEmpty(finishTime)){
				String time = DateUtil.stringToString(finishTime);
				holder.endTime.setText("结束时间 : " + time);
			}
		}
		String content = getItem(pos).getContent();
		
		if(!StringUtil.isNullOrEmpty(content)){
			holder.workName.setText(content);
		}
	
		holder.main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Types "1" and "2" pass the whole item to their detail screens; type "3" passes
				// only its hgid as PaperId; any other type ignores the tap.
				if("1".equals(fromType)){
					Intent intent = new Intent(context,GuidanceDetailsActivity.class);
					intent.putExtra("NewHomeWorkItem", getItem(pos));
					context.startActivity(intent);
				}
				else if("2".equals(fromType)){
					Intent intent = new Intent(context,HomeWorkDetailsActivity.class);
					intent.putExtra("NewHomeWorkItem", getItem(pos));
					context.startActivity(intent);
				}
				else if("3".equals(fromType)){
					// hasSubmit equal to 1 opens ExamAnswerQuestionActivity; any other value opens
					// ExamAnalyzeDetailStudentActivity, both with the same PaperId.
					if(hasSubmit == 1 ){
						Intent intent = new Intent(context, ExamAnswerQuestionActivity.class);
						intent.putExtra("PaperId", getItem(pos).getHgid());
						context.startActivity(intent);
					}
					else{
						Intent intent = new Intent(context, ExamAnalyzeDetailStudentActivity.class);
						intent.putExtra("PaperId", getItem(pos).getHgid());
						context.startActivity(intent);
					}
				}
			}
		});

		return arg1;
	}

	class ViewHolder {
		LinearLayout main;
		ImageView subjectLogo;
		TextView workName;
		TextView endTime;
	}
}
