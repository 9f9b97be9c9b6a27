// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base), which no registry
// serves: the item click listener that the app adds to a RecyclerView with
// addOnItemTouchListener. It takes no touch events itself: BaseQuickAdapter wires click and
// long-click listeners on its item views (and on the child views named by
// BaseViewHolder.addOnClickListener / addOnLongClickListener) and calls every OnItemClickListener
// added to its RecyclerView, so a tap, a long press and View.performClick all reach it.
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

	public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

	public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
	}

	public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
	}

	public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		// Always false here, so no touch reaches onTouchEvent; the library's listener watches
		// touches at this point to find taps and long presses.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
