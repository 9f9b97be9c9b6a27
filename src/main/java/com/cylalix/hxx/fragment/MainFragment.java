/*
 * Hosts the main screen: a title bar with a side-menu button, a score-source picker and a more
 * menu; a five-page ViewPager of child fragments; and a bottom tab row with a tip image for each
 * tab. initUI wires the views and builds the pages once the activity exists. Tab clicks and page
 * swipes both end in selectTab, which recolours the tabs, sets the title and shows the grid or the
 * source picker on their own pages. Child fragments call back through F_TipsLinstener to lock the
 * tabs or toggle tips. A receiver registered in onActivityCreated and removed in onDestroy shows
 * the message tip.
 */
package com.cylalix.hxx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.bean.PushMessageBean;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.exam.NameTicketActivity;
import com.cylalix.hxx.find.FindMainFragment;
import com.cylalix.hxx.fragment.adapter.UseAdapter;
import com.cylalix.hxx.fragment.bean.AchievementSourceBean;
import com.cylalix.hxx.fragment.bean.UseBean;
import com.cylalix.hxx.more.AnalyticalWrongAcitivity;
import com.cylalix.hxx.more.MessageCenterActivity;
import com.cylalix.hxx.more.VideoRecordingActivity;
import com.cylalix.hxx.slidingmenu.MaterialMenuDrawable;
import com.cylalix.hxx.task.ExaminationNewActivity;
import com.cylalix.hxx.utils.BroadCastConfig;
import com.cylalix.hxx.utils.DensityUtil;
import com.cylalix.hxx.utils.FilterUtil;
import com.cylalix.hxx.utils.FormPopUtils;
import com.cylalix.hxx.view.EnableViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面：标题栏（侧滑菜单、成绩来源、更多），首页各标签页和底部标签栏
 */
public class MainFragment extends BaseFragment implements BaseFragment.F_TipsLinstener, View.OnClickListener {

	// 标签页位置：首页、学习、成绩、消息、发现
	public static final int TAB_HOME = 0;
	/**
	 * The score page is the only page where the source picker is shown.
	 */
	public static final int TAB_ACHIEVEMENT = 2;
	/**
	 * Selecting this page clears its tip, and the receiver sets the tip only while another page is
	 * showing.
	 */
	public static final int TAB_MESSAGE = 3;

	/**
	 * Tab and tip ids are in page order, and index i of each array pairs with fragments.get(i).
	 * Adding a page therefore means adding to both arrays and to the list built in initUI.
	 */
	private static final int[] TAB_IDS = { R.id.tab_home, R.id.tab_study, R.id.tab_achievement, R.id.tab_message,
			R.id.tab_find };
	private static final int[] TIP_IDS = { R.id.tip_home, R.id.tip_study, R.id.tip_achievement, R.id.tip_message,
			R.id.tip_find };

	private View root;
	private EnableViewPager mViewPager;
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private TextView[] mTabs = new TextView[TAB_IDS.length];
	private ImageView[] mTips = new ImageView[TIP_IDS.length];
	/**
	 * operateTabs(false) clears this. While it is false, tab clicks are ignored and swiping is
	 * disabled.
	 */
	private boolean tabsEnable = true;

	private ImageButton mMenu;// 侧滑菜单
	private TextView mTitle;
	private TextView mSource;// 成绩来源
	private ImageButton mMore;// 更多
	private GridView mUseGrid;// 常用功能
	/**
	 * The popup is rebuilt on every tap of the source text. It is kept in a field so that the item
	 * click handler can dismiss it.
	 */
	private PopupWindow mSourcePopupWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.main_fragment, container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initUI runs before the receiver is registered, so mViewPager and mTips already exist
		// when a broadcast arrives.
		initUI();
		// 新消息提醒
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadCastConfig.ACTION_MASSAGE);
		getActivity().registerReceiver(mMessageReceiver, filter);
	}

	private void initUI() {
		mMenu = (ImageButton) root.findViewById(R.id.btn_common);
		mTitle = (TextView) root.findViewById(R.id.tv_title_name);
		mSource = (TextView) root.findViewById(R.id.tv_source);
		mMore = (ImageButton) root.findViewById(R.id.back_btn);
		mMenu.setImageDrawable(new MaterialMenuDrawable(getActivity(), Color.WHITE, MaterialMenuDrawable.Stroke.THIN));
		mMenu.setOnClickListener(this);
		mSource.setOnClickListener(this);
		mMore.setOnClickListener(this);
		// The picker list is built from the same initData, so index 0 here matches the first item
		// shown there.
		mSource.setText(AchievementSourceBean.initData().get(0).getSourceName());

		mUseGrid = (GridView) root.findViewById(R.id.use_grid);
		mUseGrid.setAdapter(new UseAdapter(getActivity(), UseBean.addUse()));

		for (int i = 0; i < TAB_IDS.length; i++) {
			mTabs[i] = (TextView) root.findViewById(TAB_IDS[i]);
			mTabs[i].setOnClickListener(this);
			mTips[i] = (ImageView) root.findViewById(TIP_IDS[i]);
			mTips[i].setVisibility(View.GONE);
		}

		// Clearing first means a repeated call replaces the five pages instead of appending a
		// second set.
		fragments.clear();
		fragments.add(new HomeNewFragment());
		fragments.add(new HomeFragment());
		fragments.add(new AchievementNewFragment());
		fragments.add(new MessageFragment());
		fragments.add(new FindMainFragment());
		for (BaseFragment fragment : fragments) {
			// This is how a page can lock the tabs or show its tip through this fragment.
			fragment.setTipsLinstener(this);
		}

		mViewPager = (EnableViewPager) root.findViewById(R.id.main_viewpager);
		// 各页都注册了广播并缓存了布局，全部保留，不随翻页销毁
		mViewPager.setOffscreenPageLimit(fragments.size() - 1);
		// The child fragment manager is used because the pages are nested inside this fragment.
		mViewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The page-change listener does not fire for the initial page, so the first tab is
		// selected by hand.
		selectTab(TAB_HOME);
	}

	/**
	 * 切换标签：标题、标签颜色，常用功能只在首页显示，成绩来源只在成绩页显示
	 */
	private void selectTab(int position) {
		for (int i = 0; i < mTabs.length; i++) {
			if (i == position) {
				mTabs[i].setTextColor(getResources().getColor(R.color.color_ff6d3e));
			} else {
				mTabs[i].setTextColor(getResources().getColor(R.color.black));
			}
		}
		// The title is copied from the selected tab's label.
		mTitle.setText(mTabs[position].getText());
		mUseGrid.setVisibility(position == TAB_HOME ? View.VISIBLE : View.GONE);
		mSource.setVisibility(position == TAB_ACHIEVEMENT ? View.VISIBLE : View.GONE);
		// The tip is cleared here; it comes back only through the receiver or operateTips.
		if (position == TAB_MESSAGE) {
			operateTips(TAB_MESSAGE, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_common:
			// The drawer and its menu list are reached through static fields on MainActivity.
			MainActivity.mDrawerLayout.openDrawer(MainActivity.mMenuListView);
			break;
		case R.id.tv_source:
			showSourcePopupWindow();
			break;
		case R.id.back_btn:
			showMorePop();
			break;
		default:
			// Any other id is matched against the tab ids. A match switches page without
			// animation, and onPageSelected then calls selectTab. Clicks are dropped while
			// tabsEnable is false.
			for (int i = 0; i < TAB_IDS.length; i++) {
				if (v.getId() == TAB_IDS[i] && tabsEnable) {
					mViewPager.setCurrentItem(i, false);
				}
			}
			break;
		}
	}

	/**
	 * 成绩来源选择（常规测验、阶段考试），选中后通知成绩页按来源重新加载
	 */
	private void showSourcePopupWindow() {
		// The click handler uses this same list, so the clicked position maps straight to a
		// source.
		final List<AchievementSourceBean> sources = AchievementSourceBean.initData();
		List<String> names = new ArrayList<String>();
		for (AchievementSourceBean bean : sources) {
			names.add(bean.getSourceName());
		}
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AchievementSourceBean bean = sources.get(position);
				mSource.setText(bean.getSourceName());
				mSourcePopupWindow.dismiss();
				// The chosen source's code is broadcast with ACTION_ACHIEVEMENT under the key
				// sourceCode for any receiver of that action.
				Intent intent = new Intent(BroadCastConfig.ACTION_ACHIEVEMENT);
				intent.putExtra("sourceCode", bean.getSourceCode());
				getActivity().sendBroadcast(intent);
			}
		});
		// The width is 120 dp converted to pixels, and the height wraps the list.
		mSourcePopupWindow = new PopupWindow(listView, DensityUtil.dip2px(getActivity(), 120),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mSourcePopupWindow.setFocusable(true);
		mSourcePopupWindow.setOutsideTouchable(true);
		// On older Android versions, a PopupWindow with no background does not close on an outside
		// touch or the back key.
		mSourcePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mSourcePopupWindow.showAsDropDown(mSource);
	}

	/**
	 * 更多：消息中心（带未读数）、考试记录、视频记录、错题本、名校试卷
	 */
	private void showMorePop() {
		// Counts the unread push messages, those whose read flag is the string "0". For example,
		// flags "0", "1", "0" give 2, which initPop shows beside the message item.
		int count = 0;
		List<PushMessageBean> messages = HxxLocalDatabase.getInstence(getActivity()).getPushMessage();
		for (PushMessageBean bean : messages) {
			if ("0".equals(bean.getRead())) {
				count++;
			}
		}
		// FormPopUtils is one shared instance, so its listener is replaced each time the menu
		// opens.
		FormPopUtils.getInstance().setFormLinstener(new FormPopUtils.OnFormClickLinster() {
			@Override
			public void OnFormClick(int pos) {
				// Positions 0 to 4 follow the menu order, and any other value does nothing. Only
				// the message centre is opened directly; the rest go through FilterUtil.next.
				switch (pos) {
				case 0:// 消息中心
					startActivity(new Intent(getActivity(), MessageCenterActivity.class));
					break;
				case 1:// 考试记录
					FilterUtil.next(getActivity(), ExaminationNewActivity.class);
					break;
				case 2:// 视频记录
					FilterUtil.next(getActivity(), VideoRecordingActivity.class);
					break;
				case 3:// 错题本
					FilterUtil.next(getActivity(), AnalyticalWrongAcitivity.class);
					break;
				case 4:// 名校试卷
					FilterUtil.next(getActivity(), NameTicketActivity.class);
					break;
				default:
					break;
				}
			}
		});
		FormPopUtils.getInstance().initPop(getActivity(), count);
		FormPopUtils.getInstance().show(mMore);
	}

	@Override
	public void operateTabs(boolean en) {
		// Both routes to another page are locked: tab clicks through tabsEnable, and swiping
		// through the pager.
		tabsEnable = en;
		mViewPager.setViewPagerEnable(en);
	}

	@Override
	public void operateTips(int position, boolean isshow) {
		// position indexes mTips, so it must be 0 to 4; any other value throws
		// ArrayIndexOutOfBoundsException.
		mTips[position].setVisibility(isshow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void loaddata(String params) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mMessageReceiver);
	}

	/**
	 * 收到推送消息，消息标签显示提醒
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The tip is set only when the message page is not on screen, so a message arriving
			// while that page is open leaves no tip.
			if (BroadCastConfig.ACTION_MASSAGE.equals(intent.getAction()) && mViewPager.getCurrentItem() != TAB_MESSAGE) {
				operateTips(TAB_MESSAGE, true);
			}
		}
	};

	/**
	 * getItem returns the prebuilt instances rather than new ones, so each page keeps the one
	 * instance whose tips listener was set in initUI.
	 */
	private class MainPagerAdapter extends FragmentPagerAdapter {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
