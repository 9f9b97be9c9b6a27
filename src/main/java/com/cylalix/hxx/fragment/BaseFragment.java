/*
 * Base class for the app's fragments. It provides toast helpers that show for 3000 through
 * NewToast, public callback slots that a host fills through setters for clicks, back presses and
 * tab or tip control, and an abstract loaddata(String) hook that each subclass implements.
 */
package com.cylalix.hxx.fragment;

import android.os.Bundle;

import android.support.v4.app.Fragment;
import com.cylalix.hxx.view.NewToast;

public abstract class BaseFragment extends Fragment {

	protected void showToast(String message) {
		NewToast.makeToast(getActivity(), message, 3000).show();
	}

	protected void showToast(int message_id) {
		NewToast.makeToast(getActivity(), getActivity().getString(message_id),
				3000).show();
	}
	/**
	 * Callbacks are public fields set by the host; they are null until the matching setter is
	 * called.
	 */
	public F_BackLinster mbacklinstener;
	public F_OnClickLinster mlinstener;

	
	public F_TipsLinstener mTipsLinstener;

	public abstract void loaddata(String params);
	
	
	public void setBackLinstener(F_BackLinster backlinstener) {
		this.mbacklinstener = backlinstener;
	}

	public void setLinstener(F_OnClickLinster linstener) {
		this.mlinstener = linstener;
	}

	public void setTipsLinstener(F_TipsLinstener linstener) {
		this.mTipsLinstener = linstener;
	}

	
	public interface F_OnClickLinster {
		public void OnClick(BaseFragment fragment, Bundle bundle);
	}

	public interface F_BackLinster {
		public void OnBackClick();
	}
	
	public interface F_TipsLinstener {
		public void operateTabs(boolean en);
		
		/**
		 * 
		 * @param position tab position
		 * @param isshow is show
		 */
		public void operateTips(int position, boolean isshow);
	}
}
