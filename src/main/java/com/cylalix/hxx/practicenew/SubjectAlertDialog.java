/*
 * Shows a grid of subjects as soon as it is constructed, and tapping one closes the dialog and
 * starts practice for that subject. Type "synchronous" opens SynchronousPracticeActivity with the
 * subject bean as an extra. Any other type builds a PracticeUrlParam from the subject and the
 * current user and passes it to PracticeDoActivity.enterIn.
 */
package com.cylalix.hxx.practicenew;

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
import com.cylalix.hxx.accout.bean.AamUserBean;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practicenew.bean.PracticeUrlParam;

import java.util.List;

public class SubjectAlertDialog extends AlertDialog {

	private Context mcontext;
	private List<AccountInformationBean> mBeanList;
	private GridView mGridView;
	private String mType;
	private ItemVersionGridViewAdapter adapter;

	/**
	 * This constructor sets no list, type or adapter, so its grid stays empty.
	 */
	public SubjectAlertDialog(Context context) {
		super(context);
		
		show();
		
		setContentView(R.layout.subject_dialog);
		mcontext = context;
		mGridView = (GridView) findViewById(R.id.testbook_gridview);
	}


	public SubjectAlertDialog(Context context,List<AccountInformationBean> list, String type) {
		super(context);

		show();
		
		setContentView(R.layout.subject_dialog);
		mcontext = context;
		mBeanList = list;
		mType=type;
		mGridView = (GridView) findViewById(R.id.testbook_gridview);

		// The adapter keeps the caller's list object itself, so the grid reads that list rather
		// than a copy.
		adapter = new ItemVersionGridViewAdapter(mcontext,mBeanList);
		mGridView.setAdapter(adapter);
	}

	class ItemVersionGridViewAdapter extends BaseAdapter {

		List<AccountInformationBean> list;
		Context context;

		public ItemVersionGridViewAdapter(Context context, List<AccountInformationBean> list) {
			this.list = list;
			this.context = context;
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
			
			final AccountInformationBean bean = (AccountInformationBean)getItem(position);
			if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.subject_gridview_item, null);
			}

			// bind on every call so recycled views show the current item
			TextView name = (TextView) convertView.findViewById(R.id.gridview_item);
			name.setText(bean.getSubjectName());
			name.setClickable(true);
			name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					dismiss();//点击关闭dialog

					// Every type other than "synchronous", including "intelligence" and null, goes
					// to gotoPracticeDo.
					if("synchronous".equals(mType)){
							Intent intent = new Intent(context, SynchronousPracticeActivity.class);
							intent.putExtra("AccountInformationBean",bean);
						context.startActivity(intent);
					}else{

						gotoPracticeDo(bean);

					}

				}
			});

			return convertView;
		}
	}


	/**
	 * Fills the practice parameters with ZHINENG_FLAG, the subject's id and name, and the user
	 * bean's period, person id, name, organisation and class name, then opens PracticeDoActivity
	 * through enterIn.
	 */
	private void gotoPracticeDo(AccountInformationBean bean){
		PracticeUrlParam params = new PracticeUrlParam();
		params.flag=PracticeUrlParam.ZHINENG_FLAG;

		AamUserBean aamUserBean = AamUserBeanUtils.getInstance().getAamUserBean();

		params.periodId=aamUserBean.getPeriodsid();
		params.subjectId=bean.getSubjectId();

		params.subjectName=bean.getSubjectName();

		params.userCode=aamUserBean.getPersonid();

		params.userName=aamUserBean.getName();

		params.schoolName=aamUserBean.getOrganame();

		params.gradeName=aamUserBean.getClassname();

		PracticeDoActivity.enterIn(mcontext,params);

	}
}
