package com.cylalix.hxx.work.swipeback;

import com.cylalix.hxx.BaseActivity;

/**
 * 可滑动返回的界面的基类; 带 BaseActivity 的状态栏与加载框。
 * 滑动返回手势没有使用者, 未写
 */
public class SwipeBackActivity extends BaseActivity {
}
