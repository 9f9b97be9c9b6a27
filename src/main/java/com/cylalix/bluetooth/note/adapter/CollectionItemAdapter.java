/*
 * Renders each CollectionItemModel as a single image loaded from its pageImageUrl. Glide caches
 * the image fully on disk and shows the page000 mipmap if the load fails. No page number or
 * selection mark is drawn.
 */
package com.cylalix.bluetooth.note.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.model.CollectionItemModel;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.util.NoteList;

import java.util.List;

public class CollectionItemAdapter extends BaseQuickAdapter<CollectionItemModel, BaseViewHolder> {
	Context context;
	NoteList noteList;
	boolean checkbox;
    public CollectionItemAdapter(int layoutResId, List data, Context context) {
        super(layoutResId, data);
        this.context = context;
        noteList = NoteInfo.getLocationFilter(false);
    }

    @Override
    protected void convert(BaseViewHolder helper, CollectionItemModel item) {
        ImageView imageView = (ImageView) helper.getView(R.id.icon);
        // DiskCacheStrategy.ALL keeps both the downloaded original and the resized result on disk,
        // so a row that binds again can avoid fetching the URL once more.
        Glide.with(context).load(item.pageImageUrl)
        .diskCacheStrategy(DiskCacheStrategy.ALL)  
        .error(R.mipmap.page000)
        .into(imageView);
    }
}
