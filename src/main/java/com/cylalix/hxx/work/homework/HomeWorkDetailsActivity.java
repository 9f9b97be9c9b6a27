/*
 * Shows one homework assignment: its text, deadline, teacher, study materials and a list of
 * student submissions or confirmations, with buttons to hand in an answer or confirm for the
 * class. The screen loads details from the server on start, on pull-to-refresh, after a confirm or
 * answer upload succeeds, and when one of three app broadcasts arrives; every path ends in
 * getHomeworkDetailsData. Each successful load clears the shared lists and the old header and
 * footer, then initData rebuilds the header and chooses the adapter from hwType, isPublic and
 * hasSubmit. A finished upload arrives as a broadcast bundle, is turned into a one-item JSON file
 * list and sent as the student's answer, and a reload follows.
 */
package com.cylalix.hxx.work.homework;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.AutoListView;
import com.cylalix.hxx.view.AutoListView.OnRefreshListener;
import com.cylalix.hxx.view.MyGridView;
import com.cylalix.hxx.work.WorkExtraUtil;
import com.cylalix.hxx.work.bean.NewHomeWorkItem;
import com.cylalix.hxx.work.bean.NewWorkExtraBean;
import com.cylalix.hxx.work.guidance.GuidancePreviewActivity;
import com.cylalix.hxx.work.guidance.HandinWorkActivity;
import com.cylalix.hxx.work.guidance.adapter.ResouceAdapter;
import com.cylalix.hxx.work.guidance.bean.GuidanceExtraBean;
import com.cylalix.hxx.work.guidance.bean.ImagePackage;
import com.cylalix.hxx.work.guidance.bean.WorkResponse;
import com.cylalix.hxx.work.homework.adapter.AffirmAdapter;
import com.cylalix.hxx.work.homework.adapter.NeedAnswerAdapter;
import com.cylalix.hxx.work.homework.bean.HomeWorkCommitBean;
import com.cylalix.hxx.work.homework.bean.HomeWorkDetailsBean;
import com.cylalix.hxx.work.homework.bean.HomeWorkInfoBean;
import com.cylalix.hxx.work.homework.bean.NewWorkStudentSubmitBean;
import com.cylalix.hxx.work.homework.manager.HomeWorkDetailAnswerManager;
import com.cylalix.hxx.work.homework.manager.HomeWorkManager;
import com.cylalix.hxx.work.homework.manager.HomeworkCommitManager;
import com.cylalix.hxx.work.manager.AbstractWebLoadManager.OnWebLoadListener;
import com.cylalix.hxx.work.util.DateUtil;
import com.cylalix.hxx.work.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HomeWorkDetailsActivity extends BaseActivity implements OnClickListener,OnRefreshListener{

	@ViewInject(R.id.left_btn)
	private ImageView left_button;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.right_btn)
	private ImageView right_button;
	@ViewInject(R.id.mAutoListView)
	private AutoListView mAutoListView;
	@ViewInject(R.id.btn_submit)
	private TextView btn_submit;
	@ViewInject(R.id.ll__affird)
	private LinearLayout ll__affird;
	@ViewInject(R.id.ll__submit)
	private LinearLayout ll__submit;
	@ViewInject(R.id.btn_affird)
	private TextView btn_affird;
	
	/**
	 * Set from the server's info bean on each successful load and empty before the first one; the
	 * click handlers and getWorkTypeTransformation read these values, so they reflect the last
	 * successful load.
	 */
	private String isPublic = "";
	private String hasSubmit = "";
	private String hwType = "";
	private String hwId = "";
	
	private NewHomeWorkItem newHomeWorkItem = null;
	
	private ResouceAdapter resouceAdapter = null;
	/**
	 * Starts as this list but is replaced by the bean's own list on every load, so it may be null
	 * afterwards.
	 */
	private List<NewWorkExtraBean> resouceAllList = new ArrayList<NewWorkExtraBean>();
	private List<NewWorkExtraBean> resouceShowList = new ArrayList<NewWorkExtraBean>();
	/**
	 * canExpand is true while the materials grid shows the four-item preview, and isExpand is true
	 * while the homework text is unfolded.
	 */
	private boolean canExpand = true;
	private boolean isExpand = false;
	private AffirmAdapter affirmAdapter = null;
	private NeedAnswerAdapter needAnswerAdapter = null;
	/**
	 * Shared by the AffirmAdapter and NeedAnswerAdapter, which are built on this same list
	 * instance, so clearing or filling it and then calling notifyDataSetChanged updates whichever
	 * adapter is attached.
	 */
	private List<NewWorkStudentSubmitBean> submitList = new ArrayList<NewWorkStudentSubmitBean>();
	private View headView = null;
	private View footView = null;

	/**
	 * Instance initializers run when the activity is constructed, before onCreate, so a logged-in
	 * user must already be in AamUserBeanUtils by then.
	 */
	private String personId = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
	private String userName = AamUserBeanUtils.getInstance().getAamUserBean().getName();
	private View navigation_view;
	private View status_view;
    /**
     * Limits the blocking loading dialog to the first request; later reloads show only the list's
     * refresh state.
     */
    private boolean  isFirstIn = true;
    private IntentFilter mfilter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before content is set, so it runs before super.onCreate
		// and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_details);
		// Binds the @ViewInject fields; it needs the layout from setContentView, and initView uses
		// those fields right after, so this order must be kept.
		x.view().inject(this);
		initView();
		// The receiver is registered here and unregistered in onDestroy, so the pair covers the
		// activity's whole life; on Android 13 and later RECEIVER_NOT_EXPORTED keeps it to
		// broadcasts from this app.
		mfilter = new IntentFilter();
	    mfilter.addAction("action_guidance_workhandin");
	    mfilter.addAction("com.hxx.action.upload_success_continue");
	    mfilter.addAction("action.praise");
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	    	this.registerReceiver(handinReceiver, mfilter, Context.RECEIVER_NOT_EXPORTED);
	    } else {
	    	this.registerReceiver(handinReceiver, mfilter);
	    }
	}
	
	@SuppressLint("HandlerLeak")
	private void initView() {
		title.setText("课后作业");
		right_button.setVisibility(View.GONE);
		left_button.setOnClickListener(this);
		
		setTintResource(R.drawable.bg_top);
        // On API 19 and later the two placeholder views are sized to the heights returned by
        // getStatusHeight and getNavigationHeight.
        if (Build.VERSION.SDK_INT >= 19) {
        	navigation_view = (View) findViewById(R.id.navigation_view);
        	status_view = (View) findViewById(R.id.status_view);
        	int statusheight = getStatusHeight(this);
    		int navigationheight = getNavigationHeight(this);
    		status_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,statusheight));
    		navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,navigationheight));
          //状态栏与导航栏占位视图的高度
        }
		
		btn_submit.setOnClickListener(this);
		btn_affird.setOnClickListener(this);
		
		// Both action bars start hidden; initData shows one of them only when the loaded hasSubmit
		// value allows it.
		ll__submit.setVisibility(View.GONE);
		ll__affird.setVisibility(View.GONE);
		
		//设置监听
		mAutoListView.setOnRefreshListener(this);
		// Paging is off, so the list only pulls to refresh, which goes through onRefresh to a full
		// reload.
		mAutoListView.setLoadEnable(false);
		
		// The item passed by the caller is required: its Hgid is the id for the detail and confirm
		// requests, and a missing extra would make the request lines fail.
		newHomeWorkItem = (NewHomeWorkItem) getIntent().getSerializableExtra("NewHomeWorkItem");
		///获取课后作业详情数据
		getHomeworkDetailsData();
	}
	
	private void getHomeworkDetailsData(){
		// A new manager and listener are made for every load, so overlapping reloads each get
		// their own callbacks.
		HomeWorkManager homeWorkManager = new HomeWorkManager();
		homeWorkManager.setOnWebLoadListener(new OnWebLoadListener<HomeWorkDetailsBean>(){
			@Override
			public void OnStart() {
			    if(isFirstIn){
			    	showDialog(HomeWorkDetailsActivity.this);
			    }
			}

			@Override
			public void OnError(String error) {
				// The refresh indicator is stopped on error too; otherwise a failed
				// pull-to-refresh would keep spinning.
				mAutoListView.onRefreshComplete();//刷新完毕
				if(isFirstIn){
					isFirstIn = false;
					dismissLoaddialog();
				}
				if(!TextUtils.isEmpty(error)&& getActivity() !=null && !getActivity().isFinishing()) {
					Toast.makeText(HomeWorkDetailsActivity.this.getActivity(), error,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(HomeWorkDetailsBean result) {
			    if(isFirstIn){
			    	isFirstIn = false;
			    	dismissLoaddialog();
				}
			    mAutoListView.onRefreshComplete();//刷新完毕
				// Only result code "000000" counts as success; any other result or a null bean
				// leaves the current content on screen and only ends the refresh.
				if (result != null && "000000".equals(result.getResult())) 
				{
					int headcount = mAutoListView.getHeaderViewsCount();
					int footcount = mAutoListView.getFooterViewsCount();
					// The header is removed only when the list reports more than one header, so
					// one header stays in place through this check while the detail header from
					// the last load is dropped.
					if(headcount>1){
						mAutoListView.removeHeaderView(headView);
					}
					if(footcount>0){
						mAutoListView.removeFooterView(footView);
					}
					if(resouceAllList!=null){
						resouceAllList.clear();
					}
					resouceShowList.clear();
					submitList.clear();
					if(affirmAdapter!=null){
						affirmAdapter.notifyDataSetChanged();
					}
					if(needAnswerAdapter!=null){
						needAnswerAdapter.notifyDataSetChanged();
					}
					// isPublic still holds the previous load's value here, because initData sets
					// it afterwards; after a non-public load the NeedAnswerAdapter is dropped so
					// initData builds and attaches a new one.
					if("N".equals(isPublic)){
						needAnswerAdapter = null;//不公开时重新创建适配器
					}
					initData(result);
					
				} 
			}
		});
		
		// This local shadows the hwId field: the request uses the id from the launching item,
		// while the field gets the server's hwId in initData.
		String hwId = newHomeWorkItem.getHgid();
		homeWorkManager.request(1, personId, hwId);
	}	
	/**
	 * Runs on every successful load. A new header view is inflated and added each time, so
	 * the previous one is removed before each successful reload is shown.
	 */
	private void initData(final HomeWorkDetailsBean detailsBean){
		
		HomeWorkInfoBean infoBean = detailsBean.getHwInfo();
		hasSubmit = infoBean.getHasSubmit();
		isPublic=infoBean.getIsPublic();
		hwType = infoBean.getHwType();
		hwId = infoBean.getHwId();
		
		headView = LayoutInflater.from(this).inflate(R.layout.homework_details_head_view, null);
		final TextView guidanceName = (TextView) headView.findViewById(R.id.guidanceName);//课后作业
		final TextView subjectName = (TextView) headView.findViewById(R.id.subjectName);//科目
		final TextView guidaneContent = (TextView) headView.findViewById(R.id.guidaneContent);//内容
		final TextView expand = (TextView) headView.findViewById(R.id.expand);//展开全文
		// Toggles the text between at most five lines and at most 100; isExpand is flipped after
		// the change, so false means folded when the click arrives.
		expand.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isExpand){
					expand.setText("收起");
					guidaneContent.setMaxLines(100);					
				}else{
					expand.setText("展开全文...");					
					guidaneContent.setMaxLines(5);
				}
				isExpand = !isExpand;
			}
		});
		final TextView ownerName = (TextView) headView.findViewById(R.id.ownerName);//布置人
		TextView createTime = (TextView) headView.findViewById(R.id.createTime);//截止时间
		final MyGridView mResouceGridView = (MyGridView) headView.findViewById(R.id.mResouceGridView);
		TextView hasResouce = (TextView) headView.findViewById(R.id.hasResouce);
		final LinearLayout ll_expand = (LinearLayout) headView.findViewById(R.id.ll_expand);
		final TextView tv_expand = (TextView) headView.findViewById(R.id.tv_expand);
		final ImageView iv_expand = (ImageView) headView.findViewById(R.id.iv_expand);
		final TextView hasSubmit_tip = (TextView) headView.findViewById(R.id.hasSubmit_tip);
		LinearLayout ll_tab = (LinearLayout) headView.findViewById(R.id.ll_tab);
		LinearLayout ll_tab1 = (LinearLayout) headView.findViewById(R.id.ll_tab1);
		LinearLayout ll_tab2 = (LinearLayout) headView.findViewById(R.id.ll_tab2);
		final TextView tv_tab1 = (TextView) headView.findViewById(R.id.tv_tab1);
		final TextView tv_tab2 = (TextView) headView.findViewById(R.id.tv_tab2);
		final View view_tab1 = (View) headView.findViewById(R.id.view_tab1);
		final View view_tab2 = (View) headView.findViewById(R.id.view_tab2);
		// First tab, for non-public homework: clears the shared list, drops the footer, and fills
		// it again from the detailsBean captured when this header was built, not from any later
		// load.
		ll_tab1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_tab1.setTextColor(getResources().getColor(R.color.COLOR_2BC8A0));
				tv_tab2.setTextColor(getResources().getColor(R.color.color_3c3c3c));
				
				view_tab1.setVisibility(View.VISIBLE);
				view_tab2.setVisibility(View.GONE);
				
				submitList.clear();
				//移除尾部
				if(mAutoListView.getFooterViewsCount()>0){
				    mAutoListView.removeFooterView(footView);
				}
				if(affirmAdapter!=null){
					affirmAdapter.notifyDataSetChanged();
				}
				needAnswerAdapter = null;
				// When hasSubmit is "1" the submit bar and the hand-in footer appear and the list
				// stays empty; when it is "2" only entries whose sid equals the current personId
				// are kept, so a student sees just their own answer.
				if("1".equals(hasSubmit)){//可以提交
					ll__submit.setVisibility(View.VISIBLE);
					mAutoListView.addFooterView(footView);
				}else if("2".equals(hasSubmit)){//不能提交
					if(detailsBean.getStudents()!=null){
						//只保留当前用户的提交
						List<NewWorkStudentSubmitBean> submitListTemp = detailsBean.getStudents();
						for (int i = 0; i < submitListTemp.size(); i++) {
							String sId = submitListTemp.get(i).getSid();
							if(sId.equals(personId)){
								submitList.add(submitListTemp.get(i));
							}
						}
					}
				}
				//布置作业 -- 提交
				if(needAnswerAdapter!=null){
					needAnswerAdapter.notifyDataSetChanged();
				}else{
					needAnswerAdapter = new NeedAnswerAdapter(submitList, HomeWorkDetailsActivity.this,isPublic,hwType);
					mAutoListView.setAdapter(needAnswerAdapter);
				}
			}
		});
		
		// Second tab: shows every student entry from the captured load through a fresh
		// AffirmAdapter, and adds the footer only when there are none.
		ll_tab2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_tab1.setTextColor(getResources().getColor(R.color.color_3c3c3c));
				tv_tab2.setTextColor(getResources().getColor(R.color.COLOR_2BC8A0));
				
				view_tab1.setVisibility(View.GONE);
				view_tab2.setVisibility(View.VISIBLE);
				
				submitList.clear();
				//移除尾部
				if(mAutoListView.getFooterViewsCount()>0){
				    mAutoListView.removeFooterView(footView);
				}
				if(needAnswerAdapter!=null){
					needAnswerAdapter.notifyDataSetChanged();
				}
				affirmAdapter = null;
				if(detailsBean.getStudents()!=null){
					submitList.addAll(detailsBean.getStudents());
				}
				if(submitList.size()==0){
					mAutoListView.addFooterView(footView);
				}
				affirmAdapter = new AffirmAdapter(submitList, HomeWorkDetailsActivity.this);
				mAutoListView.setAdapter(affirmAdapter);
			}
		});
		
		ll_expand.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each toggle builds a new ResouceAdapter on the full list or the four-item
				// preview list and swaps it into the grid.
				if(canExpand){
					tv_expand.setText("收起");
					iv_expand.setImageResource(R.drawable.learn_up);
					resouceAdapter = new ResouceAdapter(resouceAllList, HomeWorkDetailsActivity.this);
					mResouceGridView.setAdapter(resouceAdapter);
					canExpand = false;
				}else{
					tv_expand.setText("点击展开更多");
					iv_expand.setImageResource(R.drawable.learn_down);
					resouceAdapter = new ResouceAdapter(resouceShowList, HomeWorkDetailsActivity.this);
					mResouceGridView.setAdapter(resouceAdapter);
					canExpand = true;
				}
			}
		});
		
		guidanceName.setVisibility(View.GONE);
		String content = infoBean.getContent();
		if(content!=null){
			guidaneContent.setText(content);
			// Posted so getLineCount runs after the text has been laid out; before layout it has
			// no line count yet. For example, content that wraps to seven lines shows the expand
			// link and is cut to five, while three lines hide it.
			guidaneContent.post(new Runnable() {
                @Override
                public void run() {
                     int lines = guidaneContent.getLineCount();
                     if(lines>5){
                    	 expand.setVisibility(View.VISIBLE);
                    	 guidaneContent.setMaxLines(5);
						}else{
							expand.setVisibility(View.GONE);
						}
                }
            });
		}

		subjectName.setText("");
		
		String owner = infoBean.getOwnerName();
		if(owner!=null){
			ownerName.setText(owner);
		}

		String finishTime = infoBean.getPlanFinishTime();
		// The deadline is shown only when present, after DateUtil reformats it.
		if(!StringUtil.isNullOrEmpty(finishTime)){
			finishTime = DateUtil.stringToString(finishTime);
			createTime.setText("截止时间 : "+finishTime);
		}

		// This replaces the field with the bean's own list, which may be null. The reload checks for
		// null before clearing it.
		resouceAllList = infoBean.getFileResources();
		if(resouceAllList!=null && resouceAllList.size()>0){
			hasResouce.setText("学习素材");
			// More than four materials show the first four plus the expand bar; for example six
			// items show indices 0 to 3, while three items are all shown and the bar is hidden.
			if(resouceAllList.size()>4){
				ll_expand.setVisibility(View.VISIBLE);
				// resouceShowList is only appended to here. It is cleared before each successful
				// reload so items do not pile up.
				resouceShowList.add(resouceAllList.get(0));
				resouceShowList.add(resouceAllList.get(1));
				resouceShowList.add(resouceAllList.get(2));
				resouceShowList.add(resouceAllList.get(3));
				resouceAdapter = new ResouceAdapter(resouceShowList, this);
				mResouceGridView.setAdapter(resouceAdapter);
			}else{
				ll_expand.setVisibility(View.GONE);
				resouceAdapter = new ResouceAdapter(resouceAllList, this);
				mResouceGridView.setAdapter(resouceAdapter);
			}
		}else{
			mResouceGridView.setVisibility(View.GONE);
			ll_expand.setVisibility(View.GONE);
			hasResouce.setText("暂无学习素材");
		}

		mResouceGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The item is read from whichever adapter the grid has now, so the preview and
				// full lists both work.
				NewWorkExtraBean newWorkExtraBean = (NewWorkExtraBean) parent.getAdapter().getItem(position);
				String extName = newWorkExtraBean.getResourceExt();
				String resourceUrl = newWorkExtraBean.getFileUrl2();
				String fileName = newWorkExtraBean.getResourceOldName();
				if(StringUtil.isNullOrEmpty(extName)){
					return;
				}
				// The tapped item must be exactly "jpg" or "png" here, but the gallery collects
				// every image in the full list with a case-insensitive match, so the viewer can
				// page through all of them. For example, with [pdf, a.jpg, b.png] a tap on b.png
				// gives urls [a, b] and index 1.
				if("jpg".equals(extName)||"png".equals(extName)){
					ImagePackage imagePackage = new ImagePackage();
					List<String> urls = new ArrayList<String>();
					List<String> fileNameList = new ArrayList<String>();
					for (int i = 0; i < resouceAllList.size(); i++) {
						NewWorkExtraBean workExtraBean = resouceAllList.get(i);
						String extraType = workExtraBean.getResourceExt();
						if("jpg".equalsIgnoreCase(extraType)||"png".equalsIgnoreCase(extraType)){
							String url = resouceAllList.get(i).getFileUrl2();
							String fName = resouceAllList.get(i).getResourceOldName();
							urls.add(url);
							fileNameList.add(fName);
						}
					}
					// The start index is found by matching fileUrl2 and stays 0 when no url
					// matches.
					int index = 0;
					for (int i = 0; i < urls.size(); i++) {
						if(newWorkExtraBean.getFileUrl2().equals(urls.get(i))){
							index = i;
							break;
						}			
					}
					imagePackage.setUrls(urls);
					imagePackage.setFileNameList(fileNameList);
					WorkExtraUtil.openPic(HomeWorkDetailsActivity.this,imagePackage,index);
				}else if("mp3".equals(extName)){
					// Audio and video need a fileUrl2 to play; without it a toast is shown and
					// nothing opens.
					if(TextUtils.isEmpty(resourceUrl)){
						Toast.makeText(HomeWorkDetailsActivity.this, R.string.guidance_tips2, Toast.LENGTH_SHORT).show();
						return;
					}
					WorkExtraUtil.openAudio(HomeWorkDetailsActivity.this,resourceUrl,fileName);
				}else if("mp4".equals(extName)){
					if(TextUtils.isEmpty(resourceUrl)){
						Toast.makeText(HomeWorkDetailsActivity.this, R.string.guidance_tips2, Toast.LENGTH_SHORT).show();
						return;
					}
					WorkExtraUtil.openVideo(HomeWorkDetailsActivity.this,resourceUrl,fileName);
				}else{
					String fid = newWorkExtraBean.getFid();
					// The local path is the guidance file directory plus resourceId joined
					// directly to the original file name; whether that file exists is passed on so
					// the preview screen knows if a local copy is already there.
					String filePath = FileUtil.getWorkGuidanceFilePath() + File.separator + newWorkExtraBean.getResourceId() + newWorkExtraBean.getResourceOldName();
					if(TextUtils.isEmpty(fid)){
						Toast.makeText(HomeWorkDetailsActivity.this, R.string.guidance_tips2, Toast.LENGTH_SHORT).show();
						return;
					}
					boolean isExist = FileUtil.checkFileExist(filePath);
					GuidancePreviewActivity.launch(HomeWorkDetailsActivity.this, convertGuidanceBean(newWorkExtraBean), isExist, true, false);
				}					
			}
		});
		
		// The header is added before any adapter is set in the code below, and AutoListView is a
		// ListView subclass, so the header is shown with the list.
		mAutoListView.addHeaderView(headView);
		
		// The footer is inflated again on every load, and the tab handlers read the footView field
		// when clicked, so they always add or remove the current footer.
		footView = LayoutInflater.from(this).inflate(R.layout.guidance_details_foot_view, null);
		TextView tv_tip = (TextView) footView.findViewById(R.id.tv_tip);
		tv_tip.setText("赶紧交作业吧");
		
		// Type "t4" is the confirmation mode: the list holds everyone who confirmed, the tip
		// counts them, and the confirm bar shows only when hasSubmit is "1".
		if ("t4".equals(hwType)) {
			hasSubmit_tip.setVisibility(View.VISIBLE);
			if ("1".equals(hasSubmit)){//可以确认
				ll__affird.setVisibility(View.VISIBLE);
			}else if("2".equals(hasSubmit)){
				ll__affird.setVisibility(View.GONE);
			}
			if(detailsBean.getStudents()!=null){
				submitList.addAll(detailsBean.getStudents());
				// The count shown is the size of submitList right after filling. That is correct
				// only because submitList is cleared before each successful reload.
				hasSubmit_tip.setText("已确认"+submitList.size()+"人");
			}else{
				hasSubmit_tip.setText("已确认0人");
			}
			if(affirmAdapter!=null){
				affirmAdapter.notifyDataSetChanged();
			}else{
				affirmAdapter = new AffirmAdapter(submitList,this);
				mAutoListView.setAdapter(affirmAdapter);
			}
		}else{
			// For other types the submitted count is the size of the student list, or zero when
			// the server sends none.
			int compeletNum = 0;
			if(detailsBean.getStudents()!=null){
				compeletNum = detailsBean.getStudents().size();
			}
			// Public homework lists every submission once submitting is closed ("2"); while it is
			// open ("1") the list stays empty and the hand-in footer is shown instead.
			if("Y".equals(isPublic)){//公开
				hasSubmit_tip.setVisibility(View.VISIBLE);
				hasSubmit_tip.setText("已提交"+compeletNum+"人");
				if("1".equals(hasSubmit)){//可以提交
					ll__submit.setVisibility(View.VISIBLE);
					mAutoListView.addFooterView(footView);
				}else if("2".equals(hasSubmit)){//不能提交
					ll__submit.setVisibility(View.GONE);
					if(detailsBean.getStudents()!=null){
						submitList.addAll(detailsBean.getStudents());
					}
				}
				//布置作业 -- 提交
				if(needAnswerAdapter!=null){
					needAnswerAdapter.notifyDataSetChanged();
				}else{
					needAnswerAdapter = new NeedAnswerAdapter(submitList, this,isPublic,hwType);
					mAutoListView.setAdapter(needAnswerAdapter);
				}
			}else if("N".equals(isPublic)){//不公开
				// Non-public homework shows the tabs, puts the count on the second tab, and by
				// default lists only the current user's own entry.
				ll_tab.setVisibility(View.VISIBLE);
				tv_tab2.setText("已提交"+compeletNum+"人");
				if("1".equals(hasSubmit)){//可以提交
					ll__submit.setVisibility(View.VISIBLE);
					mAutoListView.addFooterView(footView);
				}else if("2".equals(hasSubmit)){//不能提交
					ll__submit.setVisibility(View.GONE);
					if(detailsBean.getStudents()!=null){
						List<NewWorkStudentSubmitBean> submitListTemp = detailsBean.getStudents();
						for (int i = 0; i < submitListTemp.size(); i++) {
							String sId = submitListTemp.get(i).getSid();
							if(sId.equals(personId)){
								submitList.add(submitListTemp.get(i));
							}
						}
					}
				}
				//布置作业 -- 提交
				if(needAnswerAdapter!=null){
					needAnswerAdapter.notifyDataSetChanged();
				}else{
					needAnswerAdapter = new NeedAnswerAdapter(submitList, this,isPublic,hwType);
					mAutoListView.setAdapter(needAnswerAdapter);
				}
			}
		}
	}
	
	/**
	 * Copies the resource fields the preview screen uses into a GuidanceExtraBean, with
	 * resourceOldName carried over as the resource name.
	 */
	private GuidanceExtraBean convertGuidanceBean(NewWorkExtraBean b){
		GuidanceExtraBean bean = new GuidanceExtraBean();
		bean.setResourceId(b.getResourceId());
		bean.setResourceName(b.getResourceOldName());
		bean.setResourceSize(b.getResourceSize());
		bean.setResourceExt(b.getResourceExt());
		bean.setFileUrl1(b.getFileUrl1());
		bean.setFileUrl2(b.getFileUrl2());
		bean.setFileUrl4(b.getFileUrl4());
		return bean;
	}
	
	@Override
	public void onClick(View v) {
		// Only the back, submit and confirm buttons are registered with this listener in initView;
		// any other id falls to the default case and does nothing.
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_submit:
			submit();//立即提交
			break;
		case R.id.btn_affird:
			affird();//全班确认
			break;

		default:
			break;
		}
	}
	
	private void submit(){
		// AnswerType comes from hwType through getWorkTypeTransformation and gudanceId is the
		// server hwId, so submitting before the first successful load sends "1" and an empty id.
		Intent intent = new Intent(this, HandinWorkActivity.class);
		intent.putExtra("AnswerType", getWorkTypeTransformation());
		intent.putExtra("gudanceId", hwId);
		intent.putExtra("WorkType", 1);
		startActivity(intent);
	}
	
	private void affird(){
		// Confirms the homework for the class with the user's personId and the launching item's
		// Hgid; on success the screen reloads and an "action.affird" broadcast is sent, which this
		// activity's own filter does not include.
		HomeworkCommitManager commitManager = new HomeworkCommitManager();
		commitManager.setOnWebLoadListener(new OnWebLoadListener<HomeWorkCommitBean>(){
			@Override
			public void OnStart() {
				showDialog(HomeWorkDetailsActivity.this);				
			}

			@Override
			public void OnError(String error) {
				dismissLoaddialog();
				if(!TextUtils.isEmpty(error)&& getActivity() !=null && !getActivity().isFinishing()) {
					Toast.makeText(HomeWorkDetailsActivity.this.getActivity(), error,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(HomeWorkCommitBean result) {
				dismissLoaddialog();
				if (result != null && "000000".equals(result.getResult())) 
				{
					updateUI();
					Intent intent = new Intent("action.affird");
					sendBroadcast(intent);
				} 
			}
		});
		
		String hwId = newHomeWorkItem.getHgid();
		commitManager.request(personId, hwId);
	}
	@Override
	public void onRefresh() {
		// A pull-to-refresh reloads everything; the list's refresh state ends in the load
		// callbacks.
		updateUI();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        unregisterReceiver(handinReceiver);
	}
	
	/**
	 * Posted to the list's queue so it runs on the UI thread even when called from a broadcast or
	 * network callback. It reloads; the header, footer and all lists are cleared once the reload succeeds.
	 */
	public void updateUI(){
		mAutoListView.post(new Runnable() {
			@Override
			public void run() {
				getHomeworkDetailsData();
			}
		});
	}

	BroadcastReceiver handinReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A hand-in or praise broadcast triggers a reload, while an upload-finished broadcast
			// carries a "bundle" extra that is sent on as this user's answer.
			String action = intent.getAction();
			if("action_guidance_workhandin".equals(action)||"action.praise".equals(action)){
				updateUI();
			}else if ("com.hxx.action.upload_success_continue".equals(action)){
				if(intent!=null){
					onEventMainThread(intent.getBundleExtra("bundle"));
				}
			}
		}
	};
	
	
	/**
	 * Maps the homework type to an answer type: "t1" gives "2", "t2" gives "3", "t3" gives "4",
	 * and anything else, including "t4" or the empty value before loading, gives "1".
	 */
	public String getWorkTypeTransformation() {
		String answerType = "1";// 文字
		if (hwType.equals("t1"))
			answerType = "2";
		else if (hwType.equals("t2"))
			answerType = "3";
		else if (hwType.equals("t3"))
			answerType = "4";
		return answerType;
	}
	///课后作业 -- 上传完成之后回调
	public void onEventMainThread(Bundle bundle) {
		// Needs both "extra_info" holding a JSON object and a non-null "answer_type"; any failure
		// while parsing is caught and printed, and nothing is submitted.
		if(bundle!=null){
			String extraInfo = bundle.getString("extra_info");
			try {
				JSONObject extraObject = new JSONObject(extraInfo);
				String answer_type = bundle.getString("answer_type");
				if(answer_type!=null){
					//1.组装资源对象
					JSONObject resourceObject = newHwResourceObject(extraObject);
					List<JSONObject> mResourceList = new ArrayList<JSONObject>();
					if(resourceObject==null){
						return;
					}
					mResourceList.add(resourceObject);
					// The file list always holds this single resource object.
					JSONArray fileList = new JSONArray();
					for (int i = 0; i < mResourceList.size(); i++) {
						 fileList.put(mResourceList.get(i));
					}
					//2.将作业提交
					commitBlendHomeWork(fileList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private JSONObject newHwResourceObject(JSONObject extraObject){
		// Missing keys become empty strings because optString returns "" for them, so the object
		// is always returned and never null.
		JSONObject resourceObject = new JSONObject();
		try {
			resourceObject.put("resourceOldName", extraObject.optString("resourceName"));
			resourceObject.put("resourceExt", extraObject.optString("resourceExt"));
			resourceObject.put("resourceSize", extraObject.optString("resourceSize"));
			resourceObject.put("fileType", "2");
			resourceObject.put("fid", extraObject.optString("resourceId"));
			resourceObject.put("md5", extraObject.optString("md5"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resourceObject;
	}
	/**
	 * 提交一张图片，文字或视频
	 * @param fileList
	 */
	private void commitBlendHomeWork(JSONArray fileList){
		// Sends the upload as the student's answer using the server hwId field, the user's
		// personId and name, and a file list; a successful response reloads the details, and a
		// failure shows the server's desc or a default message.
		HomeWorkDetailAnswerManager homeWorkDetailAnswerManager = new HomeWorkDetailAnswerManager();
		homeWorkDetailAnswerManager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {
			
			@Override
			public void OnStart() {
				showDialog(HomeWorkDetailsActivity.this);
			}
			
			@Override
			public void OnError(String error) {
				dismissLoaddialog();
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(HomeWorkDetailsActivity.this.getActivity(), error,0).show();
			}
			
			@Override
			public void OnEnd(WorkResponse result) {
				dismissLoaddialog();
				if(result!=null&& "000000".equals(result.getResult()))
				{
					//刷新课后作业数据
					updateUI();	
				} else if (result != null) {
					String desc = result.getDesc();
					if(desc != null){//提交失败
						Toast.makeText(HomeWorkDetailsActivity.this.getActivity(),desc,0).show();
					} else {
						Toast.makeText(HomeWorkDetailsActivity.this.getActivity(),"提交失败",0).show();
					}
				} else {
					Toast.makeText(HomeWorkDetailsActivity.this.getActivity(),"提交失败",0).show();
				}
			}
		});
		homeWorkDetailAnswerManager.addHWAnswer(hwId, personId, userName, "", fileList);
	}
}
