/*
 * Renders each UseBean as one tappable TextView carrying the bean's name and background drawable,
 * and routes taps by the bean's id. Id "0" opens AnalyticalWrongAcitivity and "2" opens
 * PracticeMainActivity. Id "4" passes the current user's person id, login platform code, platform
 * code, account and session id to MainActivity.getMnoteUserInfo. Ids "1" and "3" do nothing when
 * tapped. The context must be a MainActivity whenever an id "4" item is tapped.
 */
package com.cylalix.hxx.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBean;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.fragment.bean.UseBean;
import com.cylalix.hxx.more.AnalyticalWrongAcitivity;
import com.cylalix.hxx.practicenew.PracticeMainActivity;

import java.util.List;

public class UseAdapter extends BaseAdapter {
    List<UseBean> list;
    Context context;

    public UseAdapter(Context context, List<UseBean> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UseBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows inflate use_item; recycled rows take their holder back from the view tag.
        if(view==null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.use_item,null);
            holder.use = (TextView) view.findViewById(R.id.use);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        holder.use.setText(getItem(pos).getUseName());
        // getUseLogo holds a drawable resource id, for example R.drawable.bg_1 for id "0".
        holder.use.setBackgroundResource(getItem(pos).getUseLogo());
        holder.use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read when the tap happens, from the bean at the position this row was
                // last bound to.
                String id = getItem(pos).getUseId();
                //0错题本，1成绩分析，2巩固练习，3精品课程，4 笔记
                if ("0".equals(id)) {
                    //错题本
                    Intent wrong_intent = new Intent(context, AnalyticalWrongAcitivity.class);
                    context.startActivity(wrong_intent);
                } else if ("1".equals(id)) {
                    //成绩分析
                } else if ("2".equals(id)) {
                    //巩固练习
                    Intent intent = new Intent(context, PracticeMainActivity.class);
                    context.startActivity(intent);
                } else if ("3".equals(id)) {
                    //精品课程

                } else if ("4".equals(id)) {
                    //笔记
                    AamUserBean userbean = AamUserBeanUtils.getInstance().getAamUserBean();
                    ((MainActivity)context).getMnoteUserInfo(userbean.getPersonid(),userbean.getLoginPlatformCode(),userbean.getPlatformCode(),userbean.getAccount(),userbean.getUsessionid());
                }
            }
        });
        return view;
    }

    class ViewHolder{
        TextView use;
    }


}
