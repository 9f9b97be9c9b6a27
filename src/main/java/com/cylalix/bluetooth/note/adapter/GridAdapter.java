/*
 * Binds NoteInfo items into grid cells that show a cover, the user name and a selection mark. A
 * note uses its own cover image when its id is in the NoteList loaded at construction, and a
 * bundled asset otherwise. The checkbox flag starts true, so marks show at once. The NoteInfo
 * passed in as info is forced to checked when its row binds. setCheckBox switches the mark for all
 * cells and rebinds them.
 */
package com.cylalix.bluetooth.note.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.util.NoteList;

import java.util.List;

public class GridAdapter extends BaseQuickAdapter<NoteInfo, BaseViewHolder> {
	Context context;
	NoteList noteList;
	boolean checkbox = true;
	/**
	 * Note to pre-select. Its noteId is matched ignoring case, and null means nothing is
	 * pre-selected.
	 */
	public NoteInfo info;
    public GridAdapter(int layoutResId, List data, Context context, NoteInfo info) {
        super(layoutResId, data);
        this.context = context;
        noteList = NoteInfo.getLocationFilter(false);
        this.info = info;
    }
    
    public void setCheckBox(boolean chooseShare) {
        checkbox = chooseShare;
        notifyDataSetChanged();
    }
    
    public boolean getCheckBox() {
        return checkbox;
    }

    @Override
    protected void convert(BaseViewHolder helper, NoteInfo item) {
        ImageView imageView = (ImageView) helper.getView(R.id.icon);
        if (noteList != null && noteList.noteIds.contains(item.noteId)) {
            Glide.with(context).load(item.getCoverImagePath()).into(imageView);
        } else {
        	Glide.with(context).load("file:///android_asset/0_0_0_cover.png").into(imageView);
        }
        
        ImageView check = (ImageView) helper.getView(R.id.checkbox);
        
        // The checkbox reports both clicks and long clicks through the adapter's child listeners,
        // and the icon reports long clicks.
        helper.addOnClickListener(R.id.checkbox)
	        .addOnLongClickListener(R.id.checkbox)
	        .addOnLongClickListener(R.id.icon);
        helper.setText(R.id.text, item.getUserName());
        // This sets check on the item itself, not only on the view, so the selection stays in the
        // data. Nothing here sets it back to false.
        if(info != null && info.noteId.equalsIgnoreCase(item.noteId)){
        	item.check = true;
        }
        // checkboxtg shows only when selection mode is on and the item is checked. For example,
        // checkbox true with item.check false hides it, and checkbox false hides it whatever check
        // holds.
        if (!checkbox) {
            check.setVisibility(View.INVISIBLE);
            helper.setVisible(R.id.checkboxtg, false);
        } else {
            check.setVisibility(View.VISIBLE);
            if (item.check) {
            	helper.setVisible(R.id.checkboxtg, true);
                check.setImageResource(R.mipmap.bn_icon_page_check);
            } else {
                check.setImageResource(R.mipmap.bn_icon_page_no);
                helper.setVisible(R.id.checkboxtg, false);
            }
        }
    }
}
