/*
 * Binds NoteInfo items into rows that show a cover, the user name, a start–end time range and an
 * optional selection mark. The cover comes from the note's own image path when its noteId is in
 * the NoteList read at construction, and from a bundled asset otherwise. A single checkbox flag,
 * switched by setCheckBox, decides for all rows whether the mark shows. Each item's check field
 * then picks the checked or unchecked icon.
 */
package com.cylalix.bluetooth.note.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.common.DateTimeUtils;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.util.NoteList;

import java.util.Date;
import java.util.List;

public class CollectionAdapter extends BaseQuickAdapter<NoteInfo, BaseViewHolder> {
	Context context;
	NoteList noteList;
	/**
	 * Starts false, so no selection mark shows until setCheckBox(true) is called.
	 */
	boolean checkbox = false;
    public CollectionAdapter(int layoutResId, List data, Context context) {
        super(layoutResId, data);
        this.context = context;
        noteList = NoteInfo.getLocationFilter(false);
    }
    
    /**
     * Rebinds every row, because each row's mark visibility is read from this flag in convert.
     */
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
        ImageView check = (ImageView) helper.getView(R.id.checkbox);
        if (item != null && noteList.noteIds.contains(item.noteId)) {
            Glide.with(context).load(item.getCoverImagePath()).into(imageView);
        } else {
        	Glide.with(context).load("file:///android_asset/0_0_0_cover.png").into(imageView);
        }
        // startTime and endTime are wrapped in Date as epoch milliseconds and formatted with
        // DateTimeUtils code 5, then joined by " - ".
        String time = DateTimeUtils.Datetime2String(new Date(item.startTime),5) + " - " 
						+ DateTimeUtils.Datetime2String(new Date(item.endTime),5);
        helper.setText(R.id.text, item.getUserName());
        helper.setText(R.id.time, time);
        helper.addOnClickListener(R.id.checkbox);
        // INVISIBLE rather than GONE keeps the mark's space in the layout, so rows keep their size
        // when selection mode toggles.
        if (!checkbox) {
            check.setVisibility(View.INVISIBLE);
        } else {
            check.setVisibility(View.VISIBLE);
            if (item.check) {
                check.setImageResource(R.mipmap.bn_icon_page_check);
            } else {
                check.setImageResource(R.mipmap.bn_icon_page_no);
            }
        }
    }
}
