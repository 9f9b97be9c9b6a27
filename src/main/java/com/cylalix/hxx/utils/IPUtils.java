/*
 * Holds endpoint addresses as string constants. Each base string passes through UrlUtil.server,
 * and the endpoint names are appended to URL_ROOT_CMS.
 */
package com.cylalix.hxx.utils;

/**
 * URL_ROOT_CMS is declared first, so it is already set when the static initializers that
 * concatenate it run. The preview and class-info strings end ready for a query value that callers
 * append. The fields without final can be reassigned at run time.
 */
public class IPUtils {
    //cms-gateway接口根目录地址
    public static final String URL_ROOT_CMS=com.cylalix.hxx.http.utils.UrlUtil.server("http://203.0.113.44:22005/cms-gateway/");

    //资源预览地址
    public static final String RESOURCES_PREVIEW_HTML5=com.cylalix.hxx.http.utils.UrlUtil.server("http://res.example/cms-portal/viewHtml5ByFid.html?fid=");

    //获取课程章节列表
    public static String HXX_QUERYCHAPTERS = URL_ROOT_CMS + "queryChapters";

    //获取学段信息列表
    public static String HXX_PERIODS =  URL_ROOT_CMS + "queryPeriods";
    //课程下的教案以及知识点
    public static String HXX_VIDEOLIST = URL_ROOT_CMS + "productList";
    //资源详情
    public static String HXX_RESOURCEDETAIL = URL_ROOT_CMS + "resourceDetail";
    //获取卷册信息列表
    public static String HXX_VOLUMELIST = URL_ROOT_CMS + "queryVolumes";
    //获取教材信息列表
    public static String HXX_TEXTBOOKSLIST = URL_ROOT_CMS + "queryTextbooks";
    //获取班级信息
    public static String HXX_GETCLASSINFO = com.cylalix.hxx.http.utils.UrlUtil.server("http://203.0.113.43:22007/aamif/rest/classinfo/query?");

}
