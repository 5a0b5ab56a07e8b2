/*
 * Plain data holder for one inquiry: a string id, a type, a question text, a list of
 * InquiryQuestionBean entries and a separate int id. Each is exposed through a getter and setter
 * that store values exactly as given, with no checks.
 */
package com.zenvivik.xmschool.bean;

import java.util.List;

public class InquiryBean {
	private String InquiryId;
	// 问卷
	private String InquiryType;
	private String Inquiryquestion;
	// 问题
	private List<InquiryQuestionBean> InquiryQuestionList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Int id kept apart from the string InquiryId; it stays 0 until setId is called.
	 */
	private int id;

	public String getInquiryId() {
		return InquiryId;
	}

	public void setInquiryId(String inquiryId) {
		InquiryId = inquiryId;
	}

	public String getInquiryType() {
		return InquiryType;
	}

	public void setInquiryType(String inquiryType) {
		InquiryType = inquiryType;
	}

	public String getInquiryquestion() {
		return Inquiryquestion;
	}

	public void setInquiryquestion(String inquiryquestion) {
		Inquiryquestion = inquiryquestion;
	}

	public List<InquiryQuestionBean> getInquiryQuestionList() {
		return InquiryQuestionList;
	}

	public void setInquiryQuestionList(
			List<InquiryQuestionBean> inquiryQuestionList) {
		InquiryQuestionList = inquiryQuestionList;
	}
}
