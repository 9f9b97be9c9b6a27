/*
 * Shows CollectionItemModel pages as rows, each with an image loaded from pageImageUrl and a page
 * number label. Glide keeps both the source and the transformed images in its disk cache. If
 * loading fails, it shows the page000 mipmap.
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

import java.util.List;

public class CollectionFullItemAdapter extends BaseQuickAdapter<CollectionItemModel, BaseViewHolder> {
    Context context;
    public CollectionFullItemAdapter(int layoutResId, List data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CollectionItemModel item) {
        ImageView imageView = (ImageView) helper.getView(R.id.icon);
        Glide.with(context).load(item.pageImageUrl)
        .diskCacheStrategy(DiskCacheStrategy.ALL)  
        .error(R.mipmap.page000)
        .into(imageView);
        // A pageNum of 0 hides the label. The text is still set on every bind, so a recycled row
        // never keeps an old number.
        if (item.pageNum == 0) {
            helper.setVisible(R.id.paper, false);
        } else {
            helper.setVisible(R.id.paper, true);
        }
        helper.setText(R.id.paper, String.valueOf(item.pageNum));  
    }
}
