/*
 * Shows the signed-in user's messages in a paged list, fetched ten per page. The first load, a
 * refresh or a reload (mode 0) restarts at page 1 and replaces the list; scrolling to load more
 * (mode 1) moves to the next page and appends to it. The web listener puts each page's results
 * into mlistTemp and posts the current mode to the handler. The handler merges mlistTemp into the
 * displayed list and chooses between the list, a no-network layout and an empty layout. Tapping an
 * item marks it read and opens a report screen chosen by its reportType.
 */
package com.cylalix.hxx.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBean;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.fragment.adapter.MessageAdapter;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.MessageBean;
import com.cylalix.hxx.more.bean.MessageListBean;
import com.cylalix.hxx.more.manager.MessageListManager;
import com.cylalix.hxx.reporting.MeaasgeReportAllActivity;
import com.cylalix.hxx.reporting.YKLXReportActivity;
import com.cylalix.hxx.utils.LoadingDialog;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.view.AutoListView;
import com.cylalix.hxx.view.CommonDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * 消息Fragment
 */
public class MessageFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		AutoListView.OnLoadListener, AutoListView.OnRefreshListener {

	private ImageButton mNews;
	private View root;
	private AutoListView listView;
	private LinearLayout mNoMessageLayout;
	private LinearLayout mNoNetLayout;
	private MessageAdapter mAdapter;
	/**
	 * mlist is the list the adapter shows; mlistTemp holds only the latest response until the
	 * handler merges it into mlist.
	 */
	private List<MessageBean> mlist = new ArrayList<MessageBean>();
	private List<MessageBean> mlistTemp = new ArrayList<MessageBean>();
	private int currentPage = 1;
	private int totalPage = 1;
	/**
	 * Mode of the request in flight: 0 replaces the list, 1 appends to it, and -1 means no request
	 * has started yet. The handler switches on it, and a failed request rolls the page back only
	 * in mode 1.
	 */
	private int what = -1;
	private CommonDialog mCustomMenu;
	/**
	 * Lets the first request run without the loading dialog; every later request shows it.
	 */
	private boolean firstIn = true;
	/**
	 * Set by each failed request and cleared by each success; when mlist is empty it picks the
	 * no-network layout over the no-message layout.
	 */
	private boolean isNetFail = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated once and kept across view recreation. It is removed from its old
		// parent before being returned, because Android throws if a view that already has a parent
		// is added again.
		if (root == null) {
			root = inflater.inflate(R.layout.message, null);
		}

		ViewGroup parent = (ViewGroup) root.getParent();
		if (parent != null) {
			parent.removeView(root);
		}

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
	}

	private void initUI() {
		mNews = (ImageButton) root.findViewById(R.id.back_btn);
		listView = (AutoListView) root.findViewById(R.id.contact_list);
		mNoMessageLayout = (LinearLayout) root.findViewById(R.id.lly_no_message);
		mNoNetLayout = (LinearLayout) root.findViewById(R.id.lly_no_network);

		root.findViewById(R.id.reloadbtn).setOnClickListener(this);
		mNews.setOnClickListener(this);

		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		listView.setOnItemClickListener(this);
		
		listTemp();
	}

	@Override
	public void loaddata(String content) {

	}

	/**
	 * A new manager is built for each request, but all of them report to the same listListener.
	 * Results therefore come back through the shared page, mode and list fields.
	 */
	private void getMessageList(int page) {
		AamUserBean aamUserBean = AamUserBeanUtils.getInstance().getAamUserBean();
		MessageListManager listManager = new MessageListManager(getActivity(),
				UrlUtil.ROOT_URL);
		listManager.setManagerListener(listListener);
		listManager.startManager(buildgetMessageListHttpEntity(
				aamUserBean.getPersonid(), page));
	}

	private HttpEntity buildgetMessageListHttpEntity(String sendeeId, int page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sendeeId",
				sendeeId));
		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"aamMsg.messageList", getActivity());

		// page and pageSize are added after dealParams, so they do not go through its processing.
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("page", ""
				+ page));
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("pageSize",
				"10"));

		LogUtils.d("HXX", "------获取消息分页列表----" + params.toString());
		HttpEntity entity = null;
		try {
			// If the charset is rejected, the exception is only printed and null is returned as
			// the entity.
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * 获取数据监听
	 */
	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> listListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			if (!firstIn)
				showDialog(getActivity());
			firstIn = false;
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}

		@Override
		public void OnError(String error) {
			dismissLoaddialog();
			Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();

			isNetFail = true;
			// Undoes the increment made in onLoad, so the next load retries the same page. For
			// example, page 2 becomes 3, the request fails, and it goes back to 2.
			if (what == 1)
				currentPage--;
			mlistTemp.clear();
			// mlistTemp stays empty. The handler then appends nothing in mode 1, or clears mlist
			// in mode 0.
			mlistTemp.addAll(new ArrayList<MessageBean>());
			Message msg = handler.obtainMessage();
			msg.what = what;
			handler.sendMessage(msg);
		}

		@Override
		public void OnPaserComplete(ResultBean resultBean) {
			dismissLoaddialog();
			mlistTemp.clear();

			// A response counts as a success only when its code is empty.
			if (resultBean != null
					&& TextUtils.isEmpty(resultBean.getCode())) {

				MessageListBean messageListBean = (MessageListBean) resultBean
						.getResult();

				if (messageListBean != null) {
					// The server's page numbers replace the local ones, and onLoad uses them to
					// decide whether another page exists.
					currentPage = messageListBean.getPage();
					totalPage = messageListBean.getTotalPage();

					List<MessageBean> list = messageListBean.getData();
					if (list != null) {
						mlistTemp.addAll(list);
					} else {
						mlistTemp.addAll(new ArrayList<MessageBean>());
					}

				} else {
					mlistTemp.addAll(new ArrayList<MessageBean>());
				}

				isNetFail = false;
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			} else {
				if (resultBean != null)
					Toast.makeText(getActivity(), resultBean.getMsg(),
							Toast.LENGTH_SHORT).show();

				isNetFail = true;
				if (what == 1)
					currentPage--;
				// mlistTemp was already cleared above, so it is empty here as well.
				mlistTemp.addAll(new ArrayList<MessageBean>());
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			}
		}

	};

	/**
	 * The handler changes mlist in place and then calls notifyDataSetChanged on this adapter, so
	 * the adapter is built over mlist rather than a new list.
	 */
	private void setListView(List<MessageBean> list) {
		mAdapter = new MessageAdapter(getActivity(), list);
		listView.setAdapter(mAdapter);
	}

	// 消息刷新
	private void listTemp() {
		// Unlike onRefresh, this also empties the shown list and rebuilds the adapter before
		// requesting page 1.
		mlist.clear();
		mlistTemp.clear();
		setListView(mlist);
		what = 0;
		currentPage = 1;

		getMessageList(currentPage);
	}

	/**
	 * 线程刷新UI
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Mode 0 replaces mlist with the new page, and mode 1 appends it. For example, loading
			// page 2 with ten items grows mlist from 10 to 20. With mode -1 no case matches, and
			// only the views below are updated.
			switch (msg.what) {
			case 0:
				listView.onRefreshComplete();
				mlist.clear();
				mlist.addAll(mlistTemp);
				break;
			case 1:
				listView.onLoadComplete();
				mlist.addAll(mlistTemp);
				break;
			}
			mAdapter.notifyDataSetChanged();
			listView.setResultSize(mlistTemp.size());
			// The list is shown whenever it has items, even after a failure. With no items,
			// isNetFail chooses which placeholder appears.
			if (mlist.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				mNoNetLayout.setVisibility(View.GONE);
				mNoMessageLayout.setVisibility(View.GONE);
			} else {
				if (isNetFail) {
					listView.setVisibility(View.GONE);
					mNoNetLayout.setVisibility(View.VISIBLE);
					mNoMessageLayout.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					mNoNetLayout.setVisibility(View.GONE);
					mNoMessageLayout.setVisibility(View.VISIBLE);
				}
			}
		}

	};

	// 清除消息确认框
	private void removeDialog(String message) {
		// Setting the field to null first means a fresh dialog is built on every call.
		mCustomMenu = null;
		if (mCustomMenu == null) {
			mCustomMenu = new CommonDialog(getActivity(),
					R.style.Loading, R.layout.tishi_dialog);
		}
		TextView tishi = (TextView) mCustomMenu.findViewById(R.id.tv_tishi);
		tishi.setText(message);
		TextView setok = (TextView) mCustomMenu.findViewById(R.id.tv_ok);
		TextView setcancel = (TextView) mCustomMenu
				.findViewById(R.id.tv_cancel);
		setok.setText("清除");
		setok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the views change: mlist keeps its items, and a later refresh or reload
				// fills the list again.
				dismissDialog();
				mAdapter.notifyDataSetChanged();
				mNoMessageLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		});

		setcancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		mCustomMenu.setparams();
		mCustomMenu.show();
	}

	protected void dismissDialog() {
		if (mCustomMenu != null && mCustomMenu.isShowing()) {
			mCustomMenu.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MessageBean messageBean = (MessageBean) parent.getAdapter().getItem(
				position);
		if (messageBean != null) {
			Intent intent = new Intent();
			String reportType = messageBean.getReportType();
			// reportType "1" opens the full report with the whole bean, and "2" opens a page by
			// its view URL; any other type sets no target class and starts nothing.
			if ("1".equals(reportType)) {
				intent.setClass(getActivity(), MeaasgeReportAllActivity.class);
				intent.putExtra("messageBean", messageBean);
			} else if ("2".equals(reportType)) {
				intent.setClass(getActivity(), YKLXReportActivity.class);
				intent.putExtra("url", messageBean.getViewUrl());
			}

			// Positions count the header row, so with a header, position 3 maps to index 2 of
			// mlist. Only one is subtracted, however many headers there are.
			int i = position;
			if (listView.getHeaderViewsCount() > 0) {
				i = position - 1;
			}
			mlist.get(i).setIsRead(1);
			mAdapter.notifyDataSetChanged();
			// Starts an activity only when a reportType branch set a target class.
			if (intent.getComponent() != null)
				getActivity().startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reloadbtn:
			listTemp();
			break;
		// 消息删除
		case R.id.back_btn:
			removeDialog("确定清除内容？");
			break;

		default:
			break;
		}

	}

	// 读取数据loading
	private Dialog mProgressDialog;

	/**
	 * A new LoadingDialog is created on every call, so the field only refers to the latest one;
	 * an earlier one still showing is closed first.
	 */
	public synchronized void showDialog(Context context) {
		if (context != null) {
			dismissLoaddialog();
			mProgressDialog = new LoadingDialog(context, R.style.CustomProgressDialog);
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}

	public synchronized void dismissLoaddialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				try {
					mProgressDialog.dismiss();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onLoad() {
		// Asks for another page only while one remains. For example, with page 2 of 3 it requests
		// page 3; at page 3 of 3 it makes no request and tells the list there are no more results.
		if (currentPage < totalPage) {
			what = 1;
			currentPage++;
			getMessageList(currentPage);
		} else {
			listView.setResultSize(0);
		}
	}

	@Override
	public void onRefresh() {
		// The current items stay on screen until the response replaces them in the handler.
		what = 0;
		currentPage = 1;
		getMessageList(currentPage);
	}

}
