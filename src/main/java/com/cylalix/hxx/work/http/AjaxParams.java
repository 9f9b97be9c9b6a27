package com.cylalix.hxx.work.http;

/**
 * The work module's name for {@link com.cylalix.wicity.core.afinal.http.AjaxParams}.
 */
public class AjaxParams extends com.cylalix.wicity.core.afinal.http.AjaxParams {
}
