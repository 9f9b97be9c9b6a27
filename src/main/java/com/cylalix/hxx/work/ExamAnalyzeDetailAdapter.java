/*
 * A list adapter that shows exam questions for review. Each row holds the HTML question text, its
 * option rows, and, for students and parents, an answer line and an analysis. getView reuses rows
 * through ViewHolder, and setView refills every part, because a recycled row still holds the
 * previous question. True/false questions (type 2) get a two-option list built from the letter
 * answers with DateUtil.letterToNum; other types use the bean's own options. createOptionItem
 * picks each option's icon and text color from its isRight and selected values.
 */
package com.cylalix.hxx.work;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.work.bean.ExamOptionBean;
import com.cylalix.hxx.work.bean.ExamQuestionBean;
import com.cylalix.hxx.work.bean.UserType;
import com.cylalix.hxx.work.util.DateUtil;
import com.cylalix.hxx.work.util.URLImageParser;
import com.cylalix.hxx.work.view.ArchivesAutoLoadAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 试题解析详情列表的Adapter
 *
 */
@SuppressLint("InflateParams")
public class ExamAnalyzeDetailAdapter extends ArchivesAutoLoadAdapter<ExamQuestionBean> {
	
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * The same list reference given to the superclass; all counts and lookups here read it
	 * directly.
	 */
	private List<ExamQuestionBean> mList;
	/**
	 * Compared against the string forms of the UserType constants to decide whether the answer
	 * section is shown.
	 */
	private String mUserType;


	public ExamAnalyzeDetailAdapter(Context context, List<ExamQuestionBean> datas,String userType) {
		super(context, datas);
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mList = datas;
		mUserType = userType;
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than throwing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public ExamQuestionBean getItem(int position) {
	    return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
	    // Every row reports id 0.
	    return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.exam_analyze_detail_item, null);
			holder = new ViewHolder();
			holder.tv_question = (TextView) convertView.findViewById(R.id.tv_question);
			holder.layout_option = (LinearLayout) convertView.findViewById(R.id.layout_option);
			holder.layout_desc = (LinearLayout) convertView.findViewById(R.id.layout_desc);
			holder.tv_right_answer = (TextView) convertView.findViewById(R.id.tv_right_answer);
			holder.tv_analyze_answer = (TextView) convertView.findViewById(R.id.tv_analyze_answer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The row is refilled on every call, including when it is recycled.
		setView(holder,mList.get(position));
		
		
		return convertView;
	}


	private void setView(ViewHolder holder, ExamQuestionBean bean) {
		// Types 0, 1 and 2 get a gray label before the question; any other type gets an empty
		// label.
		int questionType = bean.getType();
		String  questionTypeStr = "";
		if (questionType==0) {//单选
			questionTypeStr = "(\u5355\u9009) ";
		}else if (questionType==1) {//多选
			questionTypeStr = "(\u591a\u9009) ";
		}else if (questionType==2) {//判断
			questionTypeStr = "(\u5224\u65ad) ";
		}
		
		// The parser serves as the image getter for img tags, loading them into this TextView.
		URLImageParser parser = new URLImageParser(holder.tv_question);
		Spanned htmlSpan = Html.fromHtml("<font color='#a1a1a1'>"+questionTypeStr+"</font>"+bean.getContent(), parser, null);
		holder.tv_question.setText(htmlSpan);
		
		// A user type matching none of the three constants leaves the section's visibility as the
		// recycled row had it.
		if (mUserType.equals(UserType.TEACHER.toString())) {//如果是老师隐藏
			holder.layout_desc.setVisibility(View.GONE);
		}else if (mUserType.equals(UserType.STUDENT.toString())|| mUserType.equals(UserType.PARENT.toString())) {//如果是学生或家长显示
			holder.layout_desc.setVisibility(View.VISIBLE);
			String answerMiddle = "\u6b63\u786e\u7b54\u6848\u662f  ";
			String rightAnswer = bean.getAnswer();
			String studentAnswer = bean.getResult().getUserAnswer();
			// The comparison is exact string equality. On a match, two spans are set; otherwise
			// the student's answer is appended. answerMiddle is 7 characters long, so with answer
			// "A" the green span covers offsets 7 to 8.
			if (rightAnswer.equals(studentAnswer)) {
				String answerContent = answerMiddle+rightAnswer; 
				ForegroundColorSpan answerMiddleSpan = new ForegroundColorSpan(Color.parseColor("#353535"));
				ForegroundColorSpan answerConentSpan = new ForegroundColorSpan(Color.parseColor("#2bc8a0"));
				
				SpannableStringBuilder builder = new SpannableStringBuilder(answerContent);  
				builder.setSpan(answerMiddleSpan, 0,answerMiddle.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(answerConentSpan, answerMiddle.length(),answerContent.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tv_right_answer.setText(builder);
			}else {
				String studentSelected = "    \u4f60\u9009\u62e9\u7684\u662f  ";
				String answerContent = answerMiddle+rightAnswer+studentSelected+studentAnswer; 
				ForegroundColorSpan answerMiddleSpan = new ForegroundColorSpan(Color.parseColor("#353535"));
				ForegroundColorSpan answerConentSpan = new ForegroundColorSpan(Color.parseColor("#2bc8a0"));
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#ff5a5a"));
				
				
				SpannableStringBuilder builder = new SpannableStringBuilder(answerContent);  
				builder.setSpan(answerMiddleSpan, 0,answerMiddle.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(answerConentSpan, answerMiddle.length(),(answerMiddle+rightAnswer).length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(answerMiddleSpan, (answerMiddle+rightAnswer).length(),(answerMiddle+rightAnswer+studentSelected).length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(redSpan, (answerMiddle+rightAnswer+studentSelected).length(),answerContent.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tv_right_answer.setText(builder);
			}
			
			String analyzeContent = bean.getAnalysis();
			// With empty analysis the text is cleared so a recycled view shows none.
			if (!TextUtils.isEmpty(analyzeContent)) {
				URLImageParser analyzeParser = new URLImageParser(holder.tv_analyze_answer);
				Spanned analyzeSpan = Html.fromHtml(analyzeContent, analyzeParser, null);
				holder.tv_analyze_answer.setText(analyzeSpan);
			} else {
				holder.tv_analyze_answer.setText("");
			}
		}
		
		// Option rows are rebuilt from scratch, because a recycled row still holds the previous
		// question's options.
		holder.layout_option.removeAllViews();
		List<ExamOptionBean> optionList = null;
		// Option i (0 or 1) is marked right when letterToNum(answer) equals i, and selected when
		// letterToNum(userAnswer) equals i. If either value is -1, no options are shown.
		if (questionType==2) {//判断
		   String answer = bean.getAnswer();	
		   String userAnswer = bean.getResult().getUserAnswer();	
		   int rightAnswer = DateUtil.letterToNum(answer);
		   int userAnswser = DateUtil.letterToNum(userAnswer);
		   
		   if (rightAnswer==-1||userAnswser==-1) {
			  optionList = null;
		   }else {
			  List<ExamOptionBean> tempOptionList = new ArrayList<ExamOptionBean>();
			  for (int i = 0; i < 2; i++) {
				ExamOptionBean optionBean = new ExamOptionBean();
				if (i==0) {//A
					optionBean.setOrderABC("A");
					optionBean.setContent("\u5bf9");
				}else {//B
					optionBean.setOrderABC("B");
					optionBean.setContent("\u9519");
				}
				optionBean.setOrderNum(i);
				if (i==rightAnswer) {
					optionBean.setIsRight(1);
				}else {
					optionBean.setIsRight(0);
				}
				if (i==userAnswser) {
					optionBean.setSelected(1);
				}else {
					optionBean.setSelected(0);
				}
				tempOptionList.add(optionBean);
			}
			  optionList = tempOptionList;
		   }
		}else {
		   // Non-true/false types use the bean's list as given; a null list adds no rows.
		   optionList = bean.getOptionList();
		}
		
		if (optionList!=null) {
			for (int i = 0; i < optionList.size(); i++) {
				ExamOptionBean optionBean = optionList.get(i);
				holder.layout_option.addView(createOptionItem(optionBean));
			}
		}
	}
	
	
	/**
	 *创建Item
	 */
	private View createOptionItem(ExamOptionBean optionBean) {
		View optionItem = mLayoutInflater.inflate(R.layout.exam_analyze_detail_item_option, null);
		TextView optionAbcTv = (TextView) optionItem.findViewById(R.id.tv_option_abc);
		TextView optionContentTv = (TextView) optionItem.findViewById(R.id.tv_option_content);
		
		int isRight = optionBean.getIsRight();
		int selected = optionBean.getSelected();
		if (isRight == 1) {//正确答案绿色对勾
			optionAbcTv.setText("");
			optionAbcTv.setBackgroundResource(R.drawable.icon_exam_option_right);
			if (selected==1) {
				optionContentTv.setTextColor(Color.parseColor("#2bc8a0"));
			}else {
				optionContentTv.setTextColor(Color.parseColor("#fe4343"));
			}
		}else {//非正确答案
			
			optionAbcTv.setBackgroundResource(R.drawable.icon_exam_option_unselected);
			if (selected==1) {//选中了错误答案
				optionAbcTv.setText("");
				optionAbcTv.setBackgroundResource(R.drawable.icon_exam_option_wrong);
				optionContentTv.setTextColor(Color.parseColor("#fe4343"));
			}else {
				optionAbcTv.setText(optionBean.getOrderABC());
				optionAbcTv.setBackgroundResource(R.drawable.icon_exam_option_unselected);
				optionContentTv.setTextColor(Color.parseColor("#353535"));
			}
		}
		
		URLImageParser contentParser = new URLImageParser(optionContentTv);
		Spanned contentSpan = Html.fromHtml(optionBean.getContent(), contentParser, null);
		optionContentTv.setText(contentSpan);
		
		return optionItem;
	}

	 class ViewHolder{
		 
		 TextView tv_question;
		 LinearLayout layout_option;
		 LinearLayout layout_desc;
		 TextView tv_right_answer;
		 TextView tv_analyze_answer;
		 
	 }

	/**
	 * Returns 0 for every position.
	 */
	public int getSwipeLayoutResourceId(int position) {
		return 0;
	}
	
}
