/*
 * Shows the orders of the current session's user in four swipeable tabs, each filtered by a pay
 * status sent to the server, and lets the user cancel an order, pay for it or open its course.
 * Selecting a tab, by swiping or through setCurrentItem, runs setPosition. That sets payStatus,
 * binds a new MyOrderAdapter over the shared mOrderList to that tab's list and requests page 1.
 * The order listener copies each response page into mOrderTempList and posts a message whose what
 * is 0 for a reload or 1 for load-more; the handler then replaces or extends mOrderList and
 * refreshes the adapter. A successful cancel reloads page 1 of the current tab.
 */
package com.cylalix.hxx.find.huischool;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.find.adapter.NormalViewPagerAdapter;
import com.cylalix.hxx.find.bean.CourseBean;
import com.cylalix.hxx.find.bean.MyOrderBean;
import com.cylalix.hxx.find.bean.OrderBean;
import com.cylalix.hxx.find.manager.CollectManager;
import com.cylalix.hxx.find.manager.MyOrederManager;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.utils.DateTimeUtils;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.MathUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.AutoListView;
import com.cylalix.hxx.view.WebImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 
 * 类描述：会学校我的订单
 * 
 */
public class MyOrderActivity extends BaseActivity implements
		View.OnClickListener, AutoListView.OnLoadListener, AdapterView.OnItemClickListener{

	// 顶部的tab
	public static final int TAB1 = 0;
	/**
	 * TAB1 to TAB4 are ViewPager page indexes, passed to setCurrentItem by onClick.
	 */
	public static final int TAB2 = 1;
	public static final int TAB3 = 2;
	public static final int TAB4 = 3;
	/**
	 * Starts at -1 so that the first setPosition(0) passes the position != currentTab check and
	 * performs the first load.
	 */
	private int currentTab = -1;
	private TextView tv_tab1;
	private TextView tv_tab2;
	private TextView tv_tab3;
	private TextView tv_tab4;

	private View line_tab1;
	private View line_tab2;
	private View line_tab3;
	private View line_tab4;

	private ViewPager viewPager;
	/**
	 * Points at the list of the currently selected tab; setupView reassigns it, and the handler
	 * and onLoad act on it.
	 */
	private AutoListView listView;

	/**
	 * Both are overwritten with the server's page and totalPage on every parsed response; onLoad
	 * compares them to decide whether another page exists.
	 */
	private int currentPage = 1;
	private int totalPage = 1;
	/**
	 * Mode of the current request, copied into the handler message: 0 means reload from page 1, 1
	 * means append the next page; it stays -1 only until the first load.
	 */
	private int what = -1;

	private View status_view;
	private View navigation_view;
	
	/**
	 * Rebuilt on every tab change by setupView.
	 */
	private MyOrderAdapter adapter;
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;
	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;
	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;
	@ViewInject(R.id.back_btn)
	private ImageButton mNews;

	private ArrayList<View> views;
	/**
	 * mOrderList is the very list the adapter displays; mOrderTempList holds only the latest
	 * response page until the handler merges it in.
	 */
	private List<OrderBean> mOrderList = new ArrayList<OrderBean>();
	private List<OrderBean> mOrderTempList = new ArrayList<OrderBean>();
	/**
	 * The empty value means no payStatus parameter is sent, so the server returns orders of every
	 * status.
	 */
	private String payStatus = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, otherwise the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huischool_myorder);
		// Fills the @ViewInject fields from the layout just set, so it must follow setContentView
		// and precede init, which uses mBack, mTitle, mSearch and mNews.
		x.view().inject(this);

		init();
		// initView ends by selecting tab 0, which starts the first network request.
		initView();
	}

	/**
	 * 初始化基本View
	 * 
	 */
	private void init() {
		setTintResource(R.drawable.bg_top);

		// On API 19 and above, the spacer views are given the heights returned by getStatusHeight
		// and getNavigationHeight.
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = (View) findViewById(R.id.navigation_view);
			status_view = (View) findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (statusheight)));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (navigationheight)));
		}

		mBack.setImageResource(R.drawable.ic_back);
		mTitle.setText("我的订单");
		mBack.setOnClickListener(this);
		mNews.setOnClickListener(this);
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
	}

	/**
	 * 初始化各个组件
	 * 
	 */
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.tabs);
		tv_tab1 = (TextView) findViewById(R.id.tab1);
		tv_tab2 = (TextView) findViewById(R.id.tab2);
		tv_tab3 = (TextView) findViewById(R.id.tab3);
		tv_tab4 = (TextView) findViewById(R.id.tab4);

		line_tab1 = (View) findViewById(R.id.line_tab1);
		line_tab2 = (View) findViewById(R.id.line_tab2);
		line_tab3 = (View) findViewById(R.id.line_tab3);
		line_tab4 = (View) findViewById(R.id.line_tab4);

		// This listener is never removed, so it runs on every layout pass. All four underlines are
		// resized to the width of the first tab, which assumes the tabs are equal in width; only
		// when that width changed, since resizing itself causes another pass.
		ViewTreeObserver observer = tv_tab1.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (line_tab1.getWidth() != tv_tab1.getWidth()) {
					line_tab1.setLayoutParams(new LinearLayout.LayoutParams(
							tv_tab1.getWidth(), line_tab1.getHeight()));
					line_tab2.setLayoutParams(new LinearLayout.LayoutParams(
							tv_tab1.getWidth(), line_tab1.getHeight()));
					line_tab3.setLayoutParams(new LinearLayout.LayoutParams(
							tv_tab1.getWidth(), line_tab1.getHeight()));
					line_tab4.setLayoutParams(new LinearLayout.LayoutParams(
							tv_tab1.getWidth(), line_tab1.getHeight()));
				}
			}
		});
		// The pages must exist before setPosition runs, because setupView looks up the list with
		// views.get(currentTab).
		views = getPagerList();
		PagerAdapter adapter = new NormalViewPagerAdapter(views);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		// The pager starts on page 0, so this direct call performs the initial load of the
		// all-orders tab.
		setPosition(0);
	}

	/**
	 * 初始化viewpage的view
	 * 
	 */
	private ArrayList<View> getPagerList() {
		views = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		// One page per tab, all inflated from the same layout, so a page's index in views equals
		// its tab index.
		for (int i = 0; i < 4; i++) {
			View view = inflater.inflate(R.layout.huischool_myorder_view, null);

			AutoListView listView = (AutoListView) view
					.findViewById(R.id.listView);
			listView.setOnLoadListener(this);
			listView.setOnItemClickListener(this);
			// Pull-to-refresh is off; the only reload paths are tab changes and a successful
			// cancel, and paging goes through onLoad.
			listView.setRefreshEnable(false);
			views.add(view);
		}

		return views;

	}
	
	/**
	 * Empties both lists and binds a new adapter before requesting, so the previous tab's rows
	 * disappear at once and the response lands in an empty list with what = 0.
	 */
	private void listTemp(){
		mOrderList.clear();
		mOrderTempList.clear();
		
		setupView(mOrderList);
		
		what = 0;
		currentPage = 1;
		getMyOrderList(currentPage);
		
	}

	/**
	 * The adapter keeps the list instance it is given rather than a copy, so the handler's later
	 * changes to mOrderList show up on notifyDataSetChanged.
	 */
	protected void setupView(List<OrderBean> orders) {
		adapter = new MyOrderAdapter(this, orders);
		listView = (AutoListView) views.get(currentTab).findViewById(
				R.id.listView);
		listView.setAdapter(adapter);

	}

	/**
	 * 设置底部的下标
	 * 
	 * 
	 */
	private void setPosition(int position) {

		// Re-selecting the current page does nothing, which avoids a duplicate request.
		if (position != currentTab) {
			currentTab = position;
			// Tab to filter mapping: tab 1 sends no filter, tab 2 sends "0", tab 3 "2", tab 4 "3";
			// the adapter uses the same codes to show pay and cancel buttons, "交易完成" or "交易关闭" per
			// row.
			if(position==0){
				line_tab1.setVisibility(View.VISIBLE);
				line_tab2.setVisibility(View.INVISIBLE);
				line_tab3.setVisibility(View.INVISIBLE);
				line_tab4.setVisibility(View.INVISIBLE);

				tv_tab1.setTextColor(getResources().getColor(R.color.color_ff6d3f));
				tv_tab2.setTextColor(getResources().getColor(R.color.color_373737));
				tv_tab3.setTextColor(getResources().getColor(R.color.color_373737));
				tv_tab4.setTextColor(getResources().getColor(R.color.color_373737));
				payStatus = "";
				listTemp();
				
			}else if(position==1){
				line_tab2.setVisibility(View.VISIBLE);
				line_tab1.setVisibility(View.INVISIBLE);
				line_tab3.setVisibility(View.INVISIBLE);
				line_tab4.setVisibility(View.INVISIBLE);

				tv_tab2.setTextColor(getResources().getColor(R.color.color_ff6d3f));
				tv_tab1.setTextColor(getResources().getColor(R.color.color_373737));
				tv_tab3.setTextColor(getResources().getColor(R.color.color_373737));
				tv_tab4.setTextColor(getResources().getColor(R.color.color_373737));
				payStatus = "0";
				listTemp();
			
			}else if(position==2){
				line_tab3.setVisibility(View.VISIBLE);
				line_tab2.setVisibility(View.INVISIBLE);
				line_tab1.setVisibility(View.INVISIBLE);
				line_tab4.setVisibility(View.INVISIBLE);
				tv_tab3.setTextColor(getResources().getColor(R.color.color_ff6d3f));
				tv_tab2.setTextColor(getResources().getColor(R.color.color_373737));
				tv_tab1.setTextColor(getResources().getColor(R.color.color_373737));
				tv_tab4.setTextColor(getResources().getColor(R.color.color_373737));
				payStatus = "2";
				listTemp();
				
			}else{
				line_tab4.setVisibility(View.VISIBLE);
				line_tab2.setVisibility(View.INVISIBLE);
				line_tab1.setVisibility(View.INVISIBLE);
				line_tab3.setVisibility(View.INVISIBLE);
				tv_tab4.setTextColor(getResources().getColor(R.color.color_ff6d3f));
				tv_tab2.setTextColor(getResources().getColor(R.color.color_373737));
				tv_tab1.setTextColor(getResources().getColor(R.color.color_373737));
				tv_tab3.setTextColor(getResources().getColor(R.color.color_373737));
				payStatus = "3";
				listTemp();
			}
		}
	}

	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		// Fires for swipes and for setCurrentItem alike, so every tab change goes through
		// setPosition.
		public void onPageSelected(int position) {
			setPosition(position);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	public void onClick(View v) {
		// Tab clicks only move the pager; the data load follows from onPageSelected.
		switch (v.getId()) {
		case R.id.ll_tab1:
			viewPager.setCurrentItem(TAB1);
			break;
		case R.id.ll_tab2:
			viewPager.setCurrentItem(TAB2);
			break;
		case R.id.ll_tab3:
			viewPager.setCurrentItem(TAB3);
			break;
		case R.id.ll_tab4:
			viewPager.setCurrentItem(TAB4);
			break;
		case R.id.btn_common:
			finish();
			break;
		}

	}
	
	/**
	 * Builds the form body for one page of orders: sessionId and the optional payStatus go through
	 * UrlUtil.dealParams with the method name, and page and pageSize are appended to its returned
	 * list afterwards. For example, tab 2 on page 3 sends sessionId, payStatus=0, whatever
	 * dealParams adds, then page=3 and pageSize=10.
	 */
	private HttpEntity createQueryOrderEntity(String currentPage) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		if (!StringUtil.isNullOrEmpty(payStatus))
			params.add(ZBasicNameValuePair.createBasicNameValuePair("payStatus",
					payStatus));
		
		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"hxtOrder.queryOrderByStatus", this);

		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("page",
				currentPage));
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("pageSize",
				"10"));
		// If UTF-8 encoding is reported unsupported, the entity stays null and is returned as is.
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 参数中含有sessionId，日志中只记录参数个数
		LogUtils.d("------多条件查询订单----", String.valueOf(newparams.size()));
		return entity;

	}

	/**
	 * 请求指定页的订单列表
	 * 
	 * @param currentPage
	 */
	private void getMyOrderList(int currentPage) {
		// A new manager per request, all sharing mOrderListener, which reads the what field when
		// the response arrives rather than when the request was made.
		MyOrederManager manager = new MyOrederManager(this, UrlUtil.ROOT_URL);
		manager.setManagerListener(mOrderListener);
		manager.startManager(createQueryOrderEntity("" + currentPage));
	}

	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mOrderListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
		@Override
		public void OnStart() {
			showDialog(getActivity());
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}

		@Override
		public void OnError(String error) {
			dismissLoaddialog();
			// onLoad has already advanced currentPage, so a failed load-more steps it back; for
			// example, if page 2 fails, currentPage returns to 1 and the next scroll retries page
			// 2.
			if (what == 1) {
				currentPage = currentPage - 1;
			}
			// An empty page is still posted so that the list leaves its loading state; for a
			// reload this also empties mOrderList.
			mOrderTempList.clear();
			Message msg = handler.obtainMessage();
			msg.what = what;
			handler.sendMessage(msg);
		}

		@Override
		public void OnPaserComplete(ResultBean bu) {
			dismissLoaddialog();

			// For this call an empty code counts as success, whereas the cancel listener treats
			// code "0" as success.
			if (bu != null && TextUtils.isEmpty(bu.getCode())) {
				mOrderTempList.clear();
				MyOrderBean mMyOrderBean = (MyOrderBean) bu.getResult();
				if (mMyOrderBean != null) {
					// The server's page number replaces the locally incremented one.
					currentPage = mMyOrderBean.getPage();
					totalPage = mMyOrderBean.getTotalPage();
					List<OrderBean> list = mMyOrderBean.getData();
					if (list != null) {
						mOrderTempList.addAll(list);
						Message msg = handler.obtainMessage();
						msg.what = what;
						handler.sendMessage(msg);
					} else {
						// A null data list is treated as an empty page.
						mOrderTempList.addAll(new ArrayList<OrderBean>());
						Message msg = handler.obtainMessage();
						msg.what = what;
						handler.sendMessage(msg);
					}

				} else {
					mOrderTempList.addAll(new ArrayList<OrderBean>());
					Message msg = handler.obtainMessage();
					msg.what = what;
					handler.sendMessage(msg);
				}

			} else {
				// A null result or a non-empty code is handled like an empty page, so the current
				// rows are cleared on a reload and kept on a load-more.
				mOrderTempList.clear();
				mOrderTempList.addAll(new ArrayList<OrderBean>());
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);

			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can touch the views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			// Case 0 replaces the displayed rows, case 1 appends them; any other value only
			// notifies the adapter.
			switch (msg.what) {
			// 刷新
			case 0:
				listView.onRefreshComplete();

				mOrderList.clear();
				mOrderList.addAll(mOrderTempList);
				break;

			// 加载更多
			case 1:
				listView.onLoadComplete();
				mOrderList.addAll(mOrderTempList);
				break;
			}
			adapter.notifyDataSetChanged();

			// Receives the size of the page just received, not the total; it is 0 after an error.
			listView.setResultSize(mOrderTempList.size());

		};
	};

	@Override
	public void onLoad() {

		// For example, on page 2 of 5 this requests page 3 in append mode; on page 5 of 5 it
		// reports 0 results without a request.
		if (currentPage < totalPage) {
			what = 1;
			currentPage = currentPage + 1;
			getMyOrderList(currentPage);
		} else {
			listView.setResultSize(0);
		}
	}
	
	/**
	 * 创建取消订单的参数请求体entity
	 * 
	 */
	private HttpEntity createCancelOrderEntity(String orderCode) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		
		params.add(ZBasicNameValuePair.createBasicNameValuePair("orderCode",
				orderCode));

		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"hxtOrder.cancelOrder", this);

		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 参数中含有sessionId，日志中只记录参数个数
		LogUtils.d("------取消订单----", String.valueOf(newparams.size()));
		return entity;

	}
	
	private void cancelOrder(String orderCode) {
		// The cancel request goes through a CollectManager and is answered by mListener, not by
		// the order-list listener.
		CollectManager manager = new CollectManager(this, UrlUtil.ROOT_URL);
		manager.setManagerListener(mListener);
		manager.startManager(createCancelOrderEntity(orderCode));
	}

	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
		@Override
		public void OnStart() {
			showDialog(getActivity());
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
		public void OnPaserComplete(ResultBean bu) {
			dismissLoaddialog();

			// Only code "0" counts as success; it scrolls the list to the top and reloads page 1
			// of the current filter. Any other code, or a null result, shows "取消失败".
			if (bu != null && !TextUtils.isEmpty(bu.getCode())) {
				if (bu.getCode().equals("0")) {
					
					what = 0;
					listView.setSelection(0);
					currentPage = 1;
					getMyOrderList(currentPage);
					
				} else {
					Toast.makeText(getActivity(), "取消失败", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(getActivity(), "取消失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The item is read from the parent's adapter, so the position is interpreted by that
		// adapter; the order's course_id opens the course detail screen.
		OrderBean bean = (OrderBean) parent.getAdapter().getItem(position);
		if (bean != null) {
			Intent intent=new Intent(getActivity(),HuiSchoolCoursesDetailActivity.class);
			intent.putExtra("COURSE_ID", bean.getCourse_id());
			startActivity(intent);
		}
		
	}
	
	/**
	 * Caches the views of one row in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public static class ViewHolder {
		public TextView orderTimeView;
		public TextView orderCodeView;
		public TextView courseNameView;
		public TextView courseUselifeView;
		public TextView orderPriceView;
		public TextView tradeFinishView;
		public Button order_cancelbtn;
		public Button order_paybtn;
		public WebImageView mImgView;
	}
	
	
	class MyOrderAdapter extends BaseAdapter {
		
		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * The constructor replaces this initial list with the caller's instance.
		 */
		List<OrderBean> mOrderBeanList = new ArrayList<OrderBean>();
		private String removeOrderCode;
		
		public MyOrderAdapter(Context context,List<OrderBean> mOrderBeanList) {
			this.mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mOrderBeanList = mOrderBeanList;
		}

		public int getCount() {
			return mOrderBeanList.size();
		}

		public OrderBean getItem(int position) {
			return mOrderBeanList.get(position);
		}

		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated and their views looked up once; recycled rows reuse the cached
			// holder.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.huischool_myorderlist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.orderTimeView = (TextView) convertView.findViewById(R.id.order_time);
				viewHolder.orderCodeView = (TextView) convertView.findViewById(R.id.order_code);
				viewHolder.courseNameView = (TextView) convertView.findViewById(R.id.course_name);
				viewHolder.courseUselifeView = (TextView) convertView.findViewById(R.id.course_userlife);
				viewHolder.orderPriceView = (TextView) convertView.findViewById(R.id.order_price);
				viewHolder.tradeFinishView = (TextView) convertView.findViewById(R.id.trade_finish);
				viewHolder.mImgView = (WebImageView) convertView.findViewById(R.id.wiv_video_bg);
				viewHolder.order_cancelbtn = (Button) convertView.findViewById(R.id.order_cancel);
				viewHolder.order_paybtn = (Button) convertView.findViewById(R.id.order_pay);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				
			}
			// Every field is rebound on each call because the row view may have shown another
			// order before.
			viewHolder.orderTimeView.setText(DateTimeUtils.getMsgDate(mOrderBeanList.get(position).getCreated_time()));
			viewHolder.orderCodeView.setText("订单号:"+mOrderBeanList.get(position).getOrder_code());
			viewHolder.courseNameView.setText(mOrderBeanList.get(position).getOrder_name());
			viewHolder.courseUselifeView.setText("购买后"+mOrderBeanList.get(position).getUseful_life()+"天内有效");
			// If the price conversion throws, the exception is printed and the price view keeps
			// its previous text.
			try {
				viewHolder.orderPriceView.setText("¥"+MathUtils.changeF2Y(mOrderBeanList.get(position).getOrder_price()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			String pay_status = mOrderBeanList.get(position).getPay_status();
			// Status "0" shows both buttons; "2" and "3" hide them and show a status label. Any
			// other status leaves the visibility as it was when the row was last bound.
			if("0".equals(pay_status)){
				viewHolder.order_paybtn.setVisibility(View.VISIBLE);
				viewHolder.order_cancelbtn.setVisibility(View.VISIBLE);
				viewHolder.tradeFinishView.setVisibility(View.GONE);
			}else if("2".equals(pay_status)){
				viewHolder.tradeFinishView.setVisibility(View.VISIBLE);
				viewHolder.tradeFinishView.setText("交易完成");
				viewHolder.order_paybtn.setVisibility(View.GONE);
				viewHolder.order_cancelbtn.setVisibility(View.GONE);
			}else if("3".equals(pay_status)){
				viewHolder.tradeFinishView.setVisibility(View.VISIBLE);
				viewHolder.tradeFinishView.setText("交易关闭");
				viewHolder.order_paybtn.setVisibility(View.GONE);
				viewHolder.order_cancelbtn.setVisibility(View.GONE);
			}
			
			final String url = mOrderBeanList.get(position).getImg_path();
			
			// A null or empty image path shows the error drawable directly; otherwise the image
			// loads asynchronously with the same drawable as fallback.
			if(StringUtil.isNullOrEmpty(url)){
				viewHolder.mImgView.setImageResource(R.drawable.error);
			}else{
				viewHolder.mImgView.setURLAsync(url, R.drawable.error);
			}
			
			//取消订单
			viewHolder.order_cancelbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The final position captured at bind time is used, and the listener is
					// replaced on each bind, so it always cancels the order this row currently
					// shows.
					removeOrderCode = mOrderBeanList.get(position)
							.getOrder_code();
					cancelOrder(removeOrderCode);
				}
			});
			//选择支付方式
			viewHolder.order_paybtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The confirm screen gets the order together with a CourseBean that carries
					// the image path and, as the course price, the order's price.
					Intent orderIntent = new Intent(
							mContext,
							CourseSureOrderActivity.class);
					orderIntent.putExtra("CreateOrderBean",
							mOrderBeanList.get(position));
					
					CourseBean mCourseBean = new CourseBean();
					mCourseBean.setImg_path(url);
					mCourseBean.setSell_price(mOrderBeanList.get(position).getOrder_price());
					orderIntent.putExtra("CourseBean",
							mCourseBean);
					mContext.startActivity(orderIntent);
				}
			});
			
			return convertView;
		}
	}
}
