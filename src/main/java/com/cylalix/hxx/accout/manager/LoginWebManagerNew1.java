/*
 * Parses login responses that may involve several platforms, branching on the "result" field
 * inside the body. With no code on the ResultBean, only a body whose result is "000002" produces a
 * payload: a UserInfo holding one Platbean (code, name, URLs, encryption) per platList entry. With
 * a code present, "000000" runs the full account parse and "000001" a short parse of name,
 * personId and usessionId. The full parse maps the same fields as
 * LoginWebManagerNew.parseLoginJSON, plus platform codes, the result code, usessionId and
 * personId.
 */
package com.cylalix.hxx.accout.manager;

import android.content.Context;

import com.cylalix.hxx.accout.bean.Platbean;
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

public class LoginWebManagerNew1 extends AbstractWebLoadManager<ResultBean> {

	public LoginWebManagerNew1(Context context, String mUrl) {
		super(context, mUrl);
	}

	/**
	 * Never returns null; a JSONException stops filling at the failing step and the partly filled
	 * UserInfo is still returned.
	 */
	private UserInfo parseLoginJSON(String json) {
		UserInfo mUserInfo = new UserInfo();
		if (!StringUtil.isEmpty(json)) {
			// the response carries passwords, so only its size is logged
			LogUtils.d("HXX", "json length = " + json.length());
			try {
				JSONObject obj = new JSONObject(json);
				// A missing account object throws here, so none of the fields below are set and
				// the SummerPaper preference is not written.
				JSONObject jsonresult = obj.getJSONObject("account");

				mUserInfo.setAccuntId(jsonresult.optString("accountId"));
				mUserInfo.setName(jsonresult.optString("name"));
				mUserInfo.setLginname(jsonresult.optString("loginname"));
				mUserInfo.setPasswrd(jsonresult.optString("password"));
				mUserInfo.setCounttype(jsonresult.optString("counttype"));
				mUserInfo.setPhne(jsonresult.optString("phone"));
				mUserInfo.setGrade(jsonresult.optString("grade"));
				mUserInfo.setSchl(jsonresult.optString("school"));
				mUserInfo.setState(jsonresult.optString("state"));
				mUserInfo.setEmail(jsonresult.optString("email"));
				mUserInfo.setSexy(jsonresult.optString("sexy"));
				mUserInfo.setAge(jsonresult.optString("age"));
				mUserInfo.setUsericn(jsonresult.optString("usericon"));
				mUserInfo.setLevel(jsonresult.optString("level"));
				mUserInfo.setCreateTime(jsonresult.optString("createTime"));
				mUserInfo.setCreateUserId(jsonresult.optString("createUserId"));
				mUserInfo.setUpdateTime(jsonresult.optString("updateTime"));
				mUserInfo.setUpdateUserId(jsonresult.optString("updateUserId"));
				mUserInfo.setAamAccount(jsonresult.optString("aamAccount"));
				mUserInfo.setAamPassword(jsonresult.optString("aamPassword"));
				mUserInfo.setSchoolName(jsonresult.optString("schoolName"));
				mUserInfo.setGradeName(jsonresult.optString("gradeName"));
				mUserInfo.setClassId(jsonresult.optString("classId"));
				mUserInfo.setClassName(jsonresult.optString("className"));
				// platformCode is read from two places: here from account into platformCode, and
				// at the end from the top level into loginplatformCode.
				mUserInfo.setPlatformCode(jsonresult.optString("platformCode"));
				JSONArray subjectArray = obj
						.optJSONArray("userSubjectEdition");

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
						bean.setIsfold(true);
						mList.add(bean);
					}
				}
				mUserInfo.setMsubjectslist(mList);
				mUserInfo.setSessionId(obj.optString("sessionId"));
				// 暑假报设置
				JSONObject summerPaperPackageObj = obj.optJSONObject("summerPaperPackage");
				// Written on every login that gets this far; an absent package clears the stored
				// value to an empty string.
				if (summerPaperPackageObj != null) {
					PreferenceUtils.getInstance().SetSettingString(
							"SummerPaper", summerPaperPackageObj.toString());
				} else {
					PreferenceUtils.getInstance().SetSettingString("SummerPaper", "");
				}

				// These top-level fields are read last, so any exception thrown earlier in the try
				// leaves them unset.
				mUserInfo.setResult_code(obj.optString("result"));	//返回码
				mUserInfo.setUsessionId(obj.optString("usessionId"));
				// Read from the top-level personId key, where LoginWebManagerNew reads persionId.
				mUserInfo.setPersionId(obj.optString("personId"));
				mUserInfo.setLoginplatformCode(obj.optString("platformCode"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mUserInfo;
	}

	@Override
	protected ResultBean paserJSON(ResultBean result, String json) {
		LogUtils.d("HXX", "json length = " + (json == null ? 0 : json.length()));
		// With no code, only a "000002" result produces a payload; every other result, including
		// "000000", leaves the payload unset.
		if (StringUtil.isNullOrEmpty(result.getCode())) {
			try {
				JSONObject obj = new JSONObject(json);
				String code = obj.optString("result");
				if ("000002".equals(code)) {
					List<Platbean> platList = new ArrayList<Platbean>();
					JSONArray array = obj.optJSONArray("platList");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject jObject = array.optJSONObject(i);
							Platbean platbean = new Platbean();
							platbean.setPlatformCode(jObject.optString("platformCode"));
							platbean.setPlatformName(jObject.optString("platformName"));
							platbean.setPlatformUrl(jObject.optString("platformUrl"));
							platbean.setLoginUrl(jObject.optString("loginUrl"));
							
							platbean.setEncryption(jObject.optString("encryption"));
							
							platList.add(platbean);
						}
					}
					// This UserInfo carries only the result code and the platform list, which is
					// empty when platList is absent or empty.
					UserInfo mUserInfo = new UserInfo();
					mUserInfo.setResult_code(code);
					mUserInfo.setPlatlist(platList);
					result.setResult(mUserInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// If the body cannot be parsed, the outer catch prints the stack trace and the
				// result is returned without a payload.
				JSONObject obj = new JSONObject(json);
				// optString gives an empty string when result is missing, so no branch matches and
				// the payload stays unset.
				String code = obj.optString("result");
				
				// 登录成功
				if ("000000".equals(code)) {
					// parseLoginJSON takes the raw text and parses it again rather than reusing
					// obj.
					result.setResult(parseLoginJSON(json));
				} else if ("000001".equals(code)) {
					// 学生
					UserInfo mUserInfo = new UserInfo();
					try {
						mUserInfo.setResult_code(code); //返回码
						// getString throws if name is absent; the inner catch then skips setting
						// the payload, though the result code was already set on the discarded
						// UserInfo.
						mUserInfo.setName(obj.getString("name"));
						mUserInfo.setPersionId(obj.optString("personId"));
						mUserInfo.setUsessionId(obj.optString("usessionId"));
						result.setResult(mUserInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
