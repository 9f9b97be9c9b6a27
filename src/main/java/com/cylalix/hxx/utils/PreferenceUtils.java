/*
 * Reads and writes typed values in one app-private SharedPreferences file named by
 * SettingFileName. init must run before getInstance, which otherwise throws. Later init calls are
 * ignored, so the first context given is kept. Each setter commits synchronously on the calling
 * thread.
 */
package com.cylalix.hxx.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 参数保存
 */
public class PreferenceUtils {

    private static final String SettingFileName = "base_config";

    private SharedPreferences settings = null;


    /**
     * The constructor is public, so extra instances can be made; they all open the same named
     * file.
     */
    public PreferenceUtils(Context context) {
        settings = context.getSharedPreferences(SettingFileName,Context.MODE_PRIVATE);
    }


    public SharedPreferences getPreferences() {
        return settings;
    }

    private static PreferenceUtils mInstance;
    public static final PreferenceUtils getInstance(){
        if(mInstance == null){
            throw new IllegalArgumentException("You must call init() method before call getInstance()");
        }
        return mInstance;
    }

    public static final void init(Context context){
        if(mInstance == null){
            mInstance = new PreferenceUtils(context);
        }
    }

    /**
     * If a key was stored with a different type, SharedPreferences throws ClassCastException. This
     * holds for every getter here.
     */
    public String getSettingStr(String KeyValue, String defaultValue) {
        return settings.getString(KeyValue, defaultValue);
    }

    /**
     * Turns "&amp;" back into "&" for values saved with XML entity escaping, so "A&amp;B" becomes
     * "A&B".
     */
    public String getSettingXmlStr(String KeyValue, String defaultValue) {
        String value = settings.getString(KeyValue, defaultValue);
        //Fix格式化中文内容自带的xml字符实体名称字符串
        value	= value.replace("&amp;", "&");
        return value;
    }

    public int getSettingInt(String KeyValue, int defaultValue) {
        return settings.getInt(KeyValue, defaultValue);
    }

    public Long getSettingLong(String KeyValue, long defaultValue) {
        return settings.getLong(KeyValue, defaultValue);
    }

    public void setSettingBool(String KeyValue,boolean bool){
        // commit blocks until the write finishes. setSettingBool and SetSettingBoolean store the
        // same way, so either one can write a flag that getSettingBool reads.
        settings.edit().putBoolean(KeyValue, bool).commit();
    }
    public Boolean getSettingBool(String KeyValue,boolean bool){
        return settings.getBoolean(KeyValue, bool);
    }

    public void SetSettingString(String key, String value) {
        settings.edit().putString(key, value).commit();
    }

    public void SetSettingInt(String key, int value) {
        settings.edit().putInt(key, value).commit();
    }

    public void SetSettingLong(String key, Long value) {
        settings.edit().putLong(key, value).commit();
    }

    public void SetSettingBoolean(String key, boolean value) {
        settings.edit().putBoolean(key, value).commit();
    }



}
