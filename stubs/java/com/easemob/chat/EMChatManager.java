// Part of the in-memory stand-in for the chat SDK: sign-in, conversations and sending, all in process.
package com.easemob.chat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();
	private EMChatOptions options = new EMChatOptions();

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	// 任何非空账号和密码都可登录
	public void login(String user, String password, EMCallBack cb) {
		if (user == null || user.length() == 0 || password == null || password.length() == 0) {
			if (cb != null) {
				cb.onError(-1, "invalid user or password");
			}
			return;
		}
		ChatStore.setCurrentUser(user);
		if (cb != null) {
			cb.onSuccess();
		}
	}

	public void logout() {
		ChatStore.setCurrentUser(null);
	}

	public String getCurrentUser() {
		return ChatStore.currentUser();
	}

	public synchronized EMChatOptions getChatOptions() {
		return options;
	}

	public synchronized void setChatOptions(EMChatOptions o) {
		options = o;
	}

	/**
	 * The empty body does nothing, whereas the SDK loads the stored conversations into memory
	 * here. In this stub, conversations exist only in ChatStore.
	 */
	public void loadAllConversations() {
	}

	/**
	 * Always returns true without any server call, unlike the SDK, which sends the new nick to its
	 * server.
	 */
	public boolean updateCurrentUserNick(String nick) {
		return true;
	}

	public EMConversation getConversation(String username) {
		return getConversationByType(username, EMConversation.EMConversationType.Chat);
	}

	public EMConversation getConversationByType(String id, EMConversation.EMConversationType type) {
		String user = ChatStore.currentUser();
		return user == null ? new EMConversation(id, type) : ChatStore.conversation(user, id, type);
	}

	public Map<String, EMConversation> getAllConversations() {
		return ChatStore.conversationsOf(ChatStore.currentUser());
	}

	public void sendMessage(EMMessage msg, EMCallBack cb) {
		String from = ChatStore.currentUser();
		List<String> recipients = from == null ? null : deliver(msg, from);
		if (recipients == null) {
			if (cb != null) {
				cb.onError(-1, from == null ? "not logged in" : "unknown receipt: " + msg.getTo());
			}
			return;
		}
		if (cb != null) {
			cb.onSuccess();
		}
	}

	// 投递账号 from 发出的消息（也是另一台设备上的账号发消息的入口）；送达当前登录账号时通知监听者
	public List<String> deliver(EMMessage msg, String from) {
		List<String> recipients = ChatStore.deliver(msg, from);
		String current = ChatStore.currentUser();
		if (recipients != null && current != null && recipients.contains(current)) {
			for (EMEventListener l : listeners) {
				l.onEvent(new EMNotifierEvent(msg));
			}
		}
		return recipients;
	}

	public void registerEventListener(EMEventListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void unregisterEventListener(EMEventListener l) {
		listeners.remove(l);
	}
}
