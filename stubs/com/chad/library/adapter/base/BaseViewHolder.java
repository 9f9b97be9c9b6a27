// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base), which no registry
// serves: the view holder that BaseQuickAdapter.convert fills. addOnClickListener /
// addOnLongClickListener make a child view report onItemChildClick / onItemChildLongClick; a
// child's other gesture still counts for the whole item.
package com.chad.library.adapter.base;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class BaseViewHolder extends RecyclerView.ViewHolder {
	private final SparseArray<View> views = new SparseArray<View>();
	private final Set<Integer> childClickViewIds = new HashSet<Integer>();
	private final Set<Integer> childLongClickViewIds = new HashSet<Integer>();
	BaseQuickAdapter adapter;

	public BaseViewHolder(View view) {
		super(view);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public BaseViewHolder setText(int viewId, CharSequence value) {
		TextView view = getView(viewId);
		view.setText(value);
		return this;
	}

	public BaseViewHolder setText(int viewId, int strId) {
		TextView view = getView(viewId);
		view.setText(strId);
		return this;
	}

	public BaseViewHolder setVisible(int viewId, boolean visible) {
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		return this;
	}

	public BaseViewHolder setImageDrawable(int viewId, Drawable drawable) {
		ImageView view = getView(viewId);
		view.setImageDrawable(drawable);
		return this;
	}

	public BaseViewHolder setImageResource(int viewId, int imageResId) {
		ImageView view = getView(viewId);
		view.setImageResource(imageResId);
		return this;
	}

	public BaseViewHolder addOnClickListener(int viewId) {
		childClickViewIds.add(viewId);
		wireChild(viewId);
		return this;
	}

	public BaseViewHolder addOnLongClickListener(int viewId) {
		childLongClickViewIds.add(viewId);
		wireChild(viewId);
		return this;
	}

	private void wireChild(int viewId) {
		final boolean childClick = childClickViewIds.contains(viewId);
		final boolean childLongClick = childLongClickViewIds.contains(viewId);
		// Unlike the library, which skips a child id its layout lacks, this stub goes on with a
		// null view, so wiring an id missing from the layout throws NullPointerException.
		View view = getView(viewId);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (childClick) {
					adapter.dispatch(BaseQuickAdapter.CHILD_CLICK, v, BaseViewHolder.this);
				} else {
					adapter.dispatch(BaseQuickAdapter.ITEM_CLICK, itemView, BaseViewHolder.this);
				}
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (childLongClick) {
					adapter.dispatch(BaseQuickAdapter.CHILD_LONG_CLICK, v, BaseViewHolder.this);
				} else {
					adapter.dispatch(BaseQuickAdapter.ITEM_LONG_CLICK, itemView, BaseViewHolder.this);
				}
				// This stub always consumes the long press, where the library returns the
				// registered listener's answer, and false when none is set.
				return true;
			}
		});
	}
}
