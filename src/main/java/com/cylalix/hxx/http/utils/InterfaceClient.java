/*
 * Builds the signed parameter map for open-platform requests. bingParam collects @Verif-annotated
 * fields from a request object by calling their getters. It adds the fixed appKey, messageFormat,
 * method and v entries, plus sessionId when one is given. It then asks Sign.sign for a signature
 * over the signing set using appSecret, and returns everything in a TreeMap so the keys come out
 * sorted.
 */
package com.cylalix.hxx.http.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * 连接客户端方法
 */
public class InterfaceClient {

	/**
	 * 服务器地址
	 */
	public static String url = UrlUtil.ROOT_URL;
	/**
	 * 开放平台分配 Key
	 */
	public static String appKey = "YOUR_APP_KEY";
	/**
	 * 开放平台分配 加密key
	 */
	public static String appSecret = "YOUR_APP_SECRET"; // 加密key
	/**
	 * 规范数据包
	 */
	public static String messageFormat = "json";
	/**
	 * 接口版本号
	 */
	public static String v = "1.0";

	/**
	 * 指令 (暂不用)
	 * 
	 * @param obj
	 *            参数对象
	 * @param method
	 *            接口名称
	 * @return
	 */
	public static String interfaceClient(Object obj, String method) {
		return null;
	}

	/**
	 * 指令
	 * 
	 * @param obj
	 *            参数对象
	 * @param method
	 *            接口名称
	 * @param sessionId
	 * @return
	 */
	public static String interfaceClient(Object obj, String method, String sessionId) {
		return null;
	}

	/**
	 * 公共参数
	 * 
	 * @param sPara
	 *            参数键值对（非空参数）
	 * @param privateKey
	 * @return 返回参数摘要 sign
	 */
	public static String initparam(Map<String, String> sPara, String privateKey) {
		String str = "";
		String param = "";
		if (StringUtils.isNotEmpty(param)) {
			str = param.substring(0, param.length() - 4 /* val_ */);
			String[] array = str.split("val_");
			for (int i = 0; i < array.length; i++) {
				String[] temp = array[i].split("key_");
				sPara.put(temp[0], temp[1]);
			}
		}

		// The signature is stored into sPara under "sign" and also returned to the caller.
		String sign = Sign.sign(sPara, privateKey);
		sPara.put("sign", sign);
		return sign;
	}

	/**
	 * 请求参数拼接
	 */
	public static TreeMap<String, String> bingParam(Object obj, String method, String sessionId) {
		TreeMap<String, String> para = new TreeMap<String, String>();
		/**
		 * 参与签名的参数
		 */
		Map<String, String> joinParma = new HashMap<String, String>();

		// The time printed to standard output covers only the field scan.
		long startTime = System.currentTimeMillis();
		if (null != obj) {
			Field[] fields = obj.getClass().getDeclaredFields();
			for (Field field : fields) {
				// Only @Verif fields are sent. Fields whose sign() is true join the signed set,
				// and the rest go straight into the result unsigned.
				if (field.isAnnotationPresent(Verif.class)) {

					Verif value = field.getAnnotation(Verif.class);

					// 判断是否参与签名
					if (value.sign()) {
						// getFieldValueByName never returns null, so toString always has an object
						// to act on.
						joinParma.put(field.getName(), getFieldValueByName(field.getName(), obj)
								.toString());
					} else {
						para.put(field.getName(), getFieldValueByName(field.getName(), obj)
								.toString());
					}
				}
			}
		}
		long endTime = System.currentTimeMillis();
		System.out.println("程序运行时间： " + (endTime - startTime) + "ms");
		joinParma.put("appKey", appKey);
		joinParma.put("messageFormat", messageFormat);
		joinParma.put("method", method);
		joinParma.put("v", v);

		// A null, empty or whitespace-only sessionId is left out of the signed set.
		if (StringUtils.isNotBlank(sessionId))
			joinParma.put("sessionId", sessionId);

		// 生成 sign 字段
		String sign = initparam(joinParma, appSecret);

		// 添加sign字段到请求参数中
		joinParma.put("sign", sign);
		// The signed entries are merged last, so on a name clash they replace an unsigned field of
		// the same name.
		para.putAll(joinParma);
		return para;
	}

	/**
	 * Derives the getter from the field name, so "userId" calls getUserId(). A null value, a
	 * missing getter or any invocation error all yield "".
	 */
	public static Object getFieldValueByName(String fieldName, Object o) {
		try {
			// 首字母转大写
			String firstLetter = fieldName.substring(0, 1).toUpperCase();
			// 生成get方法名
			String getter = "get" + firstLetter + fieldName.substring(1);
			// 根据类，执行get方法
			Method method = o.getClass().getMethod(getter);

			Object obj = method.invoke(o);

			if (obj == null) {
				obj = "";
			}

			return obj;
		} catch (Exception e) {
			return "";
		}
	}
}
