/*
 * Lists collected courses in swipeable rows whose second screen reveals a delete button. Each
 * row's SwLin is recorded in mapView under the position it was created for. The touch callbacks
 * share mTouch and showMenuTag to track which row has its menu open, so touching another row first
 * closes all menus. Taps on the row body and on delete are sent as messages to the hosting
 * MyCollectActivity's handler_Click, so the context must be that activity.
 */
package com.cylalix.hxx.find.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.find.bean.CourseBean;
import com.cylalix.hxx.find.huischool.MyCollectActivity;
import com.cylalix.hxx.view.SwLin;
import com.cylalix.hxx.view.WebImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyCollectAdapter extends BaseAdapter {
	List<CourseBean> data;
	Context context;
	/**
	 * True while a row is on screen 1, its menu; showMenuTag then holds that row's tag.
	 */
	private boolean mTouch = false;
	private String showMenuTag;
	
	/**
	 * Only rows inflated fresh are added, keyed by the position they were first bound to; recycled
	 * rows keep their original key.
	 */
	private Map<Integer, SwLin> mapView;  

	@SuppressLint("UseSparseArrays")
	public MyCollectAdapter(Context context, List<CourseBean> data) {
		this.context = context;
		this.data = data;
		mapView = new HashMap<Integer, SwLin>(); //对应position的view
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CourseBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_collect_item, null);
			SwLin sw = (SwLin) convertView.findViewById(R.id.layout);
			sw.setTag(position);
			mapView.put(position, sw);
			sw.setScreenListener(new SwLin.ScreenListener(){
				@Override
				public boolean startTouch(String tag) {
					// If a menu is open, touching the same row clears the flag, while touching a
					// different row closes every row's menu; the return value reports whether a
					// menu is still marked open.
					if(mTouch){
						if(showMenuTag.equals(tag)){
							mTouch = false;
						}else{
							Integer.parseInt(showMenuTag);
							showMainLayout();
						}
					}
					return mTouch;
				}
				@Override
				public void changeScreen(int screen ,String tag) {
					// Only a switch to screen 1 is recorded; returning to screen 0 does not clear
					// the flag here.
					if(screen==1){
						mTouch = true;
						showMenuTag = tag;
					}
				}

				@Override
				public void canTouch(boolean touch) {
					// Clears the flag whatever value is passed in.
					mTouch = false;
				}
			});
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			
			holder.tv_purchase_number=(TextView) convertView.findViewById(R.id.tv_purchase_number);
			
			holder.tv_video_count=(TextView) convertView.findViewById(R.id.tv_video_count);
			holder.video_bg = (WebImageView) convertView.findViewById(R.id.video_bg);
			
			holder.delete = (TextView) convertView.findViewById(R.id.delete_btn);
			holder.delete.setTag(position);
			// 设置main的position
			holder.main = (LinearLayout) convertView.findViewById(R.id.main);
			holder.main.setTag(position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text and image are rebound on every call, so recycled rows show the current course.
		holder.tv_title.setText(getItem(position).getCourse_name());
		holder.tv_purchase_number.setText(getItem(position).getPurchase_number());
		holder.tv_video_count.setText(getItem(position).getVideo_count());
		holder.video_bg.setURLAsync(getItem(position).getImg_path(),R.drawable.error);
		// Listeners are recreated on each bind so that they capture the current position rather
		// than the one the row was created for.
		holder.main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwLin s = (SwLin) mapView.get(position);
				// If this row's menu is showing, a tap only closes it; otherwise it sends message
				// 3 with the course and then resets all rows.
				if((s!=null) && s.getCurrentScreen()==1) {
					s.showScreen(0);
				} else {
					Message msg = ((MyCollectActivity)context).handler_Click.obtainMessage();
					msg.what = 3; 
					msg.obj =  getItem(position);
					((MyCollectActivity)context).handler_Click.sendMessage(msg);
					MyCollectAdapter.this.showMainLayout();
				}
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = ((MyCollectActivity)context).handler_Click.obtainMessage();
				// Message 2 carries the CourseBean to delete; every row's menu is closed right
				// after sending it.
				msg.what = 2; 
				msg.obj =  getItem(position);
				((MyCollectActivity)context).handler_Click.sendMessage(msg);
				MyCollectAdapter.this.showMainLayout();
			}
		});
		
		return convertView;
	}

	/** 切换所有CourseBean布局为默认 */
	public void showMainLayout() {
		Iterator iter = mapView.keySet().iterator();  
		while(iter.hasNext()) {
			Integer key = (Integer)iter.next();
			SwLin sw = mapView.get(key);
			sw.showScreen(0);
		}
	}

	class ViewHolder {
		LinearLayout main;
		TextView tv_title;
		TextView tv_purchase_number;
		TextView tv_video_count;
		TextView delete;   
		WebImageView video_bg;  
	}
}
