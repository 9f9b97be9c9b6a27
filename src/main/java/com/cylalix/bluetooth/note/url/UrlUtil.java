/*
 * Holds the note service's endpoint addresses and a helper that MD5-hashes a string and then
 * encodes the hash with a fixed key. The addresses are computed once when the class loads, each
 * passed through the server method of the other UrlUtil class.
 */
package com.cylalix.bluetooth.note.url;

import com.cylalix.apigateway.security.login.EncryptUtils;
import com.cylalix.apigateway.security.login.MD5Util;

public class UrlUtil {
    public static boolean isTest = false;
    /**
     * isTest is read only here, during class loading, so setting it later does not switch baseUrl.
     */
    public static String baseUrl = com.cylalix.hxx.http.utils.UrlUtil.server(isTest ? "http://test-api.example:20175/mxbj/api" : "http://203.0.113.44:5085/mxbj/api");
    public static String UserPlatforQueryUrl =
        com.cylalix.hxx.http.utils.UrlUtil.server(isTest ? "http://203.0.113.45:13022/aamty/allAccount/queryAccountPlatformInfo"
            : "http://203.0.113.38:13022/aamty/allAccount/queryAccountPlatformInfo");

    public static String HWGUIDANCELISTNEW = com.cylalix.hxx.http.utils.UrlUtil.server("http://203.0.113.43:21214/coursecenter_api/hwGuidance/hwGuidanceListNew");

    /**
     * These constants copy baseUrl at class loading; reassigning baseUrl later changes
     * getModelUrl's result but not these.
     */
    public static final String ArchiveNoteUrl = baseUrl + "/note/archiveNote";

    public static final String ActiveNoteUrl = baseUrl + "/note/activateNotice";

    public static final String PageUpdateUrl = baseUrl + "/note/pageDataSubmit";

    public static final String PageErrorUpdateUrl = baseUrl + "/note/synErrorNote";

    public static String getModelUrl(String mosaic) {
        return baseUrl + mosaic;
    }

    public static String md5String(String string) {
        String md5Pwd = MD5Util.toMD5(string);
        return EncryptUtils.getInstance().encode(md5Pwd, "USER_SECRET_KEY_PLACEHOLDER");
    }

}
