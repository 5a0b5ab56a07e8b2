// Part of the in-memory stand-in for the chat SDK: one account's conversation with a party or a group.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	public enum EMConversationType {
		Chat, GroupChat
	}

	private final String userName;
	private final EMConversationType type;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unread;

	EMConversation(String userName, EMConversationType type) {
		this.userName = userName;
		this.type = type;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		return type == EMConversationType.GroupChat;
	}

	public EMConversationType getType() {
		return type;
	}

	public synchronized void addMessage(EMMessage m) {
		messages.add(m);
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized int getUnreadMsgCount() {
		return unread;
	}

	public synchronized void markAllMessagesAsRead() {
		unread = 0;
	}

	// 收到的消息：追加并计为未读
	synchronized void receive(EMMessage m) {
		messages.add(m);
		unread++;
	}
}
