/*
 * Shows the result of an answer sheet, grouped by question type. Each row holds a group name and a
 * FlowLayout of 45dp numbered badges, whose backgrounds come from each question's is_true value.
 * Tapping a badge puts that question's id into a result intent under "qId", sets result code 2 on
 * the host AnswerListDetailsActivity and finishes it. List rows themselves are disabled, so taps
 * are handled only by the badges.
 */
package com.cylalix.hxx.more.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.more.AnswerListDetailsActivity;
import com.cylalix.hxx.more.ResolveNewActivity;
import com.cylalix.hxx.more.bean.WrongListLevel2Bean;
import com.cylalix.hxx.more.bean.WrongListLevel3Bean;
import com.cylalix.hxx.utils.DensityUtil;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.view.FlowLayout;

import java.util.List;

public class WrongListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's list directly. Each element carries its own list of questions, which
     * answerItem1 turns into badges.
     */
    List<WrongListLevel2Bean> list;

    public WrongListAdapter(AnswerListDetailsActivity context,
            List<WrongListLevel2Bean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public WrongListLevel2Bean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning false for every position means a row cannot be selected as a list item, so the
     * badge click listeners are the only tap targets.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No view holder is used here, so both findViewById lookups run on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.question_types, parent, false);
        }
        TextView questionType = (TextView) convertView
                .findViewById(R.id.questionType);
        questionType.setText(list.get(position).getGroup_name());

        FlowLayout questionView = (FlowLayout) convertView
                .findViewById(R.id.question);

        answerItem1(questionView, list.get(position).getQuestions());
        return convertView;
    }


    /**
     * 按题号浮动排列答题结果
     * 
     * @param rootView
     */
    private void answerItem1(FlowLayout rootView, List<WrongListLevel3Bean> list) {
        // Recycled rows still hold the badges of the group they showed before, so these must be
        // cleared or the new badges would be added after the old ones.
        rootView.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final WrongListLevel3Bean item = list.get(i);
            TextView questionItemView = new TextView(context);
            // Each badge is a square 45dp view with 10dp right and bottom margins, which sets the
            // gaps between badges as the FlowLayout wraps them.
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                    DensityUtil.dip2px(context, 45),
                    DensityUtil.dip2px(context, 45));
            layoutparams.setMargins(0, 0, DensityUtil.dip2px(context, 10),
                    DensityUtil.dip2px(context, 10));
            questionItemView.setTextSize(14);
            questionItemView.setLayoutParams(layoutparams);
            questionItemView.setTextColor(context.getResources().getColor(
                    R.color.white));
            questionItemView.setText(item.getSort());
            String is_true = item.getIs_true();
            // The values "0", "1" and "2" pick the options_wrong, options_for and semi_options
            // backgrounds. Any other value sets no background, so only the white text is shown.
            if ("0".equalsIgnoreCase(is_true)) {
                questionItemView
                        .setBackgroundResource(R.drawable.options_wrong);
            } else if ("1".equalsIgnoreCase(is_true)) {
                questionItemView.setBackgroundResource(R.drawable.options_for);
            } else if ("2".equalsIgnoreCase(is_true)) {
                questionItemView
                        .setBackgroundResource(R.drawable.semi_options);
            }
            questionItemView.setGravity(Gravity.CENTER);
            questionItemView.setTag(i);
            questionItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 将所选题目的 id 返回给上一页
                    Intent intent = new Intent(context,
                            ResolveNewActivity.class);
                    LogUtils.d("hxx", "---q_id--" + item.getQ_id());
                    // The previous screen receives this question id under "qId", together with
                    // result code 2.
                    intent.putExtra("qId", item.getQ_id());
                    ((AnswerListDetailsActivity)context).setResult(2, intent);
                    ((AnswerListDetailsActivity)context).finish();
                }
            });
            rootView.addView(questionItemView);
        }
    }
}
