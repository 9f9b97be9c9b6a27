/*
 * Lists push messages stored in the local database for a logged-in user and lets the user open
 * them, mark them read or clear them all. init shows the hint layout instead of the list when
 * HStudyApplication.isLogin is false. Otherwise showPushMessage loads mContent from
 * HxxLocalDatabase and binds a MessageCenterAdapter, falling back to the hint layout without the
 * login button when nothing is stored. The title bar's right button opens a confirm dialog whose
 * clear action empties the table, the in-memory list and the screen, and onDestroy sends a bulk
 * read update before teardown.
 */
package com.cylalix.hxx.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.bean.PushMessageBean;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.more.adapter.MessageCenterAdapter;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.view.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MessageCenterActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	@ViewInject(R.id.btn_common)
	private ImageButton mBack;//返回
	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;
	@ViewInject(R.id.back_btn)
	private ImageButton mNews;//消息
	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;//搜索
	
	
	@ViewInject(R.id.lly_no_network)
	private LinearLayout mTishiParent;//未登录或无数据时显示
	@ViewInject(R.id.contact_list)
	private ListView mRecommende;//有数据时显示
	@ViewInject(R.id.btn_login)
	private Button mLogin;
	
	private MessageCenterAdapter mAdapter;//适配器
	/**
	 * Starts empty and is replaced by the database list in showPushMessage; the clear action, the
	 * row click and the runnable all read it.
	 */
	private List<PushMessageBean> mContent = new ArrayList<PushMessageBean>();
	private Thread mThread = null;
	private CommonDialog mCustomMenu;

	// 将所有消息标记为已读
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Walks mContent in order, marking each bean read and writing it under id i + 1, so
			// the first entry is written as id 1 and the third as id 3.
			for (int i = 0; i < mContent.size(); i++) {
				PushMessageBean mPushMessageBean = mContent.get(i);
				mPushMessageBean.setRead("1");
				HxxLocalDatabase.getInstence(MessageCenterActivity.this)
						.updataPushMessage(Integer.valueOf(i + 1), mPushMessageBean);
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center);
		x.view().inject(MessageCenterActivity.this);
		init();
	}


	/**
	 * Placeholders resized in init to the status-bar and navigation-bar heights on API 19 and
	 * above.
	 */
	private View navigation_view;
	private View status_view;
	
	@SuppressLint("NewApi")
	private void init() {
		setTintResource(R.drawable.bg_top);

		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = (View) findViewById(R.id.navigation_view);
			status_view = (View) findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}
		
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setImageResource(R.drawable.ico_delete);
		mBack.setImageResource(R.drawable.ic_back);
		mTitle.setText("消息中心");
		mRecommende.setOnItemClickListener(this);
		
		// The static login flag is read once, at creation; a later login does not refresh this
		// screen.
		if(!HStudyApplication.isLogin){
			mTishiParent.setVisibility(View.VISIBLE);
			mRecommende.setVisibility(View.GONE);
		}else{
			mTishiParent.setVisibility(View.GONE);
			mRecommende.setVisibility(View.VISIBLE);
			showPushMessage();
		}
	}

	private void showPushMessage() {
		mContent = HxxLocalDatabase.getInstence(MessageCenterActivity.this).getPushMessage();
		// Null and empty results take the same path, and the login button is hidden because here
		// the hint only means there are no messages.
		if((null != mContent)&&(mContent.size()>0)){
			LogUtils.d("HXX", "(null != mContent) && (mContent.size()>0)");
			mAdapter = new MessageCenterAdapter(MessageCenterActivity.this,mContent);
			mRecommende.setAdapter(mAdapter);
		}else{
			LogUtils.d("HXX", "mContent.size() < 0");
			mTishiParent.setVisibility(View.VISIBLE);
			mRecommende.setVisibility(View.GONE);
			mLogin.setVisibility(View.GONE);
		}
	}


	/**
	 * 清除消息确认对话框
	 */
	private void removeDialog(String tip) {

		// A new dialog is built on every call, so the text and listeners below are attached to a
		// fresh instance each time.
		mCustomMenu = null;
		if (mCustomMenu == null) {
			mCustomMenu = new CommonDialog(getActivity(),R.style.Loading, R.layout.tishi_dialog);
		}
		TextView tishi = (TextView) mCustomMenu.findViewById(R.id.tv_tishi);
		tishi.setText(tip);
		TextView setok = (TextView) mCustomMenu.findViewById(R.id.tv_ok);
		TextView setcancel = (TextView) mCustomMenu.findViewById(R.id.tv_cancel);

		setok.setText("清除");
		setok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The dialog closes first, then the stored rows and the in-memory list are
				// cleared, and the hint layout replaces the list.
				dismissDialog();
				HxxLocalDatabase.getInstence(MessageCenterActivity.this).clearPushMessage();
				mContent.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				mTishiParent.setVisibility(View.VISIBLE);
				mRecommende.setVisibility(View.GONE);
				mLogin.setVisibility(View.GONE);
			}
		});
		setcancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismissDialog();
			}
		});
		mCustomMenu.setparams();
		mCustomMenu.show();

	}

	protected void dismissDialog() {
		// The guard makes a second dismiss, or a dismiss before any dialog exists, do nothing.
		if (mCustomMenu != null && mCustomMenu.isShowing()) {
			mCustomMenu.dismiss();
		}

	}
	
	@Event(value=R.id.btn_common)
	private void backOnClick(View v){
		finish();
	}
	
	@Event(value=R.id.back_btn)
	private void deleteOnClick(View v){
		removeDialog("确定清除内容？");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mContent directly, matching the order the adapter was built from.
		PushMessageBean mPushMessageBean = mContent.get(position);
		String type = mContent.get(position).getType();
		mPushMessageBean.setRead("1");
		// The row id is mContent.size() - position, so with 5 messages a tap on position 0 updates
		// id 5 and position 4 updates id 1; only the read flag string is sent.
		HxxLocalDatabase.getInstence(MessageCenterActivity.this).updataPushMessage(
				mContent.size()-position, mPushMessageBean.getRead());
		// Redraws the rows so the tapped message shows as read.
		mAdapter.notifyDataSetChanged();
		// Only type "0", compared ignoring case, opens the detail screen; other types are only
		// marked read.
		if("0".equalsIgnoreCase(type)){
			Intent nameIntent = new Intent(getActivity(),NameTicketDetailsActivity.class);
			nameIntent.putExtra("package_id", mContent.get(position).getPackage_id());
			getActivity().startActivity(nameIntent);
		}
	}
	@Override
	public void onDestroy() {
		// Sends the bulk update with "1" through the single-argument overload before
		// super.onDestroy runs.
		HxxLocalDatabase.getInstence(MessageCenterActivity.this).updataPushMessage("1");
		super.onDestroy();
	}
}
