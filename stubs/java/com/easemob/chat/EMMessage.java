// Part of the in-memory stand-in for the chat SDK: a chat message (text body plus string attributes).
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

import com.easemob.exceptions.EaseMobException;

public class EMMessage {
	/**
	 * Only TXT is defined here; the SDK's Type also has IMAGE, VOICE, VIDEO, LOCATION, FILE and
	 * CMD.
	 */
	public enum Type {
		TXT
	}

	public enum ChatType {
		Chat, GroupChat
	}

	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private MessageBody body;
	private String to;
	private String from;
	private long msgTime = System.currentTimeMillis();

	private EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type);
	}

	public void setChatType(ChatType t) {
		chatType = t;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public synchronized void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public synchronized String getStringAttribute(String name) throws EaseMobException {
		if (!attributes.containsKey(name)) {
			throw new EaseMobException("attribute not found: " + name);
		}
		return attributes.get(name);
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public String getFrom() {
		return from;
	}

	public long getMsgTime() {
		return msgTime;
	}

	// 发送时由存储填入
	void stamp(String from, long msgTime) {
		this.from = from;
		this.msgTime = msgTime;
	}
}
