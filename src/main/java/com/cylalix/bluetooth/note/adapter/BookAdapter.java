/*
 * Binds NoteInfo items into a BaseQuickAdapter list and shows each note's cover image through
 * Glide, with memory and disk caching turned off. A NoteList taken from
 * NoteInfo.getLocationFilter(false) decides, for each row, whether the note's own cover path or a
 * bundled asset cover is loaded. refreshList fetches that list again and asks for every row to be
 * rebound.
 */
package com.cylalix.bluetooth.note.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.util.NoteList;

import java.util.List;

public class BookAdapter extends BaseQuickAdapter<NoteInfo, BaseViewHolder> {
	Context context;
	NoteList noteList;
    public BookAdapter(int layoutResId, List data, Context context) {
        super(layoutResId, data);
        this.context = context;
        noteList = NoteInfo.getLocationFilter(false);
    }
    
    public void refreshList(){
    	noteList = NoteInfo.getLocationFilter(false);
    	notifyDataSetChanged();
    }
    
    @Override
    protected void convert(BaseViewHolder helper, NoteInfo item) {
	    // Long clicks on the icon and clicks on the checkbox go to the adapter's child listeners,
	    // so the host handles them there.
	    helper.addOnLongClickListener(R.id.icon)
        .addOnClickListener(R.id.checkbox);
		ImageView imageView = (ImageView) helper.getView(R.id.icon);
		// If noteList is null, or the note id is not in noteIds, the row falls back to the asset
		// cover. With both caches skipped, each bind loads the image from its source again.
		if (noteList != null && noteList.noteIds.contains(item.noteId)) {
			Glide.with(context).load(item.getCoverImagePath()).skipMemoryCache(true)
	        .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
		} else {
			Glide.with(context).load("file:///android_asset/0_0_0_cover.png").skipMemoryCache(true)
	        .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
		}
    }
}
