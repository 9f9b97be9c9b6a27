/*
 * Backs a list of search results with one text line per item. Recommended-volume items show their
 * package name with every occurrence of the search key marked through UIHelper.strToRed and
 * rendered by Html.fromHtml. School items show their plain school name, and other item types leave
 * the row untouched. Rows reuse convertView, with a GridViewItem holder stored as its tag.
 */
package com.cylalix.hxx.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.bean.InitSchoolBean;
import com.cylalix.hxx.more.bean.RecommendedVolumeListBean;
import com.cylalix.hxx.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchAdapter<T> extends BaseAdapter {
	public List<T> examPaperList = new ArrayList<T>();
	public Context mContext;
	public LayoutInflater inflater;
	private String key;

	public SearchAdapter(Context context, List<T> t, String key) {
		this.mContext = context;
		this.examPaperList = t;
		this.inflater = (LayoutInflater) (context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.key = key;
	}

	@Override
	public int getCount() {
		return examPaperList.size();
	}

	@Override
	public T getItem(int position) {
		return examPaperList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is made on every call but replaced by the tagged one when a recycled view
		// is passed in.
		GridViewItem item = new GridViewItem();

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.search_item, null);
			item.mName = (TextView) convertView.findViewById(R.id.tv_school);
			convertView.setTag(item);
		} else {
			item = (GridViewItem) convertView.getTag();
		}

		T t = getItem(position);
		if (t instanceof RecommendedVolumeListBean) {
			RecommendedVolumeListBean temp = (RecommendedVolumeListBean) t;
			String packageName = temp.getPackage_name();

			// split on the literal search key so it can be highlighted
			String[] pName = packageName.split(Pattern.quote(key), -1);
			if (!TextUtils.isEmpty(packageName)) {
				StringBuffer newpackageName = new StringBuffer();
				// Rebuilds the name with the key put back between pieces, e.g. key "b" in "abcb"
				// splits to ["a","c",""] and gives "a" + red "b" + "c" + red "b".
				for (int i = 0; i < pName.length; i++) {
					// The first piece is appended bare and each later piece is preceded by one
					// highlighted key, so n pieces restore n-1 occurrences.
					if (i == 0) {
						newpackageName.append(pName[0]);
					} else {
						newpackageName
								.append(UIHelper.strToRed(key) + pName[i]);
					}
				}
				// Html.fromHtml turns the rebuilt string into styled text, so the markup around
				// each key renders instead of showing as tags.
				item.mName.setText(Html.fromHtml(newpackageName.toString()));
			}

		} else if (t instanceof InitSchoolBean) {
			InitSchoolBean temp = (InitSchoolBean) t;
			String packageName = temp.getSchool_name();
			if (!TextUtils.isEmpty(packageName)) {
				item.mName.setText(packageName);
			}

		}

		return convertView;
	}

	/**
	 * Row holder that caches the name TextView, so findViewById runs only when a row is first
	 * inflated.
	 */
	public class GridViewItem {
		public TextView mName;
	}

}
