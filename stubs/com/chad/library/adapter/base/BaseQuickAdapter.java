// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base), which no registry
// serves: a RecyclerView adapter over a list (the caller's own list object) and one item layout;
// subclasses bind an item in convert. An empty list shows the empty view, if one is set.
// Item clicks go to the OnItemClickListeners added to the RecyclerView: RecyclerView keeps its
// item-touch listeners in a private list with no getter, so they are read from there.
package com.chad.library.adapter.base;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over one item layout, whose subclasses bind each item in convert; when
 * the list is empty and an empty view is set, that view is shown as the only row. Clicks and long
 * clicks on an item view go through dispatch to each OnItemClickListener in the attached
 * RecyclerView's touch-listener list, which is read by reflection. In the library, those listeners
 * detect taps from the touch events they receive, not from calls made by the adapter.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
	static final int ITEM_CLICK = 0;
	static final int ITEM_LONG_CLICK = 1;
	static final int CHILD_CLICK = 2;
	static final int CHILD_LONG_CLICK = 3;
	private static final int EMPTY_VIEW = 0x555;

	protected int mLayoutResId;
	protected List<T> mData;
	private FrameLayout mEmptyLayout;
	private boolean openAnimationEnable = false;
	private int lastAnimatedPosition = -1;
	private RecyclerView recyclerView;

	public BaseQuickAdapter(int layoutResId, List<T> data) {
		mLayoutResId = layoutResId;
		mData = data == null ? new ArrayList<T>() : data;
	}

	protected abstract void convert(K helper, T item);

	public List<T> getData() {
		return mData;
	}

	public T getItem(int position) {
		return mData.get(position);
	}

	public void setNewData(List<T> data) {
		mData = data == null ? new ArrayList<T>() : data;
		lastAnimatedPosition = -1;
		notifyDataSetChanged();
	}

	public void setEmptyView(View emptyView) {
		if (mEmptyLayout == null) {
			mEmptyLayout = new FrameLayout(emptyView.getContext());
			mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mEmptyLayout.removeAllViews();
		if (emptyView.getParent() != null) {
			((ViewGroup) emptyView.getParent()).removeView(emptyView);
		}
		mEmptyLayout.addView(emptyView);
		notifyDataSetChanged();
	}

	/**
	 * Items fade in the first time they are shown.
	 */
	public void openLoadAnimation() {
		openAnimationEnable = true;
	}

	@Override
	public int getItemCount() {
		if (mData.isEmpty() && mEmptyLayout != null) {
			return 1;
		}
		return mData.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (mData.isEmpty() && mEmptyLayout != null) {
			return EMPTY_VIEW;
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public K onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == EMPTY_VIEW) {
			return (K) new BaseViewHolder(mEmptyLayout);
		}
		View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
		final K holder = (K) new BaseViewHolder(view);
		holder.adapter = this;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatch(ITEM_CLICK, v, holder);
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				dispatch(ITEM_LONG_CLICK, v, holder);
				return true;
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(K holder, int position) {
		if (holder.getItemViewType() == EMPTY_VIEW) {
			return;
		}
		convert(holder, mData.get(position));
	}

	@Override
	public void onViewAttachedToWindow(K holder) {
		super.onViewAttachedToWindow(holder);
		int position = holder.getLayoutPosition();
		if (openAnimationEnable && holder.getItemViewType() != EMPTY_VIEW && position > lastAnimatedPosition) {
			ObjectAnimator.ofFloat(holder.itemView, "alpha", 0f, 1f).setDuration(300).start();
			lastAnimatedPosition = position;
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		this.recyclerView = null;
	}

	void dispatch(int kind, View view, BaseViewHolder holder) {
		int position = holder.getAdapterPosition();
		if (position == RecyclerView.NO_POSITION || recyclerView == null) {
			return;
		}
		for (OnItemClickListener listener : itemClickListeners()) {
			switch (kind) {
			case ITEM_CLICK:
				listener.onSimpleItemClick(this, view, position);
				break;
			case ITEM_LONG_CLICK:
				listener.onItemLongClick(this, view, position);
				break;
			case CHILD_CLICK:
				listener.onItemChildClick(this, view, position);
				break;
			case CHILD_LONG_CLICK:
				listener.onItemChildLongClick(this, view, position);
				break;
			}
		}
	}

	private List<OnItemClickListener> itemClickListeners() {
		List<OnItemClickListener> found = new ArrayList<OnItemClickListener>();
		try {
			Field field = RecyclerView.class.getDeclaredField("mOnItemTouchListeners");
			field.setAccessible(true);
			for (Object listener : (List<?>) field.get(recyclerView)) {
				if (listener instanceof OnItemClickListener) {
					found.add((OnItemClickListener) listener);
				}
			}
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return found;
	}
}
