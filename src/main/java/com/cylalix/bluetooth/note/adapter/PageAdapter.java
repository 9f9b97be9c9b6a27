/*
 * Shows BookPage entries as grid cells, each with a page image read from a local file and an
 * optional selection mark. setCheckBox toggles selection mode for all cells, rebinds them, and
 * then passes the new state to the hosting page-list activity's showShare. Images load with
 * Glide's memory and disk caches skipped, so every bind reads pathImage from disk again.
 */
package com.cylalix.bluetooth.note.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.hx.BookPageListActivity;
import com.cylalix.bluetooth.note.model.BookPage;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.util.NoteList;

import java.io.File;
import java.util.List;

public class PageAdapter extends BaseQuickAdapter<BookPage, BaseViewHolder> {
	Context context;
	NoteList noteList;
	/**
	 * Starts false, so marks stay hidden until setCheckBox(true) is called.
	 */
	boolean checkbox = false;
	public PageAdapter(int layoutResId, List data, Context context) {
	    super(layoutResId, data);
	    this.context = context;
	    noteList = NoteInfo.getLocationFilter(false);
	}
	
	/**
	 * Rows are rebound before showShare runs, and the new flag is passed straight through as its
	 * argument.
	 */
	public void setCheckBox(boolean chooseShare) {
	  checkbox = chooseShare;
	  notifyDataSetChanged();
	  // Under the com.cylalix.hxx package the host is the hx BookPageListActivity, otherwise the ui
	  // one; a different context type throws ClassCastException.
	  if (context.getPackageName().equalsIgnoreCase("com.cylalix.hxx")) {
	  	if (checkbox) {
	  	  ((BookPageListActivity) context).showShare(true);
	  	} else {
	  	  ((BookPageListActivity) context).showShare(false);
	  	}
	  } else {
	    if (checkbox) {
	      ((com.cylalix.bluetooth.note.ui.BookPageListActivity) context).showShare(true);
	    } else {
	      ((com.cylalix.bluetooth.note.ui.BookPageListActivity) context).showShare(false);
	    }
	  }
	}

	public boolean getCheckBox() {
	  return checkbox;
	}
	
	@Override
	protected void convert(BaseViewHolder helper, BookPage item) {
	  helper.addOnClickListener(R.id.checkbox);
	  ImageView imageView = (ImageView) helper.getView(R.id.icon);
	  // With both caches skipped, an image file rewritten at the same path shows its current
	  // content on the next bind.
	  Glide.with(context).load(new File(item.pathImage)).skipMemoryCache(true)
      .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
	  ImageView check = (ImageView) helper.getView(R.id.checkbox);
      // checkboxtg follows the mark: it appears only while selection mode is on and item.check is
      // true.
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
