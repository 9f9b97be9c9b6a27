/*
 * Binds MessageBean notices to rows showing a heading chosen by report type, the notice title, the
 * publish day and a read marker. getView caches the five row views in a ViewHolder and rebinds
 * each of them on every call. The date is the exception: it is set only when parsing succeeds.
 */
package com.cylalix.hxx.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.more.bean.MessageBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private List<MessageBean> list;
	private Context mContext;
	
	public MessageAdapter(Context mContext , List<MessageBean> list) {
		this.mContext = mContext;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		MessageBean bean = (MessageBean) getItem(position);
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.message_list_item , null);
			holder.message_title = (TextView) convertView.findViewById(R.id.messageTitle);
			holder.message_value = (TextView) convertView.findViewById(R.id.messageContent);
			holder.message_time = (TextView) convertView.findViewById(R.id.messageTime);
			holder.read_icon = (ImageView) convertView.findViewById(R.id.read_icon);
			holder.unread_line = convertView.findViewById(R.id.unreadLine);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final String reportType = bean.getReportType();
		// reportType "1" gets one heading; every other value, null included, gets the other.
		if("1".equals(reportType)){
			holder.message_title.setText("测验成绩发布啦");
		}
		else{
			holder.message_title.setText("考试成绩发布啦");
		}
		holder.message_value.setText(bean.getTitle());
		String time = bean.getPublishDate();
		// publishDate must be in "yyyy-MM-dd HH:mm:ss" form, and only its yyyy-MM-dd part is
		// shown; on a ParseException the trace is printed and the time view keeps its earlier
		// text.
		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
        	 Date date = sdf.parse(time);
             SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
             String times = sdf2.format(date);
             holder.message_time.setText(times);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		int isRead = bean.getIsRead();
		// isRead 0 shows the unread icon and line; any other value shows the read icon and hides
		// the line with GONE, so it takes no space.
		if(isRead == 0){
			holder.read_icon.setImageResource(R.drawable.message_unread);
			holder.unread_line.setVisibility(View.VISIBLE);
		}else{
			holder.read_icon.setImageResource(R.drawable.message_read);
			holder.unread_line.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder{
		TextView message_title;
		TextView message_value;
		TextView message_time;
		ImageView read_icon;
		View unread_line;
	}
}
