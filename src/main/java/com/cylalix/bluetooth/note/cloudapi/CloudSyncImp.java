/*
 * Declares a single-method callback that implementers receive with an integer state.
 */
package com.cylalix.bluetooth.note.cloudapi;

public interface CloudSyncImp {
    /**
     * 笔记数据上传完成执行
     */
    public void onCloudSyncfinish(int state);
}
