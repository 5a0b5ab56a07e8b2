/*
 * Plain data holder for a chat contact. s_no is the account used as the map key in UserDao and in
 * display-name lookups. nick, when not empty, is shown in place of that account. Some fields, such
 * as userid and avatar, have only setters in this class.
 */
package com.easemob.chatuidemo.domain;

/**
 * 聊天联系人，由 DbUtils 保存（按账号 s_no 查找）
 */
public class User {
	private int id;
	private String userid;
	/** 聊天账号：学生为学号，教师/家长为手机号 */
	private String s_no;
	private String sjhm;
	private String nick;
	private String username;
	private String type;
	private String avatar;
	private String xb;
	private String header;

	public User() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getS_no() {
		return s_no;
	}

	public void setS_no(String s_no) {
		this.s_no = s_no;
	}

	public String getSjhm() {
		return sjhm;
	}

	public void setSjhm(String sjhm) {
		this.sjhm = sjhm;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getXb() {
		return xb;
	}

	public void setXb(String xb) {
		this.xb = xb;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
