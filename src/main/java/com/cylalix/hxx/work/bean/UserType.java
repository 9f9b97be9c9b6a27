/*
 * Lists the three kinds of user the app tells apart.
 */
package com.cylalix.hxx.work.bean;

/**
 * 用户身份
 */
public enum UserType {
	TEACHER, STUDENT, PARENT
}
