/*
 * Both values are stored through setters only, and neither is read back from this class.
 */
package com.cylalix.hxx.exam.h5bean;

import java.io.Serializable;

/**
 * Reply of the exam submit call: its code and message (the reply's key is spelled "massage").
 */
public class ExamSubmitBean implements Serializable {

	private String code;
	private String massage;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMassage(String massage) {
		this.massage = massage;
	}

}
