/*
 * Shows the signed-in user's homework in a pull-to-refresh list and, through a footer view, opens
 * a subject picker dialog. The list is loaded through NewHomeWorkManager when the activity is
 * created, on each swipe, and whenever one of three broadcast actions arrives. Each load refills
 * workItemList in place, drops overdue items, and then rebuilds the header and footer. The header
 * is a placeholder shown only when no homework is left. Subjects are fetched by grade on the first
 * footer tap and cached in mSubjectList for later taps. Both requests share one lazily created
 * loading dialog.
 */
package com.cylalix.hxx.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.fragment.adapter.HomeWorkAdapter;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practicenew.SubjectAlertDialog;
import com.cylalix.hxx.practicenew.manager.SubjectListManager;
import com.cylalix.hxx.utils.LoadingDialog;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.work.bean.NewHomeWorkItem;
import com.cylalix.hxx.work.bean.NewHomeworkList;
import com.cylalix.hxx.work.manager.NewHomeWorkManager;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public class HomeNewFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{
    
    private View root;
    
    private ListView workListView;
    /**
     * The same list instance is handed to HomeWorkAdapter, so it is only cleared and refilled,
     * never reassigned; notifyDataSetChanged relies on that.
     */
    private List<NewHomeWorkItem> workItemList = new ArrayList<NewHomeWorkItem>();
    private HomeWorkAdapter homeWorkAdapter = null;
    
    private View headview;
    private View footview;
    
    private IntentFilter mfilter = null;
    
    private LinearLayout exercize;
    
    private ImageView course_more;
    
    private TextView course_count, course_title, user_count;
    
    /**
     * Cache for the footer's subject dialog; it is filled only by a successful subjects request
     * with a non-empty result.
     */
    private List<AccountInformationBean> mSubjectList = new ArrayList<AccountInformationBean>();
    
    private SwipeRefreshLayout mRefreshLayout;
    
    private LoadingDialog dialog;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root view is inflated once and kept across view recreations.
        if (null == root) {
            root = inflater.inflate(R.layout.home_new, null);
        }
        // A reused root may still be attached to the previous container; it is detached here
        // because a view that already has a parent cannot be added to another one.
        ViewGroup parent = (ViewGroup)root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
        return root;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化交互组件
        initUI();
        // 注册作业刷新广播
        mfilter = new IntentFilter();
        // These three actions must match the ones checked in handinReceiver.onReceive.
        mfilter.addAction("action_guidance_workhandin");
        mfilter.addAction("action.affird");
        mfilter.addAction("action.refresh");
        // Registered on the activity here and unregistered in onDestroy; the two calls must stay
        // paired.
        getActivity().registerReceiver(handinReceiver, mfilter);
    }
    
    private void initUI() {
        mRefreshLayout = (SwipeRefreshLayout) this.root.findViewById(R.id.refresh);
        workListView = (ListView)this.root.findViewById(R.id.workListView);
        
        mRefreshLayout.setColorSchemeResources(R.color.color_2FCBB3);
        mRefreshLayout.setOnRefreshListener(this);
        
        // 头布局
        headview = LayoutInflater.from(getActivity()).inflate(R.layout.home_new_item, null);
        ImageView subjectLogo = (ImageView)headview.findViewById(R.id.subjectLogo);
        subjectLogo.setImageResource(R.drawable.column);
        TextView workName = (TextView)headview.findViewById(R.id.workName);
        workName.setText("老师还未布置作业!");
        TextView endTime = (TextView)headview.findViewById(R.id.endTime);
        endTime.setText("下面有为你量身定制的推荐内容");
        workName.setTextColor(getActivity().getResources().getColor(R.color.COLOR_E09E07));
        
        // 尾布局
        footview = LayoutInflater.from(getActivity()).inflate(R.layout.home_foot, null);
        // Uses the cached subjects if there are any; otherwise it requests them for the user's
        // grade, and the listener opens the dialog once they arrive.
        footview.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                if (mSubjectList != null && mSubjectList.size() > 0) {
                    new SubjectAlertDialog(getActivity(), mSubjectList, "intelligence");
                }else{
                    String current_gradeId = AamUserBeanUtils.getInstance().getAamUserBean().getGradeid();
                    getSubjectsList(current_gradeId);
                }
            }
        });
        homeWorkAdapter = new HomeWorkAdapter(getActivity(), workItemList);
        // On older Android versions, header and footer views can be added later only if the
        // adapter was wrapped when it was set. Adding both before setAdapter and removing them
        // right after keeps that wrapper, so the add calls in the load callbacks work.
        workListView.addHeaderView(headview);
        workListView.addFooterView(footview);
        workListView.setAdapter(homeWorkAdapter);
        workListView.removeFooterView(footview);
        workListView.removeHeaderView(headview);
        //重新获取作业列表
        mRefreshLayout.setRefreshing(true);
        getHomeWorkList();
        
    }
    
    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        
            default:
                break;
        }
        
    }
    
    // 查询作业列表
    private void getHomeWorkList() {
        // A new manager is made for each request; the anonymous listener below handles its result
        // on this fragment's views.
        NewHomeWorkManager homeWorkManager = new NewHomeWorkManager();
        homeWorkManager.setOnWebLoadListener(new com.cylalix.hxx.work.manager.AbstractWebLoadManager.OnWebLoadListener<NewHomeworkList>() {
            
            @Override
            public void OnStart() {
                showDialog();
                mRefreshLayout.setRefreshing(false);
            }
            
            @Override
            public void OnError(String error) {
                dismissLoaddialog();
                // An empty or null error message skips the toast, but the list still gets its
                // header and footer.
                if (!StringUtil.isNullOrEmpty(error)) {
                    Toast.makeText(getActivity(), error, 0).show();
                }
                
                // The remove-then-add sequence leaves exactly one header and one footer, whatever
                // was attached before.
                if (workListView.getHeaderViewsCount()>0) {
                    workListView.removeHeaderView(headview);
                }
                if (workListView.getFooterViewsCount()>0) {
                    workListView.removeFooterView(footview);
                }
                homeWorkAdapter.notifyDataSetChanged();
                
                workListView.addHeaderView(headview);
                workListView.addFooterView(footview);
                homeWorkAdapter.notifyDataSetChanged();
                
            }
            
            @SuppressLint("SimpleDateFormat")
            @Override
            public void OnEnd(NewHomeworkList result) {
                dismissLoaddialog();
                if (result != null && result.getHomeWorkItems() != null) {
                    
                    // The list is refilled in place; the adapter is notified only after the header
                    // and footer are rebuilt below.
                    workItemList.clear();
                    workItemList.addAll(result.getHomeWorkItems());
                    
                    try {
                        
                        // When an item is removed, i is decremented so the element that shifts
                        // into index i is checked next and not skipped.
                        for (int i = 0; i < workItemList.size(); i++) {
                            
                            String finishTime = workItemList.get(i).getPlanFinishTime();
                            String fromType = workItemList.get(i).getFromType();
                            
                            // The pattern has a two-digit year and is used for both the server
                            // time and the planned finish time, so both strings must follow this
                            // format.
                            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                            
                            Date systemDate = sdf.parse(workItemList.get(i).getServerTime());
                            
                            Date date = sdf.parse(finishTime);
                            
                            // Items with fromType "2" are dropped once the server time is past the
                            // finish time. Other items get three extra days: one due at 18:00 on
                            // day 10 stays listed until 18:00 on day 13, and compareDate returns 1
                            // one second later.
                            if ("2".equals(fromType)) {
                                int res = compareDate(systemDate, date);
                                if (res == 1) {
                                    workItemList.remove(i);
                                    i--;
                                    continue;
                                }
                            }else {
                                
                                Calendar c = Calendar.getInstance();
                                c.setTime(date);   //设置完成日期  
                                c.add(Calendar.DATE, 3); //日期加3天  
                                Date endDate = c.getTime();
                                int res = compareDate(systemDate, endDate);
                                if (res == 1) {
                                    workItemList.remove(i);
                                    i--;
                                    continue;
                                }
                            } 
                        }
                        
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    
                    // The header is always removed first and re-added only for an empty result, so
                    // it never appears above real items.
                    if (workListView.getHeaderViewsCount()>0) {
                        workListView.removeHeaderView(headview);
                        homeWorkAdapter.notifyDataSetChanged();
                    }
                    
                    if (workItemList.size() ==0) {
                        workListView.addHeaderView(headview);
                    }
                    
                    // The footer is re-added on every successful load, whether or not any homework
                    // remains.
                    if (workListView.getFooterViewsCount()>0) {
                        workListView.removeFooterView(footview);
                        homeWorkAdapter.notifyDataSetChanged();
                    }
                    workListView.addFooterView(footview);
                    homeWorkAdapter.notifyDataSetChanged();
                    
                }else {
                    
                    if (workListView.getHeaderViewsCount()>0) {
                        workListView.removeHeaderView(headview);
                    }
                    if (workListView.getFooterViewsCount()>0) {
                        workListView.removeFooterView(footview);
                    }
                    homeWorkAdapter.notifyDataSetChanged();
                    
                    workListView.addHeaderView(headview);
                    workListView.addFooterView(footview);
                    homeWorkAdapter.notifyDataSetChanged();
                    
                }
                
            }
        });
        // The request is keyed by the current user's person id, with user type "0".
        String personId = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
        String userType = "0";
        homeWorkManager.homeWork(personId, userType);
    }
    
    /**
     * Compares the two dates by millisecond value and returns 1, -1 or 0. Callers test for 1,
     * which means dt1 is strictly later than dt2.
     */
    public int compareDate(Date dt1, Date dt2) {
        
         if (dt1.getTime() > dt2.getTime()) {
             return 1;
         } else if (dt1.getTime()< dt2.getTime()) {
             return -1;
         } else {
             return 0;
         }
         
        }
    
    @Override
    public void loaddata(String params) {
        
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onActivityCreated.
        getActivity().unregisterReceiver(handinReceiver);
    }
    
    // 作业上交广播
    BroadcastReceiver handinReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The list is emptied and redrawn at once, so stale items are not shown while the
            // reload runs.
            if ("action_guidance_workhandin".equals(action) || "action.affird".equals(action) || "action.refresh".equals(action)) {
                
                workItemList.clear();
                homeWorkAdapter.notifyDataSetChanged();
                getHomeWorkList();
            }
        }
    };
    
    protected void showDialog() {
        showDialog("获取资源... ");
        
    }
    
    /**
     * Nothing is shown while the activity is finishing. The dialog is created once and reused, and
     * its message is updated even if it is already visible.
     */
    protected void showDialog(String msg) {
        if (!getActivity().isFinishing()) {
            if (dialog == null) {
                dialog = new LoadingDialog(getActivity(), R.style.Loading);
            }
            dialog.setMessage(msg);
            if (!dialog.isShowing()) {
                dialog.show();
            }
            
        }
    }
    
    /**
     * Does nothing if no dialog has been created yet.
     */
    protected void dismissLoaddialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    
    @Override
    public void onRefresh() {
        // The spinner stays on only until the load's OnStart replaces it with the loading dialog.
        mRefreshLayout.setRefreshing(true);
        getHomeWorkList();
    }
    
    // 获取学科列表
    private void getSubjectsList(String gradeId) {
        
        // Each call makes a new manager that posts to the root URL and reports to
        // mSubjectsManagerListener.
        SubjectListManager subjectsManager = new SubjectListManager(getActivity(),
                UrlUtil.ROOT_URL);
        subjectsManager.setManagerListener(mSubjectsManagerListener);
        subjectsManager.startManager(buildHttpEntity(gradeId));
    }
    
    private HttpEntity buildHttpEntity(String gradeId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
                AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
        // The key is sent as "gardeId", exactly as spelled here.
        params.add(ZBasicNameValuePair.createBasicNameValuePair("gardeId", gradeId));
        
        // The raw parameters are passed through dealParams with the method name
        // "temporary.subject", and the list it returns becomes the form body.
        List<NameValuePair> newparams = UrlUtil.dealParams(params, "temporary.subject",
                getActivity());
        
        // If the encoding fails, the stack trace is printed and null is returned as the entity.
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("------根据年级查学科----", params.toString());
        return entity;
    }
    
    // 获取学科列表监听
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mSubjectsManagerListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
        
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
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            
        }
        
        @Override
        public void OnPaserComplete(ResultBean mResultBean) {
            dismissLoaddialog();
            // An empty code means success; the result is then cast unchecked to a subject list.
            if (mResultBean != null && TextUtils.isEmpty(mResultBean.getCode())) {
                List<AccountInformationBean> list = (List<AccountInformationBean>)mResultBean
                        .getResult();
                
                // An empty or null subject list opens no dialog and leaves the cache unchanged, so
                // the next footer tap requests the subjects again.
                if (list != null && list.size() > 0) {
                    
                    mSubjectList.clear();
                    mSubjectList.addAll(list);
                    new SubjectAlertDialog(getActivity(), mSubjectList, "intelligence");
                }
                
            }
        }
        
    };
    
    
}
