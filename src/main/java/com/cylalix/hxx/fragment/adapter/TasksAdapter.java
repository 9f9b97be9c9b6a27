/*
 * Binds a list of TasksBean into rows of index_task_item, each showing a one-character type
 * marker, title, update time, subject and teacher, plus a "hidden" control that is visible only
 * when the item's flag is false. Tapping that control calls displayTask, which builds a fresh
 * DisplayTaskManager aimed at UrlUtil.ROOT_URL, attaches the shared displayTaskListener and starts
 * it with the form entity from buildDisplayTaskHttpEntity. The listener shows one lazily created
 * LoadingDialog on start and dismisses it on cancel, error or a parsed result. On a result it
 * shows a toast, and on code "0" it also sends an "action.tasks" broadcast. The context must be an
 * Activity, because both the request builder and showDialog cast it.
 */
package com.cylalix.hxx.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.fragment.bean.TasksBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.task.manager.DisplayTaskManager;
import com.cylalix.hxx.utils.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public class TasksAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes the caller makes to this list appear after
     * notifyDataSetChanged.
     */
    List<TasksBean> list;
    Context context;
    /**
     * Created on the first showDialog call and reused for every later request from this adapter.
     */
    LoadingDialog dialog;

    public TasksAdapter(List<TasksBean> list, Context context) {
        this.list = list;
        this.context = context;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TasksBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row inflates the layout and looks up its views; a recycled row reuses the
        // holder stored in its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.index_task_item, null);
            holder.task_type = (TextView) view.findViewById(R.id.task_type);
            holder.task_title = (TextView) view.findViewById(R.id.task_title);
            holder.task_time = (TextView) view.findViewById(R.id.task_time);
            holder.subject_name = (TextView) view.findViewById(R.id.subject_name);
            holder.teacher_name = (TextView) view.findViewById(R.id.teacher_name);
            holder.ll_type1_type3 = (LinearLayout) view.findViewById(R.id.ll_type1_type3);
            holder.ll_type2 = (LinearLayout) view.findViewById(R.id.ll_type2);
            holder.count = (TextView) view.findViewById(R.id.count);
            holder.hidden = (TextView) view.findViewById(R.id.hidden);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        /**
         * 1试卷 2作业 3在线测试  rel_type
         */
        String type = getItem(pos).getRel_type();
        // For a rel_type other than "1", "2" or "3", the marker text and teacher visibility keep
        // whatever a recycled row last showed.
        if ("1".equals(type)) {
            holder.task_type.setText("卷");
            holder.teacher_name.setVisibility(View.GONE);
        } else if ("2".equals(type)) {
            holder.task_type.setText("作");
            holder.teacher_name.setVisibility(View.VISIBLE);
        } else if ("3".equals(type)) {
            holder.task_type.setText("测");
            holder.teacher_name.setVisibility(View.VISIBLE);
        }
        holder.task_title.setText(getItem(pos).getTask_name());
        holder.task_time.setText(getItem(pos).getRel_time() + "更新");
        holder.subject_name.setText(getItem(pos).getSubject_name());
        holder.teacher_name.setText(getItem(pos).getTeacher_name() + "老师");

        // The listener is set on every bind so that it captures this row's pos; it always sends
        // type "1" with the item's task_id.
        holder.hidden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayTask(getItem(pos).getTask_id(), "1");
            }
        });
        // A true flag hides the control, so the request can only be started for items whose flag
        // is false.
        boolean flag = getItem(pos).isFlag();
        if (flag) {
            holder.hidden.setVisibility(View.GONE);
        } else {
            holder.hidden.setVisibility(View.VISIBLE);
        }
        return view;
    }


    class ViewHolder {
        TextView task_type;
        TextView task_title;
        TextView task_time;
        TextView subject_name;
        TextView teacher_name;
        LinearLayout ll_type1_type3;
        LinearLayout ll_type2;
        TextView count;
        TextView hidden;
    }

    /**
     * Sends the current user's sessionId, the task_id and the type. UrlUtil.dealParams then turns
     * them into the list that is form-encoded for the "account.displayTask" call. If UTF-8
     * encoding throws, the exception is caught and null is returned.
     */
    private HttpEntity buildDisplayTaskHttpEntity(String task_id, String type) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair(
                "sessionId",
                AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair(
                "task_id", task_id));
        params.add(ZBasicNameValuePair.createBasicNameValuePair(
                "type", type));
        List<NameValuePair> newparams = UrlUtil.dealParams(params,
                "account.displayTask", (Activity) context);
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Each tap creates its own manager, but all of them report to the same listener and dialog.
     */
    private void displayTask(String task_id, String type) {
        DisplayTaskManager manager = new DisplayTaskManager(context, UrlUtil.ROOT_URL);
        manager.setManagerListener(displayTaskListener);
        manager.startManager(buildDisplayTaskHttpEntity(task_id, type));
    }

    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> displayTaskListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

        @Override
        public void OnStart() {
            showDialog();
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
        public void OnPaserComplete(ResultBean t) {
            dismissLoaddialog();
            // A null result or an empty code counts as failure; the code is checked before it is
            // compared with "0".
            if (t == null || TextUtils.isEmpty(t.getCode())) {
                Toast.makeText(context, "操作失败", Toast.LENGTH_LONG).show();
                return;
            }
            if (t.getCode().equals("0")) {
                Toast.makeText(context, "操作成功", Toast.LENGTH_LONG).show();
                // Broadcasts the "action.tasks" action to receivers registered for it, only after
                // a successful result.
                Intent loginIntent = new Intent("action.tasks");
                context.sendBroadcast(loginIntent);
            } else {
                Toast.makeText(context, "操作失败", Toast.LENGTH_LONG).show();
            }
        }

    };

    /**
     * Does nothing while the Activity is finishing. Otherwise it updates the message on the single
     * dialog and shows it only if it is not already showing.
     */
    protected void showDialog(String msg) {
        if (!((Activity) (context)).isFinishing()) {
            if (dialog == null)
                dialog = new LoadingDialog(context, R.style.Loading);
            dialog.setMessage(msg);
            if (!dialog.isShowing())
                dialog.show();
        }
    }

    protected void showDialog() {
        showDialog("获取资源... ");
    }

    /**
     * Has no effect until showDialog has created the dialog at least once.
     */
    protected void dismissLoaddialog() {
        if (dialog != null)
            dialog.dismiss();
    }
}
