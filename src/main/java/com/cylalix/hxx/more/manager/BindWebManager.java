/*
 * Wraps a request whose reply carries no payload to parse: paserJSON returns the incoming
 * ResultBean unchanged, whatever its code or JSON.
 */
package com.cylalix.hxx.more.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;

public class BindWebManager extends AbstractWebLoadManager<ResultBean> {
    public BindWebManager(Context context, String url) {
        super(context, url);
    }

    @Override
    protected ResultBean paserJSON(ResultBean resultBean, String json) {
        return resultBean;
    }
}
