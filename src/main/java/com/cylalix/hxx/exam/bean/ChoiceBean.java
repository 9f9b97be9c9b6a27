/*
 * Holds one option of an objective question: its label, its HTML body and three display flags read
 * by ChoiceAdapter. isChecked is toggled by taps in normal mode, while isRight and isWrong set the
 * colours in review mode.
 */
package com.cylalix.hxx.exam.bean;

import java.io.Serializable;

/**
 * 客观题 单选 多选 判断的选项
 * */
public class ChoiceBean implements Serializable {
    
    // 选项
    private String option;
    
    // 选项内容
    private String optionBody;
    
    // 是否选中 true 选中 false 没选中
    // 用于选项的颜色切换，默认都为没选中 false
    private boolean isChecked;
    
    // 用于针对后 isFromWorng 重做题目的反馈
    private boolean isRight;
    
    /**
     * Marks the option as a wrong choice in review mode; the adapter ignores it when isRight is
     * also set.
     */
    private boolean isWrong;

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getOptionBody() {
        return optionBody;
    }

    public void setOptionBody(String optionBody) {
        this.optionBody = optionBody;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setRight(boolean isRight) {
        this.isRight = isRight;
    }

	public boolean isWrong() {
		return isWrong;
	}

	public void setWrong(boolean isWrong) {
		this.isWrong = isWrong;
	}

}
