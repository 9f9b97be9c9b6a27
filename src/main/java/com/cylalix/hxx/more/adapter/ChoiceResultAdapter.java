/*
 * Lists the options of an answered choice question: each row shows the option letter in a colored
 * badge and the option body as HTML in a MyWebView. The badge color comes from comparing each
 * ChoiceBean's checked flag and option with q_answer. Each row caches its views in a ViewHolder.
 */
package com.cylalix.hxx.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.exam.bean.ChoiceBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.UIHelper;
import com.cylalix.hxx.view.MyWebView;

import java.util.List;

/**
 * 选项设置adapter
 *
 */
public class ChoiceResultAdapter extends BaseAdapter {
    private List<ChoiceBean> list;
    private Context context;
    private String q_answer;

    public ChoiceResultAdapter(Context context, List<ChoiceBean> list, String q_answer) {
        this.context = context;
        this.list = list;
        this.q_answer = q_answer;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ChoiceBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.exam_option_item, null);
            holder.mCheckBox = ((TextView) convertView.findViewById(R.id.mCheckBox));
            holder.question = (MyWebView) convertView.findViewById(R.id.question);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // q_answer must not be null whenever an unchecked option is bound, since it is the
        // receiver of equals below.
        LogUtils.d("HXX", "q_answer = " + q_answer);
        // Checked takes priority: a checked option gets the wrong drawable even when it equals
        // q_answer. An unchecked option matching q_answer gets options_for, and the others get the
        // plain circle. Each branch sets both background and text color, so a recycled row never
        // keeps the previous position's look.
        if(getItem(position).isChecked()){
        	holder.mCheckBox.setBackgroundResource(R.drawable.wrong);
        	holder.mCheckBox.setTextColor(context.getResources().getColor(R.color.white));
        }else{
        	if(q_answer.equals(getItem(position).getOption())){
        		holder.mCheckBox.setBackgroundResource(R.drawable.options_for);
        		holder.mCheckBox.setTextColor(context.getResources().getColor(R.color.white));
        	}else{
        		holder.mCheckBox.setBackgroundResource(R.drawable.circle);
        		holder.mCheckBox.setTextColor(context.getResources().getColor(R.color.black));
        	}
        }
        holder.mCheckBox.setText(getItem(position).getOption());
        // Settings are reapplied on every bind before loading, as the web view may come from a
        // recycled row.
        UIHelper.webViewSetting(holder.question);
        holder.question.loadDataWithBaseURL(null, getItem(position).getOptionBody(), "text/html", "charset=UTF-8", null);
        return convertView;
    }


    class ViewHolder {
        TextView mCheckBox;
        MyWebView question;
    }
}
