/*
 * Turns a login response body into a UserInfo that becomes the payload of the ResultBean handed to
 * paserJSON with the raw JSON text. When the result carries no code, parseLoginJSON maps the
 * nested account object, the top-level subject edition list and the session id. When the code is
 * "student", only name, persionId and usessionId are read from the top level. Every login parse
 * that gets past the account lookup also rewrites the SummerPaper preference, so the last such
 * response decides its stored value.
 */
package com.cylalix.hxx.accout.manager;

import android.content.Context;

import com.cylalix.hxx.accout.bean.UserInfo;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginWebManagerNew extends AbstractWebLoadManager<ResultBean> {

	public LoginWebManagerNew(Context context, String mUrl) {
		super(context, mUrl);
	}
	
	/**
	 * Never returns null: an empty body gives a blank UserInfo, and a JSONException returns
	 * whatever fields were set before it, since the catch only prints the stack trace.
	 */
	private UserInfo parseLoginJSON(String json){
		UserInfo mUserInfo = new UserInfo();
		if (!StringUtil.isEmpty(json)) {
			// the response carries passwords, so only its size is logged
			LogUtils.d("HXX", "json length = " + json.length());
			try {
				JSONObject obj = new JSONObject(json);
				// Unlike the optX calls below, getJSONObject throws when account is missing, which
				// skips every later step including the subject list, session id and SummerPaper
				// write.
				JSONObject jsonresult = obj.getJSONObject("account");

				// optString returns an empty string for an absent key, so missing account fields
				// are stored as empty strings, not null.
				mUserInfo.setAccuntId(jsonresult.optString("accountId"));
				mUserInfo.setName(jsonresult.optString("name"));
				mUserInfo.setLginname(jsonresult
						.optString("loginname"));
				mUserInfo.setPasswrd(jsonresult.optString("password"));
				mUserInfo
						.setCounttype(jsonresult.optString("counttype"));
				mUserInfo.setPhne(jsonresult.optString("phone"));
				mUserInfo.setGrade(jsonresult.optString("grade"));
				mUserInfo.setSchl(jsonresult.optString("school"));
				mUserInfo.setState(jsonresult.optString("state"));
				mUserInfo.setEmail(jsonresult.optString("email"));
				mUserInfo.setSexy(jsonresult.optString("sexy"));
				mUserInfo.setAge(jsonresult.optString("age"));
				mUserInfo.setUsericn(jsonresult.optString("usericon"));
				mUserInfo.setLevel(jsonresult.optString("level"));
				mUserInfo.setCreateTime(jsonresult
						.optString("createTime"));
				mUserInfo.setCreateUserId(jsonresult
						.optString("createUserId"));
				mUserInfo.setUpdateTime(jsonresult
						.optString("updateTime"));
				mUserInfo.setUpdateUserId(jsonresult
						.optString("updateUserId"));
				mUserInfo
						.setAamAccount(jsonresult.optString("aamAccount"));
				mUserInfo.setAamPassword(jsonresult
						.optString("aamPassword"));
				mUserInfo.setSchoolName(jsonresult
						.optString("schoolName"));
				mUserInfo
						.setGradeName(jsonresult.optString("gradeName"));
				mUserInfo.setClassId(jsonresult.optString("classId"));
				mUserInfo.setClassName(jsonresult
						.optString("className"));

				// The subject list is read from the top-level object, not from account.
				JSONArray subjectArray = obj
						.optJSONArray("userSubjectEdition");

				// Whenever parsing reaches this point the list is assigned, so an absent or empty
				// array gives callers an empty list rather than null.
				List<AccountInformationBean> mList = new ArrayList<AccountInformationBean>();
				if (subjectArray != null && subjectArray.length() > 0) {
					for (int i = 0; i < subjectArray.length(); i++) {
						AccountInformationBean bean = new AccountInformationBean();
						JSONObject object = subjectArray.getJSONObject(i);
						bean.setSubjectId(object.optString("subjectCode"));
						bean.setSubjectName(object.optString("subjectName"));
						bean.setEditionId(object.optString("editionId"));
						bean.setEditionName(object.optString("editionName"));
						bean.setVolumeId(object.optString("volumeId"));
						bean.setVolumeName(object.optString("volumeName"));
						// Every entry starts with isfold set to true; the response carries no
						// value for it.
						bean.setIsfold(true);
						mList.add(bean);
					}
				}
				mUserInfo.setMsubjectslist(mList);
				mUserInfo.setSessionId(obj.optString("sessionId"));
				//暑假报设置
				JSONObject summerPaperPackageObj = obj.optJSONObject("summerPaperPackage");
				if(summerPaperPackageObj!=null){
					PreferenceUtils.getInstance().SetSettingString("SummerPaper", summerPaperPackageObj.toString());
				}else {
					PreferenceUtils.getInstance().SetSettingString("SummerPaper", "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mUserInfo;
	}

	@Override
	protected ResultBean paserJSON(ResultBean result, String json) {
		LogUtils.d("HXX", "json length = " + (json == null ? 0 : json.length()));
		// An empty code selects the full login parse, "student" selects the short parse, and any
		// other code leaves the payload unset.
		if (StringUtil.isNullOrEmpty(result.getCode())) {
			result.setResult(parseLoginJSON(json));
		}else if (!StringUtil.isNullOrEmpty(result.getCode()) && "student".equals(result.getCode())) {
			
			UserInfo mUserInfo = new UserInfo();
			try {
				JSONObject obj = new JSONObject(json);
				// getString throws when name is absent, and the catch then returns the result with
				// no payload even though a UserInfo was started.
				mUserInfo.setName(obj.getString("name"));
				mUserInfo.setPersionId(obj.optString("persionId"));
				mUserInfo.setUsessionId(obj.optString("usessionId"));
				result.setResult(mUserInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		return result;
	}

}
