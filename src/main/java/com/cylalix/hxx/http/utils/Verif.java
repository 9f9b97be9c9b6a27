/*
 * Marks a field, which stays readable through reflection at runtime, as part of a request; sign
 * tells whether that field enters the signature.
 */
package com.cylalix.hxx.http.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记参与请求的字段，sign 表示是否参与签名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Verif {
	boolean sign();
}
