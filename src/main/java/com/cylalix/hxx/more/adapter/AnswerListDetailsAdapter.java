/*
 * Shows answered questions grouped by type: each row has a group title and a FlowLayout of
 * numbered square cells colored by result. Tapping a cell puts the question id into a result
 * intent with result code 2 and finishes AnswerListDetailsActivity. Navigation therefore goes
 * through setResult rather than through list item clicks.
 */
package com.cylalix.hxx.more.adapter;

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
import com.cylalix.hxx.more.bean.AnswerListBean;
import com.cylalix.hxx.more.bean.QuestionAnswerListBean;
import com.cylalix.hxx.utils.DensityUtil;
import com.cylalix.hxx.view.FlowLayout;

import java.util.List;

public class AnswerListDetailsAdapter extends BaseAdapter {

    List<AnswerListBean> answerList;
    private AnswerListDetailsActivity context;

    public AnswerListDetailsAdapter(AnswerListDetailsActivity context,
                                    List<AnswerListBean> answerList) {
        this.answerList = answerList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return answerList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Rows themselves never respond to clicks; only the cells built in answerItem1 carry
     * listeners.
     */
    @Override
    public boolean isEnabled(int position) {// true表示出来的item是可以响应的，
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the inflated layout is reused; the title and all cells are rewritten below for each
        // position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.question_types, parent, false);
        }
        TextView questionType = (TextView) convertView
                .findViewById(R.id.questionType);
        questionType.setText(answerList.get(position).getGroup_name());
        FlowLayout questionView = (FlowLayout) convertView
                .findViewById(R.id.question);
                answerItem1(questionView, answerList.get(position)
                .getQuestionAnswerList(), answerList.get(position).getGroup_id());

        return convertView;
    }

    private void answerItem1(FlowLayout layout,
                             List<QuestionAnswerListBean> list, String qg_id) {
        // Clearing first matters because a recycled row's FlowLayout still holds the previous
        // group's cells, and new cells would otherwise be appended after them.
        layout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final QuestionAnswerListBean item = list.get(i);
            TextView questionItemView = new TextView(context);

            // Each cell is a 45dp square with 10dp right and bottom margins, converted to pixels
            // for the device density.
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                    DensityUtil.dip2px(context, 45),
                    DensityUtil.dip2px(context, 45));
            layoutparams.setMargins(0, 0, DensityUtil.dip2px(context, 10),
                    DensityUtil.dip2px(context, 10));

            questionItemView.setTextSize(14);
            questionItemView.setLayoutParams(layoutparams);
            questionItemView.setTextColor(context.getResources().getColor(R.color.white));
            // The sort value is parsed as a double and truncated, so "3.0" and "3" both show 3. A
            // non-numeric value throws NumberFormatException.
            questionItemView.setText( (int) Double.parseDouble(item.getSort()) + "");

            // Picks options_wrong, options_for or semi_options for 0, 1 or 2. Any other value
            // leaves the new TextView with no background at all.
            String is_true = item.getIs_true();
            if ("0".equalsIgnoreCase(is_true)) {
                questionItemView.setBackgroundResource(R.drawable.options_wrong);
            } else if ("1".equalsIgnoreCase(is_true)) {
                questionItemView.setBackgroundResource(R.drawable.options_for);
            } else if ("2".equalsIgnoreCase(is_true)) {
                questionItemView.setBackgroundResource(R.drawable.semi_options);
            }
            questionItemView.setGravity(Gravity.CENTER);
            questionItemView.setTag(i);

            questionItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // item is final, so each listener captures its own question. The intent is
                    // only handed back as result data with qId; the calling activity acts on it.
                    Intent intent = new Intent(context, ResolveNewActivity.class);
                    intent.putExtra("qId", item.getQ_id());
                    context.setResult(2, intent);
                    context.finish();
                }
            });

            layout.addView(questionItemView);
        }
    }

}
