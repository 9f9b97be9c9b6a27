/*
 * Backs a grid of single-text cells whose items may be plain strings, InitClassBean, ExamTypeBean,
 * AccountInformationBean or YearsBean, and getView picks the text and the highlight by the item's
 * runtime type. String and InitClassBean rows are highlighted by comparing the row index with the
 * adapter-wide position stored through setPosition. The three bean types that carry a select flag
 * keep their selection on the items themselves and change it through a click listener on the cell.
 * Highlighted cells get the drawable_f2f2 background and the txt_red color, others a plain
 * background and a gray or black color, and each row reuses a GridViewItem holder kept as the
 * view's tag.
 */
package com.cylalix.hxx.more.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.bean.InitClassBean;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.more.bean.ExamTypeBean;
import com.cylalix.hxx.more.bean.YearsBean;

import java.util.List;

public class GridCommonAdapter<T> extends BaseAdapter {
    private Context context;
    private List<T> dataList;
    Resources resource = null;
    /**
     * Text colors loaded once in the constructor: csl for a highlighted cell, cs2 for
     * unhighlighted String and select-flag cells, cs3 (black) for unhighlighted InitClassBean
     * cells.
     */
    ColorStateList csl = null;
    ColorStateList cs2 = null;
    ColorStateList cs3 = null;
    /**
     * Index of the highlighted row for String and InitClassBean items; -1 matches no row, since
     * row positions start at 0.
     */
    private int position = -1;

    public GridCommonAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.dataList = dataList;
        resource = context.getResources();
        csl = resource.getColorStateList(R.color.txt_red);
        cs2 = resource.getColorStateList(R.color.color_6969);
        cs3 = resource.getColorStateList(R.color.black);
    }

    /**
     * Only stores the index; the grid shows it on the next getView pass, so a caller that wants it
     * at once must also call notifyDataSetChanged.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public int getCount() {
        return dataList.size();
    }

    public T getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder is made on each call, but when convertView is recycled it is replaced by
        // the holder from the tag, so only newly inflated views keep it.
        GridViewItem item = new GridViewItem();
        T t = getItem(position);
        if (convertView == null) {
            // InitClassBean rows inflate item1 and all other types inflate item; both layouts must
            // contain a TextView with id text for the lookup below.
            if (t instanceof InitClassBean) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item1, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item, null);
            }

            item.mName = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(item);
        } else {
            item = (GridCommonAdapter<T>.GridViewItem) convertView.getTag();
        }
        if (convertView != null) {
            if (t instanceof String) {
                String temp = (String) t;
                item.mName.setText(temp);
                // The qualified name reaches the field, because the parameter of the same name
                // shadows it; after setPosition(2), for example, only row 2 gets drawable_f2f2 and
                // csl.
                if (position == GridCommonAdapter.this.position) {
                    item.mName.setBackgroundResource(R.drawable.drawable_f2f2);
                    if (csl != null) {
                        item.mName.setTextColor(csl);
                    }
                } else {
                    item.mName.setBackgroundResource(R.color.bg);
                    item.mName.setTextColor(cs2);
                }
            } else if (t instanceof InitClassBean) {
                InitClassBean temp = (InitClassBean) t;
                item.mName.setText(temp.getGradeName());
                if (position == GridCommonAdapter.this.position) {
                    item.mName.setBackgroundResource(R.drawable.drawable_f2f2);
                    if (csl != null) {
                        item.mName.setTextColor(csl);
                    }
                } else {
                    item.mName.setBackgroundResource(R.color.white);
                    item.mName.setTextColor(cs3);
                }
            } else if (t instanceof ExamTypeBean) {
                ExamTypeBean temp = (ExamTypeBean) t;
                item.mName.setText(temp.getName());
                item.mName.setClickable(true);
                // Selection comes from the item's own flag here, not from the position field set
                // by setPosition.
                if (((ExamTypeBean) dataList.get(position)).isSelect()) {
                    item.mName.setBackgroundResource(R.drawable.drawable_f2f2);
                    if (csl != null) {
                        item.mName.setTextColor(csl);
                    }
                } else {
                    item.mName.setBackgroundResource(R.color.bg);
                    item.mName.setTextColor(cs2);
                }
                // The listener is set again on every bind, so a recycled cell always acts for the
                // row it now shows through the captured final position.
                item.mName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Casts every list element to ExamTypeBean, so this branch needs a list of
                        // that type only; afterwards exactly the clicked item is selected, e.g.
                        // with three items and a click on row 1 the flags become false, true,
                        // false.
                        for (int i = 0; i < dataList.size(); i++) {
                            if (i == position) {
                                ((ExamTypeBean) dataList.get(i)).setSelect(true);
                            } else {
                                ((ExamTypeBean) dataList.get(i)).setSelect(
                                        false);
                            }
                        }
                        // Redraws all cells, so the old selection loses its highlight and the new
                        // one gains it.
                        GridCommonAdapter.this.notifyDataSetChanged();
                    }
                });
            } else if (t instanceof AccountInformationBean) {
                AccountInformationBean temp = (AccountInformationBean) t;
                item.mName.setText(temp.getSubjectName());
                item.mName.setClickable(true);
                if (((AccountInformationBean) dataList.get(position))
                        .isSelect()) {
                    item.mName.setBackgroundResource(R.drawable.drawable_f2f2);
                    if (csl != null) {
                        item.mName.setTextColor(csl);
                    }
                } else {
                    item.mName.setBackgroundResource(R.color.bg);
                    item.mName.setTextColor(cs2);
                }
                item.mName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same single-select pass as for ExamTypeBean, here over
                        // AccountInformationBean items.
                        for (int i = 0; i < dataList.size(); i++) {
                            if (i == position) {
                                ((AccountInformationBean) dataList.get(i))
                                        .setSelect(true);
                            } else {
                                ((AccountInformationBean) dataList.get(i))
                                        .setSelect(false);
                            }
                        }
                        GridCommonAdapter.this.notifyDataSetChanged();
                    }
                });
            } else if (t instanceof YearsBean) {
                YearsBean temp = (YearsBean) t;
                item.mName.setText(temp.getName());
                item.mName.setClickable(true);
                if (((YearsBean) dataList.get(position)).isSelect()) {
                    item.mName.setBackgroundResource(R.drawable.drawable_f2f2);
                    if (csl != null) {
                        item.mName.setTextColor(csl);
                    }
                } else {
                    item.mName.setBackgroundResource(R.color.bg);
                    item.mName.setTextColor(cs2);
                }
                item.mName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same single-select pass over YearsBean items; the redraw that follows
                        // moves the highlight.
                        for (int i = 0; i < dataList.size(); i++) {
                            if (i == position) {
                                ((YearsBean) dataList.get(i)).setSelect(true);
                            } else {
                                ((YearsBean) dataList.get(i)).setSelect(false);
                            }
                        }
                        GridCommonAdapter.this.notifyDataSetChanged();
                    }
                });
            }

        }
        return convertView;
    }

    /**
     * Holder kept in each cell's tag, so findViewById runs only when a view is first inflated.
     */
    public class GridViewItem {
        public TextView mName;
    }
}
