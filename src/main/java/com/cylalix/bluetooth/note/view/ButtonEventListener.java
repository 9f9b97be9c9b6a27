/*
 * Callbacks for button clicks, clicks on outside views, and expand and collapse.
 */
package com.cylalix.bluetooth.note.view;

public interface ButtonEventListener {
    public void onButtonClicked(int id);
    public void onOutViewClicked(int outsideViewIndex);
    public void onExpand();
    public void onCollapse();
}
