/*
 * Wraps the guidance detail response: a result code, its description and the guidance itself,
 * parsed from the top-level JSON.
 */
package com.cylalix.hxx.work.guidance.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 导学详情接口的返回: 结果码与导学数据 (无 data 时为null)
 */
public class NewWorkGuidanceDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String result;
	private String desc;
	private NewWorkGuidanceBean data;

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public NewWorkGuidanceBean getData() {
		return data;
	}
	public void setData(NewWorkGuidanceBean data) {
		this.data = data;
	}

	public static NewWorkGuidanceDetailBean parser(JSONObject jsonObject) {
		NewWorkGuidanceDetailBean bean = new NewWorkGuidanceDetailBean();
		// Unlike the other parsers, this one uses jsonObject straight away, so a null argument
		// throws NullPointerException.
		bean.setResult(jsonObject.optString("result"));
		bean.setDesc(jsonObject.optString("desc"));
		// optJSONObject also returns null when data is present but is not an object, for example a
		// string or a JSON null.
		JSONObject data = jsonObject.optJSONObject("data");
		if (data != null) {
			bean.setData(NewWorkGuidanceBean.parserNewWorkExtraBean(data));
		}
		return bean;
	}
}
