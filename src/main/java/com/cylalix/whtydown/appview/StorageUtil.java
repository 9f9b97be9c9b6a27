package com.cylalix.whtydown.appview;

/**
 * 外部存储的状态与目录，同 wicity 的 StorageUtil
 */
public class StorageUtil extends com.cylalix.wicity.core.StorageUtil {
}
