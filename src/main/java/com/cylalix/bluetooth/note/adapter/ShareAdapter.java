/*
 * Lists share targets, each as a label and an icon from a ResolveInfo. Most entries are resolved
 * through the package manager. Entries with a match of -1 or -2 use resource ids stored in the
 * entry itself.
 */
package com.cylalix.bluetooth.note.adapter;

import android.content.pm.ResolveInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylalix.bluetooth.note.AppContext;
import com.cylalix.bluetooth.note.R;

import java.util.List;

public class ShareAdapter extends BaseQuickAdapter<ResolveInfo, BaseViewHolder> {
	public ShareAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ResolveInfo item) {
    	// For match values -1 and -2, labelRes and icon are used directly as string and drawable
    	// resource ids. Any other match value loads the label and icon from the package manager.
    	if(item.match != -1 && item.match != -2){
    		helper.setText(R.id.text, item.loadLabel(AppContext.getInstance().getPackageManager()).toString());
    		helper.setImageDrawable(R.id.img_list_item, item.loadIcon(AppContext.getInstance().getPackageManager()));
    	} else{
    		helper.setText(R.id.text, item.labelRes);
    		helper.setImageResource(R.id.img_list_item, item.icon);
    	}
    }

}
