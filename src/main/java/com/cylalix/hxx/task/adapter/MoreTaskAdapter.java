/*
 * Lists extra homework tasks, each row showing a one-character type badge, the title, time,
 * subject and teacher, plus a cancel-hide button when the bean asks for one. Tapping that button
 * calls displayTask with type "0". This builds a form-encoded "account.displayTask" request and
 * starts a new DisplayTaskManager with the shared displayTaskListener. The listener shows a
 * loading dialog on start and dismisses it on cancel, error and completion. On result code "0" it
 * broadcasts "action.tasks"; otherwise it shows a failure toast. The dialog reference is static,
 * so every adapter instance shares one slot.
 */
package com.cylalix.hxx.task.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.task.bean.MoreTaskBean;
import com.cylalix.hxx.task.manager.DisplayTaskManager;
import com.cylalix.hxx.utils.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * 更多作业任务的适配器
 *
 */
public class MoreTaskAdapter extends BaseAdapter{

	List<MoreTaskBean> list;
	Context context;
	public MoreTaskAdapter(List<MoreTaskBean> list,Context context) {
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

	class ViewHolder {
		TextView task_type;
		TextView task_title;
		TextView task_time;
		TextView subject_name;
		TextView teacher_name;
		LinearLayout ll_type1_type3;
		LinearLayout ll_type2;
		ImageView cancelhidebtn;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup arg2) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.more_task_item, null);
			holder.task_type=(TextView)view.findViewById(R.id.task_type);
			holder.task_title=(TextView)view.findViewById(R.id.task_title);
			holder.task_time=(TextView)view.findViewById(R.id.task_time);
			holder.subject_name=(TextView)view.findViewById(R.id.subject_name);
			holder.teacher_name=(TextView)view.findViewById(R.id.teacher_name);
			holder.ll_type1_type3=(LinearLayout)view.findViewById(R.id.ll_type1_type3);
			holder.ll_type2=(LinearLayout)view.findViewById(R.id.ll_type2);
			holder.cancelhidebtn=(ImageView)view.findViewById(R.id.cancelhidebtn);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// The bean is final so the click listener below sends the task id of this row even after
		// the view is recycled.
		final MoreTaskBean bean=list.get(pos);
		holder.task_title.setText(bean.getTask_name());
		String type = bean.getRel_type();
		// rel_type "1", "2" and "3" map to the badges "卷", "作" and "测"; other values leave the
		// badge text as it was.
		if("1".equals(type)){
			holder.task_type.setText("卷");
		}else if("2".equals(type)){
			holder.task_type.setText("作");
		}else if("3".equals(type)){
			holder.task_type.setText("测");
		}
		holder.task_time.setText(bean.getRel_time());
		holder.subject_name.setText(bean.getSubject_name());
		holder.teacher_name.setText(bean.getTeacher_name());
		
		// Visibility is set in both branches so a recycled row does not keep the button state of
		// its previous task.
		boolean isShowCancelHideBtn = bean.isShowCancelBtn();
		if(isShowCancelHideBtn){
			holder.cancelhidebtn.setVisibility(View.VISIBLE);
		}else{
			holder.cancelhidebtn.setVisibility(View.GONE);
		}
		
		holder.cancelhidebtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				displayTask(bean.getTask_id(), "0");
			}
		});
		
		return view;
	}
	
	/**
	 * Static, so it is shared across all instances; each showDialog overwrites it, and
	 * dismissLoaddialog only reaches the most recent dialog.
	 */
	private static Dialog mProgressDialog;
	
	
//  显示/隐藏任务接口的回调
	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> displayTaskListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			showDialog(context);
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}

		@Override
		public void OnError(String error) {
			dismissLoaddialog();
		}

		@Override
		public void OnPaserComplete(ResultBean result) {
			dismissLoaddialog();
			// A null result, an empty code and any code other than "0" all end in the same "操作失败"
			// toast.
			if(result!=null&&!TextUtils.isEmpty(result.getCode())){
                if(result.getCode().equals("0")){
                	// Receivers registered for "action.tasks" get this broadcast, so the task
                	// lists can reload after the change.
                	Intent subscribeIntent = new Intent("action.tasks");
					context.sendBroadcast(subscribeIntent);
                }else{
                	Toast.makeText(context, "操作失败", Toast.LENGTH_LONG).show();
                }
			}else{
				Toast.makeText(context, "操作失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Sends the current user's sessionId, task_id and type, passed through UrlUtil.dealParams
	 * under the method name "account.displayTask". Java always supports UTF-8, so the catch
	 * branch, which would return a null entity, is not expected to run.
	 */
	private HttpEntity buildDisplayTaskHttpEntity(String task_id,String type) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId", AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("task_id", task_id));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("type", type));
		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"account.displayTask", context);
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	private void displayTask(String task_id,String type){
		// A new manager is created per request against UrlUtil.ROOT_URL and given the shared
		// listener before it starts.
		DisplayTaskManager manager = new DisplayTaskManager(context, UrlUtil.ROOT_URL);
		manager.setManagerListener(displayTaskListener);
		manager.startManager(buildDisplayTaskHttpEntity(task_id,type));	
	}
	private void showDialog(Context context) {
		// With a null context no dialog is created, and mProgressDialog keeps whatever dialog it
		// held before.
		if (context != null) {
			mProgressDialog = new LoadingDialog(context,
					R.style.CustomProgressDialog);
			mProgressDialog.show();
		}
	}

	private void dismissLoaddialog() {
		// Dismissing is skipped when no dialog is showing. IllegalArgumentException is caught
		// because Android throws it when a dialog's window is no longer attached, for example
		// after its activity has gone.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}
}
