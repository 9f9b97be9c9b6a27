/*
 * Dialog that lists subjects in a grid and starts smart practice for the subject tapped. Like
 * PracticeResultDialog, it shows itself from the constructor before setting its layout. Only the
 * constructor given a list attaches an adapter. Each grid cell dismisses the dialog and opens
 * PracticeDoActivity with EXERCISE_TYPE 4 and the chosen subject.
 */
package com.cylalix.hxx.practice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.more.bean.AccountInformationBean;

import java.util.List;

/**
 * 公共自定义Dialog，
 */
public class SubjectAlertDialog extends AlertDialog {

	private Context mcontext;
	private GridView mGridView;
	private ItemVersionGridViewAdapter adapter;
	protected SubjectAlertDialog(Context context) {
		super(context);
		show();
		setContentView(R.layout.subject_dialog);
		mcontext = context;
		mGridView = (GridView) findViewById(R.id.testbook_gridview);
	}
	
	private List<AccountInformationBean> mBeanList;
	protected SubjectAlertDialog(Context context,List<AccountInformationBean> list) {
		super(context);
		show();
		setContentView(R.layout.subject_dialog);
		mcontext = context;
		mBeanList=list;
		mGridView = (GridView) findViewById(R.id.testbook_gridview);
		// The adapter keeps the caller's list reference, and the cells are built from it.
		adapter=new ItemVersionGridViewAdapter(mcontext, mBeanList);
		mGridView.setAdapter(adapter);
	}
	
	class ItemVersionGridViewAdapter extends BaseAdapter{
		Context context;
		List<AccountInformationBean> list;
		public ItemVersionGridViewAdapter(Context context,List<AccountInformationBean> list){
			this.list=list;
			this.context=context;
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

		/**
		 * Text and click handling are set on every call, so a recycled convertView shows and opens
		 * the subject of its current position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Declared final so the click listener created below can capture this cell's subject.
			final AccountInformationBean bean=(AccountInformationBean) getItem(position);
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(
						R.layout.subject_gridview_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.gridview_item);
			tv.setText(bean.getSubjectName());
			tv.setClickable(true);
			tv.setBackgroundResource(R.drawable.subject_item_bg);
			tv.setTextColor(mcontext.getResources().getColor(R.color.color_757575));
			tv.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the activity starts, so it is not left
					// showing behind the practice screen.
					dismiss();
					Intent intent=new Intent(context,PracticeDoActivity.class);
					intent.putExtra("EXERCISE_TYPE", 4);
					intent.putExtra("SUBJECTBEAN", bean);
					context.startActivity(intent);
				}
				
			});
			return convertView;
		}
		
	}
}
