/*
 * Routes navigation from a context to a target activity through two gates: the login flag in
 * HStudyApplication, which sends logged-out users to LoginActivity, and canGoNext, which sends
 * users whose class, grade or organisation id is missing to ToTipsActivity. toNext applies only
 * the login gate, canNext only the profile gate, and next applies login first, then profile.
 */
package com.cylalix.hxx.utils;

import android.content.Context;
import android.content.Intent;

import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.accout.LoginActivity;
import com.cylalix.hxx.accout.ToTipsActivity;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;

public class FilterUtil {
	public static void toNext(Context context,Class c){
		if(HStudyApplication.isLogin){
			Intent intent=new Intent(context, c);
			context.startActivity(intent);
		}else{
			Intent intent=new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}
	
	public static void next(Context context,Class c){
		if(HStudyApplication.isLogin){//判断用户是否已经登录如果登录继续判断是否补全个人信息，如果未登录则进入登录界面
			if (canGoNext()) {
				Intent intent=new Intent(context, c);
				context.startActivity(intent);
			}else {
				Intent intent=new Intent(context, ToTipsActivity.class);
				context.startActivity(intent);
			}
		}else{
			Intent intent=new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}
	public static void canNext(Context context,Class c){
		if (canGoNext()) {
			Intent intent=new Intent(context, c);
			context.startActivity(intent);
		}else {
			Intent intent=new Intent(context, ToTipsActivity.class);
			context.startActivity(intent);
		}
	}
	
	//false需要再次完善信息，true 可以继续下一步
	public static boolean canGoNext(){
		// Reads the three ids from the current user bean; any one of them null or empty means the
		// profile is incomplete and false is returned.
		String classId = AamUserBeanUtils.getInstance().getAamUserBean().getClassid();
		String gradeId = AamUserBeanUtils.getInstance().getAamUserBean().getGradeid();
		String schoolId = AamUserBeanUtils.getInstance().getAamUserBean().getOrgaid();
		if(StringUtil.isNullOrEmpty(classId)||StringUtil.isNullOrEmpty(gradeId)||StringUtil.isNullOrEmpty(schoolId)){
			return false;
		}else {
			return true;
		}
	}
}
