/*
 * Shows a grid of feature tiles built from a fixed two-entry list and opens the activity of the
 * tapped tile. onCreateView inflates the root view once and caches it, and onActivityCreated then
 * binds the grid through initUI, so initUI needs the root to exist first. The last tile is a
 * placeholder that only shows a toast. Other tiles go through a login check and then a FilterUtil
 * check before the activity named in the bean is started by class name.
 */
package com.cylalix.hxx.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.LoginActivity;
import com.cylalix.hxx.accout.ToTipsActivity;
import com.cylalix.hxx.find.bean.FindAppBean;
import com.cylalix.hxx.fragment.BaseFragment;
import com.cylalix.hxx.utils.FilterUtil;

import java.util.ArrayList;
import java.util.List;

public class FindMainFragment extends BaseFragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	/**
	 * Kept across view recreation so the same inflated layout is handed back each time
	 * onCreateView runs.
	 */
	private View root;
	private GridView gridView;
	private List<FindAppBean> appList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        initUI();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(null == root){
			// Inflated without a parent; when a cached root is reused, the removal below detaches
			// it from its old container before it is returned.
			root=inflater.inflate(R.layout.find_main_layout, null);
		}
		// 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) root.getParent();
		if (parent != null) {
			parent.removeView(root);
		}
		return root;
	}
	
	private void initUI(){
		gridView= (GridView) root.findViewById(R.id.find_gridview);
		// setAppData rebuilds appList and passes that same list to the adapter, so the click
		// handlers, which read appList.size(), see the entries the grid shows.
		ItemAppGridViewAdapter adapter = new ItemAppGridViewAdapter(getActivity(), setAppData());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
	}
	
	@Override
	public void loaddata(String url) {
		
	}
	
	
	/**
	 * Inflates a fresh item view for every position and ignores convertView; the icon is looked up
	 * by drawable name, so the bean's appIcon must name an existing drawable.
	 */
	class ItemAppGridViewAdapter extends BaseAdapter{
		Context context;
		List<FindAppBean> list;
		
		ItemAppGridViewAdapter(Context context,List<FindAppBean> list){
			this.context=context;
			this.list=list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FindAppBean bean= (FindAppBean) getItem(position);
			convertView= LayoutInflater.from(context).inflate(R.layout.find_main_item, null);
			TextView name = (TextView) convertView.findViewById(R.id.app_name);
			ImageView appIconView =(ImageView) convertView.findViewById(R.id.app_icon);
			name.setText(bean.getAppName());
			// getIdentifier returns 0 when no drawable has that name, for example for a misspelled
			// appIcon.
			appIconView.setImageResource(getResources().getIdentifier(bean.getAppIcon(), "drawable", context.getPackageName()));
			return convertView;
		}
		
	}

	
	/**
	 * Order matters: onItemClick treats the last entry, index 1 here, as the add-app placeholder,
	 * which is why its class name is left empty.
	 */
	private List<FindAppBean> setAppData(){
		appList=new ArrayList<FindAppBean>();
		FindAppBean bean = new FindAppBean();
		bean.setAppId("1");
		bean.setAppIcon("app_homework_icon");
		bean.setAppName("名卷");
		bean.setAppClassName(".more.RecommendedVolumeActivity");
		appList.add(bean);
		
		FindAppBean bean1 = new FindAppBean();
		bean1.setAppId("2");
		bean1.setAppIcon("app_new_add");
		bean1.setAppName("添加应用");
		bean1.setAppClassName("");
		appList.add(bean1);
		return appList;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Both branches return true, so every long press is consumed and no item click follows it.
		if (position == 0 || position == appList.size()-1) {
			return true;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With the two entries above, position 1 is the placeholder and only shows a toast.
		if(position == appList.size()-1){
			Toast.makeText(getActivity(), "暂无应用添加", Toast.LENGTH_SHORT).show();
		}else{
			// Not logged in opens LoginActivity; logged in but blocked by FilterUtil.canGoNext
			// opens ToTipsActivity; only when both checks pass is the tile's activity started.
			if(HStudyApplication.isLogin){
				if (FilterUtil.canGoNext()){
					FindAppBean appBean = (FindAppBean) parent.getAdapter().getItem(position);
					Intent intent = new Intent();
					// The stored class name is relative, so it is joined to the package name, for
					// example the package name followed by ".more.RecommendedVolumeActivity".
					intent.setClassName(getActivity(), getActivity().getPackageName()+appBean.getAppClassName());
					getActivity().startActivity(intent);
				}else{
					Intent toInent = new Intent(getActivity(),ToTipsActivity.class);
					getActivity().startActivity(toInent);
				}
				
			}else{
				Intent loginIntent = new Intent(getActivity(),LoginActivity.class);
				getActivity().startActivity(loginIntent);
			}
		}
		
	}

	
}
