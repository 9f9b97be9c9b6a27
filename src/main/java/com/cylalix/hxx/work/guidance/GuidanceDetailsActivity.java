/*
 * Shows one pre-class guidance item for the signed-in user. It loads the item's detail from the
 * server and builds a header with the title, content, date and study resources. Below the header
 * it lists either the students who joined or the submitted answers, and shows a submit bar while
 * the user has not answered. Every reload runs through toRefresh, which detaches the old header
 * and footers and empties the shared lists before getGuidanceDetailsData fetches again and hands
 * the result to initData. An upload-success broadcast goes through onEventMainThread to
 * handinWork, which submits the file and, on success, reloads the same way.
 */
package com.cylalix.hxx.work.guidance;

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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.AutoListView;
import com.cylalix.hxx.view.MyGridView;
import com.cylalix.hxx.work.WorkExtraUtil;
import com.cylalix.hxx.work.bean.ExamQuestionBean;
import com.cylalix.hxx.work.bean.NewHomeWorkItem;
import com.cylalix.hxx.work.bean.NewWorkExtraBean;
import com.cylalix.hxx.work.bean.WorkClassInfoBean;
import com.cylalix.hxx.work.guidance.adapter.GuidanceDetailsAdapter;
import com.cylalix.hxx.work.guidance.adapter.NeedAnswerAdapter;
import com.cylalix.hxx.work.guidance.adapter.QuestionAdapter;
import com.cylalix.hxx.work.guidance.adapter.ResouceAdapter;
import com.cylalix.hxx.work.guidance.bean.GuidanceExtraBean;
import com.cylalix.hxx.work.guidance.bean.ImagePackage;
import com.cylalix.hxx.work.guidance.bean.NewWorkGuidanceAnswerBean;
import com.cylalix.hxx.work.guidance.bean.NewWorkGuidanceBean;
import com.cylalix.hxx.work.guidance.bean.NewWorkGuidanceDetailBean;
import com.cylalix.hxx.work.guidance.bean.NewWorkGuidancePraiseBean;
import com.cylalix.hxx.work.guidance.bean.NewWorkGuidanceStudentBean;
import com.cylalix.hxx.work.guidance.bean.NewWorkGuidanceUserAnswerBean;
import com.cylalix.hxx.work.guidance.bean.WorkResponse;
import com.cylalix.hxx.work.guidance.manager.WorkGuidanceDetailAnswerManager;
import com.cylalix.hxx.work.guidance.manager.WorkGuidanceDetaillManager;
import com.cylalix.hxx.work.manager.AbstractWebLoadManager;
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

/**
 * 课前导学详情
 */
public class GuidanceDetailsActivity extends BaseActivity implements View.OnClickListener , AutoListView.OnRefreshListener{
	/**
	 * Identity sent with every detail request; personId and userName are read from the user bean
	 * in initView, and userType is fixed to "0".
	 */
	private String personId = "";
	private String userName = "";
	private String userType = "";
	@ViewInject(R.id.right_btn)
	private ImageView right_button;

	/**
	 * initData sets this to 2 when any user answer carries personId, otherwise to 1; it decides
	 * between the submit bar and the answer footers.
	 */
	private int hasSubmit = 0; // 0:未判断 1：未提交 2：已提交

	@ViewInject(R.id.left_btn)
	private ImageView left_button;
	@ViewInject(R.id.title)
	private TextView title;
	
	@ViewInject(R.id.mAutoListView)
	private AutoListView mAutoListView;

	/**
	 * Resized on API 19 and above to the status bar and navigation bar heights, so content sits
	 * between the system bars.
	 */
	private View navigation_view;
	private View status_view;
	
	//提交布局
	@ViewInject(R.id.ll__submit)
	private LinearLayout ll__submit;
	
	//提交按钮
	@ViewInject(R.id.btn_submit)
	private TextView btn_submit;

	private NewWorkGuidanceBean guidanceBean;// data

	private NewHomeWorkItem newHomeWorkItem = null;

	// 学习素材
	private ResouceAdapter resouceAdapter = null;
	/**
	 * The full resource list from the bean; when it has more than four items, resouceShowList
	 * holds the first four and the grid switches between the two lists.
	 */
	private List<NewWorkExtraBean> resouceAllList = new ArrayList<NewWorkExtraBean>();
	private List<NewWorkExtraBean> resouceShowList = new ArrayList<NewWorkExtraBean>();
	
	/**
	 * True while the grid shows the short list, so the next tap on the expand row shows every
	 * resource.
	 */
	private boolean canExpand = true;
	
	/**
	 * Tracks whether the guidance content is opened past its five-line limit.
	 */
	private boolean isExpand = false;//是否展开

	// 学生答案列表
	private List<NewWorkGuidanceUserAnswerBean> userAnswerList = new ArrayList<NewWorkGuidanceUserAnswerBean>();
	//非题库题答案
	private List<NewWorkGuidanceAnswerBean> newWorkGuidanceAnswerList = new ArrayList<NewWorkGuidanceAnswerBean>();

	private GuidanceDetailsAdapter guidanceDetailsAdapter = null;// 不需要作答题目列表
	/**
	 * Created once and kept bound to newWorkGuidanceAnswerList, so later loads refill that same
	 * list and only call notifyDataSetChanged.
	 */
	private NeedAnswerAdapter needAnswerAdapter = null;// 需要作答题目列表

	/**
	 * "5" routes submission to the question-bank screen and shows the score footer once answered.
	 */
	private String answerType = "";// 作答类型，5 为题库题
	
	private String guidanceId = "";//导学Id
	
	private List<ExamQuestionBean> questionList = new ArrayList<ExamQuestionBean>();
	
	/**
	 * These views are inflated again on each load; toRefresh removes the previous instances by
	 * reference, so the fields must still point at the attached views when it runs.
	 */
	private View footView = null;
	private View headView = null;
	private View questionView = null;
	
	private IntentFilter mfilter = null;
	
	/**
	 * The loading dialog is shown only for the first request; later reloads rely on the list's own
	 * refresh indicator.
	 */
	private boolean isFirstIn = true;//第一次进入

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title window feature has to be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidance_details);
		// Fills the @ViewInject fields; it has to run after setContentView and before initView,
		// which uses them.
		x.view().inject(this);
		initView();
		//注册广播
		mfilter = new IntentFilter();
		mfilter.addAction("action_guidance_workhandin");
		mfilter.addAction("com.hxx.action.upload_success_continue");
		mfilter.addAction("action.praise");
		// From API 33 the receiver is registered as not exported, so broadcasts sent by other apps
		// are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(handinReceiver, mfilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(handinReceiver, mfilter);
		}
	}
	
	/**
	 * A hand-in or praise broadcast reloads the page; an upload-success broadcast passes its
	 * "bundle" extra on to onEventMainThread, which submits the uploaded file as an answer.
	 */
	BroadcastReceiver handinReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			//收到批改后提交作业广播
			if("action_guidance_workhandin".equals(action)||
					"action.praise".equals(action)){//回复成功或点赞广播刷新页面
				toRefresh(false);
			}else if ("com.hxx.action.upload_success_continue".equals(action)) {
				if (arg1 != null) {
					GuidanceDetailsActivity.this.onEventMainThread(arg1.getBundleExtra("bundle"));
				}
			}
		}
	};

	/**
	 * The user fields and newHomeWorkItem have to be set before toRefresh, because the detail
	 * request reads them and its hgid.
	 */
	private void initView() {
		title.setText("课前导学");
		right_button.setVisibility(View.GONE);
		left_button.setOnClickListener(this);
		setTintResource(R.drawable.bg_top);// 导航栏颜色
		// 设置状态和底部 栏高度
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			/** 获取状态栏和底部高度 **/
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}

		
		
		ll__submit.setVisibility(View.GONE);
		btn_submit.setOnClickListener(this);
		
		mAutoListView.setOnRefreshListener(this);
		// Only pull-to-refresh is used; there is no paging.
		mAutoListView.setLoadEnable(false);
		personId = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
		userName = AamUserBeanUtils.getInstance().getAamUserBean().getName();
		userType = "0";
		
		newHomeWorkItem = (NewHomeWorkItem)getIntent().getSerializableExtra("NewHomeWorkItem");
		toRefresh(false);
	}

	/**
	 * A new manager and listener are built for each call. Only a response whose result code is
	 * "000000" and whose data is non-null reaches initData, and isLocal is passed through
	 * unchanged.
	 */
	private void getGuidanceDetailsData(final boolean isLocal) {
		WorkGuidanceDetaillManager guidanceDetaillManager = new WorkGuidanceDetaillManager();
		guidanceDetaillManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<NewWorkGuidanceDetailBean>() {

			@Override
			public void OnStart() {
				if(isFirstIn){
					showDialog(GuidanceDetailsActivity.this);
				}
			}

			@Override
			public void OnError(String error) {
				if(isFirstIn){
					isFirstIn=false;
					dismissLoaddialog();
				}
				// Called on both outcomes so the pull-to-refresh indicator always stops.
				mAutoListView.onRefreshComplete();
				// The toast is skipped for an empty message or when the activity is finishing.
				if (!TextUtils.isEmpty(error) && getActivity() != null
						&& !getActivity().isFinishing())
					Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT)
							.show();
			}

			@Override
			public void OnEnd(NewWorkGuidanceDetailBean result) {
				if(isFirstIn){
					isFirstIn=false;
					dismissLoaddialog();
				}
				mAutoListView.onRefreshComplete();
				if (result != null) {
					if ("000000".equals(result.getResult())) {
						NewWorkGuidanceBean guidanceBean = result.getData();
						if (guidanceBean != null) {
							initData(guidanceBean, isLocal);
						}
					}
				}
			}
		});
		String hgid = newHomeWorkItem.getHgid();
		guidanceDetaillManager.request(personId, userName, userType, hgid, "");
	}

	/**
	 * 初始化数据
	 * 
	 * @param guidanceBean
	 */
	@SuppressLint("SimpleDateFormat")
	private void initData(NewWorkGuidanceBean guidanceBean, boolean isLocal) {
		// Stores the loaded bean and builds the whole screen from it. It works out the submit
		// state, fills the header, wires clicks on the resources, and picks the list adapter and
		// footer from needAnswer, hasSubmit and answerType.
		this.guidanceBean = guidanceBean;
		guidanceId = guidanceBean.getId();
		answerType = guidanceBean.getAnswerType();
		questionList = guidanceBean.getQuestionList();
		//原答案
		List<NewWorkGuidanceUserAnswerBean> qList = guidanceBean.getUserAnswerList();
		// Any entry whose userId equals personId marks the item as submitted; for example, answers
		// from users [A, me] give 2.
		for(int i=0;i<qList.size();i++){
			String userId = qList.get(i).getUserId();
			if(personId.equals(userId)){
				hasSubmit = 2;
			}
		}
		
		//未找到本人答案则为未提交
		if(hasSubmit==0){
			// No entry matched the current user, so the item counts as not submitted.
			hasSubmit = 1;
		}
		headView = LayoutInflater.from(this).inflate(
				R.layout.guidance_details_head_view, null);

		TextView guidanceName = (TextView) headView.findViewById(R.id.guidanceName);
		TextView subjectName = (TextView) headView.findViewById(R.id.subjectName);
		final TextView guidaneContent = (TextView) headView.findViewById(R.id.guidaneContent);
		final TextView expand = (TextView) headView.findViewById(R.id.expand);
		// Toggles the content between 100 lines and the 5-line limit and swaps the link text to
		// match.
		expand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!isExpand){//展开
					expand.setText("收起");
					guidaneContent.setMaxLines(100);
				}else{//收起
					expand.setText("展开全文...");
					guidaneContent.setMaxLines(5);
				}
				isExpand = !isExpand;
			}
		});
		TextView ownerName = (TextView) headView.findViewById(R.id.ownerName);
		TextView createTime = (TextView) headView.findViewById(R.id.createTime);
		final MyGridView mResouceGridView = (MyGridView) headView.findViewById(R.id.mResouceGridView);
		TextView hasResouce = (TextView) headView.findViewById(R.id.hasResouce);
		final LinearLayout ll_expand = (LinearLayout) headView.findViewById(R.id.ll_expand);
		final TextView tv_expand = (TextView) headView.findViewById(R.id.tv_expand);
		final ImageView iv_expand = (ImageView) headView.findViewById(R.id.iv_expand);
		TextView hasSubmit_tip = (TextView) headView.findViewById(R.id.hasSubmit_tip);
		//附件展开
		ll_expand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap builds a fresh adapter over either the full list or the first four
				// resources and flips canExpand.
				if(resouceAdapter!=null){
					resouceAdapter = null;
				}
				if(canExpand){//展开
					tv_expand.setText("收起");
					iv_expand.setImageResource(R.drawable.learn_up);
					resouceAdapter = new ResouceAdapter(resouceAllList,GuidanceDetailsActivity.this);
					mResouceGridView.setAdapter(resouceAdapter);
					canExpand = false;
				}else{//收起
					tv_expand.setText("点击展开更多");
					iv_expand.setImageResource(R.drawable.learn_down);
					resouceAdapter = new ResouceAdapter(resouceShowList,GuidanceDetailsActivity.this);
					mResouceGridView.setAdapter(resouceAdapter);
					canExpand = true;
				}
			}
		});
		
		//标题
		String title = guidanceBean.getTitle();
		if(title!=null){
			guidanceName.setText(title);
		}
		//导学内容
		String content = guidanceBean.getContent();
		if(content!=null){
			guidaneContent.setText(content);
			// 检测内容展示行数
			guidaneContent.post(new Runnable() {
				@Override
				public void run() {
					// Runs after layout has been posted, because the line count is only known once
					// the text is laid out. More than five lines shows the expand link and clamps
					// the text to five.
					int lines = guidaneContent.getLineCount();
					if (lines > 5) {
						expand.setVisibility(View.VISIBLE);
						guidaneContent.setMaxLines(5);
					} else {
						expand.setVisibility(View.GONE);
					}
				}
			});
		
		}
		
		//科目
		String subject = guidanceBean.getSubject();
		if(subject!=null){
			subjectName.setText(subject);
		}
		//发表人
		String owner = guidanceBean.getTeacherName();
		if(owner!=null){
			ownerName.setText(owner);
		}
		//时间
		String create = guidanceBean.getPushDate();
		// The push date is reformatted by DateUtil only when it is non-empty.
		if(!StringUtil.isNullOrEmpty(create)){
			create = DateUtil.stringToString(create);
			createTime.setText(create);
		}
		//学习素材
		resouceAllList = guidanceBean.getResourceList();
		// For example, six resources show the first four plus the expand row, three resources show
		// all three with the row hidden, and none hides the grid and shows the empty text.
		if (resouceAllList != null && resouceAllList.size() > 0) {
			hasResouce.setText("学习素材");
			if(resouceAllList.size() > 4){
				ll_expand.setVisibility(View.VISIBLE);
				//数据给到展示的item
				resouceShowList.add(resouceAllList.get(0));
				resouceShowList.add(resouceAllList.get(1));
				resouceShowList.add(resouceAllList.get(2));
				resouceShowList.add(resouceAllList.get(3));
				resouceAdapter = new ResouceAdapter(resouceShowList,this);
				mResouceGridView.setAdapter(resouceAdapter);
			}else{
				ll_expand.setVisibility(View.GONE);
				resouceAdapter = new ResouceAdapter(resouceAllList,this);
				mResouceGridView.setAdapter(resouceAdapter);
			}
		}else{
			mResouceGridView.setVisibility(View.GONE);
			ll_expand.setVisibility(View.GONE);
			hasResouce.setText("暂无学习素材");
		}
		
		// Opens the tapped resource by its extension, and does nothing when the extension is
		// empty. Images open in a viewer over every jpg/png resource; mp3 and mp4 need a URL; any
		// other type needs a fid and opens the preview screen.
		mResouceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				NewWorkExtraBean newWorkExtraBean = (NewWorkExtraBean) arg0.getAdapter().getItem(arg2);
				String extName = newWorkExtraBean.getResourceExt();
				String resourceUrl = newWorkExtraBean.getFileUrl2();
				String fileName = newWorkExtraBean.getResourceOldName();
				if(StringUtil.isNullOrEmpty(extName)){
					return;
				}else{//根据类型
					if("jpg".equals(extName)||"png".equals(extName)){//图片
						ImagePackage imagePackage = new ImagePackage();
						List<String> urls = new ArrayList<String>();
						List<String> fileNameList = new ArrayList<String>();
						// The viewer gets every image resource, matched case-insensitively, in
						// list order, so the user can swipe across all of them.
						for(int i=0;i<resouceAllList.size();i++){
							NewWorkExtraBean workExtraBean = resouceAllList.get(i);
							String extraType = workExtraBean.getResourceExt();
							if("jpg".equalsIgnoreCase(extraType)||"png".equalsIgnoreCase(extraType)){
								String url = resouceAllList.get(i).getFileUrl2();
								String fName = resouceAllList.get(i).getResourceOldName();
								urls.add(url);
								fileNameList.add(fName);
							}
						}
						// Finds the tapped image by its URL; with [a.pdf, b.jpg, c.png], tapping
						// c.png gives urls [b, c] and index 1. If nothing matches, the viewer
						// opens at 0.
						int index = 0;
						for(int i=0;i<urls.size();i++){
							if(newWorkExtraBean.getFileUrl2().equals(urls.get(i))){
								index=i;
								break;
							}
						}
						imagePackage.setUrls(urls);
						imagePackage.setFileNameList(fileNameList);
						WorkExtraUtil.openPic(GuidanceDetailsActivity.this, imagePackage, index);
					}else if("mp3".equals(extName)){//音频
						if(TextUtils.isEmpty(resourceUrl)){
							Toast.makeText(GuidanceDetailsActivity.this, R.string.guidance_tips2, Toast.LENGTH_SHORT).show();
						}else{
							WorkExtraUtil.openAudio(GuidanceDetailsActivity.this, resourceUrl, fileName);
						}
					}else if("mp4".equals(extName)){//video
						if(TextUtils.isEmpty(resourceUrl)){
							Toast.makeText(GuidanceDetailsActivity.this, R.string.guidance_tips2, Toast.LENGTH_SHORT).show();
						}else{
							WorkExtraUtil.openVideo(GuidanceDetailsActivity.this, resourceUrl, fileName);
						}
					}else{//其他文件
						// The local copy is expected at the guidance file directory plus
						// resourceId followed by the original name, and whether it exists is
						// passed on to the preview.
						String fid = newWorkExtraBean.getFid();
						String filePath = FileUtil.getWorkGuidanceFilePath()
								+ File.separator + newWorkExtraBean.getResourceId()
								+ newWorkExtraBean.getResourceOldName();
						if (TextUtils.isEmpty(fid)) {
							Toast.makeText(GuidanceDetailsActivity.this, R.string.guidance_tips2, Toast.LENGTH_SHORT).show();
						} else {
							boolean isExist = FileUtil
									.checkFileExist(filePath);
							GuidancePreviewActivity
									.launch(GuidanceDetailsActivity.this,
											convertGuidanceBean(newWorkExtraBean), isExist,true, true);
						}
					}
				}
			}
		});
		
		//头
		if(!isLocal)
			if(mAutoListView.getHeaderViewsCount()<2){
				// The header is added only while the count is below 2, which matches toRefresh,
				// where a count above 1 means headView is attached. A local reload keeps the
				// header that is already there.
				mAutoListView.addHeaderView(headView);
			}

		// 答案
		footView = LayoutInflater.from(this).inflate(
				R.layout.guidance_details_foot_view, null);
		TextView view = (TextView)footView.findViewById(R.id.tv_tip);
		
		//题库
		questionView = LayoutInflater.from(this).inflate(
				R.layout.guidance_details_question_foot_view, null);
		TextView view1 = (TextView)questionView.findViewById(R.id.hasSubmit);
		TextView totalNum = (TextView) questionView.findViewById(R.id.totalNum);
		TextView rightNum = (TextView) questionView.findViewById(R.id.rightNum);
		MyGridView mMyGridView = (MyGridView) questionView.findViewById(R.id.mMyGridView);

		
		
		//答案处理
		String needAnswer = guidanceBean.getNeedAnswer();
		//是否需要提交(0 不需要1 需要)
		userAnswerList.addAll(guidanceBean.getUserAnswerList());
		// When no answer is needed, the screen sends "action.affird" and lists only the students
		// in joinList. Each joined id takes its first matching student, in joinList order. For
		// example, joinList [s2, s9] with only s2 among the students shows s2 and reads "已参与2人".
		if("0".equals(needAnswer)){//不需要提交
			Intent intent = new Intent("action.affird");
			sendBroadcast(intent);
			List<NewWorkGuidanceStudentBean> studentList = guidanceBean.getStudentList();
			List<String> joinList = guidanceBean.getJoinList();
			List<NewWorkGuidanceStudentBean> sList = new ArrayList<NewWorkGuidanceStudentBean>();
			//已参与数
			if(joinList!=null&&joinList.size()>0){
				hasSubmit_tip.setText("已参与"+joinList.size()+"人");
				for(int i=0;i<joinList.size();i++){
					String userId = joinList.get(i);
					for(int j=0;j<studentList.size();j++){
						String userId2 = studentList.get(j).getStudentId();
						if(userId.equals(userId2)){
							sList.add(studentList.get(j));
							break;
						}
					}
				}
			}else{
				hasSubmit_tip.setText("已参与0人");
			}
			//需要显示的数组
			if(guidanceDetailsAdapter!=null){
				guidanceDetailsAdapter = null;
			}
			guidanceDetailsAdapter = new GuidanceDetailsAdapter(sList, this);
			mAutoListView.setAdapter(guidanceDetailsAdapter);
		}else{
			// The submitted count comes from the first class of the work item; with no class info
			// it stays empty and the tip reads "已提交人".
			String compeletNum = "";
			List<WorkClassInfoBean> classInfoList = newHomeWorkItem.getClassInfoBeans();
			if(classInfoList!=null&&classInfoList.size()>0){
				WorkClassInfoBean workClassInfoBean = classInfoList.get(0);
				compeletNum = String.valueOf(workClassInfoBean.getCompeletNum());
			}
			hasSubmit_tip.setText("已提交"+compeletNum+"人");
			// Not submitted yet: shows the submit bar and adds the plain footer, at most once.
			if (1 == hasSubmit) {// 未提交
				ll__submit.setVisibility(View.VISIBLE);
				if(!isLocal)
					if(mAutoListView.getFooterViewsCount()<1)//处理重复
					mAutoListView.addFooterView(footView);
			} else if (2 == hasSubmit) {
				ll__submit.setVisibility(View.GONE);
				//题库题 需要显示题库
				if("5".equals(answerType)){
					// The total is wrong plus right; for example, 3 wrong and 7 right shows
					// "全部10题" with 7 right.
					int wrongNum = guidanceBean.getMember().getWrongNum();
					int rightNumber = guidanceBean.getMember().getRightNum();
					totalNum.setText("全部"+(wrongNum+rightNumber)+"题");
					rightNum.setText(rightNumber+"");
					hasSubmit_tip.setVisibility(View.GONE);
					//设置题目
					if(guidanceBean.getQuestionList() != null){
						QuestionAdapter	questionAdapter = new QuestionAdapter(guidanceBean, this);
						mMyGridView.setAdapter(questionAdapter);
					}
					if(!isLocal)
						if(mAutoListView.getFooterViewsCount()<1)//处理重复
						mAutoListView.addFooterView(questionView);
					// For question-bank answers the list rows are emptied and the results are
					// shown in the question footer grid instead.
					newWorkGuidanceAnswerList.clear();
					if(needAnswerAdapter!=null){
						needAnswerAdapter.notifyDataSetChanged();
					}else{
						needAnswerAdapter = new NeedAnswerAdapter(newWorkGuidanceAnswerList,this,answerType);
						mAutoListView.setAdapter(needAnswerAdapter);
					}
				}else{
					// Each user with more than one answer collapses into a single row. Name, id,
					// object id and time come from the first answer, the text from the last
					// non-empty one, the praise state and id from the last answer, and the files
					// are joined in order. For example, [text "a", file f1] then [text "", file
					// f2] gives "a", [f1, f2] and the second answer's id. A user with one answer
					// is added as it is.
					for(int j=0;j<userAnswerList.size();j++){//遍历各用户的答案
						NewWorkGuidanceUserAnswerBean userAnswerBean = userAnswerList.get(j);
						List<NewWorkGuidanceAnswerBean> answerList = userAnswerBean.getAnswerList();//原始多条答案
						//多条答案作为一条来显示
						if(userAnswerBean.getAnswerList().size()>1){
							//创建新的对象
							NewWorkGuidanceAnswerBean answerBean = new NewWorkGuidanceAnswerBean();
							answerBean.setFileList(new ArrayList<>());
							List<NewWorkGuidancePraiseBean> praiseList = new ArrayList<NewWorkGuidancePraiseBean>();
							answerBean.setPraiseList(praiseList);
							
							String answerContent = "";
							
							for(int i=0;i<answerList.size();i++){
								NewWorkGuidanceAnswerBean aBean = answerList.get(i);
								//获取第一条答案的个人信息
								if(i==0){
									answerBean.setUserName(aBean.getUserName());
									answerBean.setUserId(aBean.getUserId());
									answerBean.setObjectId(aBean.getObjectId());
									answerBean.setAnswerTime(aBean.getAnswerTime());
								}
								
								//取最后一条非空的答案文字
								if(!StringUtil.isNullOrEmpty(aBean.getAnswerContent())){
									answerContent = aBean.getAnswerContent();
								}
								//做赞处理
								if(i==answerList.size()-1){
									answerBean.setIsPraise(aBean.getIsPraise());
									answerBean.setId(aBean.getId());
									if(aBean.getPraiseList()!=null)
										answerBean.getPraiseList().addAll(aBean.getPraiseList());
								}
								
								//合并附件
								if(aBean.getFileList()!=null)
									answerBean.getFileList().addAll(aBean.getFileList());
							}
							
							answerBean.setAnswerContent(answerContent);
							newWorkGuidanceAnswerList.add(answerBean);
						}else{
							newWorkGuidanceAnswerList.addAll(answerList);
						}
					}
				}
			}
			//答案列表
			if(needAnswerAdapter!=null){
				// The adapter is bound once to the shared list, so on later loads the refilled
				// list only needs a change notification.
				needAnswerAdapter.notifyDataSetChanged();
			}else{
				needAnswerAdapter = new NeedAnswerAdapter(newWorkGuidanceAnswerList,this,answerType);
				mAutoListView.setAdapter(needAnswerAdapter);
			}
		}
	}

	/**
	 * Copies the resource fields the preview screen uses, with the original file name as
	 * resourceName.
	 */
	private GuidanceExtraBean convertGuidanceBean(NewWorkExtraBean bean) {
		GuidanceExtraBean guidanceExtraBean = new GuidanceExtraBean();
		guidanceExtraBean.setResourceId(bean.getResourceId());
		guidanceExtraBean.setResourceName(bean.getResourceOldName());
		guidanceExtraBean.setResourceSize(bean.getResourceSize());
		guidanceExtraBean.setResourceExt(bean.getResourceExt());
		guidanceExtraBean.setFileUrl1(bean.getFileUrl1());
		guidanceExtraBean.setFileUrl2(bean.getFileUrl2());
		guidanceExtraBean.setFileUrl4(bean.getFileUrl4());

		return guidanceExtraBean;
	}

	@Override
	public void onClick(View view) {
		// The back button closes the screen and the submit button starts a hand-in.
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_submit:
			handIn();
			break;
		}
	}

	// 我要提交
	private void handIn() {
		// Does nothing until a load has set answerType. Type "5" opens the question screen with
		// the whole bean; any other type opens the hand-in screen with WorkType 0, the answer type
		// and the guidance id under "gudanceId".
		if (!StringUtil.isNullOrEmpty(answerType)) {
			Intent intent = null;
			if ("5".equals(answerType)) {
				intent = new Intent(this, WorkGuidanceAnswerQuestionActivity.class);
				intent.putExtra("NewWorkGuidanceBean", guidanceBean);
			} else {
				intent = new Intent(this, HandinWorkActivity.class);
				intent.putExtra("WorkType", 0);
				intent.putExtra("AnswerType", answerType);
				intent.putExtra("gudanceId", guidanceId);
			}
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh does a full reload that rebuilds the header and footers.
		toRefresh(false);
	}
	
	@Override
	public void onDestroy(){
		// Pairs with the registration in onCreate, so the receiver stops once the screen is gone.
		super.onDestroy();
		//注销广播
		unregisterReceiver(handinReceiver);
	}
	
	/**
	 * A non-local reload detaches headView when there is more than one header and detaches
	 * footView when any footer exists, plus questionView for type "5". Then it empties the shared
	 * lists and notifies both adapters, so the list is blank while the new request runs. With
	 * isLocal true the views stay attached, and initData then skips adding them again.
	 */
	public void toRefresh(boolean isLocal){
		if(!isLocal){
			int headcount = mAutoListView.getHeaderViewsCount();
			int footcount = mAutoListView.getFooterViewsCount();
			if(headcount>1){
				mAutoListView.removeHeaderView(headView);
			}
			if(footcount>0){
				mAutoListView.removeFooterView(footView);
				if("5".equals(answerType)){
					mAutoListView.removeFooterView(questionView);
				}
			}
		}
		if(resouceAllList!=null)
			resouceAllList.clear();
		resouceShowList.clear();
		userAnswerList.clear();
		newWorkGuidanceAnswerList.clear();
		if(questionList!=null)
			questionList.clear();

		if(needAnswerAdapter!=null){
			needAnswerAdapter.notifyDataSetChanged();
		}
		if(guidanceDetailsAdapter!=null){
			guidanceDetailsAdapter.notifyDataSetChanged();
		}
		getGuidanceDetailsData(isLocal);
	}
	/**
	 * 上传成功后续
	 * 
	 * @param bundle
	 */
	public void onEventMainThread(Bundle bundle) {
		// Expects a JSON string under "extra_info" and a non-null "answer_type". It builds one
		// file entry, wraps it in an array and submits it. Parse failures, such as malformed or
		// missing JSON, are printed and the upload is not submitted.
		if (bundle != null) {
			String extraInfo = bundle.getString("extra_info");
			try {
				JSONObject extraObject = new JSONObject(extraInfo);
				String answer_type = bundle.getString("answer_type");
				if (answer_type == null) {
					return;
				}
				JSONObject resourceObject = newResourceObject(extraObject);
				List<JSONObject> mResourceList = new ArrayList<JSONObject>();
				if (resourceObject != null) {
					mResourceList.add(resourceObject);
					JSONArray fileList = new JSONArray();
					for (int i = 0; i < mResourceList.size(); i++) {
						fileList.put(mResourceList.get(i));
					}
					handinWork(fileList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private JSONObject newResourceObject(JSONObject extraObject) {
		// Maps the uploaded file's fields to the keys the submission takes, adding the current
		// user and platform code, and uses resourceId again as fid. optString yields "" for absent
		// keys, so missing fields are sent as empty strings.
		String platformCode = AamUserBeanUtils.getInstance().getAamUserBean()
				.getPlatformCode();
		JSONObject resourceObject = new JSONObject();
		try {
			resourceObject.put("resourceId",
					extraObject.optString("resourceId"));
			resourceObject.put("resourceName",
					extraObject.optString("resourceName"));
			resourceObject.put("userId", personId);
			resourceObject.put("userName", userName);
			resourceObject.put("platformCode", platformCode);
			resourceObject.put("ext", extraObject.optString("resourceExt"));
			resourceObject.put("length", extraObject.optString("resourceSize"));
			resourceObject.put("fid", extraObject.optString("resourceId"));
			resourceObject.put("md5", extraObject.optString("md5"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resourceObject;
	}
	
	private void handinWork(JSONArray fileList) {
		// Submits the file list as the user's answer with empty answer text. On the "000000" code
		// it reloads; otherwise it shows the server description or a generic failure message.
		WorkGuidanceDetailAnswerManager workGuidanceDetailAnswerManager = new WorkGuidanceDetailAnswerManager();
		workGuidanceDetailAnswerManager
				.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
					@Override
					public void OnStart() {
						showDialog(GuidanceDetailsActivity.this);
					}

					@Override
					public void OnError(String error) {
						dismissLoaddialog();
						Toast.makeText(getActivity(), error,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void OnEnd(WorkResponse result) {
						dismissLoaddialog();
						if (result != null
								&& "000000".equals(result.getResult())) {
							// After a successful submit, the page reloads fully, so existing
							// header and footer views are removed and rebuilt.
							toRefresh(false);
						} else if (result != null) {
							String desc = result.getDesc();
							if (desc != null) {
								Toast.makeText(getActivity(), desc,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(), "提交失败",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(), "提交失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		workGuidanceDetailAnswerManager.addAnswer(guidanceId, personId,
				userName, "", fileList);
	}
	
}
