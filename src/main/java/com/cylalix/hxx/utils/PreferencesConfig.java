/*
 * Declares string constants only, with no logic or state. Each value is the exact text an entry is
 * saved under when used as a key, and no two values in the class are equal. The values are
 * compile-time constants, so Java copies them into the classes that use them. After a value
 * changes, those classes need recompiling, and data already saved under the old text is no longer
 * found.
 */
package com.cylalix.hxx.utils;

/**
 * 静态参数配置
 */
public class PreferencesConfig {

    /**
     * Here the value equals the constant's name, but for many later constants it does not. When
     * tracing a stored entry, search by value.
     */
    public static final String IsfirstGuide = "IsfirstGuide";
    public static final String Is0Liuliang = "Is0Liuliang";
    public static final String IS_LOADING = "is_loading";
    public static final String IS_LOADING_URL = "is_loading_url";
    public static final String IS_LOADING_URL_OLD = "is_loading_url_old";
    public static final String LOADING_DATE = "loading_date";



    /**
     * static final and final static mean the same in Java; the mixed order in this class has no
     * effect.
     */
    public final static String IS_FIRST="is_first";
    public final static String FAST_DATETIME="fast_datetime";

    public final static String CHANNEL_ID="channel_id";
    public final static String FPP_CITY_CODE = "fpp_city_code";

    public final static String APP_VERSION_CODE = "app_version_code";

    /**
     * The value text is bulid_url, not the constant's name. Changing it stops earlier saved data
     * from being found under this key.
     */
    public final static String client_bulid_Url = "bulid_url";
    public final static String clientUrl = "client_url";
    public final static String clientPatchUrl = "client_patch_url";

    public final static String clientUpdateContent = "clientUpdateContent";

    public final static String isRegister = "is_register";
    public final static String isLogin = "is_login";
    public final static String isFirstLogin = "is_first_login";
    public final static String isUpdateUserInfo = "is_update_userinfo";
    public final static String isAutoLogin = "is_auto_login";
    public final static String isSavePwd = "is_save_pwd";
    /**
     * The stored text is is_first_launcher, so the constant name and its value are spelled
     * differently.
     */
    public final static String isFisrtLauncher= "is_first_launcher";
    public final static String isForceUpdate = "is_force_update";
    public final static String isForceDownload = "is_force_download";

    public static final String isFirstSSQ="is_first_ssq";
    public static final String isFirstVio="is_first_vio";
    public final static String firstHomeIn = "first_home_in";
    public final static String newVersion = "new_version";
    public final static String oldVersion = "old_version";
    public final static String curClientMd5 = "cur_client_md5";
    public final static String newClientMd5 = "new_client_md5";
    public final static String CACHE_SIZE = "cache_size";
    /**
     * Going by their comments, pkg_cursize and pkg_maxsize pair a downloaded size with a total
     * size, so 512 of 2048 means one quarter is done.
     */
    public final static String pkg_pathsize = "pkg_pathsize";	//多个或单个补丁的文本大小
    public final static String pkg_size = "pkg_size";	//当前下载文件的文件大小
    public final static String pkg_maxsize = "pkg_maxsize";	//当前文件文件总大小
    public final static String pkg_cursize = "pkg_cursize";	//当前文件下载成功大小

    //------用户登录------
    public static final String USER_passportid = "user_ticket";
    /**
     * Values in this group often differ from the names. USER_passportid is saved under
     * user_ticket, this constant under ticket, USER_usessionid under usertokenId and USER_mobnum
     * under phone.
     */
    public static final String USER_tgc_ticket = "ticket";
    public static final String USER_account = "useraccount";
    public static final String USER_password = "userpassword";
    public static final String USER_username = "username";
    public static final String USER_dynamicCode = "userdynamiccode";
    public static final String USER_usessionid = "usertokenId";
    public static final String USER_userId = "user_userId";
    public static final String USER_mobnum = "phone";
    public static final String USER_mail = "mail";
    public static final String USER_userstatus = "userstatus";
    public static final String USER_userlogourl = "userlogourl";
    public static final String USER_userLoginlogourl = "userLoginlogourl";
    public static final String userLoginBirthday = "userLoginBirthday";
    public static final String userLoginSign = "userLoginSign";
    public static final String userLoginBlood = "userLoginBlood";
    public static final String userLoginLike = "userLoginLike";
    public static final String userLoginCity = "userLoginCity";
    public static final String userLoginMaritalstatus = "userLoginMaritalstatus";
    public static final String userLoginProfession = "userLoginProfession";
    public static final String realNameAuthStatus = "realNameAuthStatus";
	public static final String userType = "userType";
    public static final String userSex = "userSex";
    public static final String userExitLogin = "userExitLogin";
    public static final String loginTimes = "loginTimes";

    //------CMCC账号------
    public static final String CMCC_Account = "cmcc_account";
    public static final String CMCC_Password = "cmcc_password";
    public static final String CMCC_IsAutoLogin = "cmcc_isautologin";
    public static final String CMCC_IsBind = "cmcc_isbind";
    public static final String CMCC_IsFirstBind = "cmcc_isfirstbind";

    //------流量支付------
    public static final String ZHIFU_MOBILE = "zhifu_mobile";
    //------流量支付------

    //============================QQ登录==============================
    public final static String QQ_taken = "qqtaken";
    public final static String QQ_openid = "qqopenid";

    public static final String PAY_TYPE_LAST="pay_type_last";

    //==============================城市===============================
    public static final String CityCode="citycode";
    /**
     * This is the only value made of digits rather than a key-style name like its neighbours.
     */
    public static final String DEFAULT_Nationwide_CityCode = "500000";
    public static final String CityName="cityname";
    public static final String CurrCityCode="curr_citycode";
    public static final String CurrCityName="curr_cityname";

    public static final String IsSelectCity="isselected_city";


    public final static String CPT_TRADE_ISSUE ="cpt_trade_issue";
    /**
     * Its value is spelled cpt_trade_statics, which differs from the constant name; the stored
     * text is what counts.
     */
    public final static String CPT_TRADE_STATISTICS ="cpt_trade_statics";
    public final static String CPT_TRADE_isFold ="cpt_trade_isfold";
    public final static String CPT_TRADE_OMIT ="cpt_trade_omit";

    public final static String CPT_KTing ="cpt_KTing";
    /**
     * cpt_isLogin and the is_login value of isLogin are distinct texts, so they name two separate
     * entries.
     */
    public final static String CPT_isLogin ="cpt_isLogin";


    //=========================新闻报纸字体大小========================//
    public static final String NEWSPAPERS_FONTSIZE_SIZE="newspapers_fontsize_size";
    public static final String NEWSPAPERS_FONTSIZE_POSITION="newspapers_fontsize_position";
    public static final String IS_PUSH_MESSAGE="is_push_message";

    /**
     * The VIOLATE pairs carry 1 and 2 in both name and value, giving two separate slots for each
     * field.
     */
    public static final String VIOLATE_SBDM1 = "violate_sbdm1";
    public static final String VIOLATE_SBDM2 = "violate_sbdm2";
    public static final String VIOLATE_CPHM1 = "violate_cphm1";
    public static final String VIOLATE_CPHM2 = "violate_cphm2";
    public static final String VIOLATE_CURNUM1 = "violate_curNum1";
    public static final String VIOLATE_CURNUM2 = "violate_curNum2";
    public static final String VIOLATE_TYPE1 = "violate_type1";
    public static final String VIOLATE_TYPE2 = "violate_type2";
    public static final String VIOLATE_JSZH = "violate_jszh";
    public static final String VIOLATE_DABH = "violate_dabh";
    public static final String isProReadData = "is_pro_read_data";

    //=========================天气出行信息=============================
    public static final String weather_time="weather_time";
    /**
     * Keys compare case-sensitively, so weather_Data with a capital D is not the same as
     * weather_data.
     */
    public static final String weather_Data="weather_Data";
}
