/*
 * Full-width, focusable popup that lists platforms from a caller-supplied list and has a cancel
 * button that dismisses it. The nested adapter inflates one row per PlatformBean and shows its
 * platformName, reusing rows through a ViewHolder. Item clicks go straight to the caller's
 * listener, which can reach this popup through the ListView's tag. The popup's own background is a
 * fully transparent ColorDrawable, so only the inflated layout's background shows.
 */
package com.cylalix.bluetooth.note.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.model.PlatformBean;

import java.util.List;

/**
 * @Description: 选择平台的弹出框
 * 
 */
public class PlatformSelectPopupWindow extends PopupWindow {
	public Button btnCancel = null;
    ListView         listView = null;
	private View mView;

	public PlatformSelectPopupWindow(Activity context, AdapterView.OnItemClickListener itemClickListener, List<PlatformBean> listPlatform) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.note_pupup_login_dialog, null);
		// 实例化popupwindow样式中的button
		btnCancel = (Button) mView.findViewById(R.id.button);
		listView=(ListView)mView.findViewById(R.id.listView_platform);
		listView.setOnItemClickListener(itemClickListener);
		
		listView.setAdapter(new platformAdapter(context, listPlatform));
        // Stores the popup on the ListView, so an item listener handed the AdapterView can get it
        // back with getTag().
        listView.setTag(this);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置Popupwindow样式中相应View的样式设置
		this.setContentView(mView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.ActionSheetDialogAnimation);
		// 实例化一个 ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
	
	/**
	 * Caches a row's TextView so recycled rows skip findViewById.
	 */
	static class ViewHolder {  
        TextView tvPlatform;  
    }  
	 public class platformAdapter extends BaseAdapter {  
		  
			/**
			 * The list is kept by reference; the adapter reads its current size and items whenever
			 * the ListView asks.
			 */
			private List<PlatformBean>   mlistPlatform;  
	        LayoutInflater  mlayoutInflator;
	  
	         
	        public platformAdapter(Context context,List<PlatformBean> listPlatform) {      
	        	mlistPlatform=listPlatform;
	        	mlayoutInflator = LayoutInflater.from(context);
	        } 
	        
	        @Override  
	        public int getCount() {  
	            return mlistPlatform.size();  
	        }  

	        @Override  	 
	        public Object getItem(int position) {  	  
	            return mlistPlatform.get(position);  	  
	        }  
	  
	        @Override  
	        public long getItemId(int position) {  
	            // Every row reports id 0, so the id passed to the click listener does not tell
	            // rows apart; use position.
	            return 0;  
	        }  
	  
	          
	        @Override  
	        public View getView(int position, View convertView, ViewGroup parent) {	  
	            // Only a new row is inflated and has its TextView looked up; a recycled
	            // convertView already carries its holder in the tag.
	            if (convertView == null) {	            	
	                convertView = mlayoutInflator.inflate(R.layout.note_layout_platformitem, null);
	                ViewHolder holder= new ViewHolder(); 	            	
	                holder.tvPlatform = (TextView) convertView.findViewById(R.id.tvPlatform);
		                	            	
	                convertView.setTag(holder);
	            }
	            ViewHolder holder=(ViewHolder) convertView.getTag(); 	            
	            holder.tvPlatform.setText(mlistPlatform.get(position).platformName);
	              
	            return convertView;  
	        }  
	        
	    } 
}
