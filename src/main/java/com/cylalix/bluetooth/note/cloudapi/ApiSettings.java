package com.cylalix.bluetooth.note.cloudapi;

//云服务AK/SK
public class ApiSettings {
    /**
     * Read only when the first AK/SK client is built; later changes do not reach the cached
     * client.
     */
    public static String ACCESS_KEY_ID="YOUR_ACCESS_KEY_ID"; // BEC生成的Access Key ID
    public static String SECRET_ACCESS_KEY="YOUR_SECRET_ACCESS_KEY"; // BEC生成的Secret Access Key
    public static  String ENDPOINT_BOS = com.cylalix.hxx.http.utils.UrlUtil.server("http://bj.bcebos.com"); // BOS的Endpoint
}
