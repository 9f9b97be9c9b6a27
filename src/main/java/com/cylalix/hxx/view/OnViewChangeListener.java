/*
 * A one-method callback that reports a view change as an int.
 */
package com.cylalix.hxx.view;

public interface OnViewChangeListener
{
    public void OnViewChange(int view);
}
