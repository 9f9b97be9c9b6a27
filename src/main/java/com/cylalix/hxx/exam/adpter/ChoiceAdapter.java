/*
 * Renders the answer options of one question as list rows, each made of a letter label and a web
 * view that shows the option body as HTML. In normal mode, tapping a label flips that option's
 * checked flag on its ChoiceBean and redraws the whole list. In review mode (isFromWrong), labels
 * have no click handler and are coloured from each bean's right and wrong flags. A ViewHolder kept
 * in each row's tag caches both child views, so recycled rows skip the lookup and the web view
 * setup.
 */
package com.cylalix.hxx.exam.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.exam.bean.ChoiceBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.UIHelper;
import com.cylalix.hxx.view.MyWebView;

import java.util.List;

public class ChoiceAdapter extends BaseAdapter {

	private Context context;
	private List<ChoiceBean> list;
	/**
	 * Fixed at construction, so every row of one adapter is drawn in the same mode.
	 */
	private boolean isFromWrong;

	public ChoiceAdapter(Context context, List<ChoiceBean> list,
			boolean isFromWrong) {
		this.context = context;
		this.list = list;
		this.isFromWrong = isFromWrong;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChoiceBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only new rows are inflated and run the web view setup; recycled rows get their holder
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.exam_option_item, null);
			holder.mCheckBox = (TextView) convertView.findViewById(R.id.mCheckBox);
			holder.question = (MyWebView) convertView
					.findViewById(R.id.question);
			// webView设置
			UIHelper.webViewSetting(holder.question);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (isFromWrong) {
			// isRight is tested first, so an option flagged both right and wrong is drawn as
			// right.
			if (getItem(position).isRight()) {
				holder.mCheckBox.setBackgroundResource(R.drawable.options_for);
				holder.mCheckBox.setTextColor(context.getResources().getColor(
						R.color.white));
			} else if (getItem(position).isWrong()) {
				holder.mCheckBox.setBackgroundResource(R.drawable.wrong);
				holder.mCheckBox.setTextColor(context.getResources().getColor(
						R.color.white));
			} else {
				holder.mCheckBox.setBackgroundResource(R.drawable.circle);
				holder.mCheckBox.setTextColor(context.getResources().getColor(
						R.color.black));
			}
		} else {
			// A checked option uses the same drawable that review mode uses for a wrong answer.
			if (getItem(position).isChecked()) {
				holder.mCheckBox.setBackgroundResource(R.drawable.wrong);
				holder.mCheckBox.setTextColor(context.getResources().getColor(
						R.color.white));
			} else {
				holder.mCheckBox.setBackgroundResource(R.drawable.circle);
				holder.mCheckBox.setTextColor(context.getResources().getColor(
						R.color.black));
			}

			// The listener is built on every bind so it captures this row's current position;
			// notifyDataSetChanged then rebinds all rows, which repaints the toggled colour.
			holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean ischecked = getItem(position).isChecked();
					LogUtils.d("hxx", "--ischecked--" + ischecked);
					getItem(position).setChecked(!ischecked);
					ChoiceAdapter.this.notifyDataSetChanged();
				}
			});
		}

		holder.mCheckBox.setText(getItem(position).getOption());
		
		holder.question.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// Each bind reloads the HTML, because a recycled web view still shows the body of its
		// previous row.
		holder.question.loadDataWithBaseURL(null, getHtmlData(getItem(position).getOptionBody()), "text/html", "charset=UTF-8", null);

		return convertView;
	}

	/**
	 * Example: "<p>A</p>" becomes "<html><head>…</head><body><p>A</p></body></html>"; the viewport
	 * pins the page to device width and disables zoom, and the img rule shrinks images to fit.
	 */
	private String getHtmlData(String bodyHTML) {
		String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto;height:auto;}</style></head>";
		return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
	}

	class ViewHolder {
		TextView mCheckBox;
		MyWebView question;
	}
}
