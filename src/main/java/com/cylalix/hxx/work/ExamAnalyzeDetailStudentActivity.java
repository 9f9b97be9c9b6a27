/*
 * Shows one student's results for one exam paper. It reads the paper id from the launching intent
 * and requests analysis data for that paper and the logged-in user. On success it fills a header
 * with the paper's details and a right-answer count, builds a collapsible grid of numbered
 * question cells coloured by result, and loads a local HTML page. When that page finishes loading,
 * the question list is converted to JSON, Base64-encoded and passed to the page's init function.
 * mQuestionList is the shared state: the request callback fills it, and the header, the grid, the
 * cell taps and the web step all read it.
 */
package com.cylalix.hxx.work;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.utils.DateUtils;
import com.cylalix.hxx.utils.DisplayUtil;
import com.cylalix.hxx.work.bean.ExamAnalyzeBean;
import com.cylalix.hxx.work.bean.ExamAnalyzeMemberBean;
import com.cylalix.hxx.work.bean.ExamOptionBean;
import com.cylalix.hxx.work.bean.ExamPaperBean;
import com.cylalix.hxx.work.bean.ExamQuestionBean;
import com.cylalix.hxx.work.bean.ExamRequestAnalyzeBean;
import com.cylalix.hxx.work.manager.AbstractWebLoadManager;
import com.cylalix.hxx.work.manager.ExamAnalyzeManager;
import com.cylalix.hxx.work.swipeback.SwipeBackActivity;
import com.cylalix.hxx.work.view.ArchivesPullToRefreshAutoLoadListView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 错误率分析详情-学生
 */
public class ExamAnalyzeDetailStudentActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Read from the "PaperId" intent extra and sent with the student id in the analysis request.
	 */
	private String mPaperId;

	private TextView mTitleTv;
	private View mHeaderLayout;
	private TextView mHeaderDescTv;
	private TextView mDateTv;
	private TextView mTeacherNameTv;
	private TextView mSubjectTv;
	private TextView mRightNumTv;
	private LinearLayout mAllQuestionLayout;
	private View mExpandLine;
	private TextView mExpandTv;

	private ArchivesPullToRefreshAutoLoadListView mScrollView;
	private WebView mWebView;
	
	private ExamAnalyzeDetailAdapter mAdapter;
	private LayoutInflater mInflater;
	private int mScreenWidth;
	private int mScreenHeight;
	private ExamAnalyzeBean mExamAnalyzeBean;
	
	/**
	 * Set when a request starts and reset in both OnError and OnEnd, so only one request runs at a
	 * time.
	 */
	private boolean isRequesting=false;
	private String mStudentId;
	/**
	 * Cleared and refilled on each successful response; the grid, the web page data and the
	 * question detail screen all take their questions from this list.
	 */
	private List<ExamQuestionBean> mQuestionList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_analyze_detail_student_activity);
		
		// The current user's person id; the request is made for this student.
		mStudentId = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
		initData();
		initParams();
		initViews();
		requestData();

		// From KitKat on, the placeholder views are resized to the heights returned for the status
		// bar and the navigation bar.
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
			View navigation_view=this.findViewById(R.id.navigation_view);
			View status_view=this.findViewById(R.id.status_view);
			int statusheight=getStatusHeight(this);
			int navigationheight=getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,navigationheight));
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		Intent mIntent = getIntent();
		if (mIntent != null) {
			mPaperId = mIntent.getStringExtra("PaperId");
		}
	}
	
	/**
	 * 初始化参数
	 */
	private void initParams(){
		mInflater = LayoutInflater.from(this);
		mScreenWidth = DisplayUtil.getScreenWidth(this);
		mScreenHeight = DisplayUtil.getScreenHeight(this);
	}
	
	/**
	 * 初始化View
	 */
	private void initViews(){
		initTitleView();
		initHeaderView();
		initWevView();
	}

	
	private void initTitleView(){
		mTitleTv=(TextView) findViewById(R.id.title);
		mTitleTv.setText("在线检测");
		
		View rightLayout = findViewById(R.id.right_btn);
		rightLayout.setVisibility(View.GONE);

		View leftLayout = findViewById(R.id.left_btn);
		leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		
		});
		leftLayout.setVisibility(View.VISIBLE);
	}

	
	private void initHeaderView(){
		mHeaderLayout = findViewById(R.id.headview);
		mHeaderDescTv = (TextView) mHeaderLayout.findViewById(R.id.tv_header_desc);
		mDateTv = (TextView) mHeaderLayout.findViewById(R.id.tv_date);
		mTeacherNameTv = (TextView) mHeaderLayout.findViewById(R.id.tv_teacher_name);
		mSubjectTv = (TextView) mHeaderLayout.findViewById(R.id.tv_subject);
		mRightNumTv = (TextView) mHeaderLayout.findViewById(R.id.tv_finish_info);
		mExpandTv = (TextView) mHeaderLayout.findViewById(R.id.tv_more);
		mExpandTv.setOnClickListener(this);
		mAllQuestionLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.layout_question_all);
		mExpandLine = mHeaderLayout.findViewById(R.id.view_expand_line);
		// The question grid and its divider start hidden; tapping tv_more toggles them in onClick.
		mAllQuestionLayout.setVisibility(View.GONE);
		mExpandLine.setVisibility(View.GONE);
	}

	
	private void initWevView(){
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings	mWebSettings = mWebView.getSettings();
		// JavaScript must be enabled because setWebData hands the data over by loading a
		// javascript: URL that calls the page's init function.
		mWebSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Data is pushed only after the page has finished loading, so the page's init
				// function exists when it is called.
				setWebData();
			}
		});
	}
	
	private void loadWeb(){
		mWebView.loadUrl("file:///android_asset/exam/4.0_analyzeQuestionStudent.html");
	}
	
	private void setHeaderData(){
		ExamPaperBean paperBean = mExamAnalyzeBean.getPaper();
		ExamAnalyzeMemberBean memberBean = mExamAnalyzeBean.getMember();
		String title = paperBean.getTitle();
		mHeaderDescTv.setText(title);
		mSubjectTv.setText(paperBean.getSubjectName());
		mTeacherNameTv.setText(paperBean.getCreaterName());
		mDateTv.setText(DateUtils.parserWorkDate(paperBean.getCreateTime()));
		
		// With 12 questions and 9 right, the text is "全部12题    正确9题". The prefix is styled
		// exam_num1, the digits of the right count exam_num2, and the trailing "题" exam_num1
		// again.
		String titlePrefix = String.format("全部%d题    正确", mQuestionList.size());
		String rightNumStr = String.valueOf(memberBean.getRightNum());
		String titleSufix = titlePrefix + rightNumStr + "题";
		SpannableString msp = new SpannableString(titleSufix);
		msp.setSpan(new TextAppearanceSpan(this, R.style.exam_num1), 0,
				titlePrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new TextAppearanceSpan(this, R.style.exam_num2),
				titlePrefix.length(), (titlePrefix + rightNumStr).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new TextAppearanceSpan(this, R.style.exam_num1), (titlePrefix + rightNumStr).length(),
				titleSufix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mRightNumTv.setText(msp, TextView.BufferType.SPANNABLE);
		
		int count = 5;
		int itemWidth = DisplayUtil.dip2px(this, 37);
		int paddingWidth = DisplayUtil.dip2px(this, 17);
		// The space left after five cells and the two side paddings is split over four gaps, then
		// halved, because each gap is the right margin of one cell plus the left margin of the
		// next. For example, a 1080 px screen with cells of 111 and padding of 51 gives
		// (1080-555-102)/4/2 = 52.
		int marginWidth = (mScreenWidth - itemWidth * count - paddingWidth * 2) / (count - 1) / 2;
		
		int itemCount = mQuestionList.size();
		int lineCount = count;
		// Number of rows of five: 12 questions give 3 rows, and an empty list gives 0 rows, so no
		// row is added.
		int line = (int) Math.ceil((float) itemCount / lineCount);  
		for (int j = 0; j < line; j++) {
			LinearLayout layout = new LinearLayout(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			if(j==0){
				params.topMargin = 0;
			}else{
				params.topMargin = DisplayUtil.dip2px(this, 20);
			}
			layout.setLayoutParams(params);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			// len is the exclusive end index of row j. With 12 items, rows 0 and 1 end at 5 and
			// 10, and the last row ends at 2*5+12%5 = 12. With 10 items, the last row ends at
			// (1+1)*5 = 10.
			int len = 0;
			if (line == 1) {
				len = itemCount;
			} else {
				if (j == line - 1) { 
					if(itemCount % lineCount == 0){
						len = (j + 1) * lineCount;
					}else{
						len = j * lineCount + itemCount % lineCount;
					}
				} else {
					len = (j + 1) * lineCount;
				}
			}

			for (int i = j * lineCount; i < len; i++) {
				// The result status chosen here sets the cell's colour in createQuestionItem.
				int result = mQuestionList.get(i).getResult().getStatus();
				View item = createQuestionItem(i, result, title, itemWidth, marginWidth);
				layout.addView(item);
			}
			mAllQuestionLayout.addView(layout);
		}
	}
	
	private View createQuestionItem(int index, int result, String title, int itemWidth, int marginWidth){
		TextView item = new TextView(this);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
		// Cells in the first column get no left margin and cells in the last column get no right
		// margin, so each row lines up with the padding edges. This relies on index%5 matching the
		// five cells per row used in setHeaderData.
		if(index % 5==0){
			mParams.leftMargin=0;
			mParams.rightMargin=marginWidth;
		}else if(index %5==4){
			mParams.leftMargin = marginWidth;
			mParams.rightMargin = 0;
		}else{
			mParams.leftMargin = marginWidth;
			mParams.rightMargin = marginWidth;
		}
		
		item.setLayoutParams(mParams);
		item.setText(String.valueOf(index+1));
		item.setTextColor(Color.parseColor("#ffffff"));
		item.setGravity(Gravity.CENTER);
		// Status 1 gives a green cell; every other status gives a red one.
		if (result == 1) {
			item.setBackgroundResource(R.drawable.icon_exam_green_selector);
		} else if (result == 2) {
			item.setBackgroundResource(R.drawable.icon_exam_red_selector);
		} else {
			item.setBackgroundResource(R.drawable.icon_exam_red_selector);
		}
		
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole list goes to the detail screen as JSON, along with the tapped index
				// and the paper title. ExamAnalyzeQuestionActivity reads it back with the same
				// TypeToken and opens at that index.
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<ExamQuestionBean>>(){}.getType();
				String questionListStr = gson.toJson(mQuestionList, listType);
				Intent intent = new Intent(ExamAnalyzeDetailStudentActivity.this, ExamAnalyzeQuestionActivity.class);
				intent.putExtra("QuestionListStr", questionListStr);
				intent.putExtra("PagerIndex", index);
				intent.putExtra("Title", title);
				startActivity(intent);

				HashMap<String,String> params = new HashMap<String,String>();
			}
		});
		return item;
	}
	
	/****************************************************** 事件处理 **********************************************************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.tv_more:
			// Toggles the grid and its divider together, and swaps the label and the arrow icon to
			// match the new state.
			if(mAllQuestionLayout.getVisibility()==View.VISIBLE){
				mAllQuestionLayout.setVisibility(View.GONE);
				mExpandLine.setVisibility(View.GONE);
				mExpandTv.setText("展开");
				mExpandTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_exam_arrow_down), null);
			}else{
				mAllQuestionLayout.setVisibility(View.VISIBLE);
				mExpandLine.setVisibility(View.VISIBLE);
				mExpandTv.setText("收起");
				mExpandTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_exam_arrow_up), null);
			}
			break;
		default:
			break;
		}
	}
	
	/****************************************************** 网路请求 **********************************************************/

	/**
	 * 请求在线检测分析数据
	 */
	private void requestData() {
		// Returns at once while a request is still in flight.
		if(isRequesting)
			return ;
		
		isRequesting=true;
		ExamAnalyzeManager mManager = new ExamAnalyzeManager();
		mManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ExamRequestAnalyzeBean>() {
			@Override
			public void OnStart() {
				showDialog(getActivity());
			}

			@Override
			public void OnError(String obj) {
				// A toast appears only for a non-empty message, and dialog calls are skipped once
				// the activity is finishing.
				if (!TextUtils.isEmpty(obj) && !isFinishing()) {
					Toast.makeText(ExamAnalyzeDetailStudentActivity.this, obj, Toast.LENGTH_SHORT).show();
				}
				
				if (!isFinishing())
					dismissLoaddialog();
				
				isRequesting = false;
			}

			@Override
			public void OnEnd(ExamRequestAnalyzeBean result) {
				if (!isFinishing())
					dismissLoaddialog();
				
				// Only the code "000000" counts as success; any other code shows a failure toast.
				// A null response or a null code shows nothing and only clears the request flag.
				if (result != null && result.getResult() != null) {
					if (result.getResult().equals("000000")) {
						mExamAnalyzeBean = result.getBean();
						// The list is cleared before refilling, so a repeated request does not
						// double the questions.
						mQuestionList.clear();
						mQuestionList.addAll(mExamAnalyzeBean.getQuestionList());
						// loadWeb only starts an asynchronous load. setWebData runs later from
						// onPageFinished, after the list has been filled here.
						loadWeb();
						setHeaderData();

						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(ExamAnalyzeDetailStudentActivity.this, "获取数据失败",Toast.LENGTH_SHORT).show();
					}
				}
				
				// Reset on every outcome of OnEnd so a later requestData call can run.
				isRequesting = false;
			}
		});
		mManager.request(mStudentId, mPaperId);
	}
	
	
	
	/**
	 * Builds one JSON object per question in list order, so the page's array index matches the
	 * question number shown in the grid.
	 */
	private void setWebData() {
		JsonArray questionStudentArray = new JsonArray();
		for (int i = 0; i < mQuestionList.size(); i++) {
			ExamQuestionBean mQuestionBean = mQuestionList.get(i);
			int type = mQuestionBean.getType();

			ExamQuestionBean newQuestionBean = ExamUtil.formatExamQuestionBean(mQuestionBean);
			JsonObject questionObj = new JsonObject();
			JsonArray optionArry = new JsonArray();
			// Type 3 questions have their content converted to HTML and their answers converted by
			// the fill-gap helpers, and their options carry orderNum. Every other type sends raw
			// content and answers, with options carrying selected and orderABC. Options come from
			// the formatted copy, while content and answers come from the original bean.
			if (type == 3) {
				String examContet = ExamUtil.convertFillGapToHtml(mQuestionBean.getContent(), true);
				questionObj.addProperty("content", examContet);
				questionObj.addProperty("userAnswer", ExamUtil.convertFillGapAnswer(mQuestionBean.getResult().getUserAnswer()));
				questionObj.addProperty("answer", ExamUtil.convertFillGapAnswer(mQuestionBean.getAnswer()));
			
				for (ExamOptionBean optionBean : newQuestionBean.getOptionList()) {
					JsonObject optionObj = new JsonObject();
					optionObj.addProperty("content", optionBean.getContent());
					optionObj.addProperty("isRight", optionBean.getIsRight());
					optionObj.addProperty("orderNum", optionBean.getOrderNum());
					optionArry.add(optionObj);
				}
			} else {
				questionObj.addProperty("content", mQuestionBean.getContent());
				questionObj.addProperty("userAnswer", mQuestionBean.getResult().getUserAnswer());
				questionObj.addProperty("answer", mQuestionBean.getAnswer());
			
				for (ExamOptionBean optionBean : newQuestionBean.getOptionList()) {
					JsonObject optionObj = new JsonObject();
					optionObj.addProperty("content", optionBean.getContent());
					optionObj.addProperty("isRight", optionBean.getIsRight());
					optionObj.addProperty("selected", optionBean.getSelected());
					optionObj.addProperty("orderABC", optionBean.getOrderABC());
					optionArry.add(optionObj);
				}
			}
			questionObj.addProperty("userType", "0");
			questionObj.addProperty("type", type);
			questionObj.add("optionList", optionArry);
			questionObj.addProperty("analysis", mQuestionBean.getAnalysis());
			questionStudentArray.add(questionObj);
			Log.i("debug", "questionArray = " + questionStudentArray.toString());
		}
		try {
			// The JSON is encoded as UTF-8 so non-ASCII text survives, then as Base64 with
			// NO_WRAP, so the string has no line breaks or quotes and can sit inside the
			// single-quoted JavaScript literal without escaping.
			String questionArr = Base64.encodeToString(questionStudentArray.toString().getBytes("UTF-8"),Base64.NO_WRAP);
			mWebView.loadUrl("javascript:init('" + questionArr + "');");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
}
