/*
 * Holds one option of a questionnaire question: the value sent on submit, its content, and whether
 * it is checked. InquiryActivity flips the check flag on clicks and joins the item_value of
 * checked options into the answer. isCheck starts false.
 */
package com.zenvivik.xmschool.bean;

/**
 * 问卷题目的一个选项
 */
public class InquiryQuestionBean {

	// 选项值
	private String item_value;
	// 选项内容
	private String item_content;
	// 是否选中
	private boolean isCheck;

	public String getItem_value() {
		return item_value;
	}

	public void setItem_value(String item_value) {
		this.item_value = item_value;
	}

	public String getItem_content() {
		return item_content;
	}

	public void setItem_content(String item_content) {
		this.item_content = item_content;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
