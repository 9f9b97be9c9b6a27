package com.cylalix.hxx.work.http;

/**
 * The work module's name for {@link com.cylalix.wicity.core.afinal.http.AjaxCallBack}.
 */
public abstract class AjaxCallBack<T> extends com.cylalix.wicity.core.afinal.http.AjaxCallBack<T> {
}
