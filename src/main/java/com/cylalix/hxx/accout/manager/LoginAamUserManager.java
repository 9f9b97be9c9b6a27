/*
 * Handles the account login response: on a null or empty response code it maps the JSON to an
 * AamUserBean with Gson, returns it as the result, and replaces the stored user JSON that
 * AamUserBeanUtils reads.
 */
package com.cylalix.hxx.accout.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.cylalix.hxx.accout.bean.AamUserBean;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.utils.StringUtil;

public class LoginAamUserManager extends AbstractWebLoadManager<ResultBean>{
	public LoginAamUserManager(Context context, String paramString) {
		super(context, paramString);
	}

	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String json) {
		LogUtils.d("HXX", "json = "+json);
		if (StringUtil.isNullOrEmpty(resultBean.getCode())) {
			Gson gson = new Gson();
			AamUserBean aamUser = gson.fromJson(json, AamUserBean.class);
			resultBean.setResult(aamUser);
			// Clearing first drops the cached bean, so the next getAamUserBean() parses the JSON
			// saved on the next line; AamUserBeanUtils.init() must already have run, or
			// getInstance() throws.
			AamUserBeanUtils.getInstance().setAamUserBean();
			PreferenceUtils.getInstance().SetSettingString("aamUserJson", json);
		}
		return resultBean;
	}

    
}
