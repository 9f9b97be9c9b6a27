/*
 * Flags a click as quick when it comes within threshold milliseconds of the previous call.
 */
package com.cylalix.bluetooth.note.view;

/**
 * Describe: 控件连续点击监测器，用于防止快速点击
 */
public class QuickClickChecker {
    private long lastClickTime = 0L;
    private int threshold; //单位毫秒

    /**
     * @param threshold 两次点击间隔不超过该值时视为快速点击，单位毫秒
     */
    public QuickClickChecker(int threshold) {
        this.threshold = threshold;
    }

    public boolean isQuick() {
        // Every call resets the time, so steady rapid taps all count as quick.
        boolean result = System.currentTimeMillis() - lastClickTime <= threshold;
        lastClickTime = System.currentTimeMillis();
        return result;
    }

}
