/*
 * Parses a login response string into a Serializable user profile with plain getters and setters.
 * parseJSON always stores the top-level "result" and "token". It copies the profile fields from
 * the nested "userinfo" object, and the platform and portal fields from the top level, only when
 * userinfo is present and result equals the expected code. Otherwise those fields keep Java
 * defaults: null strings, grade 0 and master false. logintime is filled only through setLogintime,
 * never by parseJSON. toString concatenates every field for display.
 */
package com.cylalix.hxx.work.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JyUser implements Serializable {
    
	/**
	 * A fixed serialVersionUID keeps previously serialized users readable. Changing it makes
	 * deserializing those stored objects fail.
	 */
	private static final long serialVersionUID = -2461133508132100239L;
	public static final String key = "eyu.user";
	
	private String account;
	private String eduaccount;
	private String name;
	private String usertype;
	private String usessionid;
	private String personid;
	private String childName;
	private String mobnum;
	private String email;
	private String idcardno;
	/**
	 * Read with optInt, so grade is 0 when the key is missing or not numeric.
	 */
	private int grade;
	private String classid;
	private String classname;
	private String orgid;
	private String organame;
	private String areaCode;
	private String areaName;
	private String teachesubjectlist;
	private String gradeList;
	private String subjectList;
	private String classEntitys;
	private String childs;
	private boolean master;
	private String platformCode;
	private String loginPlatformCode;
	private String portalUrl;
	private String spaceUrl;
	
	/**
	 * parseJSON never sets this. It stays 0 until a caller uses setLogintime.
	 */
	private long logintime;
	
	/**
	 * This raw code string is what parseJSON tests to decide whether profile fields are copied.
	 */
	private String result;
	private String token;
	
	/**
	 * Throws JSONException when the string is not valid JSON, so callers must handle that case. On
	 * valid input it returns a non-null user whose result and token are "" when those keys are
	 * absent.
	 */
	public static JyUser parseJSON(String json) throws JSONException{
		 
		JyUser user = null;
		JSONObject jsonObject = new JSONObject(json);
		if(jsonObject!=null){
		    
			String result = jsonObject.optString("result");
			String token = jsonObject.optString("token");
			long servertime =jsonObject.optLong("currenttime"); 
			user = new JyUser();
			user.setResult(result);
			user.setToken(token);
			if(servertime==0){
				servertime = System.currentTimeMillis();
			}
			
			// optJSONObject returns null both when "userinfo" is missing and when it is not an
			// object. Either case skips the whole profile block.
			JSONObject userinfo = jsonObject.optJSONObject("userinfo");
			// user details are only filled in on a successful login result
			if(userinfo!=null && result.equals("000000")){
				
			    String account = userinfo.optString("account");
				String eduaccount = userinfo.optString("eduaccount");
				String name = userinfo.optString("name");
				String usertype = userinfo.optString("usertype");
				String usessionid = userinfo.optString("usessionid");
				String personid = userinfo.optString("personid");
				String childName = userinfo.optString("childName");
				String mobnum = userinfo.optString("mobnum");
				String email = userinfo.optString("email");
				String cardId = userinfo.optString("idcardno");
				int grade = userinfo.optInt("grade");
				String classid = userinfo.optString("classid");
				String classname = userinfo.optString("classname");
				// The server key is "orgaid" while the field is orgid. Keep the key as it is when
				// editing this mapping.
				String orgid = userinfo.optString("orgaid");
				String organame = userinfo.optString("organame");
				String teachesubjectlist = userinfo.optString("teachesubjectlist");
				
				String gradeList =  userinfo.optString("gradeList");	
				// TextUtils.isEmpty covers both null and "", so gradeList is guaranteed to be a
				// non-null string before it is stored.
				if(TextUtils.isEmpty(gradeList)) gradeList = "";
				
				String subjectList =  userinfo.optString("subjectList");	
 
				String areaCode = userinfo.optString("areaCode");
				
				String areaName = userinfo.optString("areaName");	
				
				// These values are stored as strings. If the response holds an array or object
				// here, optString returns its JSON text, and readers must parse that text
				// themselves.
				String classEntitys = userinfo.optString("classEntitys");
				String childs = userinfo.optString("childs");

				// platform and portal fields sit at the top level, not inside userinfo
				String platformCode = jsonObject.optString("platformCode");
 				String portalUrl = jsonObject.optString("portalUrl");
 				String spaceUrl = jsonObject.optString("spaceUrl");
 				String loginPlatformCode = jsonObject.optString("loginPlatformCode");
 				
                // Read from userinfo rather than the top level. optBoolean gives false when the
                // key is missing or has no boolean value.
                boolean master = userinfo.optBoolean("master");
 				
				// Every setter here just stores its value, so their order has no effect.
				user.setAccount(account);
				user.setEduaccount(eduaccount);
				user.setName(name);
				user.setUsertype(usertype);
				user.setUsessionid(usessionid);
				user.setPersonid(personid);
				user.setChildName(childName);
				user.setMobnum(mobnum);
                user.setEmail(email);
                user.setIdcardno(cardId);
				user.setGrade(grade);
				user.setClassid(classid);
				user.setClassname(classname);
				user.setOrgid(orgid);
				user.setOrganame(organame);
				user.setTeachesubjectlist(teachesubjectlist);
				user.setGradeList(gradeList);
				user.setSubjectList(subjectList);
				user.setAreaCode(areaCode);
				user.setAreaName(areaName);
				user.setClassEntitys(classEntitys);
				user.setChilds(childs);
                user.setMaster(master);
				user.setPlatformCode(platformCode);
				user.setLoginPlatformCode(loginPlatformCode);
				user.setPortalUrl(portalUrl);
				user.setSpaceUrl(spaceUrl);
			}
		}
		return user;
	}
	
	public String getLoginPlatformCode() {
        return loginPlatformCode;
    }

    public void setLoginPlatformCode(String loginPlatformCode) {
        this.loginPlatformCode = loginPlatformCode;
    }

    public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public String getUsessionid() {
		return usessionid;
	}

	public void setUsessionid(String usessionid) {
		this.usessionid = usessionid;
	}

	public String getPersonid() {
		return personid;
	}

	public void setPersonid(String personid) {
		this.personid = personid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getEduaccount() {
		return eduaccount;
	}

	public void setEduaccount(String eduaccount) {
		this.eduaccount = eduaccount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns "" in place of a null or empty usertype, so callers can compare the result without a
	 * null check. The setter stores whatever it is given.
	 */
	public String getUsertype() {
		return TextUtils.isEmpty(usertype) ? "" : usertype;
	}

	public void setUsertype(String usertype) {
		
		this.usertype = usertype;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getMobnum() {
		return mobnum;
	}

	public void setMobnum(String mobnum) {
		this.mobnum = mobnum;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getOrganame() {
		return organame;
	}

	public void setOrganame(String organame) {
		this.organame = organame;
	}

	
	public String getTeachesubjectlist() {
		return teachesubjectlist;
	}

	public void setTeachesubjectlist(String teachesubjectlist) {
		this.teachesubjectlist = teachesubjectlist;
	}

	public String getGradeList() {
        return gradeList;
    }

    public void setGradeList(String gradeList) {
        this.gradeList = gradeList;
    }

    public String getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(String subjectList) {
        this.subjectList = subjectList;
    }

    public long getLogintime() {
		return logintime;
	}

	/**
	 * This is the only place logintime is assigned, since parseJSON leaves it at 0.
	 */
	public void setLogintime(long logintime) {
		this.logintime = logintime;
	}

	public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getClassEntitys() {
        return classEntitys;
    }

    public void setClassEntitys(String classEntitys) {
        this.classEntitys = classEntitys;
    }

    public String getChilds() {
        return childs;
    }

    public void setChilds(String childs) {
        this.childs = childs;
    }

    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

	public String getPortalUrl() {
		return portalUrl;
	}

	public void setPortalUrl(String portalUrl) {
		this.portalUrl = portalUrl;
	}

	public String getSpaceUrl() {
		return spaceUrl;
	}

	public void setSpaceUrl(String spaceUrl) {
		this.spaceUrl = spaceUrl;
	}

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIdcardno() {
        return idcardno;
    }

    public void setIdcardno(String idcardno) {
        this.idcardno = idcardno;
    }

    @Override
	public String toString() {
		// Lists every field, including token and the contact and ID fields. Fields that were never
		// set print as "null".
		return "JyUser [result=" + result + ", usessionid=" + usessionid + ", personid=" + personid + ", token=" + token
				+ ", areaCode=" + areaCode + ", areaName=" + areaName + ", account=" + account + ", eduaccount="
				+ eduaccount + ", name=" + name + ", usertype=" + usertype + ", childName=" + childName + ", mobnum="
				+ mobnum + ", grade=" + grade + ", classid=" + classid + ", classname=" + classname + ", orgid=" + orgid
				+ ", organame=" + organame + ", teachesubjectlist=" + teachesubjectlist + ", gradeList=" + gradeList
				+ ", subjectList=" + subjectList + ", logintime=" + logintime + ", classEntitys=" + classEntitys
				+ ", childs=" + childs + ", master=" + master + ", platformCode=" + platformCode+ ", portalUrl=" + portalUrl + ", spaceUrl=" + spaceUrl 
                + ", email = " + email + ", idcard = " + idcardno + "]";
	}

}
