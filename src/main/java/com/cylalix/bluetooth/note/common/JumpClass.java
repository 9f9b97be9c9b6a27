/*
 * Starts activities from a Context or Activity. Optional extras are wrapped under the "bundle"
 * key, where they can be read back with getBundleExtra. The page overloads only fill in defaults
 * and all end in the four-argument page. pageTask adds FLAG_ACTIVITY_NEW_TASK, which Android
 * requires when starting from a non-activity context. pageResult starts for a result and sends no
 * extras.
 */
package com.cylalix.bluetooth.note.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转控制
 */
public class JumpClass {
    public static void page(Context context, Class<?> c) {
        page(context, c, true);
    }

    public static void page(Context context, Class<?> c, Bundle bundle) {
        page(context, c, true, bundle);
    }

    /**
     * 页面跳转<br>
     * next_need_login 当前未使用
     *
     * @param context
     * @param c
     * @param next_need_login
     */
    public static void page(Context context, Class<?> c, boolean next_need_login) {
        page(context, c, next_need_login, null);
    }

    public static void page(Context context, Class<?> c, boolean next_need_login, Bundle bundle) {
        Intent i = new Intent(context, c);
        // A null bundle is still put, so the "bundle" key exists with a null value.
        i.putExtra("bundle", bundle);
        context.startActivity(i);
    }

    public static void pageTask(Context context, Class<?> c, Bundle bundle) {
        Intent i = new Intent(context, c);
        i.putExtra("bundle", bundle);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void pageResult(Activity activity, Class<?> c, int result_code) {
        pageResult(activity, c, true, result_code);
    }

    /**
     * 页面跳转<br>
     * needLogin 当前未使用
     *
     * @param activity
     * @param c
     * @param needLogin
     */
    public static void pageResult(Activity activity, Class<?> c, boolean needLogin, int result_code) {
        // result_code becomes the request code that the calling activity's onActivityResult
        // receives.
        Intent i = new Intent(activity, c);
        activity.startActivityForResult(i, result_code);
    }
}
