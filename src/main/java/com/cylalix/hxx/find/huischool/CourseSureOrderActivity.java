/*
 * Shows an order confirmation screen for a course and starts an Alipay payment for it. onCreate
 * reads the CourseBean and OrderBean passed in the intent, fills the title and price views from
 * them, and then asks the server for payment settings with the alipay.query method; a successful
 * reply is stored in mAlipayBean. Pressing the pay button builds a quoted key=value order string
 * from mAlipayBean and mOrderBean, signs it with RSA_PRIVATE and runs PayTask on a worker thread.
 * The result string comes back through mHandler on the main thread, where its status picks the
 * toast that is shown.
 */
package com.cylalix.hxx.find.huischool;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayResult;
import com.alipay.sdk.pay.SignUtils;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.find.bean.AlipayBean;
import com.cylalix.hxx.find.bean.CourseBean;
import com.cylalix.hxx.find.bean.OrderBean;
import com.cylalix.hxx.find.manager.AlipayQueryManager;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.MathUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.WebImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 确认订单
 */
public class CourseSureOrderActivity extends BaseActivity implements
		View.OnClickListener {
	
	@ViewInject(R.id.wiv_video_bg)
	private WebImageView mImgView;//课程封面图
	@ViewInject(R.id.tv_userlife)
	private TextView mUserlife; //有效时间
	@ViewInject(R.id.preferential_price)
	private TextView mPreferential_price; //优惠价格
	@ViewInject(R.id.sell_price)
	private TextView mSell_price; //课程原价
	@ViewInject(R.id.total_price)
	private TextView mTotal_price; //课程原价
	@ViewInject(R.id.sellview)
	private TextView mSellview; //订单价格
	@ViewInject(R.id.alipay_btn)
	private CheckBox mAlipay_btn; // 支付宝
	@ViewInject(R.id.unionpay_btn)
	private CheckBox mUnionpay_btn; // 银联
	@ViewInject(R.id.wechart_btn)
	private CheckBox mWechart_btn; // 微信
	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;
	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;
	@ViewInject(R.id.back_btn)
	private ImageButton mNews;
	/**
	 * mBack is bound to btn_common and acts as the back button, while mNews holds back_btn and is
	 * hidden in init.
	 */
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;
	@ViewInject(R.id.tv_title)
	private TextView mCourseTitle;
	@ViewInject(R.id.paybtn)
	private TextView mPaybtn; //购买课程
	
	/**
	 * mCourseBean and mOrderBean come from the launching intent and may be null; mAlipayBean stays
	 * null until an alipay.query reply with an empty code arrives.
	 */
	private CourseBean mCourseBean;//课程详情信息
	private OrderBean mOrderBean;//课程订单信息
	private AlipayBean mAlipayBean;//支付宝信息
	
	private View status_view, navigation_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, because Android throws if a window
		// feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_sureorder);
		x.view().inject(this);
		mCourseBean = (CourseBean) getIntent().getSerializableExtra("CourseBean");
		mOrderBean = (OrderBean) getIntent().getSerializableExtra("CreateOrderBean");
		// init has to follow the injection, since it reads the injected view fields.
		init();
		aplipayQuery();
	}

	private void init() {
		setTintResource(R.drawable.bg_top);
		// On API 19 and above, the status and navigation placeholder views are resized to the
		// heights returned by getStatusHeight and getNavigationHeight.
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = (View) findViewById(R.id.navigation_view);
			status_view = (View) findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}
		mBack.setImageResource(R.drawable.ic_back);
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
		mTitle.setText("确认订单");
		mBack.setOnClickListener(this);
		mAlipay_btn.setOnClickListener(this);
		mUnionpay_btn.setOnClickListener(this);
		mWechart_btn.setOnClickListener(this);
		mPaybtn.setClickable(true);
		mPaybtn.setOnClickListener(this);
		
		// If either bean is missing, the views keep their layout defaults; the pay button refuses
		// to go on in the same case.
		if (mCourseBean != null&&mOrderBean!=null) {
			//课程订单赋值
			mCourseTitle.setText(mOrderBean.getOrder_name());
			mUserlife.setText("购买后"+ mOrderBean.getUseful_life()+"天内有效");
			try {
				// Each amount goes through MathUtils.changeF2Y. If one conversion throws, the
				// catch skips the remaining price views, which keep their layout text. The total
				// shows the course sell price, while the order price and the takeoff price come
				// from the order.
				mSell_price.setText("¥"+ MathUtils.changeF2Y(mCourseBean.getSell_price()));
				mTotal_price.setText("¥"+ MathUtils.changeF2Y(mCourseBean.getSell_price()));
				mSellview.setText("¥"+ MathUtils.changeF2Y(mOrderBean.getOrder_price()));
				mPreferential_price.setText("¥"+ MathUtils.changeF2Y(mOrderBean.getTakeoff_price()));
			} catch (Exception e) {
				e.printStackTrace();
			}
				// A null or empty image path shows the error drawable at once; otherwise the image
				// loads asynchronously with that drawable as its fallback.
				String url = mCourseBean.getImg_path();
				if (StringUtil.isNullOrEmpty(url)) {
					mImgView.setImageResource(R.drawable.error);
				} else {
					mImgView.setURLAsync(url, R.drawable.error);
				}
			}
	}
	
	/**
	 * 生成支付宝信息查询请求参数
	 * 
	 * @return
	 */
	private HttpEntity createAlipayQueryEntity() {
		// The request adds no parameters of its own: UrlUtil.dealParams receives the empty list
		// together with the method name and builds the final list that is sent.
		String method = "alipay.query";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			List<NameValuePair> newparams = UrlUtil.dealParams(params, method, this);
			HttpEntity entity = null;
			try {
				// If the encoding is refused, the entity stays null and null is what aplipayQuery
				// passes to the manager.
				entity = new UrlEncodedFormEntity(newparams, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			LogUtils.d("------支付宝支付参数----", newparams.toString());
			return entity;
		}
	
	/**
	 * 请求服务器支付宝信息
	 */
	private void aplipayQuery() {
		// A new manager is made for each call and posts to UrlUtil.ROOT_URL. The listener must be
		// set before startManager so that the start and result callbacks reach it.
		AlipayQueryManager manager = new AlipayQueryManager(this, UrlUtil.ROOT_URL);
		manager.setManagerListener(mAlipayQueryListener);
		manager.startManager(createAlipayQueryEntity());
	}
	
	/**
	 * 请求支付宝信息监听事件实例
	 */
	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mAlipayQueryListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			// The loading dialog opened here is closed in each of the other callbacks, whether the
			// request ends in a cancel, an error or a parsed reply.
			showDialog(CourseSureOrderActivity.this);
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
			// A null or empty code counts as success here, and only then is the result cast to
			// AlipayBean; an error reply leaves mAlipayBean as it was.
			if(t!=null&&StringUtil.isNullOrEmpty(t.getCode())){
				mAlipayBean = (AlipayBean)t.getResult();
			}
		}

	};
	
	/**
	 * Tags the messages that carry the PayTask result string, so handleMessage can pick them out.
	 */
	private static final int SDK_PAY_FLAG = 1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw string returned by PayTask.pay; only its status decides
				// which toast appears below.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
						Toast.makeText(CourseSureOrderActivity.this, "支付成功",
								Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非9000则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if(TextUtils.equals(resultStatus, "8000")){
						Toast.makeText(CourseSureOrderActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();
					}else{
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(CourseSureOrderActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The three checkboxes act as a single choice: checking one clears the other two, while
		// unchecking one leaves none checked.
		case R.id.alipay_btn:
			if (mAlipay_btn.isChecked()) {
				mUnionpay_btn.setChecked(false);
				mWechart_btn.setChecked(false);
			}
			break;
		case R.id.unionpay_btn:
			if (mUnionpay_btn.isChecked()) {
				mAlipay_btn.setChecked(false);
				mWechart_btn.setChecked(false);
			}
			break;
		case R.id.wechart_btn:
			if (mWechart_btn.isChecked()) {
				mAlipay_btn.setChecked(false);
				mUnionpay_btn.setChecked(false);
			}
			break;
		case R.id.paybtn:
			// mOrderBean is read by getOrderInfo. The checked payment box is not consulted, so
			// pay() always takes the Alipay path.
			if (mCourseBean == null||mOrderBean==null) {
				Toast.makeText(getActivity(), "请重新下单", Toast.LENGTH_LONG)
				.show();
				return;
			}
			pay();
			break;
			
		case R.id.btn_common:
			finish();
			break;

		default:
			break;
		}
	}
	
	public String RSA_PRIVATE = "";
	public String RSA_PUBLIC = "";
	
	//支付宝支付信息
	public void pay() {
		// The order string is signed first. The signature is then URL-encoded in UTF-8 and
		// appended together with the sign type, giving orderInfo&sign="..."&sign_type="RSA". If
		// the encoding throws, the raw signature is used instead.
		String orderInfo = getOrderInfo();
		String sign = sign(orderInfo);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();
		// PayTask.pay blocks until the payment flow returns, so it runs on a new thread and hands
		// its result string to mHandler instead of touching the UI itself.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(CourseSureOrderActivity.this);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	
	/**
	 * Needs mAlipayBean to have been set by a successful alipay.query reply, because it reads the
	 * partner, seller and return url from it. Every value is wrapped in double quotes except
	 * return_url, which is appended as it is.
	 */
	private String getOrderInfo() {
		// 订单
		String orderInfo = "partner=" + "\"" + mAlipayBean.getPartner()+ "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + mAlipayBean.getSeller_email() + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + mOrderBean.getOrder_name()+ "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + "0.01" + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm"+ "\"";
		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 设置未付款交易的超时时间
		// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
		orderInfo += "&it_b_pay=\"30m\"";
		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
		orderInfo += "&return_url="+mAlipayBean.getAlipay_app_notify_url();
		return orderInfo;
	}
	private String getOutTradeNo() {
        // Builds a 15-character trade number from ten date digits in MMddHHmmss form followed by
        // the start of a random int. For example, 0315142530 plus -123456789 gives
        // 0315142530-1234. The substring needs key to reach 15 characters, so the random part must
        // add at least five.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }
	
	
	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	private String sign(String content) {
		// SignUtils.sign receives the order string and the key held in RSA_PRIVATE; the signature
		// it returns is what pay() URL-encodes.
		return SignUtils.sign(content, RSA_PRIVATE);
	}
	
	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		// The pair comes back already quoted and is appended last in pay(), after the signature.
		return "sign_type=\"RSA\"";
	}
}
