// Part of the in-memory stand-in for the chat SDK: the one process-wide store for all accounts,
// seeded on first use from the class-path resource /chat-seed.txt (format described in that file).
package com.easemob.chat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.easemob.chat.EMConversation.EMConversationType;

final class ChatStore {
	// 每个账号的会话（按对方账号或群id，保持插入顺序）、好友、黑名单；全部群
	private static final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private static final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
	private static final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private static String currentUser;

	static {
		loadSeed();
	}

	private ChatStore() {
	}

	static synchronized String currentUser() {
		return currentUser;
	}

	static synchronized void setCurrentUser(String user) {
		currentUser = user;
	}

	static synchronized EMConversation conversation(String account, String id, EMConversationType type) {
		Map<String, EMConversation> map = conversations.get(account);
		if (map == null) {
			map = new LinkedHashMap<String, EMConversation>();
			conversations.put(account, map);
		}
		EMConversation c = map.get(id);
		if (c == null) {
			c = new EMConversation(id, type);
			map.put(id, c);
		}
		return c;
	}

	static synchronized Map<String, EMConversation> conversationsOf(String account) {
		Map<String, EMConversation> map = conversations.get(account);
		return map == null ? new LinkedHashMap<String, EMConversation>() : new LinkedHashMap<String, EMConversation>(map);
	}

	static synchronized EMGroup group(String id) {
		return groups.get(id);
	}

	static synchronized List<String> contactsOf(String account) {
		Set<String> set = contacts.get(account);
		return set == null ? new ArrayList<String>() : new ArrayList<String>(set);
	}

	static synchronized void befriend(String a, String b) {
		addContact(a, b);
		addContact(b, a);
	}

	private static void addContact(String account, String other) {
		Set<String> set = contacts.get(account);
		if (set == null) {
			set = new LinkedHashSet<String>();
			contacts.put(account, set);
		}
		set.add(other);
	}

	// 存入发送者会话并投递给接收者；返回接收者列表，群不存在或无接收者时返回null
	static synchronized List<String> deliver(EMMessage msg, String from) {
		String to = msg.getTo();
		if (to == null || to.length() == 0) {
			return null;
		}
		boolean group = msg.getChatType() == EMMessage.ChatType.GroupChat;
		List<String> recipients = new ArrayList<String>();
		if (group) {
			EMGroup g = groups.get(to);
			if (g == null) {
				return null;
			}
			for (String member : g.getMembers()) {
				if (!member.equals(from)) {
					recipients.add(member);
				}
			}
		} else if (!to.equals(from)) {
			recipients.add(to);
		}
		msg.stamp(from, System.currentTimeMillis());
		EMConversationType type = group ? EMConversationType.GroupChat : EMConversationType.Chat;
		conversation(from, to, type).addMessage(msg);
		for (String r : recipients) {
			conversation(r, group ? to : from, type).receive(msg);
		}
		return recipients;
	}

	private static void loadSeed() {
		InputStream in = ChatStore.class.getResourceAsStream("/chat-seed.txt");
		if (in == null) {
			return;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|", 5);
				if ("group".equals(f[0]) && f.length == 5) {
					groups.put(f[1], new EMGroup(f[1], f[2], f[3], Arrays.asList(f[4].split(","))));
				} else if ("friend".equals(f[0]) && f.length == 3) {
					befriend(f[1], f[2]);
				} else if ("message".equals(f[0]) && f.length == 5) {
					EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
					m.setChatType("group".equals(f[1]) ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
					m.setReceipt(f[3]);
					m.addBody(new TextMessageBody(f[4]));
					deliver(m, f[2]);
				}
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}
}
