/*
 * Declares what a swipe-to-go-back activity offers: access to its SwipeBackLayout, switching the
 * gesture on or off, and closing by a slide.
 */
package com.cylalix.hxx.work.swipeback;

public interface SwipeBackActivityBase {
    /**
     * 获取SwipeBackLayout  获取滑动返回视图的实例
     * @return
     */
    public abstract SwipeBackLayout getSwipeBackLayout();

    /**
     * 设置是否启用滑动返回
     * @param enable
     */
    public abstract void setSwipeBackEnable(boolean enable);

    /**
     * 通过滑动关闭视图
     */
    public abstract void scrollToFinishActivity();
}
