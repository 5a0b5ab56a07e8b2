/*
 * Plain holder for one message-center notice. MessageCenterAdapter shows its title, msgTime and
 * read state. Every field except id is a string and may be null.
 */
package com.zenvivik.xmschool.bean;

/**
 * 消息中心的通知，保存在数据库 b_notice 中（id 为自增主键）
 */
public class NoticeBean {

	/**
	 * Stays 0 until it is set from a stored row.
	 */
	private int id;
	// "1" 已读，其他为未读
	private String isRead;
	private String title;
	private String content;
	// 通知缩略图
	private String msgPhoto;
	// 保存时间 yyyy-MM-dd HH:mm
	private String msgTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsgPhoto() {
		return msgPhoto;
	}

	public void setMsgPhoto(String msgPhoto) {
		this.msgPhoto = msgPhoto;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}
}
