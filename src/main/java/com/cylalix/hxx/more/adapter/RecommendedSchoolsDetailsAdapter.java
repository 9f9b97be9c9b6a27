/*
 * Renders package rows from a list whose items are RecommendedSchoolsDetailsListBean or
 * RecommendedVolumeListBean, binding both types to the same views in the same way. For each row it
 * hides the mRigth section, shows the package name, and fills the examinee count, average and
 * highest score through HTML templates that color the figure. Views are cached in a ViewHolder
 * stored as the row's tag, and items of other types are not bound.
 */
package com.cylalix.hxx.more.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.more.bean.RecommendedSchoolsDetailsListBean;
import com.cylalix.hxx.more.bean.RecommendedVolumeListBean;

import java.util.ArrayList;
import java.util.List;

public class RecommendedSchoolsDetailsAdapter<T> extends BaseAdapter {
    private Context mContext;
    /**
     * Public, so outside code can read or replace the backing list; getCount and getItem read it
     * on every call, and the grid shows a change after notifyDataSetChanged.
     */
    public List<T> examPaperList = new ArrayList<T>();
    private LayoutInflater mInflater;
    /**
     * All three templates use the same color; *** is replaced by the raw figure, so an average of
     * "85.5" becomes the label, a space, then 85.5 in #ff6c3f.
     */
    private String source1 = "考试人数 <font color='#ff6c3f'>***</font>";
    private String source2 = "平均分 <font color='#ff6c3f'>***</font>";
    private String source3 = "最高分 <font color='#ff6c3f'>***</font>";

    public RecommendedSchoolsDetailsAdapter(Context context,
            List<T> examPaperList) {
        this.mContext = context;
        this.examPaperList = examPaperList;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return examPaperList.size();
    }

    /**
     * Returns the element itself, which getView then sorts by its runtime type.
     */
    public T getItem(int position) {
        return examPaperList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.recommended_schools_details_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mSchool = (TextView) convertView
                    .findViewById(R.id.tv_school);
            viewHolder.mNumber = (TextView) convertView
                    .findViewById(R.id.tv_number);
            viewHolder.mAverage = (TextView) convertView
                    .findViewById(R.id.tv_average);
            viewHolder.mHighest = (TextView) convertView
                    .findViewById(R.id.tv_highest);
            viewHolder.mRigth = (LinearLayout) convertView
                    .findViewById(R.id.lly_rigth);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // T is erased at runtime, so the instanceof checks alone choose the branch.
        T t = getItem(position);
        if (t instanceof RecommendedSchoolsDetailsListBean) {
            RecommendedSchoolsDetailsListBean temp = (RecommendedSchoolsDetailsListBean) t;

            // The right-hand section is hidden for both item types.
            viewHolder.mRigth.setVisibility(View.GONE);
            String pagename = temp.getPackage_name();

            String exam_count = temp.getExam_count();
            String avg_score = temp.getAvg_score();
            String max_score = temp.getMax_score();
            // Empty fields clear their views, so a recycled row does not keep values from the
            // previous item.
            if (!TextUtils.isEmpty(pagename)) {
                viewHolder.mSchool.setText(temp.getPackage_name());
            } else {
                viewHolder.mSchool.setText("");
            }
            // isEmpty is true for both null and "", so replace and Html.fromHtml only ever see a
            // non-empty figure.
            if (!TextUtils.isEmpty(exam_count)) {
                viewHolder.mNumber.setText(Html.fromHtml(source1.replace(
                        "***", temp.getExam_count())));
            } else {
                viewHolder.mNumber.setText("");
            }
            if (!TextUtils.isEmpty(avg_score)) {
                viewHolder.mAverage.setText(Html.fromHtml(source2.replace(
                        "***", temp.getAvg_score())));
            } else {
                viewHolder.mAverage.setText("");
            }
            if (!TextUtils.isEmpty(max_score)) {
                viewHolder.mHighest.setText(Html.fromHtml(source3.replace(
                        "***", temp.getMax_score())));
            } else {
                viewHolder.mHighest.setText("");
            }
        } else if (t instanceof RecommendedVolumeListBean) {
            RecommendedVolumeListBean temp = (RecommendedVolumeListBean) t;

            // Same binding as the branch above; only the bean class differs.
            viewHolder.mRigth.setVisibility(View.GONE);
            String package_name = temp.getPackage_name();
            String exam_count = temp.getExam_count();
            String avg_score = temp.getAvg_score();
            String max_score = temp.getMax_score();
            if (!TextUtils.isEmpty(package_name)) {
                viewHolder.mSchool.setText(temp.getPackage_name());
            } else {
                viewHolder.mSchool.setText("");
            }
            if (!TextUtils.isEmpty(exam_count)) {
                viewHolder.mNumber.setText(Html.fromHtml(source1.replace(
                        "***", temp.getExam_count())));
            } else {
                viewHolder.mNumber.setText("");
            }
            if (!TextUtils.isEmpty(avg_score)) {
                viewHolder.mAverage.setText(Html.fromHtml(source2.replace(
                        "***", temp.getAvg_score())));
            } else {
                viewHolder.mAverage.setText("");
            }
            if (!TextUtils.isEmpty(max_score)) {
                viewHolder.mHighest.setText(Html.fromHtml(source3.replace(
                        "***", temp.getMax_score())));
            } else {
                viewHolder.mHighest.setText("");
            }
        }

        return convertView;
    }

    /**
     * Static holder caching the row's four text views and the mRigth section.
     */
    public static class ViewHolder {
        public TextView mSchool;
        public TextView mNumber;
        public TextView mAverage;
        public TextView mHighest;
        public LinearLayout mRigth;
    }

}
