/*
 * Supplies a classic BaseAdapter over a list of ResolveInfo entries, each shown as its app icon
 * and label. Rows are inflated from note_horizontal_list_item and reused through a ViewHolder kept
 * in the view's tag. Icon and label are loaded through the package manager of the AppContext
 * instance. On every bind the icon is sized to w pixels square.
 */
package com.cylalix.bluetooth.note.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.bluetooth.note.AppContext;
import com.cylalix.bluetooth.note.R;

import java.util.ArrayList;

public class HorizontalListViewAdapter extends BaseAdapter {
    /**
     * Public side length for the icon, applied on the next getView. For example, 150 gives a
     * 150x150 pixel icon.
     */
    public int w = 150;
	private Context mContext;
    private LayoutInflater mInflater;
    
    ArrayList<ResolveInfo> goods_list_to_firstpage;
    public HorizontalListViewAdapter(Context context, ArrayList<ResolveInfo> goods_list) {
        this.mContext = context;
        this.goods_list_to_firstpage = goods_list;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
    	// Counts the caller's list directly, since the constructor stores that same ArrayList
    	// rather than a copy.
    	return goods_list_to_firstpage.size();
    }

    @Override
    public Object getItem(int position) {
        return goods_list_to_firstpage.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an entry's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.note_horizontal_list_item, null);
            holder.mImage = (ImageView) convertView.findViewById(R.id.img_list_item);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);

        } else {
            // A recycled view already carries its ViewHolder in its tag, so findViewById runs only
            // once per row view.
            holder = (ViewHolder) convertView.getTag();
        }

        ResolveInfo item = goods_list_to_firstpage.get(position);
        holder.mImage.setImageDrawable(item.loadIcon(AppContext.getInstance().getPackageManager()));
        holder.text.setText(item.loadLabel(AppContext.getInstance().getPackageManager()).toString());
        // The image's existing params are changed and set again so the view lays itself out anew.
        // This relies on the params that inflation from XML gave the child view.
        ViewGroup.LayoutParams params = holder.mImage.getLayoutParams();
        params.width = w;
        params.height = w;
        holder.mImage.setLayoutParams(params);
        return convertView;
    }

    private static class ViewHolder {
        private ImageView mImage;
        private TextView text;
    }
}
