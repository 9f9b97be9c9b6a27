/*
 * Hosts one Fragment per RecyclerView item inside a FrameLayout it creates itself. A fragment is
 * added when its holder's view is attached to the window and removed when the view is detached.
 * The fragment's saved state is kept by adapter position and handed back to getItem the next time
 * that position attaches.
 */
package com.cylalix.bluetooth.note.exrecyclerview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 以 Fragment 为页的 RecyclerView 适配器: 每项是一个容器，项进入窗口时放入 getItem 给的 Fragment，
 * 离开时保存它的状态并移除，下次同一位置再取时把保存的状态交给 getItem
 */
public abstract class FragmentStatePagerAdapter extends RecyclerView.Adapter<FragmentStatePagerAdapter.FragmentViewHolder> {

	private final FragmentManager mFragmentManager;
	/**
	 * Holds the saved state for each position; an entry is replaced every time that position
	 * detaches.
	 */
	private final SparseArray<Fragment.SavedState> mStates = new SparseArray<Fragment.SavedState>();

	public FragmentStatePagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	@Override
	public abstract int getItemCount();

	/**
	 * 某一页的 Fragment; savedState 是这一页上次离开时保存的状态，没有时为 null
	 */
	public abstract Fragment getItem(int position, Fragment.SavedState savedState);

	/**
	 * 某一页的 Fragment 被移除
	 */
	public abstract void onDestroyItem(int position, Fragment fragment);

	@Override
	public FragmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		FrameLayout container = new FrameLayout(parent.getContext());
		// A fresh view id for each container lets the fragment transaction target exactly this
		// item's frame.
		container.setId(View.generateViewId());
		container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return new FragmentViewHolder(container);
	}

	@Override
	public void onBindViewHolder(FragmentViewHolder holder, int position) {
		// Binding only records the position; the fragment is placed later, on attach, when the
		// container is in the window and can be found by its id.
		holder.position = position;
	}

	@Override
	public void onViewAttachedToWindow(FragmentViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		// A holder that already carries a fragment keeps it, so re-attaching never adds a second
		// fragment.
		if (holder.fragment != null) {
			return;
		}
		Fragment fragment = getItem(holder.position, mStates.get(holder.position));
		holder.fragment = fragment;
		// Committed synchronously so the fragment is in place at once; state loss is allowed so
		// the commit still works after the activity has saved its state.
		mFragmentManager.beginTransaction().replace(holder.itemView.getId(), fragment).commitNowAllowingStateLoss();
	}

	@Override
	public void onViewDetachedFromWindow(FragmentViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		Fragment fragment = holder.fragment;
		if (fragment == null) {
			return;
		}
		holder.fragment = null;
		// A fragment that is no longer added gets no saved state, but onDestroyItem is still
		// called for it.
		if (fragment.isAdded()) {
			mStates.put(holder.position, mFragmentManager.saveFragmentInstanceState(fragment));
			mFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
		}
		onDestroyItem(holder.position, fragment);
	}

	public static class FragmentViewHolder extends RecyclerView.ViewHolder {
		int position;
		Fragment fragment;

		public FragmentViewHolder(View itemView) {
			super(itemView);
		}
	}
}
