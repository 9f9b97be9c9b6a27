/*
 * Keeps the running application object in a static field so code without a Context can reach it,
 * and leaves the crash upload address empty.
 */
package com.cylalix.bluetooth.note;

import android.os.Bundle;

/**
 * 笔记模块的应用对象，供没有 Context 的工具类取用
 */
public class AppContext extends CrashReportingApplication {

    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so getInstance is already non-null while the parent class
        // starts up.
        instance = this;
        super.onCreate();
    }

    /**
     * 没有上报地址: 崩溃日志只写入本地文件
     */
    @Override
    public String getReportUrl() {
        return null;
    }

    @Override
    public Bundle getCrashResources() {
        return new Bundle();
    }
}
