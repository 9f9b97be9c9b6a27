/*
 * Callback receiving two long counters and a boolean loading flag.
 */
package com.cylalix.hxx.work.http.entityhandler;

public interface EntityCallBack {
    public void callBack(long count, long current, boolean mLoading);
}
