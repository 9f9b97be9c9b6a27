package com.cylalix.bluetooth.note.hx;

import com.cylalix.bluetooth.note.common.DataUtils;

/**
 * 字符串转 JSONObject: 与 common.DataUtils 同一实现
 */
public class JSONUtils extends DataUtils {
}
