/*
 * Callbacks for a list screen to react to connectivity and toggle its retry and loading views.
 */
package com.cylalix.hxx.view;

public interface ListViewStateListener {

	public void onNetworkStateChange(boolean connectIsOk);

	public void showRetryView();

	public void showRetryView(int errorCode);

	public void hideRetryView();

	public void showLoadingView();

	public void hideLoadingView();

}
